package com.alibaba.sdk.android.push;

/** Stand-in for the Alibaba Cloud push callback. */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
