/*
 * Wraps the NetEase quick-login SDK in a lazily created singleton whose client is built from the
 * configured business id. getInstance returns null while that config is absent and otherwise keeps
 * the first instance it builds. prefetchMobileNumber only logs its outcome, so callers get no
 * result back.
 */
package com.pn.sdk.netease;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

/**
 * 网易易盾一键登录
 */
public class NeteaseQuicklogin {
    private static final String TAG = "PnSDK NeteaseQuicklogin";
    private static NeteaseQuicklogin mInstance;
    private final QuickLogin quickLogin;

    private NeteaseQuicklogin(QuickLogin quickLogin) {
        this.quickLogin = quickLogin;
    }

    /**
     * 没有配置易盾业务id时返回null
     */
    public static synchronized NeteaseQuicklogin getInstance(Context context) {
        if (mInstance == null) {
            String businessId = PnConfigParameterUtil.getConfig("ntauth_businessid");
            // getConfig returns an empty string, not null, when the key is missing; isEmpty covers
            // both.
            if (TextUtils.isEmpty(businessId)) {
                PnLog.e(TAG, "不存在易盾一键登录配置");
                return null;
            }
            // Only the first successful call's context is used to build the client; later contexts
            // are ignored.
            mInstance = new NeteaseQuicklogin(QuickLogin.getInstance(context, businessId));
        }
        return mInstance;
    }

    /**
     * 预取号：提前取得脱敏手机号，加快一键登录
     */
    public void prefetchMobileNumber() {
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                // Success and failure are only logged; the number is not stored here.
                PnLog.d(TAG, "预取号成功: " + mobileNumber);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                PnLog.e(TAG, "预取号失败: " + msg);
            }
        });
    }
}
