package com.huawei.agconnect.crash;

import android.util.Log;

/** Stand-in for Huawei AppGallery Connect crash reporting (not served here): keeps and logs the user id. */
public class AGConnectCrash {
    private static final AGConnectCrash instance = new AGConnectCrash();
    public String userId;

    public static AGConnectCrash getInstance() { return instance; }

    public void setUserId(String id) {
        userId = id;
        Log.d("AGConnectCrash", "setUserId " + id);
    }
}
