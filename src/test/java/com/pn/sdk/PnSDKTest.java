/*
 * End-to-end tests of PnSDK against PnPassportServer, which is started before each test. The game
 * side calls in through ChannelUtils, whose replies ShadowChannelUtils records, or calls PnSDK
 * directly. PnSDK opens PnMainActivity pages whose WebView exposes a JsApi as "PnSDKNative", and
 * the tests call that object directly in place of the page's script. Work posted to the main
 * looper or done off the main thread is waited for with idle() or by polling with await(). Config
 * overrides go into PnConfigParameterUtil's private configs map through reflection and are removed
 * again in tearDown.
 */
package com.pn.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.m2.m2frame.AppActivity;
import com.m2.sdk.ChannelUtils;
import com.m2.sdk.ShadowChannelUtils;
import com.pn.passport.PnPassportServer;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PnSDKTest {
    /**
     * Role info for extenInter; pages receive its fields under other names, e.g. serverCode as
     * srvid, roleName as nickname, roleLevel as level, roleId as roleid.
     */
    private static final String ROLE = "{\"serverCode\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\"}";

    @Before
    public void setUp() throws Exception {
        PnPassportServer.start();
        // received is static, so it is cleared here so that last() sees only this test's replies.
        ShadowChannelUtils.received.clear();
        // PnSDK.signIn 忽略1秒内的重复调用
        Field f = PnSDK.class.getDeclaredField("signInlastClick");
        f.setAccessible(true);
        // Resetting the static time to 0 makes the first signIn in a test count even if another
        // test signed in less than a second earlier.
        f.setLong(null, 0);
    }

    @After
    public void tearDown() throws Exception {
        // Removing both overrides keeps one test's config out of the next.
        config("term_method", null);
        config("tap_region", null);
    }

    @SuppressWarnings("unchecked")
    private static void config(String key, String value) throws Exception {
        Field f = PnConfigParameterUtil.class.getDeclaredField("configs");
        f.setAccessible(true);
        Map<String, String> configs = (Map<String, String>) f.get(null);
        // A null value removes the key instead of storing null.
        if (value == null) configs.remove(key); else configs.put(key, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the looper each round so results
        // posted back from background work get delivered; the final assert fails if the condition
        // never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean initDone() {
        // Init counts as done once a "PnSDK Api" log line starts with init完成 and code 0.
        return ShadowLog.getLogsForTag("PnSDK Api").stream().anyMatch(l -> l.msg.startsWith("init完成: {\"code\":0}"));
    }

    private static PnMainActivity open(Intent intent) {
        assertEquals(PnMainActivity.class.getName(), intent.getComponent().getClassName());
        // The page is built from the very intent the SDK started, so it gets the same url and
        // params.
        return Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
    }

    private static WebView web(Activity page) {
        // Expects the WebView to be the first child of the page's content view.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static JsApi js(Activity page) {
        return (JsApi) shadowOf(web(page)).getJavascriptInterface("PnSDKNative");
    }

    private static JSONObject pageParams(Intent intent, String page) throws Exception {
        // Page URL and params JSON travel in a Bundle under "bundle"; the URL is PAGES plus the
        // page file name.
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals(PnMainActivity.PAGES + page, bundle.getString("url"));
        return new JSONObject(bundle.getString("params"));
    }

    private static AppActivity startGame() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // Clears launches made during startup, so the next started activity is the one the test
        // triggered.
        shadowOf(game).clearNextStartedActivities();
        return game;
    }

    @Test
    public void termsPageFirstAndInitContinuesOnceAgreed() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        PnSDK.startWithAppID(game, "app1", "appkey123", "android_hero", "en");
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The terms page comes first and is told that the SDK opened it.
        assertTrue(pageParams(intent, "term.html").getBoolean("sdkOpenTerm"));
        // The channel is stored as the given name, "_" and the system language, e.g.
        // android_hero_en.
        assertEquals("android_hero_" + PnUtils.getSyslang(), PnSP.get("channel", ""));
        PnMainActivity term = open(intent);
        idle();
        // Init does not finish while the terms are unanswered.
        assertFalse(initDone());

        js(term).agreeTerm();
        // Agreeing continues init, which finishes in the background, so the test polls for it.
        await(PnSDKTest::initDone);
        assertTrue(PnUtils.termAgreed());
        assertTrue(term.isFinishing());
    }

    @Test
    public void termMethodNoneSkipsTheTermsAndCnInitUsesTheCnTermsAndCnInit() throws Exception {
        config("term_method", "none");
        Activity game = Robolectric.setupActivity(Activity.class);
        PnSDK.startWithAppID(game, "app1", "appkey123", "android_hero", "en");
        // With term_method "none", init finishes without opening any page.
        await(PnSDKTest::initDone);
        assertNull(shadowOf(game).getNextStartedActivity());

        config("term_method", null);
        config("tap_region", "cn");
        PnSDK.initWithAppID(game, "app1", "appkey123", "android_hero", "cn", null);
        idle();
        PnMainActivity term = open(shadowOf(game).getNextStartedActivity());
        // With tap_region "cn" the terms page loads term_cn.html.
        assertEquals(PnMainActivity.PAGES + "term_cn.html", shadowOf(web(term)).getLastLoadedUrl());
        js(term).agreeTerm();
        idle();
        // 国内的初始化先申请READ_PHONE_STATE权限
        Intent permissions = shadowOf(game).getNextStartedActivity();
        assertEquals("permissions", permissions.getStringExtra("type"));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, permissions.getStringArrayExtra("permissions"));
    }

    @Test
    public void gameLoginGoesThroughTheSignInPageAndLogoutClearsTheAccount() throws Exception {
        AppActivity game = startGame();
        ChannelUtils.initChannel("{}");
        idle();
        ChannelUtils.login("{}");
        idle();
        Intent signIn = shadowOf(game).getNextStartedActivity();
        // A sign-in launch carries no "type" extra, unlike the permissions launch.
        assertNull(signIn.getStringExtra("type"));
        PnMainActivity page = open(signIn);
        assertEquals(PnMainActivity.PAGES + "signin.html", shadowOf(web(page)).getLastLoadedUrl());

        // Empty name and password sign in and produce a login reply with result "0" and
        // pnLoginType "1".
        js(page).signIn("", "");
        await(() -> ShadowChannelUtils.last("nativeLoginRespone") != null);
        JSONObject login = new JSONObject(ShadowChannelUtils.last("nativeLoginRespone"));
        assertEquals("0", login.getString("result"));
        assertEquals("1", login.getString("pnLoginType"));
        assertEquals(PnSDK.getAccountInfo().get("uid"), login.getString("uid"));
        // The jwt inside extParam must match the one saved in PnSP.
        assertEquals(PnSP.get("jwt", ""), new JSONObject(login.getString("extParam")).getString("jwt"));
        assertTrue(page.isFinishing());

        ChannelUtils.logout("{}");
        idle();
        // Logout replies with an empty string and clears the account.
        assertEquals("", ShadowChannelUtils.last("nativeLogoutRespone"));
        assertNull(PnSDK.getAccountInfo());
    }

    @Test
    public void muteSignInSignsAGuestInSilentlyAndSignOutFallsBackToTheGuid() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        assertNull(PnSDK.getAccountInfo());
        String guid = PnSDK.getDistinctID();
        // Before any sign-in the distinct ID is the device guid.
        assertEquals(PnUtils.getGuid(), guid);

        PnSDK.muteSignIn(game);
        await(Api::isSigned);
        Map<String, Object> account = PnSDK.getAccountInfo();
        assertEquals(1, account.get("guest"));
        assertEquals("", account.get("aa-status"));
        // After a silent guest sign-in the distinct ID becomes the account uid.
        assertEquals(account.get("uid"), PnSDK.getDistinctID());
        // A silent sign-in opens no page.
        assertNull(shadowOf(game).getNextStartedActivity());
        Intent passport = shadowOf(PnApplication.mPnApplication).getBroadcastIntents().get(0);
        assertEquals(PnSDK.ACTION_SDK_PASSPORT, passport.getAction());
        // The passport broadcast is limited to the game's own package.
        assertEquals(game.getPackageName(), passport.getPackage());

        PnSDK.signOut(game);
        assertNull(PnSDK.getAccountInfo());
        // Signing out puts the distinct ID back to the guid saved before sign-in.
        assertEquals(guid, PnSDK.getDistinctID());
    }

    @Test
    public void bindAccountInTheUserCenterThenSignInWithIt() throws Exception {
        AppActivity game = startGame();
        PnSDK.muteSignIn(game);
        await(Api::isSigned);
        // The guest uid is kept to show that later binding and signing in keep the same account.
        Object uid = PnSDK.getAccountInfo().get("uid");

        ChannelUtils.extenInter("bindAccount", ROLE);
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        JSONObject params = pageParams(intent, "userCenter.html");
        assertEquals("s1", params.getString("srvid"));
        assertEquals("Hero", params.getString("nickname"));
        assertEquals("12", params.getString("level"));
        assertEquals("bind", params.getString("action"));
        // The page is told the account is still a guest and should open on the bind action.
        assertEquals(1, params.getInt("guest"));
        PnMainActivity center = open(intent);
        js(center).bindAccount("hero", "pw");
        await(() -> ShadowChannelUtils.last("nativeExtenInterRespone") != null);
        // The bind reply is tagged bindAccount, and the account stops being a guest.
        assertEquals("bindAccount:{\"pnLoginType\":\"0\"}", ShadowChannelUtils.last("nativeExtenInterRespone"));
        assertEquals(0, PnSDK.getAccountInfo().get("guest"));

        // 退出后用绑定的账号登录；密码错误时留在页面上
        PnSDK.signOut(game);
        PnSDK.signIn(game);
        PnMainActivity page = open(shadowOf(game).getNextStartedActivity());
        js(page).signIn("hero", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and leaves the user unsigned, with the page still open.
        assertFalse(Api.isSigned() || page.isFinishing());
        js(page).signIn("hero", "pw");
        await(Api::isSigned);
        // Signing in with the bound name gives back the original uid, no longer as a guest.
        assertEquals(uid, PnSDK.getAccountInfo().get("uid"));
        assertEquals(0, PnSDK.getAccountInfo().get("guest"));
    }

    @Test
    public void conversationReviewAndServicePagesOpenWithTheirParameters() throws Exception {
        AppActivity game = startGame();
        ChannelUtils.extenInter("showConversation", ROLE);
        idle();
        JSONObject params = pageParams(shadowOf(game).getNextStartedActivity(), "bugReport.html");
        assertEquals("r1", params.getString("roleid"));
        // The bug report page gets the role id and the app version.
        assertEquals(PnUtils.getVersion(), params.getString("version"));

        ChannelUtils.extenInter("appReview", ROLE);
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("s1", pageParams(intent, "appreview.html").getString("srvid"));
        PnMainActivity review = open(intent);
        js(review).storeReview();
        idle();
        PnMainActivity store = open(shadowOf(review).getNextStartedActivity());
        assertEquals("market://details?id=" + game.getPackageName(), shadowOf(store).getNextStartedActivity().getDataString());
        // Both the review page and the store page close.
        assertTrue(review.isFinishing() && store.isFinishing());

        PnSDK.openService(game, "vip", null);
        assertEquals("vip", pageParams(shadowOf(game).getNextStartedActivity(), "openService.html").getString("name"));
        config("tap_region", "cn");
        ChannelUtils.extenInter("appReview", ROLE);
        idle();
        // With tap_region "cn", appReview opens nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void setLanguageIsKeptAndThePagesFollowIt() throws Exception {
        startGame();
        ChannelUtils.extenInter("setLanguage", "1");
        idle();
        // Language id "1" is saved as "cn" and id "3" as "en", and the translated texts follow the
        // saved language.
        assertEquals("cn", PnSP.get("langid", ""));
        assertEquals("登录", PnUtils.getTranslateText().getString("signin"));
        ChannelUtils.extenInter("setLanguage", "3");
        idle();
        assertEquals("en", PnSP.get("langid", ""));
        assertEquals("Sign in", PnUtils.getTranslateText().getString("signin"));
    }

    private static PnMainActivity permissionPage(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Clearing now means later null checks see only new launches.
        shadowOf(game).clearNextStartedActivities();
        return open(intent);
    }

    // 系统的权限对话框回复
    private static void answer(PnMainActivity page, String permission, int result) {
        // The system permission request runs as an activity for result; the test answers it with
        // name and result arrays, as the system dialog would.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        shadowOf(page).clearNextStartedActivities();
    }

    @Test
    public void requestPermissionsReportsSuccessAndFailure() {
        Activity game = Robolectric.setupActivity(Activity.class);
        List<String> results = new ArrayList<>();
        IRequestPermissionsListener listener = new IRequestPermissionsListener() {
            public void onSuccess() { results.add("ok"); }
            public void onFailed() { results.add("failed"); }
        };
        String camera = Manifest.permission.CAMERA;
        PnSDK.requestPermissions(game, listener, false, camera);
        PnMainActivity page = permissionPage(game);
        // The grant is set both on the shadow application and in the answer.
        shadowOf(PnApplication.mPnApplication).grantPermissions(camera);
        answer(page, camera, PackageManager.PERMISSION_GRANTED);
        // A granted permission reports success and closes the page.
        assertTrue(page.isFinishing());
        // 已有的权限直接成功
        PnSDK.requestPermission(game, listener, camera);
        // The second request finishes without opening any page, so the listener gets a second
        // "ok".
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of("ok", "ok"), results);

        // 必要权限被拒绝（可再询问）：说明后重新申请；不再询问时失败并记为禁止
        String phone = Manifest.permission.READ_PHONE_STATE;
        // Passing true marks phone-state as a required permission.
        PnSDK.requestPermissions(game, listener, true, phone);
        page = permissionPage(game);
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(phone, true);
        answer(page, phone, PackageManager.PERMISSION_DENIED);
        // A denial that may be asked again keeps the page open and shows an explanation dialog
        // instead of reporting.
        assertFalse(page.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Its positive button asks again, and the listener has still heard nothing new.
        assertEquals(List.of("ok", "ok"), results);
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(phone, false);
        answer(page, phone, PackageManager.PERMISSION_DENIED);
        // A denial that must not be asked again reports failure.
        assertEquals(List.of("ok", "ok", "failed"), results);
        // That permission is then recorded as prohibited.
        assertTrue(Api.getInstance().isProhibitPermission(phone));
    }
}
