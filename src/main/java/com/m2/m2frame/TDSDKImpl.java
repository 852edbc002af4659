/*
 * Implements TDSDKUtil on top of the ThinkingAnalytics SDK; TDSDKUtil.getInstance loads this class
 * by name. onCreate must run first: it reads the app id and server URL through PlatformInfo and
 * builds the shared SDK instance. It then sets the common properties, the automatic events and the
 * first-device event. Until that succeeds instance stays null, and every method that checks it
 * returns without doing anything; calibrateTime calls the SDK statically and does not need it. The
 * other methods parse JSON strings from the game and pass them to matching SDK calls, and input
 * that fails to parse is logged and dropped.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TDSDKImpl extends  TDSDKUtil {

    /**
     * Shared SDK object. It stays null until onCreate gets both config values, and while it is
     * null the tracking methods do nothing.
     */
    private ThinkingAnalyticsSDK instance;

    @Override
    public void onCreate(Application application) {
        String appId = PlatformInfo.getInfoWithKey(application.getApplicationContext(), "TD_APP_ID", "");
        String serverUrl = PlatformInfo.getInfoWithKey(application.getApplicationContext(), "TD_SERVER_URL", "");

        // Both values are required; if either is empty, the SDK is never set up.
        if (appId.equals("") || serverUrl.equals("")) {
            Log.d(TAG, "parameter is empty");
            return;
        }

        TDConfig config = TDConfig.getInstance(application, appId, serverUrl);
        // Selects the SDK's normal reporting mode rather than one of its debug modes.
        config.setMode(TDConfig.ModeEnum.NORMAL);
        instance = ThinkingAnalyticsSDK.sharedInstance(config);

        //校时
        ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");

        // Stores the SDK's distinct id and device id in PlatformInfo so other code can read them
        // after onCreate.
        PlatformInfo.distinctId = instance.getDistinctId();
        PlatformInfo.tdDeviceId = instance.getDeviceId();
        ThinkingAnalyticsSDK.enableTrackLog(true); //打印log

        //设置公共属性
        initProperties(application);
        //开启自动事件定义
        enableAutoTrack();
        //激活事件
        trackFirstDeviceAdd();
    }

    /**
     * Registers platform, channel and app version code as common properties for later events.
     * PLATFORM_ID and CHANNEL_ID are parsed as integers, with defaults 2 and 0.
     */
    private void initProperties(Context context) {
        try {
            JSONObject superProperties = new JSONObject();
            superProperties.put("platform", Integer.parseInt(PlatformInfo.getInfoWithKey(context, "PLATFORM_ID", "2")));
            superProperties.put("channel", Integer.parseInt(PlatformInfo.getInfoWithKey(context, "CHANNEL_ID", "0")));
            superProperties.put("app_version_code", getVersionCode(context));

            // This is logged before the optional tea_agent_channel is added, so the log line never
            // shows that key.
            Log.i(TAG, "set superProperties:" + superProperties.toString());

            // The key is added only when PlatformInfo.teaChannelId is non-empty.
            if (!"".equals(PlatformInfo.teaChannelId)) {
                superProperties.put("tea_agent_channel", PlatformInfo.teaChannelId);
            }
            instance.setSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on four automatic SDK events: install, start, end and crash.
     */
    private void enableAutoTrack() {
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();

        //安装后首次启动
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        //启动
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        //退出
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        //crash
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);

        //设置的这些事件都是 ThinkingAnalyticsSDK 中定义好的常量
        instance.enableAutoTrack(eventTypeList);
        Log.d(TAG, "enableAutoTrack");
    }

    @Override
    public void login(String json) {
        try {
            // Expects a JSON object with an accountId string. optString yields "" when the key is
            // missing, and an empty id skips the SDK login.
            JSONObject obj = new JSONObject(json);
            String accountId = obj.optString("accountId");
            if (accountId.equals("")) {
                return;
            }
            setAccountId(accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ties the events tracked after this to the given account id through the SDK's login call.
     */
    private void setAccountId(String accountId) {
        if (instance == null){
            return;
        }
        instance.login(accountId);
    }

    @Override
    public void logout() {
        if (instance == null){
            return;
        }

        instance.logout();
    }

    @Override
    public void setSuperProperties(String json) {
        if (instance == null){
            return;
        }

        try {
            // Malformed JSON is logged, and nothing is registered.
            JSONObject superProperties = new JSONObject(json);
            //注册公共属性
            instance.setSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDynamicSuperPropertiesTracker() {
        if (instance == null){
            return;
        }
        //设置动态公共属性  每次触发 track 事件前，都会先触发这个方法，将动态属性添加至事件属性里
        instance.setDynamicSuperPropertiesTracker(new ThinkingAnalyticsSDK.DynamicSuperPropertiesTracker() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                // The tracker always supplies dynamicTime as an empty string.
                JSONObject superProperties = new JSONObject();
                try {
                    superProperties.put("dynamicTime", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return superProperties;
            }
        });
    }

    @Override
    public void trackEvent(String json) {
        if (instance == null){
            return;
        }
        try {
            // Expects {"eventName": name, "eventJson": text}, where eventJson is a JSON string
            // that is parsed a second time. For example,
            // {"eventName":"lv_up","eventJson":"{\"lv\":3}"} tracks lv_up with lv=3. A missing key
            // or bad inner JSON drops the event.
            JSONObject obj = new JSONObject(json);
            String eventName = obj.getString("eventName");
            String eventJsonData = obj.getString("eventJson");
            JSONObject properties = new JSONObject(eventJsonData);
            instance.track(eventName,properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void timeEvent(String json) {
        if (instance == null){
            return;
        }
        // The whole argument is used as the name of the event to time; it is not parsed as JSON.
        instance.timeEvent(json);
    }

    @Override
    public void userSet(String json) {
        if (instance == null){
            return;
        }
        try {
            JSONObject userProperties = new JSONObject(json);
            instance.user_set(userProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void userSetOnce(String json) {
        if (instance == null){
            return;
        }
        try {
            JSONObject userProperties = new JSONObject(json);
            instance.user_setOnce(userProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void userAdd(String json) {
        if (instance == null){
            return;
        }
        try {
            JSONObject userProperties = new JSONObject(json);
            instance.user_add(userProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackFirstDeviceAdd() {
        if (instance == null){
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Wrapped as a TDFirstEvent, the SDK's type for an event reported once per device, with no
        // extra properties.
        instance.track(new TDFirstEvent("first_device_add", jsonObject));
    }

    @Override
    public String getPresetPropertiesString() {
        // Returns "" before the SDK is set up, because getPresetProperties returns null then.
        JSONObject obj = getPresetProperties();
        if (obj == null){
            return "";
        }
        return obj.toString();
    }

    @Override
    public JSONObject getPresetProperties() {
        if (instance == null){
            return null;
        }
        TDPresetProperties presetProperties = instance.getPresetProperties();
        // Copies selected preset fields into a new object; "manufacturer" is read from the SDK's
        // manufacture field.
        JSONObject retJson = new JSONObject();
        try {
            retJson.put("carrier", presetProperties.carrier);
            retJson.put("os", presetProperties.os);
            retJson.put("device_id", presetProperties.device_id);
            retJson.put("screen_height", presetProperties.screen_height);
            retJson.put("bundle_id", presetProperties.bundle_id);
            retJson.put("manufacturer", presetProperties.manufacture);
            retJson.put("device_model", presetProperties.device_model);
            retJson.put("screen_width", presetProperties.screen_width);
            retJson.put("system_language",presetProperties.system_language);
            retJson.put("os_version",presetProperties.os_version);
            retJson.put("network_type",presetProperties.network_type);
            retJson.put("zone_offset",presetProperties.zone_offset);
            retJson.put("is_simulator",presetProperties.is_simulator);

            if (!"".equals(PlatformInfo.teaChannelId)) {
                retJson.put("tea_agent_channel", PlatformInfo.teaChannelId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retJson;
    }

    @Override
    public void calibrateTime(Long longval) {
        //校准时间
        long currentTime = System.currentTimeMillis();
        // The offset is the requested time minus the device clock: a set time of 1,000,005,000
        // against a device time of 1,000,000,000 logs 5000 ms. This runs even before onCreate.
        Log.d(TAG, "current device time:" + currentTime + " set time:" + longval + " offset:" + (longval - currentTime));
        ThinkingAnalyticsSDK.calibrateTime(longval);
    }

    private int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            // Falls back to a version code of 0 if the package lookup fails.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onStartHotfix() {
        if (instance == null){
            return;
        }
        // Tracks app_update and starts a timer for app_updateend, so that the later track in
        // onEndHotfix can carry the elapsed time.
        instance.track("app_update");
        //开始计时
        instance.timeEvent("app_updateend");
    }

    @Override
    public void onEndHotfix() {
        if (instance == null){
            return;
        }
        //结束计时
        instance.track("app_updateend");
    }
}
