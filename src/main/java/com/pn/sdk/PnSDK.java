/*
 * Static entry point that host apps call for initialisation, sign-in, account data, payments,
 * store queries, sharing, permissions, notifications, ads and tracking; nearly every method logs
 * its arguments and then hands the work to Api, DataHelper, BillingManager, HuaweiIAPHelper,
 * FacebookHelper, WorkManagerHelper or a hidden PnWebView. Initialisation comes first:
 * initWithAppID or startWithAppID stores appid, appkey, channel and language in PnSP, shows a
 * terms page when terms are not yet agreed, and otherwise starts third-party SDKs before Api.init
 * runs on the UI thread. Static state shared across calls is the signIn debounce time, the
 * checkTerm flag, and PnUtils.lastClick, which payment and Instagram sharing both use for a
 * three-second debounce. Store queries branch on HuaweiHelper.isHarmonyOS(): HarmonyOS goes to
 * Huawei IAP, and every other device gets a fresh BillingManager whose connection is ended after
 * its single callback.
 */
package com.pn.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnAccountInfo;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.billing.ISpeificPurchaseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiToGoogleHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.ScanQRCodeHelper;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.workManagerPush.WorkManagerHelper;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类作为SDK的入口类，所有SDK对外提供的功能都可以在这里找到
 **/
public class PnSDK {
    /**
     * Broadcast action names exposed to callers; within this class only ACTION_REQUEST_PAYMENT is
     * sent, by testExchange, and that broadcast is limited to the app's own package.
     */
    public static final String ACTION_AD_REWARDS = "PnSDKAdRewardsNotification";
    public static final String ACTION_PAYMENT = "PnSDKPaymentNotification";
    public static final String ACTION_REQUEST_PAYMENT = "PnSDKRequestPaymentNotification";
    public static final String ACTION_SDK_PASSPORT = "PnSDKPassportNotification";
    private static final String TAG = "PnSDK PnSDK";


    /**
     * 该方法已弃用，不需要再调用
     *
     * @param application
     */
    @Deprecated
    public static void onCreateApplication(Application application) {
        // Kept for compatibility only: it logs a warning and changes no state, so existing calls
        // to it can stay or go without effect.
        PnLog.w_out(TAG, "onCreatApplication(application)，该方法已弃用，不需要再调用");
    }


    /**
     * 设置语言
     *
     * @param language
     */
    public static void setLanguage(String language) {
        PnLog.d_out(TAG, String.format(Locale.CHINA, "setLanguage(%s)", language));
        // Writes under the same langid key that saveInit uses, so a later init call overwrites
        // this with its langID argument; the translation cache is cleared next so cached text from
        // the previous language is not reused.
        PnSP.put("langid", language);
        //清除翻译数据缓存
        PnUtils.clearCacheTranslateText();
    }


    /*下面的两个都是init函数*/

    /**
     * init方法，参数：当前Activity
     * 未同意条款时先显示条款页面，否则初始化三方SDK后执行init
     *
     * @param activity
     */
    public static void initWithAppID(Activity activity, String appid, String appkey, String channel, String langID, Map extraMap) {
        // Fails fast with a NullPointerException because both branches below need the activity,
        // either to open the terms page or to post Api.init to its UI thread.
        if (activity == null) {
            throw new NullPointerException("initWithAppID(...) , activity does not allow null");
        }
        //外部传入的appid，appkey，channel，lang一定保存
        saveInit(appid, appkey, channel, langID);
        // Credentials are saved before the terms decision, so they are in PnSP even when the terms
        // page is shown and initialisation is deferred; unlike the six-argument startWithAppID,
        // the version is logged here on every path.
        outputVersion();
        PnLog.d_out(TAG, String.format(Locale.CHINA, "initWithAppID(activity,%s, %s, %s, %s, %s)",
                appid, PnUtils.replaceStar(appkey), channel, langID, extraMap));

        /************处理条款************/
        boolean needTerms = true;
        // needTerms starts true and only an extraMap entry termAgreed holding Boolean true turns
        // it off; a String such as "true" throws ClassCastException and a null value throws on
        // unboxing, both caught here, so needTerms stays true in those cases.
        if (extraMap != null) {
            PnLog.d_out(TAG, "extraMap: " + extraMap.toString());
            if (extraMap.containsKey("termAgreed")) {
                try {
                    needTerms = !(Boolean) extraMap.get("termAgreed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The terms page opens only when all three hold: the caller did not report agreement,
        // PnUtils.termAgreed() is false, and openTerm() allows it; because of short-circuit
        // evaluation, openTerm() reads the config only when the first two pass.
        final boolean termsAgreed = PnUtils.termAgreed();
        PnLog.d(TAG, "needTerms: " + needTerms + " termsAgreed: " + termsAgreed);
        if (needTerms && !termsAgreed && openTerm()) {
            Map paramMap = new HashMap<>();
            // The sdkOpenTerm flag travels to PnMainActivity inside the bundle built by
            // showWebContent; this path loads term_cn.html, while startWithAppID loads term.html.
            paramMap.put("sdkOpenTerm", true);
            showWebContent(activity, "file:///android_asset/pnsdk/ui/assets/html/pages/term_cn.html", paramMap);
            // A receiver is registered after the page is launched; nothing further in this method
            // continues initialisation once the terms page is shown, so any later start happens
            // outside this call.
            TermBroadcastReceiver.getInstance(activity).registBroadcast();
        } else {
            /****初始化三方SDK****/
            DataHelper.initThirdForCN(activity, new DataHelper.IThirdInitListener() {
                @Override
                public void onComplete() {
                    PnLog.d(TAG, "initThirdForCN完成，执行startWithAppID(...)");
                    // Api.init is posted to the activity's UI thread so it runs there whichever
                    // thread DataHelper calls onComplete on, and only after third-party
                    // initialisation reports completion.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Api.getInstance().init(activity);
                        }
                    });
                }
            });
        }
    }

    /**
     * 更新Activity的Intent
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        PnLog.d_out(TAG, "onNewIntent()");
        // setIntent makes later getIntent() calls on the activity return the new intent rather
        // than the one that first started it; the DataHelper step runs only for CN builds with no
        // signed-in user.
        activity.setIntent(intent);
        //国内的，并且在没登录
        if (PnUtils.isCN() && !Api.isSigned()) {
            DataHelper.initToutiaoWhithPermissionForNewIntent(activity);
        }
    }


    /**
     * init方法，参数：当前Activity
     * 未同意条款时先显示条款页面，否则执行startWithAppID
     *
     * @param activity
     */

    public static void startWithAppID(Activity activity, String appid, String appkey, String channel, String langID, Map extraMap) {
        // Same terms decision as initWithAppID, but it loads term.html and, when no terms page is
        // needed, continues through the five-argument startWithAppID, which calls
        // DataHelper.initThird instead of initThirdForCN.
        if (activity == null) {
            throw new NullPointerException("startWithAppID(...extraMap) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "startWithAppID(activity,%s, %s, %s, %s, %s)",
                appid, PnUtils.replaceStar(appkey), channel, langID, extraMap));
        // The five-argument overload calls saveInit again with the same arguments; this repeats
        // harmlessly because saveInit suffixes the argument, not the stored value, so channel gp
        // stays gp_en rather than becoming gp_en_en with a system language of en.
        saveInit(appid, appkey, channel, langID);

        /************处理条款************/
        boolean needTerms = true;
        if (extraMap != null) {
            PnLog.d_out(TAG, "extraMap: " + extraMap.toString());
            if (extraMap.containsKey("termAgreed")) {
                try {
                    needTerms = !(Boolean) extraMap.get("termAgreed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        final boolean termsAgreed = PnUtils.termAgreed();
        PnLog.d(TAG, "needTerms: " + needTerms + " termsAgreed: " + termsAgreed);
        if (needTerms && !termsAgreed && openTerm()) {
            // Only this branch logs the version here; the else branch has it logged inside the
            // five-argument overload.
            outputVersion();
            Map paramMap = new HashMap<>();
            paramMap.put("sdkOpenTerm", true);
            showWebContent(activity, "file:///android_asset/pnsdk/ui/assets/html/pages/term.html", paramMap);
            TermBroadcastReceiver.getInstance(activity).registBroadcast();
        } else {
            // Clearing checkTerm before delegating matters when the caller passed termAgreed=true
            // but PnUtils.termAgreed() is still false: without it, the five-argument overload
            // would call back here with a null extraMap and show the terms page anyway. The flag
            // is static and stays false for the rest of the process.
            checkTerm = false;
            startWithAppID(activity, appid, appkey, channel, langID);
        }
    }


    /**
     * Whole-second time of the last accepted signIn; starting at 0 lets the first call through.
     */
    private static long signInlastClick = 0L;
    /**
     * While true, the five-argument startWithAppID runs its own terms check; the six-argument
     * overload sets it false once it decides no terms page is needed, and nothing in this class
     * sets it back to true.
     */
    private static boolean checkTerm = true;

    /**
     * Can be called directly or from the six-argument overload. With checkTerm still true and
     * terms neither agreed nor disabled, it reroutes to the six-argument overload with a null
     * extraMap, which shows term.html; otherwise it saves the init values, logs the version and
     * starts third-party SDKs before Api.init.
     */
    public static void startWithAppID(Activity activity, String appid, String appkey, String channel, String langID) {
        if (activity == null) {
            throw new NullPointerException("startWithAppID(...) , activity does not allow null");
        }
        if (checkTerm && !PnUtils.termAgreed() && openTerm()) {
            PnLog.d_out(TAG, String.format(Locale.CHINA, "startWithAppID(activity,%s, %s, %s, %s) 用户未同意条款，开启条款页面", appid, PnUtils.replaceStar(appkey), channel, langID));
            startWithAppID(activity, appid, appkey, channel, langID, null);
        } else {
            PnLog.d_out(TAG, String.format(Locale.CHINA, "startWithAppID(activity,%s, %s, %s, %s)", appid, PnUtils.replaceStar(appkey), channel, langID));
            saveInit(appid, appkey, channel, langID);
            outputVersion();
            // Unlike initWithAppID, this path uses DataHelper.initThird rather than
            // initThirdForCN.
            DataHelper.initThird(activity, new DataHelper.IThirdInitListener() {
                @Override
                public void onComplete() {
                    PnLog.d(TAG, "initThird完成，执行init()...");
                    // Api.init waits for the completion callback and is posted to the activity's
                    // UI thread regardless of the thread onComplete arrives on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Api.getInstance().init(activity);
                        }
                    });
                }
            });
        }
    }


    /**
     * Reads the term_method config value: missing or empty enables the terms page, exactly none
     * disables it, and any other value enables it; the comparison is case-sensitive, so None still
     * enables it.
     */
    private static boolean openTerm() {
        boolean openTerm = true;
        String termMethod = PnConfigParameterUtil.getConfig("term_method");
        if (!TextUtils.isEmpty(termMethod)) {
            //只要不是none，就开启条款
            if (!TextUtils.equals(termMethod, "none")) {
                openTerm = true;
            } else {
                openTerm = false;
            }
        }
        PnLog.d(TAG, "openTerm: " + openTerm);
        return openTerm;
    }

    /**
     * 保存相关信息
     */
    private static void saveInit(String appid, String appkey, String channel, String lang) {
        PnLog.d(TAG, "saveInit() appid: " + appid + " appkey: " + PnUtils.replaceStar(appkey) + " channel: " + channel + " langId: " + lang);
        // Non-empty config values for appid and channel override the caller's arguments; appkey
        // and lang always come from the arguments.
        String configAppid = PnConfigParameterUtil.getConfig("appid");
        String configChannel = PnConfigParameterUtil.getConfig("channel");
        if (!TextUtils.isEmpty(configAppid)) {
            PnLog.d(TAG, "优先使用配置的Appid：" + configAppid);
            appid = configAppid;
        }
        if (!TextUtils.isEmpty(configChannel)) {
            PnLog.d(TAG, "优先使用配置的Channel: " + configChannel);
            channel = configChannel;
        }

        //渠道追加系统语言标识
        if (!TextUtils.isEmpty(channel)) {
            // A non-empty channel gets an underscore and PnUtils.getSyslang() appended, so channel
            // gp with a system language of en is stored as gp_en; an empty or null channel is
            // stored as passed, after a warning.
            channel += "_" + PnUtils.getSyslang();
        } else {
            PnLog.w(TAG, "渠道标识(channel)未传入SDK! ");
        }

        PnLog.d(TAG, "After, appid: " + appid + " appkey: " + PnUtils.replaceStar(appkey) + " channel: " + channel + " langId: " + lang);
        // All four keys are overwritten on every call, including langid, so this replaces any
        // language set earlier through setLanguage.
        PnSP.put("appid", appid);
        PnSP.put("appkey", appkey);
        PnSP.put("channel", channel);
        PnSP.put("langid", lang);
    }

    /**
     * Writes a fixed build string into Api.SDK_VER and logs it together with the version code; any
     * Throwable from that block is printed and swallowed so initialisation continues.
     */
    private static void outputVersion() {
        try {
            if (!TextUtils.isEmpty("2024-10-29 12:14:06")) {
                Api.SDK_VER = "2024-10-29 12:14:06";
            }
            PnLog.d_out(TAG, "PnSDK_VER_CODE: 1.3.16");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        PnLog.d_out(TAG, "PnSDK_VER: " + Api.SDK_VER);
    }


    /**
     * 登录后：返回jwt,uid,age,idmd5,guest,aa-status
     * 未登录：返回null。
     *
     * @return 返回accountMap
     */
    public static Map<String, Object> getAccountInfo() {
        // Stays null when no user is signed in, and also when the parsed JWT lacks either the
        // token or the uid, so callers need a null check even after sign-in.
        Map<String, Object> accountMap = null;
        if (!Api.isSigned()) {
            PnLog.w_out(TAG, "getAccountInfo()：用户没登录，返回null");
        } else {
            PnLog.d_out(TAG, "getAccountInfo()");
            PnAccountInfo pnAccountInfo = PnJwtUtil.parseJwt();
            if (!TextUtils.isEmpty(pnAccountInfo.getJwt()) && !TextUtils.isEmpty(pnAccountInfo.getUid())) {
                accountMap = new HashMap<>();
                accountMap.put("jwt", pnAccountInfo.getJwt());
                accountMap.put("uid", pnAccountInfo.getUid());
                accountMap.put("age", pnAccountInfo.getAge());
                accountMap.put("idmd5", pnAccountInfo.getIdmd5());
                accountMap.put("guest", pnAccountInfo.getGuest());

                String aa_status = "";//privateAntiAStatus
                // Map.getOrDefault is available only from API 24 (N), so older devices use get and
                // turn a missing entry into an empty string; on both paths aa-status is never
                // null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    aa_status = PnApplication.tempCache.getOrDefault("privateAntiAStatus", "");
                } else {
                    aa_status = PnApplication.tempCache.get("privateAntiAStatus");
                    if (aa_status == null) {
                        aa_status = "";
                    }
                }
                accountMap.put("aa-status", aa_status);
            }
        }
        return accountMap;
    }


    /**
     * 用户登录，打开PnMainActivity；1秒内重复调用直接返回
     *
     * @param activity
     */
    public static void signIn(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("signIn(activity) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "signIn(%s)", activity.toString()));
        // Seconds are truncated before comparing, so the one-second window is really a same-second
        // check: calls at 10.1 s and 10.9 s collide, while calls at 10.9 s and 11.1 s both open
        // PnMainActivity.
        long currentClick = System.currentTimeMillis() / 1000;
        if (currentClick - signInlastClick < 1) {
            PnLog.d_out(TAG, "调用signIn接口时间间距小于1秒，return");
        } else {
            // The time is recorded only when the activity is actually launched, so rejected calls
            // do not extend the window.
            signInlastClick = currentClick;
            Intent mainActivity = new Intent(activity, PnMainActivity.class);
            activity.startActivity(mainActivity);
        }
    }


    /**
     * 自动登录接口
     *
     * @param activity
     */
    public static void muteSignIn(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("muteSignIn(activity) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "muteSignIn(%s)", activity.toString()));
        // Only logs and forwards to Api; no debounce is applied here, unlike signIn.
        Api.getInstance().muteSignIn(activity);
    }


    /**
     * 退出登录
     */
    public static void signOut(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("signOut(activity) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "signOut(%s)", activity.toString()));
        // Sign-out work is done entirely by Api.signOut; nothing in this class is reset, so the
        // signIn debounce time and checkTerm keep their values.
        Api.getInstance().signOut(activity);
    }


    /**
     * Callback handed to ScanQRCodeHelper.openScanQRCode; its single method carries the result as
     * a string.
     */
    public interface PnScanQRListener {
        void onScanComplete(String result);
    }

    /**
     * 扫描QR
     */
    public static void scanQRCode(Activity activity, PnScanQRListener scanQRListener, Map extraMap) {
        if (activity == null) {
            throw new NullPointerException("scanQRCode(activity ,scanQRListener , extraMap) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "scanQRCode(%s , scanQRListener , extraMap)", activity.toString()));
        // extraMap only appears in the log line; it is not passed to the scanner.
        ScanQRCodeHelper.openScanQRCode(activity, scanQRListener);
    }


    /**
     * 用户中心的方法原型
     */
    public static void userCenter(Activity activity, String srvid, String nickname, String version, Map extraMap) {
        if (activity == null) {
            throw new NullPointerException("userCenter(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "userCenter(%s,%s, %s, %s, %s)",
                activity.toString(), srvid, nickname, version, extraMap));
        // An optional level entry is parsed from its string form, so Integer 12 and "12" both set
        // level 12; "12.5" or "abc" throws NumberFormatException, which is caught, and the call
        // continues without setting a level.
        if (extraMap != null && extraMap.containsKey("level")) {
            try {
                int level = Integer.parseInt(String.valueOf(extraMap.get("level")));
                DataHelper.setLevel(level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The server id is recorded in DataHelper before navigating, even when it is empty or
        // null.
        DataHelper.setServer(srvid);
        // userCenter is the route key passed to Api.navigate; bugReport uses the same call with
        // its own key.
        Api.getInstance().navigate(activity, "userCenter", srvid, nickname, version, extraMap);
    }

    /**
     * Bug反馈的方法
     */
    public static void bugReport(Activity activity, String srvid, String nickname, String version, Map extraMap) {
        if (activity == null) {
            throw new NullPointerException("bugReport(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "bugReport(%s,%s, %s, %s, %s)",
                activity.toString(), srvid, nickname, version, extraMap));
        // Same level handling as userCenter: a non-numeric level is logged and ignored rather than
        // stopping the report.
        if (extraMap != null && extraMap.containsKey("level")) {
            try {
                int level = Integer.parseInt(String.valueOf(extraMap.get("level")));
                DataHelper.setLevel(level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DataHelper.setServer(srvid);
        // Apart from the bugReport key handed to Api.navigate, this matches userCenter step for
        // step.
        Api.getInstance().navigate(activity, "bugReport", srvid, nickname, version, extraMap);
    }


    /**
     * 打开在线客服接口
     */
    public static void openService(Activity activity, @NonNull String name, Map extraMap) {
        if (activity == null) {
            throw new NullPointerException("openService(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "openService(%s,%s,%s)", activity.toString(), name, extraMap));
        // Uses the shorter navigate overload with only the name and extraMap; unlike userCenter,
        // no level or server is recorded in DataHelper.
        Api.getInstance().navigate(activity, "openService", name, extraMap);
    }

    /**
     * 事件的上传接口，所有事件上传使用这个
     *
     * @param activity
     * @param evtName
     */
    public static void evtTrack(Activity activity, String evtName) {
        PnLog.d_out(TAG, String.format(Locale.CHINA, "evtTrack(activity,%s)", evtName));
        // Forwards to DataHelper.evtTrack with its boolean argument fixed at true; the activity is
        // passed on as given.
        DataHelper.evtTrack(activity, evtName, true);
    }

    /**
     * 弹出应用商店内评论界面
     */
    @Deprecated
    public static void storeReview(Activity activity) {
        PnLog.d_out(TAG, "storeReview(activity)");
        // Opens PnMainActivity in storereview mode directly, while appReview goes through
        // Api.appReview instead.
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "storereview");
        activity.startActivity(intent);
    }


    /**
     * app评分接口，国内包不做任何操作
     */
    public static void appReview(Activity activity, String srvid, String nickname, String version, Map extraMap) {
        // The CN check comes before the null check, so on CN builds the call returns without
        // looking at any argument, including the activity.
        if (PnUtils.isCN()) {
            PnLog.d_out(TAG, "appReview()国内包，安卓不弹评分，评分接口直接return不做任何操作");
        } else {
            if (activity == null) {
                throw new NullPointerException("appReview(...) , activity does not allow null");
            }
            PnLog.d_out(TAG, String.format(Locale.CHINA, "appReview(%s,%s, %s, %s, %s)",
                    activity.toString(), srvid, nickname, version, extraMap));
            if (extraMap != null && extraMap.containsKey("level")) {
                try {
                    int level = Integer.parseInt(String.valueOf(extraMap.get("level")));
                    DataHelper.setLevel(level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DataHelper.setServer(srvid);
            // Uses Api.appReview with the key appreview rather than Api.navigate.
            Api.getInstance().appReview(activity, "appreview", srvid, nickname, version, extraMap);
        }
    }

    /**
     * 充值的接口，3秒内重复调用直接返回
     */
    public static void payWithProductID(Activity activity, String productid, String srvid, String nonce, Map extraMap) {
        if (activity == null) {
            throw new NullPointerException("payWithProductID(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "payWithProductID(%s,%s, %s, %s, %s)",
                activity.toString(), productid, srvid, nonce, extraMap));
        // Missing srvid or nonce only produces a warning; the payment still proceeds with the
        // empty value.
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(srvid)) {
            sb.append("请传递srvid参数！ ");
        }
        if (TextUtils.isEmpty(nonce)) {
            sb.append("nonce参数为empty。");
        }
        PnLog.w(TAG, sb.toString());
        long timestamp = System.currentTimeMillis() / 1000;
        PnLog.d(TAG, "点击时间timestamp: " + timestamp + " 上次点击时间lastClick: " + PnUtils.lastClick + " 时间差: " + (timestamp - PnUtils.lastClick) + "秒");
        // PnUtils.lastClick is shared with instagramFeedWithImage: a payment at second 100 blocks
        // another payment or an Instagram share until second 103, and the other way round.
        // Truncated seconds mean calls at 100.9 s and 103.0 s both pass, only 2.1 s apart.
        if (timestamp - PnUtils.lastClick < 3) {
            PnLog.d_out(TAG, "点击时间小于3秒，return");
        } else {
            // The timestamp is stored before any payment work, so the three-second window starts
            // even if a later step fails.
            PnUtils.lastClick = timestamp;

            if (extraMap != null && extraMap.containsKey("level")) {
                try {
                    int level = Integer.parseInt(String.valueOf(extraMap.get("level")));
                    DataHelper.setLevel(level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DataHelper.setServer(srvid);
            // Level and server are set in DataHelper first so they are already in place when
            // Api.payment runs.
            Api.getInstance().payment(activity, productid, srvid, nonce, extraMap);
        }
    }

    /**
     * 返回构建完成的文字信息，例如：$1.2、￥12、￥0.12；如果SkuDetail为null，返回空字符串
     *
     * @param skuDetails
     * @return
     */
    @Deprecated
    public static String formatPrice(SkuDetails skuDetails) {
        String result = "";
        if (skuDetails == null) {
            PnLog.w_out(TAG, "formatPrice(sku) , sku does not allow null,retuen empty string");
        } else {
            PnLog.d_out(TAG, "formatPrice(" + skuDetails.toString() + ")");
            // getPriceAmountMicros is the price times 1,000,000, so 1,990,000 micros becomes 1.99.
            double price_u = skuDetails.getPriceAmountMicros() / (double) 1000000;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // DecimalFormat follows the default locale; the trimming below runs only when the
            // formatted text contains a dot.
            String price = decimalFormat.format(price_u);
            String priceCurrencyCode = skuDetails.getPriceCurrencyCode();
            // Currency.getInstance throws IllegalArgumentException for a code it does not
            // recognise, and nothing here catches it.
            Currency c = Currency.getInstance(priceCurrencyCode);
            // Trace: 12,000,000 micros gives 12.00, trailing zeros are removed to 12., the dot is
            // dropped, and 12 is returned; 1,200,000 gives 1.20, trimmed to 1.2, and because a dot
            // remains it is reformatted back to 1.20. Whole amounts lose their decimals and all
            // others keep two.
            if (price.indexOf(".") > 0) {
                price = price.replaceAll("0+?$", "");//去掉多余的0
                price = price.replaceAll("[.]$", "");//如最后一位是.则去掉
                if (price.indexOf(".") > 0) {
                    price = decimalFormat.format(Double.valueOf(price));
                }
            }
            // getSymbol also uses the default locale, so the same currency code can show a
            // different symbol on devices with different locales.
            result = c.getSymbol() + price;
            PnLog.d_out(TAG, "formatPrice result: " + result);
        }
        return result;

    }

    /**
     * facebook分享图片
     *
     * @param activity
     * @param bitmap
     * @param listener
     */
    public static void facebookFeedWithImage(Activity activity, Bitmap bitmap, IFeedListener listener) {
        if (activity == null) {
            throw new NullPointerException("facebookFeedWithImage(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, "facebookFeedWithImage");
        // The bitmap and listener go to the FacebookHelper singleton as given; only the activity
        // is checked here.
        FacebookHelper.getInstance().facebookFeedWithImage(activity, bitmap, listener);
    }

    /**
     * facebookFeedWithImage，extraMap只输出日志
     *
     * @param activity
     * @param bitmap
     * @param extraMap
     * @param listener
     */
    public static void facebookFeedWithImage(Activity activity, Bitmap bitmap, Map extraMap, IFeedListener listener) {
        //extraMap
        String extraMapStr = "";
        if (extraMap != null) {
            // The map is turned into JSON only for the log line; the overload without extraMap
            // does the actual sharing and checks the activity.
            JSONObject jsonObject = new JSONObject(extraMap);
            extraMapStr = jsonObject.toString();
        }
        PnLog.d_out(TAG, "facebookFeedWithImage() extra: " + extraMapStr);
        facebookFeedWithImage(activity, bitmap, listener);
    }


    /**
     * facebook分享文字和链接
     */
    public static void facebookFeedWithMessage(Activity activity, String msg, String url, IFeedListener listener) {
        if (activity == null) {
            throw new NullPointerException("facebookFeedWithMessage(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "facebookFeedWithMessage(activity,%s, %s)", msg, url));
        // Text-and-link sharing goes through feedWithLink on the FacebookHelper singleton, with
        // msg and url passed unchanged.
        FacebookHelper.getInstance().feedWithLink(activity, msg, url, listener);
    }


    /**
     * facebookFeedWithMessage，extraMap只输出日志
     *
     * @param activity
     * @param msg
     * @param url
     * @param extraMap
     * @param listener
     */
    public static void facebookFeedWithMessage(Activity activity, String msg, String url, Map extraMap, IFeedListener listener) {
        //extraMap
        String extraMapStr = "";
        if (extraMap != null) {
            // As with the image overload, extraMap is only logged before delegating.
            JSONObject jsonObject = new JSONObject(extraMap);
            extraMapStr = jsonObject.toString();
        }
        PnLog.d_out(TAG, "facebookFeedWithMessage() extra: " + extraMapStr);
        facebookFeedWithMessage(activity, msg, url, listener);
    }

    /**
     * instagram分享图片，3秒内重复调用不执行
     */

    public static void instagramFeedWithImage(Activity activity, Bitmap bitmap) {
        if (activity == null) {
            throw new NullPointerException("instagramFeedWithImage(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, "instagramFeedWithImage()");
        long timestamp = System.currentTimeMillis() / 1000;
        // Uses the same three-second PnUtils.lastClick window as payWithProductID; a blocked call
        // returns silently with no log and no callback.
        if (timestamp - PnUtils.lastClick >= 3) {
            PnUtils.lastClick = timestamp;
            // Unlike the Facebook calls, instagramFeed is called statically and takes no listener,
            // so the caller gets no result.
            FacebookHelper.instagramFeed(activity, bitmap);
        }
    }

    /**
     * instagramFeedWithImage，extraMap只输出日志
     *
     * @param activity
     * @param bitmap
     * @param extraMap
     */
    public static void instagramFeedWithImage(Activity activity, Bitmap bitmap, Map extraMap) {
        //extraMap
        String extraMapStr = "";
        if (extraMap != null) {
            // extraMap is serialised only for logging; the two-argument overload does the work and
            // the debounce.
            JSONObject jsonObject = new JSONObject(extraMap);
            extraMapStr = jsonObject.toString();
        }
        PnLog.d_out(TAG, "instagramFeedWithImage() extra: " + extraMapStr);
        instagramFeedWithImage(activity, bitmap);
    }

    /**
     * 用于分享图片文件
     *
     * @param activity
     * @param filePath
     */
    public static void feedWithFile(Activity activity, String filePath, Map extraMap) {
        if (activity == null) {
            throw new NullPointerException("feedWithFile(...) , activity does not allow null");
        }
        // An empty or null path only logs an error; the caller receives no signal.
        if (TextUtils.isEmpty(filePath)) {
            PnLog.e(TAG, "feedWithFile() imgFilePath is empty");
        } else {
            PnLog.d_out(TAG, "feedWithFile(" + filePath + ") extraMap:" + extraMap);
            // decodeFile returns null for a missing or undecodable file, which is handled next.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                PnLog.e(TAG, "feedWithFile() bitmap is null");
            } else {
                //1.把图片插入媒体库，得到URI字符串
                String uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
                // The bitmap is inserted into the shared image library first, so each successful
                // call leaves a copy of the image there; an empty URI means that insert failed and
                // nothing is shared.
                if (TextUtils.isEmpty(uriString)) {
                    PnLog.e(TAG, "uriString is empty, feedWithFile() failed!!!!");
                } else {
                    PnLog.d(TAG, "feedWithFile() uriString: " + uriString);
                    Uri screenshotUri = Uri.parse(uriString);

                    //创建分享的Intent
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    activity.startActivity(Intent.createChooser(shareIntent, null));
                }
            }
        }
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.d_out(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
        // Only FacebookHelper receives the result, so the host must forward its onActivityResult
        // here for FacebookHelper to see it.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * app申请权限方法,manifest清单文件需要有此权限。
     *
     * @param iRequestPermissionsListener 申请结果回调
     * @param permissions                 要申请的权限 如：Manifest.permission.WRITE_EXTERNAL_STORAGE
     */
    public static void requestPermissions(Activity activity, IRequestPermissionsListener iRequestPermissionsListener, boolean isNecessary, String... permissions) {
        if (activity == null) {
            throw new NullPointerException("requestPermissions(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, "requestPermissions(" + activity.toString() + ", listener , " + isNecessary + " , " + Arrays.toString(permissions) + ")");
        // The clone is used only to build a log line; Api receives the original permissions array,
        // with the source fixed to sdk.
        String[] requestPermissionsArray = permissions.clone();
        StringBuilder sb = new StringBuilder();
        if (requestPermissionsArray.length > 0) {
            for (String p : requestPermissionsArray) {
                sb.append(p).append(" ");
            }
            PnLog.d(TAG, "requestPermissionsArrayStr: " + sb.toString());
        }
        Api.getInstance().requestPermissions(activity, iRequestPermissionsListener, "sdk", isNecessary, permissions);
    }

    //******************三个申请权限方法******************

    /**
     * 该方法已经被弃用了。使用上面的方法。
     *
     * @param activity
     * @param listener
     * @param permissions
     */
    @Deprecated
    public static void requestPermission(Activity activity, IRequestPermissionsListener listener, String... permissions) {
        PnLog.d_out(TAG, "requestPermission");
        // Old form that always requests with isNecessary false.
        requestPermissions(activity, listener, false, permissions);
    }

    /**
     * 该方法已经被弃用了。使用上面的方法。
     *
     * @param activity
     * @param listener
     * @param cancelableOnClickKeyBack
     * @param permissions
     */
    @Deprecated
    public static void requestPermission(Activity activity, IRequestPermissionsListener listener, boolean cancelableOnClickKeyBack, String... permissions) {
        // cancelableOnClickKeyBack is inverted into isNecessary: passing true requests with false,
        // and passing false requests with true.
        requestPermissions(activity, listener,!cancelableOnClickKeyBack,permissions);
    }


    //******************分割线、其他方法******************


    /**
     * 在PnMainActivity中显示一个H5页面
     *
     * @param activity
     * @param url
     */
    public static void showWebContent(Activity activity, String url) {
        // Delegates with a null parameter map.
        showWebContent(activity, url, null);
    }


    /**
     * 在PnMainActivity中显示一个H5页面，并传递参数
     *
     * @param activity
     * @param url
     */
    public static void showWebContent(Activity activity, String url, Map paramMap) {
        if (activity == null) {
            throw new NullPointerException("showWebContent(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "showWebContent(%s,%s)", activity.toString(), url));
        Intent intent = new Intent(activity, PnMainActivity.class);
        // PnMainActivity opens in openUrl mode with a bundle that PnFragmentParamsHelper builds
        // from the URL and map; the terms pages in the init methods use this same route.
        intent.putExtra("type", "openUrl");
        //put参数，
        Bundle bundle = PnFragmentParamsHelper.getOpenUrlParams(url, paramMap);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 返回guid，从jwt里面解析
     *
     * @return
     */
    public static String getDistinctID() {
        // The uid from the stored JWT wins; only when it is empty does PnUtils.getGuid() supply
        // the identifier.
        String guid = PnJwtUtil.parseJwt().getUid();
        if (TextUtils.isEmpty(guid)) {
            //获取自己生成的
            PnLog.d_out(TAG, "getDistinctID() parseJwt no have guid，Obtain from self");
            guid = PnUtils.getGuid();
        }
        PnLog.d_out(TAG, "getDistinctID(),guid: " + guid);
        return guid;
    }

    /**
     * 延时推送
     *
     * @param id
     * @param delay_second 单位秒
     * @param title
     * @param message
     * @param extraMap
     */
    public static void setNotification(String id, long delay_second, String title, String message, Map extraMap) {
        PnLog.d_out(TAG, String.format(Locale.CHINA, "setNotification(%s,%s,%s,%s,%s)", id, delay_second, title, message, extraMap));
        // Seconds are converted to milliseconds for WorkManagerHelper, so a delay of 60 becomes
        // 60000; the id is the same string deleteNotifications later takes in its list.
        WorkManagerHelper.workEnqueue(id, delay_second * 1000, title, message, extraMap);
    }

    /**
     * 指定日期的推送
     *
     * @param id
     * @param date
     * @param title
     * @param message
     * @param extraMap
     */
    public static void setNotification(String id, Date date, String title, String message, Map extraMap) {
        PnLog.d_out(TAG, String.format(Locale.CHINA, "setNotification(%s,%s,%s,%s,%s)", id, date, title, message, extraMap));
        // The Date is passed unchanged; any conversion to a delay is left to WorkManagerHelper.
        WorkManagerHelper.workEnqueue(id, date, title, message, extraMap);
    }


    /**
     * 删除推送
     *
     * @param ids
     */
    public static void deleteNotifications(List<String> ids) {
        PnLog.d_out(TAG, "deleteNotifications(notificationIds)");
        // The ids are those given to setNotification.
        WorkManagerHelper.deleteWork(ids);
    }



    /*******************************************************HarmonyOS与安卓统一接口编写***************************************************************/

    /**
     * 查询充值项价格与信息
     *
     * @param activity
     * @param skuList  请不要为null；为null时回调空列表
     * @param listener 查询结果回调
     */
    @Deprecated
    public static void queryWithProducts(Activity activity, @NotNull final List<String> skuList, final ISkuDetailsResponseListener listener) {
        PnLog.e_out(TAG, "该查询方法已经弃用，请参考文档更换调用接口");
        if (activity == null) {
            throw new NullPointerException("queryWithProducts(...) , activity does not allow null");
        }
        // A null skuList yields an empty list, not null, delivered at once without contacting any
        // store.
        if (skuList == null) {
            PnLog.e_out(TAG, "查询充值项价格时，传入的skuList为null，回调方法返回null。");
            listener.onSkuDetailsResponse(new ArrayList<SkuDetails>());
        } else {
            PnLog.d_out(TAG, String.format(Locale.CHINA, "queryWithProducts(%s, %s)", activity.toString(), skuList));
            if (skuList.size() > 0) {
                for (String p : skuList) {
                    PnLog.d_out(TAG, "sku: " + p);
                }
            }

            // On HarmonyOS the listener goes straight to HuaweiIAPHelper, so the null-to-empty
            // handling below applies only to the BillingManager path.
            if (HuaweiHelper.isHarmonyOS()) {
                HuaweiIAPHelper.getInstance().queryWithProductsByIds(activity, skuList, listener);
            } else {
                try {
                    // A new BillingManager is created per query and its connection is ended right
                    // after the single result is passed on, so no client outlives the query.
                    final BillingManager billingManager = new BillingManager(activity, null);
                    billingManager.queryWithProductIds(skuList, new ISkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                            PnLog.d_out(TAG, "queryWithProductIds()--> onSkuDetailsResponse()");
                            if (skuDetailsList == null) {
                                skuDetailsList = new ArrayList<>();
                            }
                            listener.onSkuDetailsResponse(skuDetailsList);
                            billingManager.billingClientEndConnection();
                        }
                    });

                } catch (NoClassDefFoundError e) {
                    // This error arises when billing library classes cannot be loaded at runtime;
                    // the listener still gets an empty list so the caller always receives an
                    // answer.
                    listener.onSkuDetailsResponse(new ArrayList<SkuDetails>());
                    PnLog.e_out(TAG, "查询产品项，BillingManager init error.");
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 查询充值项价格与信息
     *
     * @param activity
     * @param skuList         请不要为null；为null时回调空列表
     * @param productListener 查询结果回调
     */

    public static void queryWithProducts(Activity activity, @NotNull final List<String> skuList, final IProductDetailsResponseListener productListener) {
        if (activity == null) {
            throw new NullPointerException("queryWithProducts(...) , activity does not allow null");
        }
        // Same contract as the deprecated overload but with ProductDetails: a null skuList or
        // missing billing classes give an empty list.
        if (skuList == null) {
            PnLog.e_out(TAG, "查询充值项价格时，传入的skuList为null，回调方法返回null。");
            productListener.onPnProductDetailsResponse(new ArrayList<ProductDetails>());
        } else {
            PnLog.d_out(TAG, String.format(Locale.CHINA, "queryWithProducts(%s, %s)", activity.toString(), skuList));
            if (skuList.size() > 0) {
                for (String p : skuList) {
                    PnLog.d_out(TAG, "sku: " + p);
                }
            }
            if (HuaweiHelper.isHarmonyOS()) {
                HuaweiIAPHelper.getInstance().queryWithProductsByIds(activity, skuList, productListener);
            } else {
                try {
                    final BillingManager billingManager = new BillingManager(activity, null);
                    // The listener type selects which queryWithProductIds overload of
                    // BillingManager runs.
                    billingManager.queryWithProductIds(skuList, new IProductDetailsResponseListener() {
                        @Override
                        public void onPnProductDetailsResponse(List<ProductDetails> skuDetailsList) {
                            if (skuDetailsList != null) {
                                PnLog.d_out(TAG, "查询充值项结束，size："+skuDetailsList.size());
                            } else {
                                PnLog.d_out(TAG, "查询充值项结束,没有查询到结果。");
                                skuDetailsList = new ArrayList<>();
                            }
                            // The caller is notified before the connection is ended.
                            productListener.onPnProductDetailsResponse(skuDetailsList);
                            billingManager.billingClientEndConnection();
                        }
                    });

                } catch (NoClassDefFoundError e) {
                    productListener.onPnProductDetailsResponse(new ArrayList<ProductDetails>());
                    PnLog.e_out(TAG, "查询产品项，BillingManager init error.");
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 根据订阅项id，查询某个订阅项的购买记录；不在服务状态或没有查询到时回调null
     *
     * @param activity
     * @param subscriptionId
     * @param listener
     */

    public static void querySubscription(Activity activity, final String subscriptionId, final ISpeificPurchaseListener listener) {
        if (activity == null) {
            throw new NullPointerException("querySubscription(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "querySubscription(%s, %s , listener)", activity.toString(), subscriptionId));
        //华为的方法，返回的是所有订阅
        if (HuaweiHelper.isHarmonyOS()) {
            // The Huawei call returns every owned subscription, so the list is searched for
            // subscriptionId; on each path of this callback the listener is called exactly once.
            HuaweiIAPHelper.getInstance().obtainOwnedSubscriptionPurchases(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> purchaseInnerDataList) {
                    boolean hasSubscription = false;
                    if (purchaseInnerDataList == null || purchaseInnerDataList.size() == 0) {
                        PnLog.w_out(TAG, "没有查询到已购买的订阅项");
                        listener.onPurchaseResponse(null);
                    } else {
                        for (InAppPurchaseData purchaseData : purchaseInnerDataList) {
                            // The first entry whose product id matches decides the answer and the
                            // loop breaks; a match that is no longer valid or cannot be converted
                            // gives null instead of searching further.
                            if (TextUtils.equals(subscriptionId, purchaseData.getProductId())) {
                                PnLog.d_out(TAG, "查询到此订阅项已经购买：" + subscriptionId);
                                hasSubscription = true;
                                if (purchaseData.isSubValid()) {
                                    Purchase p = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(purchaseData);
                                    if (p != null) {
                                        PnLog.d_out(TAG, "查询到此订阅项在服务期，返回数据误。");
                                        listener.onPurchaseResponse(p);
                                    } else {
                                        PnLog.e_out(TAG, "类的转换发生错误。");
                                        listener.onPurchaseResponse(null);
                                    }
                                } else {
                                    PnLog.w_out(TAG, "查询的订阅项不处于服务状态");
                                    listener.onPurchaseResponse(null);
                                }
                                break;
                            }
                        }
                        // hasSubscription is still false only when no entry matched, which gives
                        // the null answer for an id the user does not own.
                        if (!hasSubscription) {
                            PnLog.w_out(TAG, "没有查询到订阅项：" + subscriptionId);
                            listener.onPurchaseResponse(null);
                        }
                    }
                }
            });
        } else {
            try {
                final BillingManager billingManager = new BillingManager(activity, null);
                // On the BillingManager path the purchase, possibly null, is forwarded as is and
                // the connection is then ended.
                billingManager.querySubscription(subscriptionId, new ISpeificPurchaseListener() {
                    @Override
                    public void onPurchaseResponse(Purchase purchase) {
                        PnLog.d_out(TAG, "查询指定订阅，回调...");
                        listener.onPurchaseResponse(purchase);
                        billingManager.billingClientEndConnection();
                    }
                });
            } catch (NoClassDefFoundError e) {
                // Missing billing classes give a null answer, the same as the not-found case.
                listener.onPurchaseResponse(null);
                PnLog.e_out(TAG, "查询指定订阅时，发生错误：");
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询订阅
     * 只返回处于服务状态的订阅项；没有时返回size为0的列表
     *
     * @param activity
     * @param listener
     */
    public static void querySubscriptions(Activity activity, final IPurchaseResponseListener listener) {
        if (activity == null) {
            throw new NullPointerException("querySubscriptions(...) , activity does not allow null");
        }
        PnLog.d_out(TAG, "querySubscriptions(activity , listener)");
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().obtainOwnedSubscriptionPurchases(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                @Override
                public void onResultListener(List<InAppPurchaseDataMy> purchaseDataList) {
                    if (purchaseDataList == null || purchaseDataList.size() == 0) {
                        PnLog.w_out(TAG, "没有查询到已购买的订阅项");
                        listener.onPurchaseResponse(new ArrayList<Purchase>());
                        return;
                    } else {
                        //转换为Purchase返回（需要返回size为0，而不是返回null）
                        List<Purchase> purchaseList = new ArrayList<>();
                        // Only entries with isSubValid() true are kept, and a conversion returning
                        // null is logged and skipped; with three owned subscriptions of which one
                        // has expired and one fails conversion, the list holds one item.
                        for (InAppPurchaseData purchaseData : purchaseDataList) {
                            PnLog.d_out(TAG, "查询到的订阅项：" + purchaseData.getProductId() + "  是否处于服务状态：" + purchaseData.isSubValid());
                            if (purchaseData.isSubValid()) {
                                Purchase p = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(purchaseData);
                                if (p != null) {
                                    purchaseList.add(p);
                                } else {
                                    PnLog.e_out(TAG, "类的转换发生错误: " + purchaseData.getProductId());
                                }
                            }
                        }
                        // Both branches pass a list, never null; an empty result is a new empty
                        // list.
                        if (purchaseList.size() > 0) {
                            PnLog.d_out(TAG, "获取到订阅项，size： " + purchaseList.size());
                            listener.onPurchaseResponse(purchaseList);
                        } else {
                            //需要返回size为0的list
                            PnLog.d_out(TAG, "获取到订阅项，size：0");
                            listener.onPurchaseResponse(new ArrayList<Purchase>());
                        }
                    }
                }
            });
        } else {
            try {
                final BillingManager billingManager = new BillingManager(activity, null);
                billingManager.querySubscriptions(new IPurchaseResponseListener() {
                    @Override
                    public void onPurchaseResponse(List<Purchase> purchases) {
                        PnLog.d_out(TAG, "查询有效订阅项结束，回调...");
                        //如果订阅项为空，返回size为0的订阅项而不是null
                        if (purchases == null) {
                            // A null from BillingManager is replaced with an empty list so both
                            // store paths give the same shape.
                            purchases = new ArrayList<>();
                        }
                        listener.onPurchaseResponse(purchases);
                        billingManager.billingClientEndConnection();
                    }
                });
            } catch (NoClassDefFoundError e) {
                // Missing billing classes also give an empty list rather than null.
                listener.onPurchaseResponse(new ArrayList<Purchase>());
                PnLog.e_out(TAG, "查询有效订阅项时，发生错误：");
                e.printStackTrace();
            }
        }
    }

    /**
     * 手动启动恢复未完成的交易
     */
    public static void queryPendingTransaction(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("queryPendingTransaction(activity) , activity does not allow null");
        }
        PnLog.d_out(TAG, "queryPendingTransaction(" + activity.toString() + ")");
        // The stored product flag is broadcast before Api.onRePurchases is called.
        testExchange();
        Api.onRePurchases(activity);
    }

    private static void testExchange() {
        PnLog.d_out(TAG, "testExchange()");
        try {
            // privateProductIdFlag holds a product id kept in PnSP; an empty value means there is
            // nothing to broadcast.
            String productId = (String) PnSP.get("privateProductIdFlag", "");
            PnLog.d_out(TAG, "productid: " + productId);
            if (!TextUtils.isEmpty(productId)) {
                Intent intent = new Intent(ACTION_REQUEST_PAYMENT);
                intent.putExtra("productid", productId);
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(PnApplication.mPnApplication.getPackageName());
                PnApplication.mPnApplication.sendBroadcast(intent);
                // The flag is removed only after sendBroadcast returns, so each stored id is sent
                // once; if sending throws, the flag stays for the next call.
                PnSP.remove("privateProductIdFlag");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告
     *
     * @param activity
     */
    public static void showAdWithExtra(Activity activity, Map extraMap) {
        if (activity == null) {
            throw new NullPointerException("showAdWithExtra(activity , extraMap) , activity does not allow null");
        }
        PnLog.d_out(TAG, String.format(Locale.CHINA, "showAdWithExtra(%s , %s)", activity.toString(), extraMap));
        // The AppLovin key comes from the string resource pn_applovin_sdk_key looked up by name;
        // an empty value skips ads for this call.
        String appLovinKey = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("pn_applovin_sdk_key", "string"));
        if (TextUtils.isEmpty(appLovinKey)) {
            PnLog.e(TAG, "appLovinKey缺少配置，不显示广播！");
        } else {
            /*debug模式*/
            if (extraMap != null && extraMap.containsKey("debug")) {
                try {
                    // Any debug value whose string form is not exactly false opens the debug
                    // screen: true, "yes", 1 and a null value (printed as null) all count; after
                    // showing it the method returns without the regular ad.
                    boolean isDebug = !TextUtils.equals(String.valueOf(extraMap.get("debug")), "false");
                    if (isDebug) {
                        PnLog.d_out(TAG, "AppLovin打开debug页面");
                        AppLovinHelper.getInstance(activity).showDebugAd(activity);
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            /*正式*/
            try {
                // The regular ad takes nothing from extraMap; any error from AppLovinHelper is
                // caught and printed.
                AppLovinHelper.getInstance(activity).showAd();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 账号跟踪，通过track_account.html上报
     */
    public static void trackAccount(String account, Map extraMap) {
        PnLog.d_out(TAG, String.format(Locale.CHINA, "trackAccount(%s, %s)", account, extraMap));
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "执行track_account.html");
                // A PnWebView is created on the application context and is not added to any layout
                // here; its onPageData override supplies the JSON payload the page receives.
                PnWebView wv = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                        String accountJsonStr = "";
                        JSONObject accountJson = new JSONObject();
                        if (extraMap != null) {
                            accountJson = new JSONObject(extraMap);
                        }
                        try {
                            // openid is put after copying extraMap, so it replaces any openid the
                            // caller supplied; a JSONException leaves the payload as an empty
                            // string.
                            accountJson.put("openid", account);
                            accountJsonStr = accountJson.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PnLog.d(TAG, "track_account.html参数:" + accountJsonStr);
                        setPageData(accountJsonStr);
                    }
                };
                // JsApi is exposed under the name PnSDKNative before the page loads, so the page's
                // script can reach it from its first run.
                wv.addJavascriptInterface(new JsApi(wv, null), "PnSDKNative");
                wv.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/track_account.html");
            }
        });
    }


    /**
     * 充值跟踪，不使用扩展参数
     */
    public static void trackTransaction(Activity activity, String productIdentifier, String orderId, float price, String currency) {
        // Checked here and again in the six-argument overload, so a call without a signed-in user
        // logs a warning and stops at either entry.
        if (!Api.isSigned()) {
            PnLog.w_out(TAG, "trackTransaction()：用户没登录，return.");
        } else {
            PnLog.d_out(TAG, "trackTransaction()，不使用扩展参数");
            trackTransaction(activity, productIdentifier, orderId, price, currency, null);
        }
    }

    public static void trackTransaction(Activity activity, String productIdentifier, String orderId, float price, String currency, Map extraMap) {
        if (!Api.isSigned()) {
            PnLog.w_out(TAG, "trackTransaction()：用户没登录，retur.");
        } else {
            PnLog.d_out(TAG, String.format(Locale.CHINA, "trackTransaction(%s,%s, %s, %s, %s, %s)", activity.toString(), productIdentifier, orderId, price, currency, extraMap));
            // The store name passed to DataHelper is huawei on HarmonyOS and google otherwise;
            // this runs before the web page is built.
            DataHelper.paymentSuccess(activity, productIdentifier, price, orderId, currency, HuaweiHelper.isHarmonyOS() ? "huawei" : "google");
            JsUtils.executeMain(new Runnable() {
                @Override
                public void run() {
                    PnLog.d(TAG, "执行track_transaction.html");
                    PnWebView wv = new PnWebView(PnApplication.mPnApplication) {
                        @Override
                        public void onPageData() {
                            String transactionJsonStr = "";
                            JSONObject transactionJson = new JSONObject();
                            if (extraMap != null) {
                                transactionJson = new JSONObject(extraMap);
                            }
                            try {
                                // Fixed keys are put after copying extraMap, so caller values for
                                // orderid, product, currency and price are replaced. price is a
                                // float widened to double, so 0.99f is written as
                                // 0.9900000095367432.
                                transactionJson.put("orderid", orderId);
                                transactionJson.put("product", productIdentifier);
                                transactionJson.put("currency", currency);
                                transactionJson.put("price", price);
                                transactionJsonStr = transactionJson.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            PnLog.d(TAG, "track_transaction.html参数:" + transactionJsonStr);
                            setPageData(transactionJsonStr);
                        }
                    };
                    // Same page setup as trackAccount, loading track_transaction.html instead.
                    wv.addJavascriptInterface(new JsApi(wv, null), "PnSDKNative");
                    wv.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/track_transaction.html");
                }
            });
        }
    }


}
