/*
 * Stand-in for TapDB (TapTap's analytics service, not served here): records and logs each call
 * it would report; sends nothing.
 */
package com.tds.tapdb.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TapDB {
    public static final List<String> calls = new ArrayList<>();

    /**
     * Each method only appends its call to calls and logs it; the real SDK configures itself or
     * reports to its servers.
     */
    private static void record(String call) {
        calls.add(call);
        Log.d("TapDB", call);
    }

    public static void setHost(String host) { record("setHost " + host); }

    public static void enableLog(boolean enable) { record("enableLog " + enable); }

    public static void init(Context context, String appId, String channel, String gameVersion) {
        record("init " + appId + " " + channel);
    }

    public static void init(Context context, String clientId, String channel, String gameVersion, boolean isCN, JSONObject properties) {
        record("init " + clientId + " " + channel + " cn=" + isCN);
    }

    public static void setOAIDCert(String cert) { record("setOAIDCert"); }

    public static void setUser(String userId) { record("setUser " + userId); }

    public static void setName(String name) { record("setName " + name); }

    public static void setLevel(int level) { record("setLevel " + level); }

    public static void setServer(String server) { record("setServer " + server); }
}
