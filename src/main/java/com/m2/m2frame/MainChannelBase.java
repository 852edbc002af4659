/*
 * Channel implementation that maps the generic ChannelBase calls onto the PNSDKUtil singleton, or
 * onto static PnSDK and PNSDKUtil methods. Construction registers the platform id read from
 * manifest meta-data. extenInter dispatches named extension calls by string and passes the single
 * param through unchanged.
 */
package com.m2.m2frame;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.m2.sdk.ChannelAndroid;
import com.pn.sdk.PnSDK;

/**
 * PN渠道：把ChannelBase的接口接到PNSDKUtil
 */
public class MainChannelBase extends ChannelBase {
    private static final String TAG = "MainChannelBase";

    public MainChannelBase() {
        // PLATFORM_ID comes from manifest meta-data through PlatformInfo, with "2" as the default.
        // A non-numeric value makes parseInt throw NumberFormatException. The lookup goes through
        // AppActivity.getContext(), so it depends on AppActivity.onCreate having stored the
        // Activity.
        ChannelAndroid.setPlatform(Integer.parseInt(PlatformInfo.getInfoWithKey("PLATFORM_ID", "2")));
    }

    @Override
    public void activityCreate(Bundle savedInstanceState) {
        PNSDKUtil.getInstance().init(savedInstanceState);
    }

    @Override
    public void login(String loginJsonInfo) {
        // The JSON argument is not forwarded to PNSDKUtil, and the same holds in logout.
        PNSDKUtil.getInstance().login();
    }

    @Override
    public void logout(String loginJsonInfo) {
        PNSDKUtil.getInstance().logout();
    }

    @Override
    public void pay(String payJsonInfo) {
        PNSDKUtil.getInstance().pay(payJsonInfo);
    }

    @Override
    public void share(String sharInfo) {
        PNSDKUtil.getInstance().share(sharInfo);
    }

    @Override
    public void userCenter() {
        // Behaves the same as extenInter("showUserCenter", "").
        PNSDKUtil.getInstance().showUserCenter("");
    }

    @Override
    public void extenInter(String name, String param) {
        PNSDKUtil pnsdkUtil = PNSDKUtil.getInstance();
        // Names are matched exactly and case-sensitively, and unknown names are only logged.
        // getToken ignores param. The last three cases call static methods rather than the
        // instance.
        switch (name) {
            case "showUserCenter":
                pnsdkUtil.showUserCenter(param);
                break;
            case "bindAccount":
                pnsdkUtil.bindAccount(param);
                break;
            case "showConversation":
                pnsdkUtil.showConversation(param);
                break;
            case "trackEvent":
                pnsdkUtil.trackEvent(param);
                break;
            case "appReview":
                pnsdkUtil.appReview(param);
                break;
            case "queryPendingTransaction":
                pnsdkUtil.queryPendingTransaction(param);
                break;
            case "requestProductInfo":
                pnsdkUtil.requestProductInfo(param);
                break;
            case "setLanguage":
                pnsdkUtil.setLanguage(param);
                break;
            case "getToken":
                PNSDKUtil.getToken();
                break;
            case "subscribeToTopic":
                PNSDKUtil.subscribeToTopic(param);
                break;
            case "unsubscribeFromTopic":
                PNSDKUtil.unsubscribeFromTopic(param);
                break;
            default:
                Log.w(TAG, "extenInter unknown: " + name);
                break;
        }
    }

    @Override
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        PNSDKUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        // Always reports the result as handled, whatever PNSDKUtil does with it.
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Passes the Activity from AppActivity.getActivity() rather than the receiver of the
        // intent. That value is null before AppActivity.onCreate runs.
        PnSDK.onNewIntent(AppActivity.getActivity(), intent);
    }

    @Override
    public void activityDestory() {
        PNSDKUtil.getInstance().onDestroy();
    }
}
