package com.netease.nis.quicklogin.listener;

/** Stand-in for the NetEase Yidun one-click sign-in prefetch listener. */
public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}
