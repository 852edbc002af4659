/*
 * Tests AppActivity and its channel bridge on Robolectric. Each test launches the activity, then
 * calls ChannelUtils as the Lua side would and reads the replies recorded by ShadowChannelUtils,
 * the started intents and the logs. Main-looper tasks are drained with idle() before checking,
 * because the calls post their work there. assertExits catches System.exit so exit and restart
 * paths can be checked.
 */
package com.m2.m2frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;
import com.m2.sdk.ShadowChannelUtils;
import com.pn.sdk.activitys.PnMainActivity;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Runs everything already queued on the main looper, including work posted from the calls
     * under test.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppActivity start(Intent intent) {
        // setup takes the activity through create, start and resume; a null intent starts it like
        // a plain launch.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void startCreatesTheChannelAndHandsTheChannelParamsToLua() {
        AppActivity activity = start(null);
        // Checks the start-up effects: the activity is registered with ChannelUtils, the main
        // channel is created, the "M2" notification channel exists, and platform, channel params
        // and ad id are sent to Lua.
        assertSame(activity, ChannelUtils.getActivity());
        assertTrue(ChannelAndroid.sharePlatform() instanceof MainChannelBase);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("M2"));
        assertEquals("2", ShadowChannelUtils.last("nativeSetPlatform"));
        assertEquals("0,0,0,http://localhost:8080/serverlist,http://localhost:8081/serverlist,",
                ShadowChannelUtils.last("nativeSetChannelParams"));
        assertEquals("0", ShadowChannelUtils.last("nativeSetAdId"));
        // TD 的设备id交给 Bugly 作为用户id
        assertFalse(PlatformInfo.getTdDeviceId().isEmpty());
        assertEquals(PlatformInfo.getTdDeviceId(), CrashReport.getUserId());
    }

    @Test
    public void initAnswersLuaAndALoginAskedBeforeInitIsDoneAfterIt() {
        AppActivity activity = start(null);
        // Forcing isInited to false simulates Lua asking for login before init has completed.
        ChannelUtils.isInited = false;
        // Drops intents from start-up, such as a terms screen, so the next check sees only what
        // login starts.
        shadowOf(activity).clearNextStartedActivities();
        ChannelUtils.login("{}");
        idle();
        assertTrue(ChannelUtils.isNeedShowLogin);
        // The login is deferred: the flag is set and no screen opens yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ChannelUtils.initChannel("{}");
        idle();
        // Init answers Lua with an empty string, then runs the deferred login, which opens
        // PnMainActivity.
        assertEquals("", ShadowChannelUtils.last("nativeInitRespone"));
        assertFalse(ChannelUtils.isNeedShowLogin);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(PnMainActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void extenInterIsAnsweredByTheShell() {
        AppActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("m2hero://game/link/guild?type=1")));
        ChannelUtils.extenInter("checkDeepLink", "");
        idle();
        // The reply carries host and path but not the query, and org.json escapes "/" as "\/".
        assertEquals("checkDeepLink:{\"path\":\"\\/link\\/guild\",\"host\":\"game\"}",
                ShadowChannelUtils.last("nativeExtenInterRespone"));
        // 已回复的链接不再回复；非 /link 的链接没有回复
        ShadowChannelUtils.received.clear();
        ChannelUtils.extenInter("checkDeepLink", "");
        // A second launch with a non-/link URI replaces the link; the shell then gives no reply
        // for either.
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("m2hero://game/shop"))).setup();
        ChannelUtils.extenInter("checkDeepLink", "");
        idle();
        assertNull(ShadowChannelUtils.last("nativeExtenInterRespone"));

        // The second launch created a new activity, so the current one is fetched for the checks
        // below.
        activity = AppActivity.getActivity();
        ChannelUtils.extenInter("getPermissionsResult", "");
        ChannelUtils.extenInter("buglyUserId", "role-9");
        ChannelUtils.extenInter("buglyUserValue", "{\"server\":\"s1\"}");
        ChannelUtils.extenInter("openNotificationSetting", "");
        idle();
        // Four requests: the permission result answers true, the Bugly user id and a user value
        // from the JSON are set, and the app's notification settings screen is opened.
        assertEquals("getPermissionsResult:true", ShadowChannelUtils.last("nativeExtenInterRespone"));
        assertEquals("role-9", CrashReport.getUserId());
        assertEquals("s1", CrashReport.getUserData(activity, "server"));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void userCenterAndOnceOnlyEventsGoThroughTheChannel() throws Exception {
        AppActivity activity = start(null);
        ChannelUtils.userCenter();
        idle();
        Bundle page = shadowOf(activity).getNextStartedActivity().getBundleExtra("bundle");
        assertTrue(page.getString("url").endsWith("/userCenter.html"));
        // The page params are JSON, here with srvid "none".
        assertEquals("none", new JSONObject(page.getString("params")).getString("srvid"));

        // start_loading/end_loading 只上报一次，其他事件每次都交给 SDK
        for (int i = 0; i < 2; i++) {
            ChannelUtils.extenInter("trackEvent", "{\"event\":\"start_loading\"}");
            ChannelUtils.extenInter("trackEvent", "{\"event\":\"dupbattle\"}");
        }
        idle();
        // Counts evtTrack log lines: two rounds give one start_loading and two dupbattle.
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.equals("evtTrack(activity,start_loading)")).count());
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.equals("evtTrack(activity,dupbattle)")).count());
    }

    @Test
    public void channelParamsAssetsRoleInfoAndFileUri() {
        AppActivity activity = start(null);
        assertEquals("com.m2.m2frame.AppActivity", ChannelAndroid.getMetaValue(activity, "NOTIFY_ACTIVITY_NAME"));
        // Missing meta-data keys give null, and unreadable assets give an empty string instead of
        // an error.
        assertNull(ChannelAndroid.getMetaValue(activity, "NO_SUCH_KEY"));
        assertTrue(ChannelAndroid.getFromAssets("pnsdk/ui/assets/html/pages/term.html").contains("<html"));
        assertEquals("", ChannelAndroid.getFromAssets("no/such/file"));

        RoleInfo role = new RoleInfo("{\"serverId\":\"7\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\"}");
        // Missing role fields are filled with defaults (serverName "", roleCreateTime "0", cpUid
        // "") in a fixed key order.
        assertEquals("{\"serverId\":\"7\",\"serverName\":\"\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\","
                + "\"roleCreateTime\":\"0\",\"cpUid\":\"\"}", role.toJson().toString());

        assertEquals("content://com.m2.m2mod.avatar.changeavatar.fileProvider/",
                XSupportHelper.getFileUri(activity, new java.io.File(activity.getCacheDir(), "a.JPEG")).toString().replaceAll("[^/]*/a\\.JPEG$", ""));
    }

    /** System.exit 在测试里变成 SecurityException */
    private static void assertExits(Runnable runnable) {
        SecurityManager old = System.getSecurityManager();
        // The exit status is carried in the exception message, and checkPermission allows
        // everything else so the old manager can be restored.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        try {
            runnable.run();
            // fail throws AssertionError, which is not caught below, so a run that never exits
            // fails the test.
            fail("the process must end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void keyBackAsksBeforeExitAndRestartRelaunchesTheGame() {
        AppActivity activity = start(null);
        // Back asks for confirmation with a dialog instead of leaving at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertExits(() -> {
            // Confirming ends the process with status 0.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        });

        shadowOf(activity).clearNextStartedActivities();
        // Restart starts AppActivity again and finishes the current one before exiting.
        assertExits(ChannelUtils::restartPackage);
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
