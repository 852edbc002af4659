/*
 * Application subclass that stores itself in a static field for SDK code that needs a Context
 * outside an Activity. It enables SDK debug logging in debuggable builds. It also supplies a
 * default WorkManager configuration through Configuration.Provider, so WorkManager can be
 * initialised on demand.
 */
package com.pn.sdk.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.pn.sdk.utils.PnLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用的Application：保存全局Context，并为WorkManager提供按需初始化的配置
 */
public class PnApplication extends Application implements Configuration.Provider {
    public static PnApplication mPnApplication;
    //运行期间的临时缓存
    public static Map<String, String> tempCache = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mPnApplication = this;
        //debug包输出SDK内部日志
        PnLog.DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
