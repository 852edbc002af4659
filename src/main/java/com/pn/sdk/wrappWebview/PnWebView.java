/*
 * Builds a JavaScript-enabled WebView for SDK pages and, when a page finishes loading, calls the
 * onPageData hook so a subclass can push data into the page with setPageData.
 */
package com.pn.sdk.wrappWebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * SDK页面的WebView：页面加载完成时调用onPageData()，子类在其中用setPageData把数据交给页面
 */
public class PnWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public PnWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps page navigation inside this view and gives the finish
        // callback.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageData();
            }
        });
    }

    public void onPageData() {
    }

    /**
     * 调用页面的onPageData(data)
     */
    public void setPageData(String data) {
        // JSONObject.quote turns data into a JavaScript string literal, e.g. {"a":1} becomes
        // onPageData("{\"a\":1}"), so the page receives a string and parses it itself.
        evaluateJavascript("onPageData(" + JSONObject.quote(data) + ")", null);
    }
}
