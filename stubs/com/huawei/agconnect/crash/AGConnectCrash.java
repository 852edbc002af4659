/* Stand-in for Huawei AppGallery Connect crash reporting (not served here): logs the user id. */
package com.huawei.agconnect.crash;

import android.util.Log;

public class AGConnectCrash {
    private static final AGConnectCrash instance = new AGConnectCrash();

    public static AGConnectCrash getInstance() { return instance; }

    public void setUserId(String id) {
        Log.d("AGConnectCrash", "setUserId " + id);
    }
}
