/*
 * Single host Activity for the SDK's screens, chosen by the "type" extra. storereview opens the
 * store page and closes. permissions requests the passed permissions and hands the result to Api.
 * openUrl loads the URL and params from the "bundle" extra in a PnWebView. Any other type, or
 * none, loads signin.html from the asset pages. The web view exposes JsApi to page scripts under
 * the name PnSDKNative.
 */
package com.pn.sdk.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pn.sdk.api.Api;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

/**
 * SDK的界面：没有type时为登录页面；openUrl显示bundle中的页面；storereview打开应用商店评论；permissions申请权限
 */
public class PnMainActivity extends Activity {
    private static final String TAG = "PnSDK PnMainActivity";
    /**
     * Base URL for the HTML pages bundled in the APK assets. Api.openPage appends the page name
     * plus ".html".
     */
    public static final String PAGES = "file:///android_asset/pnsdk/ui/assets/html/pages/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        PnLog.d(TAG, "onCreate type: " + type);
        if ("storereview".equals(type)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                PnLog.e_out(TAG, "没有应用商店: " + e);
            }
            finish();
        } else if ("permissions".equals(type)) {
            // The Activity stays open here. Api.onRequestPermissionsResult later either finishes
            // it or asks again.
            requestPermissions(getIntent().getStringArrayExtra("permissions"), Api.REQUEST_PERMISSIONS);
        } else {
            // For openUrl, the bundle supplied by the caller must hold "url" and "params".
            // Otherwise, the sign-in page bundle is built with null params.
            Bundle bundle = "openUrl".equals(type) ? getIntent().getBundleExtra("bundle")
                    : PnFragmentParamsHelper.getOpenUrlParams(PAGES + "signin.html", null);
            PnWebView webView = new PnWebView(this) {
                @Override
                public void onPageData() {
                    // Called by PnWebView when the page asks for its data, and passes the params
                    // string stored in the bundle.
                    setPageData(bundle.getString("params"));
                }
            };
            webView.addJavascriptInterface(new JsApi(webView, this), "PnSDKNative");
            setContentView(webView);
            webView.loadUrl(bundle.getString("url"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked, so every permission result goes to Api. Api also receives
        // this Activity so it can finish it or request again.
        Api.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }
}
