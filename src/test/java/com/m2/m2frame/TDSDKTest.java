/*
 * Tests TDSDKImpl, reached through TDSDKUtil.getInstance, by reading back what the analytics SDK
 * logs as each event it would send. sent() parses those log lines into JSON, so assertions can
 * check event name, type, account, distinct id, time and properties. The first test runs one long
 * sequence, because super properties, login, logout and time calibration each change the events
 * that follow. The other two tests remove a manifest meta-data key and check what a fresh instance
 * does without it.
 */
package com.m2.m2frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TDSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** 分析 SDK 替身"发送"的数据（日志） */
    private static List<JSONObject> sent() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        // Only messages starting with "would send" count, and the JSON is taken from the first
        // '{', which skips any text before it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingAnalytics")) {
            if (item.msg.startsWith("would send")) list.add(new JSONObject(item.msg.substring(item.msg.indexOf('{'))));
        }
        return list;
    }

    private static JSONObject last() throws Exception {
        List<JSONObject> list = sent();
        // Throws when nothing was sent, because index -1 is out of range.
        return list.get(list.size() - 1);
    }

    @Test
    public void eventsCarrySuperPropertiesAccountAndCalibratedTime() throws Exception {
        TDSDKUtil td = TDSDKUtil.getInstance();
        assertTrue(td instanceof TDSDKImpl);
        // onCreate alone sends first_device_add, carrying PlatformInfo.tdDeviceId as
        // #first_check_id.
        td.onCreate(app);
        assertEquals("first_device_add", last().getString("#event_name"));
        assertEquals(PlatformInfo.tdDeviceId, last().getJSONObject("properties").getString("#first_check_id"));

        td.setSuperProperties("{\"server\":\"s1\"}");
        // Once the dynamic tracker is set, later events carry a dynamicTime property.
        td.setDynamicSuperPropertiesTracker();
        td.login("{\"accountId\":\"acc9\"}");
        // eventJson is a JSON string inside the argument; its level 3 becomes an event property.
        td.trackEvent("{\"eventName\":\"level_up\",\"eventJson\":\"{\\\"level\\\":3}\"}");
        JSONObject e = last();
        assertEquals("level_up", e.getString("#event_name"));
        assertEquals("acc9", e.getString("#account_id"));
        assertEquals(PlatformInfo.distinctId, e.getString("#distinct_id"));
        JSONObject p = e.getJSONObject("properties");
        assertEquals(3, p.getInt("level"));
        assertEquals("s1", p.getString("server"));
        // platform 2 appears without this test setting it; the last test shows it stays 2 even
        // when PLATFORM_ID is missing.
        assertEquals(2, p.getInt("platform"));
        assertTrue(p.has("dynamicTime"));

        td.logout();
        td.userSet("{\"name\":\"n\"}");
        td.userSetOnce("{\"first\":1}");
        td.userAdd("{\"gold\":5}");
        // After logout the three user calls are the last three sent, in order user_set, the
        // set-once event carrying first=1, then user_add.
        List<JSONObject> all = sent();
        assertEquals("user_set", all.get(all.size() - 3).getString("#type"));
        assertEquals(1, all.get(all.size() - 2).getJSONObject("properties").getInt("first"));
        assertEquals("user_add", last().getString("#type"));
        // logout drops the account, so user events sent afterwards have no #account_id.
        assertFalse(last().has("#account_id"));

        // One hour ahead of the device clock; the hotfix event's #time must land within a minute
        // of it, which shows events use the calibrated time.
        long later = System.currentTimeMillis() + 3_600_000L;
        td.calibrateTime(later);
        td.onStartHotfix();
        assertEquals("app_update", last().getString("#event_name"));
        assertTrue(Math.abs(last().getLong("#time") - later) < 60_000);
        td.onEndHotfix();
        // The end event carries #duration, timed from onStartHotfix.
        assertTrue(last().getJSONObject("properties").has("#duration"));
        // 预置属性以字符串交给 Lua
        assertEquals(app.getPackageName(), new JSONObject(td.getPresetPropertiesString()).getString("bundle_id"));
    }

    @Test
    public void withoutAppIdNothingIsTracked() throws Exception {
        // Removes TD_APP_ID from the app's meta-data in Robolectric's package manager before a
        // fresh TDSDKImpl reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("TD_APP_ID");
        TDSDKImpl td = new TDSDKImpl();
        td.onCreate(app);
        td.login("{\"accountId\":\"acc9\"}");
        td.trackEvent("{\"eventName\":\"level_up\",\"eventJson\":\"{}\"}");
        td.onStartHotfix();
        // Without an app id nothing is sent and the preset properties string is empty.
        assertTrue(sent().isEmpty());
        assertEquals("", td.getPresetPropertiesString());
    }

    @Test
    public void withoutPlatformIdTheStartTracksTheDefaultPlatform() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("PLATFORM_ID");
        new TDSDKImpl().onCreate(app);
        // Even without PLATFORM_ID the start event reports platform 2.
        assertEquals(2, last().getJSONObject("properties").getInt("platform"));
    }
}
