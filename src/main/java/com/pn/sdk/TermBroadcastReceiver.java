/*
 * Receiver that waits for the broadcast sent when the user accepts the terms. It then unregisters
 * itself and initialises the third-party SDKs, using the mainland variant when PnUtils.isCN() is
 * true. Once those report completion, it runs Api.init on the UI thread. getInstance keeps one
 * receiver bound to the most recent Activity. registBroadcast must be called before the broadcast
 * is sent.
 */
package com.pn.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pn.sdk.api.Api;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

/**
 * 条款页面同意后的广播：收到后继续初始化（三方SDK，然后init）
 */
public class TermBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PnSDK TermBroadcastReceiver";
    public static final String ACTION_TERM_AGREED = "PnSDKTermAgreedNotification";
    private static TermBroadcastReceiver mInstance;
    private final Activity activity;
    private boolean registered = false;

    private TermBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    public static TermBroadcastReceiver getInstance(Activity activity) {
        // A new receiver replaces the cached one whenever a different Activity is passed, so the
        // cached instance is bound to the latest Activity.
        if (mInstance == null || mInstance.activity != activity) {
            mInstance = new TermBroadcastReceiver(activity);
        }
        return mInstance;
    }

    public void registBroadcast() {
        // The flag stops a second registration of the same receiver. onReceive clears it, so the
        // receiver can be registered again.
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter(ACTION_TERM_AGREED);
        // The export flag is available from API 33. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PnLog.d(TAG, "用户同意条款，继续初始化");
        // Unregistering first means the agreement is handled only once per registration.
        activity.unregisterReceiver(this);
        registered = false;
        // init is posted to the Activity's UI thread, whatever thread the listener is called on.
        DataHelper.IThirdInitListener listener = () -> activity.runOnUiThread(() -> Api.getInstance().init(activity));
        if (PnUtils.isCN()) {
            DataHelper.initThirdForCN(activity, listener);
        } else {
            DataHelper.initThird(activity, listener);
        }
    }
}
