/*
 * Stand-in for Bytedance AppLog (Toutiao/Volcengine analytics, not served here): records and logs
 * each call it would report (through the configured logger when logging is on); sends nothing.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLog {
    public static final List<String> calls = new ArrayList<>();
    private static final AppLog instance = new AppLog();
    private static InitConfig config;

    static void record(String call) {
        calls.add(call);
        Log.d("AppLog", call);
        if (config != null && config.logEnable && config.logger != null) config.logger.log(call, null);
    }

    public static AppLog getInstance() { return instance; }

    public static void setEncryptAndCompress(boolean enable) { record("setEncryptAndCompress " + enable); }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        record("init " + initConfig.appId + " " + initConfig.channel);
    }

    public static void onResume(Activity activity) { record("onResume"); }

    public static void onEventV3(String event, JSONObject params) { record("onEventV3 " + event); }

    public static void setUserUniqueID(String id) { record("setUserUniqueID " + id); }
}
