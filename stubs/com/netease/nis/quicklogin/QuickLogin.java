/*
 * Stand-in for NetEase Yidun one-click sign-in (not served here). Prefetching the masked mobile
 * number needs the mobile carrier's gateway over cellular data, which is not here: each prefetch
 * is logged and answered with an error.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.util.Log;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;

public class QuickLogin {
    private final String businessId;

    private QuickLogin(String businessId) {
        this.businessId = businessId;
    }

    public static QuickLogin getInstance(Context context, String businessId) {
        return new QuickLogin(businessId);
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        Log.d("QuickLogin", "prefetchMobileNumber " + businessId);
        listener.onGetMobileNumberError("", "carrier gateway not reachable");
    }
}
