/*
 * Robolectric tests for the services the SDK exposes to Lua through ChannelUtils.extenInter and to
 * games through PnSDK: the FCM token and topics, local notifications, AppLovin rewarded ads, the
 * QR scan dialog and the account and transaction tracking pages. Each test starts on a set-up
 * AppActivity with the main looper idled. Replies meant for Lua are read back with
 * ShadowChannelUtils.last and broadcasts through the application's shadow. The tracking pages are
 * reached through ShadowLastWebView, which @Config registers for the whole class; pageData uses it
 * to get at a WebView the SDK does not keep.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.messaging.FirebaseMessaging;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.m2.m2frame.AppActivity;
import com.m2.sdk.ChannelUtils;
import com.m2.sdk.ShadowChannelUtils;
import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnSP;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** FCM token and topics, local notifications, ads, QR scan, account/transaction tracking pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesTest.ShadowLastWebView.class)
public class ServicesTest {
    private AppActivity activity;
    private PnApplication app;

    /** keeps the last WebView that loaded a page (the tracking pages' WebViews are not kept by the SDK) */
    @Implements(WebView.class)
    public static class ShadowLastWebView extends ShadowWebView {
        /**
         * Static so it survives the shadow instance; each loadUrl overwrites it, and nothing
         * resets it between tests.
         */
        static WebView last;
        /**
         * Robolectric fills this with the WebView this shadow belongs to.
         */
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The super call keeps ShadowWebView's record of the last URL, which pageData asserts.
            super.loadUrl(url);
            last = real;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Kept so the test that swaps PnApplication.mPnApplication can put the real one back.
        app = PnApplication.mPnApplication;
        // Lets startup work posted by the activity finish before each test.
        idle();
    }

    @Test
    public void fcmTokenAnswersLuaAndTopicsAreSubscribed() {
        // The method names arrive as strings, as Lua sends them. The asserts come after idle() so
        // the queued answers have run.
        ChannelUtils.extenInter("getToken", "");
        ChannelUtils.extenInter("subscribeToTopic", "news");
        ChannelUtils.extenInter("unsubscribeFromTopic", "sale");
        idle();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The reply is named nativeExtenInterRespone and carries the token after the
        // "getFCMToken:" prefix.
        assertEquals("getFCMToken:" + token, ShadowChannelUtils.last("nativeExtenInterRespone"));
        // Topic changes are checked only through the log lines the SDK writes,
        // "<topic>:Subscribed" and "<topic>:Unsubscribed".
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("news:Subscribed")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("sale:Unsubscribed")));
    }

    @Test
    public void setNotificationPostsItWhenDueAndDeleteNotificationsCancelsIt() throws Exception {
        // WorkManager schedules only in the app's main process, named after the package by Android (not by Robolectric)
        app.getApplicationInfo().processName = app.getPackageName();
        // A delay of 0 makes n1 due at once. Its extras map is expected back as extras on the
        // notification's content intent.
        PnSDK.setNotification("n1", 0, "Energy", "full", Collections.singletonMap("from", "push"));
        // n2 is due an hour later (3_600_000 ms) and is deleted by id right away, so it should
        // never post.
        PnSDK.setNotification("n2", new Date(System.currentTimeMillis() + 3_600_000), "Later", "x", null);
        PnSDK.deleteNotifications(Collections.singletonList("n2"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The work runs off the main thread, so this polls up to 200 times at 50 ms each, about 10
        // seconds. It idles the main looper each round and stops as soon as n1 is posted under tag
        // "n1", id 0.
        for (int i = 0; i < 200 && shadowOf(nm).getNotification("n1", 0) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        Notification n = shadowOf(nm).getNotification("n1", 0);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("full", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("push", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("from"));
        // Notifications are scheduled as unique work named after their id, which is how the
        // cancelled n2 is found.
        List<WorkInfo> n2 = WorkManager.getInstance(app).getWorkInfosForUniqueWork("n2").get();
        assertEquals(WorkInfo.State.CANCELLED, n2.get(0).getState());
        // Only n1 was ever posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /** the app as a game that set pn_applovin_sdk_key (shipped empty) sees it */
    private PnApplication withAppLovinKey() {
        // Looks up the key resource's id by name. The Resources subclass below answers
        // "test-sdk-key" for that id only and passes every other string to the real resources.
        Resources res = app.getResources();
        int keyId = res.getIdentifier("pn_applovin_sdk_key", "string", app.getPackageName());
        Resources keyed = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == keyId ? "test-sdk-key" : super.getString(id);
            }
        };
        // An instance initializer attaches the real application as base context, so everything but
        // getResources goes to it. That includes broadcasts, which rewards() then sees on app's
        // shadow.
        return new PnApplication() {
            {
                attachBaseContext(app);
            }

            @Override
            public Resources getResources() {
                return keyed;
            }
        };
    }

    private long rewards() {
        // Counts every ACTION_AD_REWARDS broadcast sent since the test began.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> PnSDK.ACTION_AD_REWARDS.equals(i.getAction())).count();
    }

    @Test
    public void showAdWithExtraNeedsTheKeyThenShowsTheDebugOrTheRewardedAd() {
        // Reuses ReportsTest.configure, which replaces the whole settings cache, to set the ad
        // unit.
        ReportsTest.configure("applovin_ad_unit_id", "unit1");
        // One ad with the reward "coin" × 5 is ready for unit1; the last show finds no second
        // fill.
        MaxRewardedAd.fill("unit1", "coin", 5);
        // debuggerShown is a static count that is not reset between tests, so the checks are
        // relative to it.
        int debugger = AppLovinSdk.debuggerShown;
        // Without an SDK key neither the debugger nor the ad appears, and no reward is sent.
        PnSDK.showAdWithExtra(activity, Collections.singletonMap("debug", true));
        PnSDK.showAdWithExtra(activity, null);
        idle();
        assertEquals(debugger, AppLovinSdk.debuggerShown);
        assertEquals(0, rewards());

        // Swapped in as the SDK's global application and restored in finally, so a failed assert
        // cannot leave the keyed copy for other tests.
        PnApplication.mPnApplication = withAppLovinKey();
        try {
            PnSDK.showAdWithExtra(activity, Collections.singletonMap("debug", true));
            idle();
            assertEquals(debugger + 1, AppLovinSdk.debuggerShown);
            // A debug value that is the string "false" counts as not debug, so this shows the
            // rewarded ad and its reward is broadcast.
            PnSDK.showAdWithExtra(activity, Collections.singletonMap("debug", "false"));
            idle();
            PnSDK.showAdWithExtra(activity, null); // no fill for the next ad: no reward
            idle();
        } finally {
            PnApplication.mPnApplication = app;
        }
        // Exactly one reward comes out of all five showAdWithExtra calls.
        assertEquals(1, rewards());
        Intent reward = shadowOf(app).getBroadcastIntents().stream().filter(i -> PnSDK.ACTION_AD_REWARDS.equals(i.getAction())).findFirst().get();
        assertEquals("coin", reward.getStringExtra("label"));
        assertEquals(5, reward.getIntExtra("amount", 0));
    }

    @Test
    public void scanQRCodeHandsTheScannedTextToItsListener() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A one-element array serves as a holder the lambda can write to, since a lambda can only
        // capture effectively final locals.
        String[] scanned = new String[1];
        PnSDK.scanQRCode(activity, result -> scanned[0] = result, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Feeds decoded text to the view as if the camera had read it; the listener gets it
        // unchanged, and the dialog closes.
        DecoratedBarcodeView.showToCamera("https://m2.example/login?code=42");
        assertEquals("https://m2.example/login?code=42", scanned[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 没扫到就按返回键关掉：回调空字符串
        PnSDK.scanQRCode(activity, result -> scanned[0] = result, null);
        // A back press closes the dialog with no scan, and the listener then gets "" once idle()
        // runs.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals("", scanned[0]);
    }

    /** the data the page gets once it has loaded */
    private static JSONObject pageData(String page) throws Exception {
        // The tracking pages' WebView is reachable only through the shadow's static field.
        WebView wv = ShadowLastWebView.last;
        ShadowWebView shadow = Shadow.extract(wv);
        assertEquals("file:///android_asset/pnsdk/ui/assets/html/pages/" + page, shadow.getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand; the
        // SDK answers it by evaluating onPageData(...).
        shadow.getWebViewClient().onPageFinished(wv, shadow.getLastLoadedUrl());
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onPageData("));
        // substring(11, length - 1) strips "onPageData(" (11 characters) and the closing
        // parenthesis. The argument is a quoted JSON string, so nextValue returns a String that is
        // then parsed: onPageData("{\"openid\":\"acc1\"}") gives {"openid":"acc1"}.
        return new JSONObject((String) new JSONTokener(js.substring(11, js.length() - 1)).nextValue());
    }

    @Test
    public void trackAccountAndTrackTransactionLoadTheirPagesWithTheData() throws Exception {
        // The extra map's entries are expected at the top level of the page data, next to openid.
        PnSDK.trackAccount("acc1", Collections.singletonMap("srvid", "s1"));
        idle();
        JSONObject account = pageData("track_account.html");
        assertEquals("acc1", account.getString("openid"));
        assertEquals("s1", account.getString("srvid"));

        // trackTransaction runs with a JWT-shaped token stored.
        PnSP.put("jwt", "h.e30.s");
        PnSDK.trackTransaction(activity, "gem", "o1", 0.99f, "USD");
        idle();
        JSONObject transaction = pageData("track_transaction.html");
        assertEquals("o1", transaction.getString("orderid"));
        assertEquals("gem", transaction.getString("product"));
        assertEquals("USD", transaction.getString("currency"));
        // The float 0.99 widens to about 0.99000001 as a double, hence the tolerance.
        assertEquals(0.99, transaction.getDouble("price"), 1e-6);
    }
}
