/*
 * Looks up a resource id by name and type in the app's own package, through the shared application
 * instance.
 */
package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

public class PnHelper {
    /**
     * 按名称查找应用的资源id，没有时返回0
     */
    public static int getIdentifier(String name, String type) {
        return PnApplication.mPnApplication.getResources().getIdentifier(name, type, PnApplication.mPnApplication.getPackageName());
    }
}
