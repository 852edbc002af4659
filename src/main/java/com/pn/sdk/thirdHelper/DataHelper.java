/*
 * Sends game analytics to several tracking SDKs from static methods: AppsFlyer, TapDB, the
 * ByteDance AppLog (called Toutiao here), TikTok, Firebase Analytics and FacebookHelper. initThird
 * or initThirdForCN runs first. Each initializer reads its keys from PnConfigParameterUtil and
 * records in a static has-flag whether its SDK was set up. The reporting methods (didSignIn,
 * setLevel, trackAccount, paymentSuccess, evtTrack) then send each event to every SDK whose flag
 * is set. Most of them also call FacebookHelper without a flag check, and all but paymentSuccess
 * reach Firebase through a lazily created instance. evtTrack first tries eventTrackTransferred,
 * which maps known game event names to each SDK's standard names before raw names are used.
 */
package com.pn.sdk.thirdHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.agconnect.crash.AGConnectCrash;
import com.pn.sdk.PnSDK;
import com.pn.sdk.ali.cloud.AliCloudHelper;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.utils.IDeviceIdListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.tds.tapdb.sdk.TapDB;
import com.tiktok.TikTokBusinessSdk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * All members are static, so the flags and the Firebase instance are process-wide state shared by
 * every caller.
 */
public class DataHelper {
    private static final String TAG = "PnSDK DataHelper";
    /**
     * Set by initThird, or lazily by firebaseAnalyticsLogEvent, but only while PnUtils.isCN() is
     * false. Otherwise it stays null and Firebase events are dropped.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Callback for initThird and initThirdForCN. It is fired from the device-ID callback, not when
     * each SDK has finished its setup.
     */
    public interface IThirdInitListener {
        void onComplete();
    }
    /**
     * Each flag is written only by its SDK's initializer and read by the reporting methods to skip
     * unconfigured SDKs. All start false, so reporting before init sends nothing to these four
     * SDKs.
     */
    private static boolean hasTapDB = false;
    private static boolean hasAppflyer = false;
    private static boolean hasToutiao = false;
    private static boolean hasTikTok = false;

    /**
     * Sets up AppsFlyer and TapDB synchronously and hands TikTok setup to the UI thread. Firebase
     * is created only when PnUtils.isCN() is false. The listener fires when PnUtils.initDeviceId
     * reports an ID, which is not tied to the TikTok runnable.
     */
    public static void initThird(@NotNull final Activity activity, @NotNull final IThirdInitListener listener) {
        initAppFlyer();
        initTapDB(PnUtils.getChannel());
        FacebookHelper.getInstance().getVersion();
        // runOnUiThread runs the block at once when already on the UI thread and queues it
        // otherwise, so hasTikTok may be set after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initTikTok();
            }
        });

        if(!PnUtils.isCN()){
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(PnApplication.mPnApplication);
                // All four consent types are granted unconditionally before any event is logged.
                EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(
                        FirebaseAnalytics.ConsentType.class);
                consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
                PnLog.d(TAG, "FirebaseAnalytics setConsent(" + consentMap + ")");
                mFirebaseAnalytics.setConsent(consentMap);
            } catch (Throwable e) {
                // Catching Throwable also covers errors such as missing Firebase classes, so
                // start-up continues. mFirebaseAnalytics is left null if getInstance failed, or
                // set without consent if only setConsent failed.
                PnLog.w(TAG,"initThird发生异常:");
                e.printStackTrace();
            }
        }

        // The device-ID lookup is started last; its callback is the only place this method
        // notifies the listener.
        PnUtils.initDeviceId(PnApplication.mPnApplication, new IDeviceIdListener() {
            @Override
            public void onDeviceId(String devideId) {
                PnLog.d(TAG, "onDeviceId: " + devideId);
                listener.onComplete();
            }
        });
    }

    /**
     * Variant of initThird that skips TikTok and Firebase. Instead it registers push, prefetches
     * the mobile number, starts Toutiao behind the READ_PHONE_STATE flow and sets up TapHelper
     * updates.
     */
    public static void initThirdForCN(@NotNull final Activity activity, @NotNull final IThirdInitListener listener) {
        PnLog.d(TAG, "initThirdForCN");
        initAppFlyer();
        initTapDB(PnUtils.getChannel());
        AliCloudHelper.registerPush();
        prefetchMobileNumber(PnApplication.mPnApplication);
        initToutiaoWhithPermission(activity);
        TapHelper.initTapUpdate(activity);

        // The listener notification here is not chained to the Toutiao permission callback started
        // above.
        PnUtils.initDeviceId(PnApplication.mPnApplication, new IDeviceIdListener() {
            @Override
            public void onDeviceId(String devideId) {
                PnLog.d(TAG, "onDeviceId: " + devideId);
                listener.onComplete();
            }
        });
    }

    /**
     * Applies the optional tapdb_host first, then TapDBinit, then the optional oaid_cert, in that
     * order. hasTapDB is set before init is attempted, so it is true whenever either TapDB key is
     * configured.
     */
    private static void initTapDB(String channel) {
        PnLog.d(TAG, "initTapdb channel: " + channel);
        if (canInitTapDB()) {
            PnLog.d(TAG, "存在TapDB配置，初始化TapDB...");
            String domain = PnConfigParameterUtil.getConfig("tapdb_host");
            if (!TextUtils.isEmpty(domain)) {
                PnLog.d(TAG, "TapDB.setHost(" + domain + ")");
                TapDB.setHost(domain);
            }
            hasTapDB = true;
            // TapDB logging follows PnLog.DEBUG and is switched before init runs.
            TapDB.enableLog(PnLog.DEBUG);

            TapDBinit(channel);
            PnLog.d(TAG, "TapDB.init结束");

            String oaid_cert = PnConfigParameterUtil.getConfig("oaid_cert");
            if (!TextUtils.isEmpty(oaid_cert)) {
                // replaceStar is used only for the log text; the raw certificate value goes to
                // TapDB.
                PnLog.d(TAG, "TapDB.setOAIDCert(" + PnUtils.replaceStar(oaid_cert) + ")");
                TapDB.setOAIDCert(oaid_cert);
            }
        } else {
            PnLog.e(TAG, "不存在TapDB配置");
            hasTapDB = false;
        }
    }

    /**
     * The tapdb key wins when both keys are set; tapdb_client_id is used only when tapdb is empty.
     */
    private static void TapDBinit(String channel) {
        PnLog.d(TAG, "TapDB.init开始...");

        String tapdbAppId = PnConfigParameterUtil.getConfig("tapdb");
        String tapdbClientId = PnConfigParameterUtil.getConfig("tapdb_client_id");
        if (!TextUtils.isEmpty(tapdbAppId)) {
            PnLog.d(TAG, "存在tapdb配置，TapDB.init(" + PnUtils.replaceStar(tapdbAppId) + ", " + channel + ", null)");
            TapDB.init(PnApplication.mPnApplication, tapdbAppId, channel, null);
        }else if(!TextUtils.isEmpty(tapdbClientId)){
            String tap_region = PnConfigParameterUtil.getConfig("tap_region");

            boolean withProvince = false;
            // withProvince becomes true only if tap_region lower-cases to exactly "cn". For
            // example, "CN" gives true, while "cn-north" or an empty value gives false.
            if (!TextUtils.isEmpty(tap_region)) {
                tap_region = tap_region.toLowerCase();
                if (TextUtils.equals(tap_region,"cn")) {
                    withProvince = true;
                }
            }
            PnLog.d(TAG, "存在tapdb_client_id配置，TapDB.init("
                    + PnUtils.replaceStar(tapdbClientId) + ", " + channel + ", null, "+ withProvince + ", null)");

            TapDB.init(PnApplication.mPnApplication, tapdbClientId, channel, "", withProvince, null);
        }else{
            // Reachable only if both keys read empty here, because initTapDB calls this method
            // only after canInitTapDB saw one of them set.
            PnLog.e(TAG, "看到这个日志，就要检查代码了!!!");
        }
    }

    /**
     * Public so callers can test for TapDB configuration without initializing anything; true if
     * either key is non-empty.
     */
    public static boolean canInitTapDB() {
        String tapdbAppId = PnConfigParameterUtil.getConfig("tapdb");
        String tapdbClientId = PnConfigParameterUtil.getConfig("tapdb_client_id");
        return  !TextUtils.isEmpty(tapdbAppId) || !TextUtils.isEmpty(tapdbClientId);
    }

    // 初始化AppsFlyer
    private static void initAppFlyer() {
        // Without the appflyer dev key the method returns before touching AppsFlyerLib.
        // hasAppflyer then stays false, so every AppsFlyer call elsewhere in this class is
        // skipped.
        PnLog.d(TAG, "初始AppsFlyer...");
        String appflyerDevKey = PnConfigParameterUtil.getConfig("appflyer");
        if (TextUtils.isEmpty(appflyerDevKey)) {
            PnLog.d(TAG, "没有配置AppFlyer,return!");
            hasAppflyer = false;
            return;
        } else {
            hasAppflyer = true;
            PnLog.d(TAG, "appflyerDevKey: " + PnUtils.replaceStar(appflyerDevKey));
        }

        // AppsFlyer回调监听
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Each conversion callback only writes the received attributes or error to the
                // log; no attribution data is kept.
                for (String attrName : conversionData.keySet()) {
                    PnLog.d(TAG, "AppFlyer,attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                PnLog.e(TAG, "AppFlyer,error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    PnLog.d(TAG, "AppFlyer,attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                PnLog.e(TAG, "AppFlyer,error onAttributionFailure : " + errorMessage);
            }
        };

        // 敏感数据处理, 欧盟合规要求
        try {
            // Both consent values are fixed to true, so every user is reported to AppsFlyer as
            // having granted data use and ad personalization.
            boolean hasConsentForDataUsage = true;
            boolean hasConsentForAdsPersonalization = true;
            AppsFlyerConsent gdprUserConsent = AppsFlyerConsent.forGDPRUser(hasConsentForDataUsage, hasConsentForAdsPersonalization);
            AppsFlyerLib.getInstance().setConsentData(gdprUserConsent);
        } catch (NoClassDefFoundError e) {
            // Reached when AppsFlyerConsent is missing at run time; the consent step is skipped
            // and initialization still proceeds.
            PnLog.e(TAG, "initAppFlyer合规同意书发生异常:");
            e.printStackTrace();
        }

        // 初始化AppsFlyer
        AppsFlyerLib.getInstance().init(appflyerDevKey, conversionListener, PnApplication.mPnApplication.getApplicationContext());
        // start runs after init has registered the dev key and the conversion listener with the
        // application context.
        AppsFlyerLib.getInstance().start(PnApplication.mPnApplication);

        // AppsFlyer debug logging is turned on only for private track-log builds as reported by
        // PnUtils.
        if (PnUtils.isPrivateTrackLog()) {
            PnLog.d(TAG, "AppsFlyerLib setDebugLog true");
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // 设置用户ID
        String guid = PnUtils.getGuid();
        // Dashes are stripped before sending, so "ab-12-cd" becomes "ab12cd". With no guid, no
        // additional data is set here. didSignIn later replaces this map with one that also
        // carries the account id.
        if (!TextUtils.isEmpty(guid)) {
            guid = guid.replaceAll("-", "");
            PnLog.d(TAG, "guid: " + guid);
            HashMap<String, Object> customDataMap = new HashMap<>();
            customDataMap.put("ta_distinct_id", guid);
            AppsFlyerLib.getInstance().setAdditionalData(customDataMap);
        }
    }

    /**
     * Reached only through startToutiao, which has already checked toutiao_appid. hasToutiao
     * depends only on that app id; the channel check below returns without changing it.
     */
    private static void initToutiao(Activity activity) {
        String appid = PnConfigParameterUtil.getConfig("toutiao_appid");
        if (!TextUtils.isEmpty(appid)) {
            hasToutiao = true;
        } else {
            PnLog.e(TAG, "不存在toutiao_appid配置");
            hasToutiao = false;
            return;
        }

        // Reads the channel config key directly, while TapDB uses PnUtils.getChannel().
        String channel = PnConfigParameterUtil.getConfig("channel");
        if (TextUtils.isEmpty(channel)) {
            PnLog.e(TAG, "头条缺少渠道信息！");
            return;
        }

        try {
            PnLog.d(TAG, "初始化头条");
            // 配置宿主的appId和渠道
            final InitConfig config = new InitConfig(appid, channel);
            config.setUriConfig(0);

            // IMEI collection is disabled whatever the earlier READ_PHONE_STATE outcome was.
            config.setImeiEnable(false);
            // 开启自动埋点
            config.setAutoTrackEnabled(true);
            // 开启播放器统计
            config.setEnablePlay(true);

            AppLog.setEncryptAndCompress(true);
            // The ILogger bridge forwards AppLog messages to PnLog only for private track-log
            // builds; empty messages are dropped.
            if (PnUtils.isPrivateTrackLog()) {
                config.setLogEnable(true);
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String s, Throwable throwable) {
                        if (!TextUtils.isEmpty(s)) {
                            PnLog.d(TAG, "applog: " + s);
                        }
                    }
                });
            } else {
                config.setLogEnable(false);
            }
            // 初始化Toutiao归因
            BDConvert.getInstance().init(PnApplication.mPnApplication, AppLog.getInstance());

            // AppLog.init runs after BDConvert has been handed AppLog.getInstance(), with the
            // application, the config built above and the current activity.
            AppLog.init(PnApplication.mPnApplication, config, activity);

            PnLog.d(TAG, "初始化头条结束");
        } catch (Throwable throwable) {
            // Any Throwable here, including class-loading errors, is printed and swallowed, so
            // start-up continues.
            throwable.printStackTrace();
        }
    }

    /**
     * Called from the UI-thread runnable in initThird. The package name is passed as the app id
     * and tiktok_appid as the TikTok app id.
     */
    private static void initTikTok() {
        String appid = PnConfigParameterUtil.getConfig("tiktok_appid");
        if (!TextUtils.isEmpty(appid)) {
            hasTikTok = true;
        } else {
            PnLog.e(TAG, "不存在tiktok_appid配置");
            hasTikTok = false;
            return;
        }

        PnLog.d(TAG, "初始化TikTok");
        TikTokBusinessSdk.TTConfig ttConfig =
                new TikTokBusinessSdk.TTConfig(PnApplication.mPnApplication)
                        .setAppId(PnApplication.mPnApplication.getPackageName())
                        .setTTAppId(appid)
                        .enableAutoIapTrack();
        // startTrack is called only after initializeSdk has returned with the finished config.
        TikTokBusinessSdk.initializeSdk(ttConfig);

        PnLog.d(TAG, "TikTok startTrack...");
        TikTokBusinessSdk.startTrack();
    }

    /**
     * Returns an empty string rather than querying AppsFlyer when it was not configured;
     * getAppsflyerVer follows the same rule.
     */
    public static String getAppsFlyerUID() {
        if (hasAppflyer) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(PnApplication.mPnApplication);
        } else {
            return "";
        }
    }

    public static String getAppsflyerVer() {
        if (hasAppflyer) {
            return AppsFlyerLib.getInstance().getSdkVersion();
        } else {
            return "";
        }
    }

    /**
     * Fixed version strings that are not read from the Firebase libraries at run time; they stay
     * as written whatever library is linked.
     */
    public static String getFirebaseCommonVer() {
        return "21.0.0";
    }

    public static String getFirebaseMessageVer() {
        return "23.1.2";
    }

    /**
     * Reads account fields from PnJwtUtil.parseJwt(), which is called again for each field, and
     * pushes them to each configured SDK. FacebookHelper.completedRegistration and the Firebase
     * login event run whatever the flags are.
     */
    public static void didSignIn(Context ctx) {
        PnLog.i(TAG, "didSignIn");
        String identifier = PnJwtUtil.parseJwt().getIdentifier();
        // The TapDB user id prefers the token's tapdbid and falls back to identifier. If both are
        // empty, setUser and setName are both skipped, and setName is tried only after setUser.
        if (hasTapDB) {
            PnLog.d(TAG, "TapDB didSignIn");
            String user_id = PnJwtUtil.parseJwt().getTapdbid();
            if (TextUtils.isEmpty(user_id)) {
                user_id = identifier;
            }

            if (!TextUtils.isEmpty(user_id)) {
                PnLog.d(TAG, "TapDB.setUser(" + user_id + ")");
                TapDB.setUser(user_id);

                String uid = PnJwtUtil.parseJwt().getUid();
                if (!TextUtils.isEmpty(uid)) {
                    PnLog.d(TAG, "TapDB.setName(" + uid + ")");
                    TapDB.setName(uid);
                }
            } else {
                PnLog.e(TAG, "TapDB not setUser!");
            }
        }

        // The uid here comes from PnSDK.getAccountInfo(), not the token. The Exception catch
        // covers failures such as a non-String uid (ClassCastException). The Throwable catch
        // covers errors such as missing Huawei classes.
        if (HuaweiHelper.isHarmonyOS()) {
            try {
                String uid = (String) PnSDK.getAccountInfo().get("uid");
                PnLog.d(TAG, "登录完成，HuaweiCrash设置用户唯一ID: " + uid);
                AGConnectCrash.getInstance().setUserId(uid);
            } catch (Exception e) {
                PnLog.e(TAG, "HuaweiCrash设置用户唯一ID失败: ");
                e.printStackTrace();
            }catch (Throwable error){
                PnLog.e(TAG, "HuaweiCrash设置用户唯一ID失败:检查是否缺少华为包！ ");
                error.printStackTrace();
            }
        }

        // Logs af_complete_registration with an empty registration method on every sign-in. It
        // then sets the additional data to the dash-stripped guid plus identifier, and makes
        // identifier the customer user id. An empty guid is stored unchanged under ta_distinct_id.
        if (hasAppflyer) {
            PnLog.d(TAG, "Appsflyer didSignIn");
            // 事件名称
            String eventName = "af_complete_registration";
            // 事件数据
            Map<String, Object> eventValue = new HashMap<>();
            // 注册类型
            eventValue.put("af_registration_method", "");
            PnLog.d(TAG, "didSignIn: AFInAppEventType.COMPLETE_REGISTRATION");
            // 登录事件发送到后台
            AppsFlyerLib.getInstance().logEvent(ctx, eventName, eventValue);

            HashMap<String, Object> customDataMap = new HashMap<>();
            String guid = PnUtils.getGuid();
            if (!TextUtils.isEmpty(guid)) {
                PnLog.d(TAG, "origin guid: " + guid);
                guid = guid.replaceAll("-", "");
                PnLog.d(TAG, "after parsing guid: " + guid);
            }
            customDataMap.put("ta_distinct_id", guid);
            customDataMap.put("ta_account_id", identifier);
            AppsFlyerLib.getInstance().setAdditionalData(customDataMap);

            // 关联账号 ID
            AppsFlyerLib.getInstance().setCustomerUserId(identifier);
        }

        // onEventRegister is sent only when the token carries a provider, but onEventLogin is sent
        // on every sign-in with an empty method. The unique id is the token identifier.
        if (hasToutiao) {
            PnLog.d(TAG, "Toutiao didSignIn");
            String longinType = PnJwtUtil.parseJwt().getProvider();
            try {
                if (!TextUtils.isEmpty(longinType)) {
                    GameReportHelper.onEventRegister(longinType, true);
                    PnLog.d(TAG, "toutiao didSignIn onEventRegister");
                } else {
                    PnLog.d(TAG, "longinType is empty! toutiao not didSignIn onEventRegister");
                }

                String userId = PnJwtUtil.parseJwt().getIdentifier();
                if (!TextUtils.isEmpty(userId)) {
                    AppLog.setUserUniqueID(userId);
                }
                else {
                    PnLog.d(TAG, "Toutiao didSignIn not setUserUniqueID!");
                }

                GameReportHelper.onEventLogin("", true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        if (hasTikTok) {
            PnLog.d(TAG, "TikTok didSignIn");
            // identify receives only the identifier; the three remaining fields are empty strings.
            TikTokBusinessSdk.identify(identifier, "", "", "");
        }
        FacebookHelper.getInstance().completedRegistration();

        firebaseAnalyticsLogEvent("login", null);
    }

    /**
     * Uses the cached instance if present. Otherwise it creates and caches one, unless
     * PnUtils.isCN() is true, in which case the event is dropped. A null bundle logs the event
     * without parameters.
     */
    private static void firebaseAnalyticsLogEvent(String eventName, Bundle bundle) {
        if (mFirebaseAnalytics != null) {
            PnLog.d(TAG, "mFirebaseAnalytics.logEvent(" + eventName + ",null)");
            mFirebaseAnalytics.logEvent(eventName, bundle);
        } else if (!PnUtils.isCN()) {
            PnLog.d(TAG, "mFirebaseAnalytics.logEvent(" + eventName + ",null) ,getInstance");
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(PnApplication.mPnApplication);
                mFirebaseAnalytics.logEvent(eventName, bundle);
            } catch (Throwable e) {
                PnLog.e(TAG,"firebaseAnalyticsLogEvent发生异常:");
                e.printStackTrace();
            }
        }
    }

    // 角色等级变化
    public static void setLevel(int level) {
        // TapDB gets the user level, AppsFlyer an af_level_achieved event and Toutiao an
        // update-level event, each only if configured. FacebookHelper.trackLevel and the Firebase
        // level_up event are always called.
        PnLog.d(TAG, "setLevel(" + level + ")");

        if (hasTapDB) {
            PnLog.d(TAG, "TapDB.setLevel(" + level + ")");
            TapDB.setLevel(level);
        }

        if (hasAppflyer) {
            // 事件名称
            String eventName = "af_level_achieved";
            // 事件参数
            Map<String, Object> eventValue = new HashMap<>();
            // 角色等级
            eventValue.put("af_level", level);
            // Unlike trackAccount, this logs through the application, so no activity is needed.
            AppsFlyerLib.getInstance().logEvent(PnApplication.mPnApplication, eventName, eventValue);
        }

        if (hasToutiao) {
            try {
                GameReportHelper.onEventUpdateLevel(level);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        FacebookHelper.getInstance().trackLevel(level);

        Bundle params = new Bundle();
        // The int level is stored as a long, so level 12 is sent as 12L under "level".
        params.putLong("level", level);
        firebaseAnalyticsLogEvent("level_up", params);
    }

    // 设置游戏登录后的游戏分区
    public static void setServer(String svrid) {
        // Only TapDB receives the server id; none of the other SDKs is told about it.
        if (hasTapDB) {
            PnLog.d(TAG, String.format(Locale.CHINA, "TapDB.setServer(%s)", svrid));
            TapDB.setServer(svrid);
        }
    }

    // 账号追踪：设置游戏登录后的游戏分区和角色等级
    public static void trackAccount(Activity ctx, String svrId, Integer level) {
        // Combines setServer and setLevel for TapDB. The AppsFlyer event is logged through the
        // given activity. level must be non-null because it is unboxed for the calls below.
        if (hasTapDB) {
            TapDB.setServer(svrId);
            TapDB.setLevel(level);
        }

        if (hasAppflyer) {
            // 事件名称
            String eventName = "af_level_achieved";
            // 事件参数
            Map<String, Object> eventValue = new HashMap<>();
            // 角色等级
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().logEvent(ctx, eventName, eventValue);
        }

        if (hasToutiao) {
            try {
                GameReportHelper.onEventUpdateLevel(level);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        FacebookHelper.getInstance().trackAccount(svrId, level);

        Bundle params = new Bundle();
        // level is unboxed and widened to long here, so a null value throws NullPointerException
        // by this point at the latest.
        params.putLong("level", level);
        firebaseAnalyticsLogEvent("level_up", params);

        PnLog.d(TAG, "trackAccount  over");
    }

    // 充值结束
    public static void paymentSuccess(Activity ctx, String productID, float price, String orderid, String currency_cent, String payType) {
        // A price of zero or below returns before any SDK is notified; for example, 0.0 for a free
        // item reports nothing. This method sends no Firebase event.
        PnLog.d(TAG, "充值结束,上报数据");
        if (price <= 0) {
            PnLog.d(TAG, "paymentSuccess()，price <= 0 , return!");
            return;
        }

        // Facebook purchase reporting happens only when fb_autolog is exactly "true". The
        // comparison is case-sensitive, so "TRUE" or "1" skips it.
        String fbAutoLog = PnConfigParameterUtil.getConfig("fb_autolog");
        if (fbAutoLog.equals("true")) {
            PnLog.d(TAG, "paymentSuccess()，fb_autolog == true");
            // 汇报内购成功
            FacebookHelper.getInstance().onPaymentSuccess(currency_cent, price);
        } else {
            // 不汇报内购
            PnLog.d(TAG, "paymentSuccess()，fb_autolog == false");
        }

        String str;
        // af_revenue carries the float price, af_currency the currency_cent argument as given,
        // af_content_type the payType and af_content_id the product id.
        if (hasAppflyer) {
            str = String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %s, %s, %s)", productID, String.valueOf(price), orderid, currency_cent);
            PnLog.d(TAG, str);

            // 事件名称
            String eventName = "af_purchase";
            // 事件数据
            Map<String, Object> eventValue = new HashMap<>();
            // 价格
            eventValue.put("af_revenue", price);
            // 支付类型
            eventValue.put("af_content_type", payType);
            // 内购产品id
            eventValue.put("af_content_id", productID);
            eventValue.put("af_currency", currency_cent);
            // 发送事件到后台
            AppsFlyerLib.getInstance().logEvent(ctx, eventName, eventValue);
        }

        if (hasToutiao) {
            try {
                str = String.format(Locale.CHINA, "GameReportHelper.onEventPurchase(%s, %s, %s, %s, %s, %s, %s)",
                        "", productID, productID, "1", "¥", "true", String.valueOf(price));

                PnLog.d(TAG, str);
                // Toutiao receives a count of 1, payType, a fixed "¥" currency and the price
                // truncated to int, so 6.99 is reported as 6.
                GameReportHelper.onEventPurchase("", productID, productID, 1, payType, "¥", true, (int) price);
            } catch (Throwable throwable) {
                PnLog.e(TAG, "paymentSuccess(),巨量统计发生异常：");
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Duplicate suppression applies only when isDup is true and the name does not start with
     * "dup". Because of short-circuiting, trackedEvent is called only in that case. Names handled
     * by eventTrackTransferred stop here. Any other name goes unchanged to FacebookHelper,
     * AppsFlyer, Toutiao and Firebase.
     */
    public static void evtTrack(Activity ctx, @NotNull String eventName, boolean isDup) {
        if ((!eventName.startsWith("dup") && isDup) && PnEventHelper.getInstance().trackedEvent(eventName)) {
            return;
        }

        if (eventTrackTransferred(ctx, eventName)) {
            return;
        }

        FacebookHelper.getInstance().evtUnlockedAchievement(eventName);

        if (hasAppflyer) {
            // An empty value map, so AppsFlyer receives only the event name.
            Map<String, Object> eventValue = new HashMap<>();
            PnLog.d(TAG, "Appflyer evtTrack: " + eventName);
            AppsFlyerLib.getInstance().logEvent(ctx, eventName, eventValue);
        }

        if (hasToutiao) {
            try {
                PnLog.d(TAG, "Toutiao evtTrack：" + eventName);
                JSONObject map = new JSONObject();
                // An empty JSONObject is sent as the event properties.
                AppLog.onEventV3(eventName, map);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        PnLog.d(TAG, "Firebase evtTrack：" + eventName);
        Bundle params = new Bundle();
        // An empty Bundle is passed to Firebase, not null as in the mapped path.
        firebaseAnalyticsLogEvent(eventName, params);
    }

    /**
     * Returns true when it has already sent the event, so evtTrack stops. "stdspend" is tested
     * before "dupspend", so a name containing both takes the first branch. For example,
     * "stdspend_100" sends Facebook "Donate" and then "stdspend_100", and sends "stdspend_100"
     * unchanged to AppsFlyer, Firebase and Toutiao.
     */
    private static boolean eventTrackTransferred(Activity ctx, @NotNull String unityEventName) {
        // 事件名称转义：已转义的事件返回true
        boolean transferred = true;
        if (unityEventName.contains("stdspend")) {
            FacebookHelper.getInstance().evtTrackTransferred("Donate");
            FacebookHelper.getInstance().evtTrackTransferred(unityEventName);

            evtTrackTransferredAppsFlyer(ctx, unityEventName);
            evtTrackTransferredFirebase(unityEventName);
            evtTrackTransferredToutiao(unityEventName);
        } else if (unityEventName.contains("dupspend")) {
            FacebookHelper.getInstance().evtTrackTransferred("FindLocation");
            FacebookHelper.getInstance().evtTrackTransferred(unityEventName);

            evtTrackTransferredAppsFlyer(ctx, unityEventName);
            evtTrackTransferredFirebase(unityEventName);
            evtTrackTransferredToutiao(unityEventName);
        } else {
            // Exact-match names are translated per SDK; for example, "stdlevel" becomes
            // fb_mobile_add_to_cart, af_add_to_cart and add_to_cart. Toutiao always gets the
            // original name, and FacebookHelper gets only the mapped one. Unmatched names return
            // false so evtTrack reports them raw.
            switch (unityEventName) {
                case "stdhour1":
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_payment_info");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_add_payment_info");
                    // Firebase
                    evtTrackTransferredFirebase("add_payment_info");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdlevel":
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_to_cart");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_add_to_cart");
                    // Firebase
                    evtTrackTransferredFirebase("add_to_cart");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdhour3":
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_to_wishlist");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_add_to_wishlist");
                    // Firebase
                    evtTrackTransferredFirebase("add_to_wishlist");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdexhausted":
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_content_view");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_content_view");
                    // Firebase
                    evtTrackTransferredFirebase("select_content");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdstaminapurchase":
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_initiated_checkout");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_initiated_checkout");
                    // Firebase
                    evtTrackTransferredFirebase("select_promotion");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdrechargeprompt":
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_search");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_search");
                    // Firebase
                    evtTrackTransferredFirebase("search");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdrecharge":
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_spent_credits");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_spent_credits");
                    // Firebase
                    evtTrackTransferredFirebase("spend_virtual_currency");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdmonthly":
                    FacebookHelper.getInstance().evtTrackTransferred("Subscribe");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_share");
                    // Firebase
                    evtTrackTransferredFirebase("share");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdlackofdiamonds":
                    FacebookHelper.getInstance().evtTrackTransferred("Schedule");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_customer_segment");
                    // Firebase
                    evtTrackTransferredFirebase("view_item_list");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdrate":
                    FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_rate");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_rate");
                    // Firebase
                    evtTrackTransferredFirebase("post_score");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                case "stdtransaction":
                    FacebookHelper.getInstance().evtTrackTransferred("AdClick");
                    // AppFlyer
                    evtTrackTransferredAppsFlyer(ctx, "af_ad_click");
                    // Firebase
                    evtTrackTransferredFirebase("view_item");
                    evtTrackTransferredToutiao(unityEventName);
                    break;
                default:
                    transferred = false;
                    break;
            }
        }

        return transferred;
    }

    /**
     * When AppsFlyer is unconfigured, only a cancel line is logged; otherwise the event goes out
     * with an empty value map.
     */
    private static void evtTrackTransferredAppsFlyer(Activity ctx, String eventName) {
        if (hasAppflyer) {
            PnLog.d(TAG, "evtTrackTransferredAppsFlyer: " + eventName);
            Map<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(ctx, eventName, eventValue);
        } else {
            PnLog.d(TAG, "evtTrackTransferredAppsFlyer: cancel");
        }
    }

    /**
     * Any Throwable from AppLog is printed and swallowed so the remaining SDKs still receive the
     * event.
     */
    private static void evtTrackTransferredToutiao(String eventName) {
        if (hasToutiao) {
            try {
                PnLog.d(TAG, "evtTrackTransferredToutiao: " + eventName);
                JSONObject map = new JSONObject();
                AppLog.onEventV3(eventName, map);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            PnLog.d(TAG, "evtTrackTransferredToutiao: cancel");
        }
    }

    /**
     * Passes a null bundle, so the event carries no parameters; the CN rule in
     * firebaseAnalyticsLogEvent still applies.
     */
    private static void evtTrackTransferredFirebase(String eventName) {
        PnLog.d(TAG, "evtTrackTransferredFirebase: " + eventName);
        firebaseAnalyticsLogEvent(eventName, null);
    }

    /**
     * Checks only that the key is configured, not whether initToutiao ran; startToutiao uses it as
     * its gate.
     */
    public static boolean hasToutiaoConfig() {
        String appid = PnConfigParameterUtil.getConfig("toutiao_appid");
        return !TextUtils.isEmpty(appid);
    }

    /**
     * Reads tiktok_appid without initializing TikTok; initTikTok applies the same emptiness test.
     */
    public static boolean hasTikTokConfig() {
        String appid = PnConfigParameterUtil.getConfig("tiktok_appid");
        return !TextUtils.isEmpty(appid);
    }

    /**
     * Below API 23 this returns true, because such permissions are granted at install there. From
     * API 23 on it checks the runtime grant against the application context.
     */
    private static boolean hasReadPhoneStatePermission() {
        boolean hasReadPhoneStatePermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int pmd = ContextCompat.checkSelfPermission(PnApplication.mPnApplication, Manifest.permission.READ_PHONE_STATE);
            PnLog.d(TAG, "手机状态权限: " + pmd);
            hasReadPhoneStatePermission = (pmd == PackageManager.PERMISSION_GRANTED);
        }
        return hasReadPhoneStatePermission;
    }

    /**
     * Signals that the READ_PHONE_STATE flow has ended, whatever the outcome was.
     */
    public interface IRequestPhoneStateListener {
        void onComplete();
    }

    /**
     * Every branch ends in startToutiao. It runs at once when the permission is held or Api
     * reports it as prohibited, and otherwise after the request finishes, granted or denied. So
     * whether Toutiao starts does not depend on the user's answer, only when.
     */
    public static void initToutiaoWhithPermission(final Activity activity) {
        PnLog.d(TAG, "initToutiaoWhithPermission");

        boolean isGranted = hasReadPhoneStatePermission();
        if (isGranted) {
            PnLog.d(TAG, "initToutiaoWhithPermission,已经拥有READ_PHONE_STATE权限。执行初始化火山引擎SDK");
            startToutiao(activity);
            return;
        }

        boolean isProhibit = Api.getInstance().isProhibitPermission(Manifest.permission.READ_PHONE_STATE);
        if (isProhibit) {
            PnLog.d(TAG, "initToutiaoWhithPermission,已经禁止READ_PHONE_STATE权限。执行初始化火山引擎SDK");
            startToutiao(activity);
            return;
        }

        requestReadPhoneStatePermission(activity, new IRequestPhoneStateListener() {
            @Override
            public void onComplete() {
                PnLog.d(TAG, "initToutiaoWhithPermission,完成READ_PHONE_STATE的请求。执行初始化火山引擎SDK");
                startToutiao(activity);
            }
        });
    }

    /**
     * Does nothing when the permission is already held or prohibited. Only the not-granted,
     * not-prohibited case requests it and then runs startToutiao, which calls initToutiao and
     * AppLog.onResume again.
     */
    public static void initToutiaoWhithPermissionForNewIntent(final Activity activity) {
        PnLog.d(TAG, "initToutiaoWhithPermissionForNewIntent");
        boolean isProhibit = Api.getInstance().isProhibitPermission(Manifest.permission.READ_PHONE_STATE);
        boolean isGranted = hasReadPhoneStatePermission();
        if (!isGranted && !isProhibit) {
            PnLog.d(TAG, "initToutiaoWhithPermissionForNewIntent,没有READ_PHONE_STATE权限,也没被禁止。请求权限");
            requestReadPhoneStatePermission(activity, new IRequestPhoneStateListener() {
                @Override
                public void onComplete() {
                    PnLog.d(TAG, "initToutiaoWhithPermissionForNewIntent,完成READ_PHONE_STATE的请求。执行初始化火山引擎SDK");
                    startToutiao(activity);
                }
            });
        }
    }

    /**
     * AppLog.onResume runs right after init with the same activity, in its own try block.
     */
    private static void startToutiao(final Activity activity) {
        if (hasToutiaoConfig()) {
            initToutiao(activity);
            try {
                AppLog.onResume(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Runs only when the provider list contains "ntauth". Only Error is caught, such as
     * class-loading failures, and a null instance is skipped. An Exception from the prefetch
     * propagates to the caller.
     */
    private static void prefetchMobileNumber(Context context) {
        if (PnUtils.containProvider("ntauth")) {
            PnLog.d(TAG, "Provider初始化网易一键登录");
            try {
                NeteaseQuicklogin netlogin = NeteaseQuicklogin.getInstance(context);
                if (netlogin != null) {
                    netlogin.prefetchMobileNumber();
                }
            } catch (Error e) {
                PnLog.d(TAG, "Provider初始化网易一键登录发生错误");
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-checks the permission against the activity and calls PnSDK.requestPermissions only if it
     * is missing. onSuccess and onFailed both call onComplete.
     */
    private static void requestReadPhoneStatePermission(@NotNull final Activity activity, @NotNull final IRequestPhoneStateListener listener) {
        PnLog.d(TAG, "国内包。判断是否缺少READ_PHONE_STATE权限");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int pmd = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                if (pmd != PackageManager.PERMISSION_GRANTED) {
                    PnLog.d(TAG, "请求READ_PHONE_STATE权限");
                    PnSDK.requestPermissions(activity, new IRequestPermissionsListener() {
                        @Override
                        public void onSuccess() {
                            PnLog.d(TAG, "请求READ_PHONE_STATE权限成功");
                            listener.onComplete();
                        }

                        @Override
                        public void onFailed() {
                            PnLog.d(TAG, "请求READ_PHONE_STATE权限失败");
                            listener.onComplete();
                        }
                    }, false, Manifest.permission.READ_PHONE_STATE);
                } else {
                    PnLog.d(TAG, "已经拥有READ_PHONE_STATE权限");
                    listener.onComplete();
                }
            } else {
                PnLog.d(TAG, "android版本小于23，不需要申请权限");
                listener.onComplete();
            }
        } catch (Exception e) {
            listener.onComplete();
            PnLog.d(TAG, "请求READ_PHONE_STATE权限发生异常");
            e.printStackTrace();
        }
    }
}
