/*
 * Exposes the native calls the SDK pages make through the PnSDKNative bridge. Each method is
 * invoked on the WebView's JavaScript thread, so UI work and API requests are handed to the main
 * thread through JsUtils.executeMain, while preference writes run directly. Sign-in, binding, the
 * store-review hand-off and close finish the hosting Activity, which is why the page's Activity is
 * kept.
 */
package com.pn.sdk.wrappWebview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.pn.sdk.TermBroadcastReceiver;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面调用的原生接口（PnSDKNative）。JS线程调用，转到主线程执行
 */
public class JsApi {
    private static final String TAG = "PnSDK JsApi";
    //页面所在的Activity；后台上报页面为null
    private final Activity activity;

    public JsApi(PnWebView webView, Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getTranslateText() {
        return PnUtils.getTranslateText().toString();
    }

    /**
     * 登录：account为空时用设备guid游客登录
     */
    @JavascriptInterface
    public void signIn(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("guid", PnUtils.getGuid());
        // An empty account means a guest login identified only by the guid; the password is sent
        // only with an account.
        if (!account.isEmpty()) {
            params.put("account", account);
            params.put("password", password);
        }
        // activity::finish is passed to Api as the completion action, so the page is closed by the
        // request flow rather than here.
        JsUtils.executeMain(() -> Api.getInstance().signIn(activity, "/signin", params, activity::finish));
    }

    /**
     * 游客绑定账号
     */
    @JavascriptInterface
    public void bindAccount(String account, String password) {
        Map<String, String> params = new HashMap<>();
        // The saved jwt tells the server which guest session the account is attached to.
        params.put("jwt", (String) PnSP.get("jwt", ""));
        params.put("account", account);
        params.put("password", password);
        JsUtils.executeMain(() -> Api.getInstance().signIn(activity, "/bind", params, activity::finish));
    }

    @JavascriptInterface
    public void agreeTerm() {
        // The flag is stored before the broadcast, so a receiver that checks PnUtils.termAgreed
        // already sees true.
        PnSP.put("termAgreed", true);
        Intent intent = new Intent(TermBroadcastReceiver.ACTION_TERM_AGREED);
        // Restricting the intent to this package means only receivers inside the app get it.
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
        close();
    }

    @JavascriptInterface
    public void storeReview() {
        JsUtils.executeMain(() -> {
            // The "type" extra tells PnMainActivity which screen to show; the current page is then
            // finished.
            activity.startActivity(new Intent(activity, PnMainActivity.class).putExtra("type", "storereview"));
            activity.finish();
        });
    }

    /**
     * 把页面的数据（json）发送到PN服务器的path
     */
    @JavascriptInterface
    public void post(String path, String data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        // The server's answer only goes to the debug log; the page gets no reply.
        JsUtils.executeMain(() -> Api.getInstance().request(path, params, result -> PnLog.d(TAG, path + ": " + result)));
    }

    @JavascriptInterface
    public void close() {
        JsUtils.executeMain(activity::finish);
    }
}
