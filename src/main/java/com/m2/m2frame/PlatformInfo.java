/*
 * Static helpers that read manifest meta-data through ChannelAndroid.getMetaValue, with a default
 * when the key is absent, and read the app version from PackageManager. The overloads without a
 * Context rely on AppActivity.getContext(). The class also holds three public static id strings,
 * which start empty.
 */
package com.m2.m2frame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.m2.sdk.ChannelAndroid;

/**
 * 平台信息：读取AndroidManifest中的meta-data配置
 */
public class PlatformInfo {
    public static String distinctId = "";
    public static String tdDeviceId = "";
    public static String teaChannelId = "";

    public static String getInfoWithKey(String key, String def) {
        return getInfoWithKey(AppActivity.getContext(), key, def);
    }

    public static String getInfoWithKey(Context context, String key, String def) {
        String value = ChannelAndroid.getMetaValue(context, key);
        // Only null falls back to def. An empty string from meta-data is returned as it is.
        return value == null ? def : value;
    }

    private static PackageInfo getPackageInfo() {
        Context context = AppActivity.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the lookup fails, an empty PackageInfo is returned, so getVersionName() yields
            // null and getVersionCode() yields 0.
            return new PackageInfo();
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getTdDeviceId() {
        return tdDeviceId;
    }
}
