/*
 * Event-reporting hooks, plus lifecycle and permission callbacks, reached through one shared
 * instance from getInstance. Every method here is empty and isValid returns false, so the instance
 * reports itself as not valid and records nothing.
 */
package com.m2.m2frame;

import android.app.Application;

public class GdtActionUtil {
    static final String TAG = "GdtActionUtil";

    GdtActionUtil() {}

    /**
     * Holder class whose nested getInstance builds the single instance the first time the outer
     * getInstance is called.
     */
    private static class SingletonHolder {
        private static final GdtActionUtil INSTANCE = getInstance();

        private static GdtActionUtil getInstance() {
            return new GdtActionUtil();
        }
    }

    public static GdtActionUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isValid() {
        return false;
    }

    public void onCreate() {}

    public void onResume() {}

    public void onEvent(String eventName) {}

    public void setUserUniqueId(String openId) {}

    public void onRequestPermissionsResult(Application application, int requestCode, String[] permissions,
                                           int[] grantResults) {}

}
