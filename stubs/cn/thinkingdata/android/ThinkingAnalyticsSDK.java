/*
 * Stand-in for the ThinkingData analytics SDK's ThinkingAnalyticsSDK (not served here).
 * It keeps the SDK's state (super and dynamic properties, account, distinct and device id,
 * server time offset, timed events) and, instead of sending, logs each event as the JSON it
 * would send to the configured server (tag "ThinkingAnalytics"). No network call is made.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalytics";
    private static long timeOffset;
    private static boolean trackLog;

    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_CRASH }

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private final TDConfig config;
    private final SharedPreferences sp;
    private final String distinctId;
    private final String deviceId;
    private final JSONObject superProperties = new JSONObject();
    private final Map<String, Long> timedEvents = new HashMap<>();
    private DynamicSuperPropertiesTracker dynamicTracker;
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        sp = config.context.getSharedPreferences("com.thinkingdata.analyse_" + config.appId, Context.MODE_PRIVATE);
        if (!sp.contains("distinctId")) {
            sp.edit().putString("distinctId", UUID.randomUUID().toString()).apply();
        }
        distinctId = sp.getString("distinctId", "");
        String androidId = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId == null ? distinctId : androidId;
        accountId = sp.getString("accountId", null);
    }

    /**
     * Builds a new instance on every call, so super properties and timed events are not shared
     * between calls; the real SDK returns the one instance it keeps per app id.
     */
    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return new ThinkingAnalyticsSDK(config);
    }

    /**
     * Only logs and leaves timeOffset unchanged, unlike the real SDK, which sets its clock from
     * the NTP reply.
     */
    public static void calibrateTimeWithNtp(String ntpServer) {
        Log.i(TAG, "would calibrate time with NTP server " + ntpServer + " (no network call here)");
    }

    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
        Log.i(TAG, "calibrateTime: offset " + timeOffset + " ms");
    }

    /**
     * Here this flag gates send's only effect: with it off, which is the default, events leave no
     * trace. In the real SDK it only turns on debug logging, and events are sent either way.
     */
    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        dynamicTracker = tracker;
    }

    /**
     * Only install and start are handled here; APP_END and APP_CRASH are ignored, while the real
     * SDK tracks ta_app_end and ta_app_crash for them.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL) && !sp.getBoolean("installed", false)) {
            sp.edit().putBoolean("installed", true).apply();
            track("ta_app_install");
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start");
        }
    }

    public void login(String accountId) {
        this.accountId = accountId;
        sp.edit().putString("accountId", accountId).apply();
    }

    public void logout() {
        accountId = null;
        sp.edit().remove("accountId").apply();
    }

    public void timeEvent(String eventName) {
        timedEvents.put(eventName, System.currentTimeMillis());
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    public void track(TDFirstEvent event) {
        JSONObject properties = merge(new JSONObject(), event.properties);
        put(properties, "#first_check_id", deviceId);
        track(event.eventName, properties);
    }

    /** 事件属性 = 公共属性 + 动态公共属性 + 事件自身属性（后者覆盖前者） */
    public void track(String eventName, JSONObject properties) {
        JSONObject all = merge(new JSONObject(), superProperties);
        if (dynamicTracker != null) {
            merge(all, dynamicTracker.getDynamicSuperProperties());
        }
        merge(all, properties);
        Long start = timedEvents.remove(eventName);
        if (start != null) {
            put(all, "#duration", (System.currentTimeMillis() - start) / 1000.0);
        }
        send("track", eventName, all);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, properties);
    }

    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(config.context, deviceId);
    }

    private void send(String type, String eventName, JSONObject properties) {
        JSONObject data = new JSONObject();
        put(data, "#type", type);
        put(data, "#event_name", eventName);
        put(data, "#time", System.currentTimeMillis() + timeOffset);
        put(data, "#distinct_id", distinctId);
        put(data, "#account_id", accountId);
        put(data, "properties", properties);
        if (trackLog) {
            Log.i(TAG, "would send to " + config.serverUrl + " (" + config.mode + "): " + data);
        }
    }

    private static JSONObject merge(JSONObject to, JSONObject from) {
        if (from != null) {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String key = it.next();
                put(to, key, from.opt(key));
            }
        }
        return to;
    }

    private static void put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "bad property " + key, e);
        }
    }
}
