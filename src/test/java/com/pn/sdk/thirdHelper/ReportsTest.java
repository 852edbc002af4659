/*
 * Robolectric tests that drive DataHelper and PnSDK reporting calls with only some third-party SDK
 * keys configured. Each test then reads the call lists kept by AppsFlyerLib, AppEventsLogger,
 * FirebaseAnalytics, TapDB, AppLog and TikTokBusinessSdk to see which SDK got which event, and in
 * what order. configure writes settings straight into PnConfigParameterUtil's static cache, and
 * setUp empties the six lists and clears hasToutiao. Static counters that setUp does not reset,
 * such as TapUpdate.checks, are read as a baseline first. Work the SDK posts to the main looper
 * runs only when a test calls idle().
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.sdk.android.push.CloudPushService;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnSP;
import com.tapsdk.tapupdate.TapUpdate;
import com.tds.tapdb.sdk.TapDB;
import com.tiktok.TikTokBusinessSdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** What DataHelper reports to the SDKs that have settings only, initWithAppID's CN path included. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private Activity activity;

    /** PN settings as a game would have them (PnConfigParameterUtil's cache) */
    static void configure(String... keyValues) {
        // The cache is read by reflection and emptied first, so keys from an earlier test never
        // leak in. Arguments alternate key and value: configure("a", "1", "b", "2") stores a=1 and
        // b=2, and an odd count throws on keyValues[i + 1].
        Map<String, String> configs = ReflectionHelpers.getStaticField(PnConfigParameterUtil.class, "configs");
        configs.clear();
        for (int i = 0; i < keyValues.length; i += 2) configs.put(keyValues[i], keyValues[i + 1]);
    }

    static void idle() {
        // Runs the tasks now queued on the main looper, so init and report work posted there has
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cn test turns Toutiao reporting on through init; resetting the flag keeps that from
        // reaching tests that expect AppLog.calls to stay empty.
        ReflectionHelpers.setStaticField(DataHelper.class, "hasToutiao", false);
        // These lists are static and outlive each test, so they are emptied here.
        for (List<String> calls : Arrays.asList(AppsFlyerLib.events, AppEventsLogger.events, FirebaseAnalytics.events, TapDB.calls, AppLog.calls, TikTokBusinessSdk.calls)) {
            calls.clear();
        }
    }

    @Test
    public void evtTrackSendsAnEventOnceUnlessDupAndTransfersStdNames() {
        configure("appflyer", "afDevKey123", "fb_appid", "fb1");
        DataHelper.initThird(activity, () -> { });
        // Each name is tracked twice: stdlevel and custom reach each SDK only once, dupwin twice.
        for (String name : new String[]{"stdlevel", "stdlevel", "dupwin", "dupwin", "custom", "custom"}) {
            PnSDK.evtTrack(activity, name);
        }
        // stdlevel goes out under each SDK's standard add-to-cart name. On Facebook, dupwin and
        // custom both become achievement_unlocked, while Firebase and AppsFlyer keep the raw
        // names.
        assertEquals(Arrays.asList("fb_mobile_add_to_cart", "fb_mobile_achievement_unlocked", "fb_mobile_achievement_unlocked",
                "fb_mobile_achievement_unlocked"), AppEventsLogger.events);
        assertEquals(Arrays.asList("add_to_cart", "dupwin", "dupwin", "custom"), FirebaseAnalytics.events);
        assertEquals(Arrays.asList("af_add_to_cart", "dupwin", "dupwin", "custom"), AppsFlyerLib.events);
        // No toutiao_appid is set, so AppLog gets nothing.
        assertTrue(AppLog.calls.isEmpty());
    }

    @Test
    public void signInLevelServerAndPaymentReachOnlyTheConfiguredSdks() {
        configure("appflyer", "afDevKey123", "fb_appid", "fb1", "fb_autolog", "true", "tiktok_appid", "tt1");
        DataHelper.initThird(activity, () -> { });
        // Lets TikTok's init, queued on the main thread, run before the reports.
        idle();
        // A JWT-shaped token: a URL-safe Base64 payload without padding, between two dots. The
        // identifier inside it, not uid, is what AppsFlyer and TikTok receive as the user id
        // below.
        String payload = Base64.encodeToString("{\"uid\":\"u1\",\"identifier\":\"id1\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        PnSP.put("jwt", "h." + payload + ".s");
        DataHelper.didSignIn(activity);
        DataHelper.setLevel(7);
        DataHelper.setServer("s1");
        DataHelper.paymentSuccess(activity, "gem", 0.99f, "o1", "USD", "google");
        // A zero-price payment is not reported: only one purchase reaches Facebook and AppsFlyer.
        DataHelper.paymentSuccess(activity, "free", 0f, "o2", "USD", "google");

        assertEquals(Arrays.asList("fb_mobile_complete_registration", "fb_mobile_level_achieved", "fb_mobile_purchase 0.99 USD"),
                AppEventsLogger.events);
        // Firebase gets login and level_up but no purchase, and setServer adds nothing to any of
        // these lists.
        assertEquals(Arrays.asList("login", "level_up"), FirebaseAnalytics.events);
        assertEquals(Arrays.asList("af_complete_registration", "af_level_achieved", "af_purchase"), AppsFlyerLib.events);
        assertEquals("id1", AppsFlyerLib.getInstance().customerUserId);
        assertEquals(Arrays.asList("initializeSdk " + PnApplication.mPnApplication.getPackageName() + " tt1 autoIap=true",
                "startTrack", "identify id1"), TikTokBusinessSdk.calls);
        assertTrue(TapDB.calls.isEmpty());
        assertTrue(AppLog.calls.isEmpty());
    }

    @Test
    public void cnInitStartsPushToutiaoTapDbAndTheTapUpdateCheck() {
        configure("tap_region", "cn", "tapdb_client_id", "cid", "toutiao_appid", "tou1", "channel", "ch1");
        shadowOf(PnApplication.mPnApplication).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // TapUpdate.checks and registeredDeviceId are static and not reset by setUp, so a baseline
        // is taken and the id is nulled before init.
        int updateChecks = TapUpdate.checks;
        CloudPushService.registeredDeviceId = null;
        PnSDK.initWithAppID(activity, "a1", "k1", "ch", "cn", Collections.singletonMap("termAgreed", true));
        idle();
        assertNotNull(CloudPushService.registeredDeviceId);
        assertEquals(updateChecks + 1, TapUpdate.checks);
        // Index 1 is expected to hold TapDB's init call. The channel gets an underscore and a
        // suffix of word characters, and the failure message prints the actual call.
        assertTrue(TapDB.calls.get(1), TapDB.calls.get(1).matches("init cid ch1_\\w+ cn=true"));
        assertEquals(Arrays.asList("setEncryptAndCompress true", "BDConvert.init", "init tou1 ch1", "onResume"), AppLog.calls);

        // After the cn init, AppLog receives the event under its raw name, and userCenter's level
        // and server reach both AppLog and TapDB.
        PnSDK.evtTrack(activity, "stdlevel");
        PnSDK.userCenter(activity, "s2", "nick", "1.0", Collections.singletonMap("level", "3"));
        assertTrue(AppLog.calls.containsAll(Arrays.asList("onEventV3 stdlevel", "onEventUpdateLevel 3")));
        assertTrue(TapDB.calls.containsAll(Arrays.asList("setLevel 3", "setServer s2")));
    }
}
