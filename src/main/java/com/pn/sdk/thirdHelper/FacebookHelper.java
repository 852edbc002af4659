/*
 * Wraps Facebook sharing, Facebook app-event logging and an Instagram image share. Shares go
 * through a ShareDialog whose callback is registered on the single CallbackManager held by the
 * singleton, so results only arrive if the host activity forwards onActivityResult. Every share
 * outcome reaches IFeedListener as a string, empty for success. Events use an AppEventsLogger
 * created once from the configured Facebook app id; with no id every event is skipped quietly.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook分享与事件上报；instagram分享
 */
public class FacebookHelper {
    private static final String TAG = "PnSDK FacebookHelper";
    private static FacebookHelper mInstance;
    /**
     * Shared by all share dialogs; onActivityResult must forward to it or share callbacks never
     * fire.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Created on first use by logger(), then reused.
     */
    private AppEventsLogger mLogger;

    public static synchronized FacebookHelper getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookHelper();
        }
        return mInstance;
    }

    public String getVersion() {
        String version = FacebookSdk.getSdkVersion();
        PnLog.d(TAG, "Facebook SDK version: " + version);
        return version;
    }

    /**
     * 分享图片
     */
    public void facebookFeedWithImage(Activity activity, Bitmap bitmap, IFeedListener listener) {
        if (bitmap == null) {
            PnLog.e(TAG, "facebookFeedWithImage() bitmap is null");
            // Reports the error through the listener instead of throwing, so the caller still gets
            // one callback.
            listener.onFeedComplete("bitmap is null");
            return;
        }
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        share(activity, new SharePhotoContent.Builder().addPhoto(photo).build(), listener);
    }

    /**
     * 分享文字和链接
     */
    public void feedWithLink(Activity activity, String msg, String url, IFeedListener listener) {
        // url must not be null, since Uri.parse throws on null.
        share(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(msg).build(), listener);
    }

    private void share(Activity activity, ShareContent content, final IFeedListener listener) {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                PnLog.d(TAG, "分享成功，postId: " + result.getPostId());
                // An empty string marks success.
                listener.onFeedComplete("");
            }

            @Override
            public void onCancel() {
                PnLog.d(TAG, "分享取消");
                // Cancel is reported as the text cancel, so callers treating non-empty as failure
                // count it as failed.
                listener.onFeedComplete("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                PnLog.e(TAG, "分享失败: " + error.getMessage());
                // valueOf turns a null message into the text null, keeping it non-empty so it
                // still reads as failure.
                listener.onFeedComplete(String.valueOf(error.getMessage()));
            }
        });
        shareDialog.show(content);
    }

    /**
     * instagram分享图片：图片存入媒体库，再交给instagram
     */
    public static void instagramFeed(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            PnLog.e(TAG, "instagramFeed() bitmap is null");
            return;
        }
        // insertImage writes the bitmap into the shared image store and returns its content URI
        // string, or null on failure.
        String uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
        if (TextUtils.isEmpty(uriString)) {
            PnLog.e(TAG, "instagramFeed() 图片存入媒体库失败");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
        // Restricting to the Instagram package means startActivity throws if that app is not
        // installed.
        shareIntent.setPackage("com.instagram.android");
        activity.startActivity(shareIntent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 配置了Facebook应用id才上报事件
     */
    private AppEventsLogger logger() {
        String appId = PnConfigParameterUtil.getConfig("fb_appid");
        // getConfig returns an empty string when the key is missing.
        if (TextUtils.isEmpty(appId)) {
            PnLog.d(TAG, "不存在Facebook配置，不上报");
            return null;
        }
        if (mLogger == null) {
            mLogger = AppEventsLogger.newLogger(PnApplication.mPnApplication, appId);
        }
        return mLogger;
    }

    private void logEvent(String eventName, Bundle params) {
        AppEventsLogger logger = logger();
        if (logger != null) {
            PnLog.d(TAG, "Facebook logEvent: " + eventName + " " + params);
            logger.logEvent(eventName, params);
        }
    }

    public void completedRegistration() {
        logEvent("fb_mobile_complete_registration", null);
    }

    public void trackLevel(int level) {
        Bundle params = new Bundle();
        // The level is sent as a string, e.g. 12 becomes "12".
        params.putString("fb_level", String.valueOf(level));
        logEvent("fb_mobile_level_achieved", params);
    }

    /**
     * Logs the same level-achieved event as trackLevel, adding the server id.
     */
    public void trackAccount(String srvid, Integer level) {
        Bundle params = new Bundle();
        // A null level becomes the text "null" through valueOf.
        params.putString("fb_level", String.valueOf(level));
        params.putString("server", srvid);
        logEvent("fb_mobile_level_achieved", params);
    }

    public void onPaymentSuccess(String currency, float price) {
        AppEventsLogger logger = logger();
        if (logger != null) {
            PnLog.d(TAG, "Facebook logPurchase: " + price + " " + currency);
            // Goes through the float's string form, so 0.99f becomes exactly 0.99 rather than the
            // float's binary value; currency must be a valid ISO 4217 code or getInstance throws.
            logger.logPurchase(new BigDecimal(String.valueOf(price)), Currency.getInstance(currency));
        }
    }

    public void evtUnlockedAchievement(String eventName) {
        Bundle params = new Bundle();
        params.putString("fb_description", eventName);
        logEvent("fb_mobile_achievement_unlocked", params);
    }

    public void evtTrackTransferred(String eventName) {
        // Logs the caller's own event name with no parameters.
        logEvent(eventName, null);
    }
}
