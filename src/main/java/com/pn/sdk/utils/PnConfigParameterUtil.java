/*
 * Caches each looked-up setting in a static map so each key is resolved and logged only once.
 */
package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取SDK配置（string资源 "pn_" + key），读过的缓存起来
 */
public class PnConfigParameterUtil {
    private static final String TAG = "PnSDK PnConfigParameterUtil";
    private static final Map<String, String> configs = new HashMap<>();

    /**
     * 没有配置时返回空字符串，不返回null
     */
    public static String getConfig(String key) {
        String value = configs.get(key);
        // An empty string is cached too, so a missing key is not looked up again.
        if (value == null) {
            int id = PnHelper.getIdentifier("pn_" + key, "string");
            // Identifier 0 means no such resource; trim drops surrounding spaces, e.g. " abc "
            // becomes "abc".
            value = id == 0 ? "" : PnApplication.mPnApplication.getString(id).trim();
            PnLog.d(TAG, "getConfig(" + key + "): " + value);
            configs.put(key, value);
        }
        return value;
    }
}
