/*
 * Registers the device with Alibaba Cloud push using the Application stored in
 * PnApplication.mPnApplication. It logs the device id on success, or the error code and message on
 * failure.
 */
package com.pn.sdk.ali.cloud;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

/**
 * 阿里云推送（国内包）
 */
public class AliCloudHelper {
    private static final String TAG = "PnSDK AliCloudHelper";

    public static void registerPush() {
        // Needs PnApplication.onCreate to have run so that mPnApplication is set. init must come
        // before getCloudPushService and register.
        PushServiceFactory.init(PnApplication.mPnApplication);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(PnApplication.mPnApplication, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                PnLog.d(TAG, "阿里云推送注册成功，deviceId: " + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                PnLog.e(TAG, "阿里云推送注册失败: " + errorCode + " " + errorMessage);
            }
        });
    }
}
