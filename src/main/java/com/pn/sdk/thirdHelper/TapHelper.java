/*
 * Starts the TapTap update check only when a TapTap client id is configured.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.tapsdk.tapupdate.TapUpdate;

/**
 * TapTap商店更新检查（国内包）
 */
public class TapHelper {
    private static final String TAG = "PnSDK TapHelper";

    public static void initTapUpdate(Activity activity) {
        if (TextUtils.isEmpty(PnConfigParameterUtil.getConfig("tapdb_client_id"))) {
            PnLog.d(TAG, "不存在TapTap配置，不检查更新");
            return;
        }
        PnLog.d(TAG, "TapUpdate检查更新");
        // The callback runs when the user cancels the update prompt, and it only logs.
        TapUpdate.updateGame(activity, () -> PnLog.d(TAG, "用户取消了更新"));
    }
}
