/*
 * Stand-in for Alibaba Cloud (EMAS) push, whose servers are not here: registering issues this
 * install's push device id, records it and answers on the callback.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class CloudPushService {
    public static String registeredDeviceId;
    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) deviceId = UUID.randomUUID().toString().replace("-", "");
        registeredDeviceId = deviceId;
        Log.d("CloudPushService", "register " + deviceId);
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return deviceId;
    }
}
