/*
 * Callback that receives a device identifier once it is available.
 */
package com.pn.sdk.utils;

public interface IDeviceIdListener {
    void onDeviceId(String deviceId);
}
