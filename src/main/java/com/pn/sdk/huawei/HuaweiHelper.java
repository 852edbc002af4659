/*
 * Detects HarmonyOS by reflectively calling a Huawei system class, caching the answer in a static
 * so the lookup and its log run once.
 */
package com.pn.sdk.huawei;

import com.pn.sdk.utils.PnLog;

import java.lang.reflect.Method;

/**
 * 华为相关的判断
 */
public class HuaweiHelper {
    private static final String TAG = "PnSDK HuaweiHelper";
    /**
     * Null means not checked yet; a boxed Boolean lets the first call tell that apart from false.
     */
    private static Boolean isHarmonyOS;

    /**
     * 是否是鸿蒙系统：华为系统类BuildEx.getOsBrand()为harmony
     */
    public static boolean isHarmonyOS() {
        if (isHarmonyOS == null) {
            try {
                Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
                Method getOsBrand = buildEx.getMethod("getOsBrand");
                isHarmonyOS = "harmony".equals(getOsBrand.invoke(buildEx));
            } catch (Throwable e) {
                // Any failure, including the class being absent on other devices, counts as not
                // HarmonyOS.
                isHarmonyOS = false;
            }
            PnLog.d(TAG, "isHarmonyOS: " + isHarmonyOS);
        }
        return isHarmonyOS;
    }
}
