/* Stand-in for the Alibaba Cloud push entry point: one push service for the app. */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        Log.d("PushServiceFactory", "init");
        if (service == null) service = new CloudPushService();
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
