/*
 * Connects the game to PnSDK and Firebase Messaging through one lazily created instance. The game
 * calls public methods with JSON strings, which are parsed into role and order fields and passed
 * to PnSDK; results come back later as JSON strings sent to ChannelUtils. init has to run first,
 * since it starts PnSDK and registers the receiver that turns PnSDK broadcasts for sign-in,
 * binding and payment into login, bind and pay responses. The receiver reads three fields as
 * shared state: the order stored by pay, the bind flag set by bindAccount and the server id stored
 * by queryPendingTransaction. Product lookups, sharing and token fetches report back through their
 * own callbacks.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.m2.sdk.ChannelUtils;
import com.pn.sdk.PnSDK;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.utils.PnUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import td.utils.SPUtils;

public class PNSDKUtil {
    private final static String TAG = "PNSDKUtil";

    /**
     * Result codes written into the "result" field of the pay, login and share responses.
     */
    private interface RESULT{
        final String OK = "0";              // 成功
        final String FAIL = "-1";           // 失败
        final String CANCEL = "1";          // 取消
    }
    private static PNSDKUtil mPNSDKUtil;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * order, bind flag and server id kept in its fields last across calls.
     */
    public static PNSDKUtil getInstance() {
        if(mPNSDKUtil == null){
            mPNSDKUtil = new PNSDKUtil();
        }
        return mPNSDKUtil;
    }

    /**
     * Set by pay and read when a payment broadcast arrives. Nothing here clears it, so a later
     * payment broadcast with no new pay call is reported with the last order's fields.
     */
    private OrderInfo orderInfo = null;
    /**
     * With no order yet, only payType and result are sent. Otherwise the stored OrderInfo itself
     * is updated with payType "pn" and the result, and its full toJson form is sent.
     */
    private void handlePayResponse(String result){
        if(orderInfo == null){
            JSONObject json = new JSONObject();
            try {
                json.put("payType","pn");
                json.put("result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChannelUtils.onPayRespone(json.toString());
        }else {
            orderInfo.setPayType("pn");
            orderInfo.setResult(result);
            JSONObject orderInfoJson = orderInfo.toJson();
            ChannelUtils.onPayRespone(orderInfoJson.toString());
        }
    }

    /**
     * Application-level hook; it does nothing.
     */
    public void onCreate(Application application) {

    }

    /**
     * Picks the app id and channel from PLATFORM_ID, starts PnSDK with a language code, then
     * registers the broadcast receiver. Platform "4109" selects the SEA id and channel, "4110" the
     * VN ones, and any other value, including the empty default, the base ones.
     */
    public void init(Bundle savedInstanceState){
        String appid = "";
        String platformKey = "YOUR_PN_APP_KEY";
        String channel = "android_hero";
        String platformIdStr = PlatformInfo.getInfoWithKey("PLATFORM_ID", "");
        // 获取当前系统语言
        Locale locale = XSupportHelper.getSystemLanguage();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Chinese is split by country: "cn" for CN and "tw" for any other country or none. For
        // example zh-CN gives "cn", zh-HK gives "tw" and en-US stays "en". Platform "4110" later
        // replaces any of these with "vi".
        if(language.equalsIgnoreCase("zh")) {
            if(country.equals("CN")) {
                language = "cn";
            } else {
                language = "tw";
            }
        }
        Log.i(TAG,"init");
        if (Objects.equals(platformIdStr, "4109")) {
            appid = "YOUR_PN_APP_ID_SEA";
            channel = "android_hero_sea";
        }else if (Objects.equals(platformIdStr, "4110")) {
            appid = "YOUR_PN_APP_ID_VN";
            channel = "gp_hero_vn";
            language = "vi";
        } else {
            appid = "YOUR_PN_APP_ID";
            channel = "android_hero";
        }
        // Starts PnSDK before the receiver that handles its broadcasts is registered.
        PnSDK.startWithAppID(AppActivity.getActivity(), appid, platformKey, channel, language);

        // Kept in a field so onDestroy can unregister this same object, which means init must run
        // before onDestroy.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //登录及绑定
        intentFilter.addAction("PnSDKPassportNotification");
        //请求发起购买
        intentFilter.addAction("PnSDKRequestPaymentNotification");
        //充值
        intentFilter.addAction("PnSDKPaymentNotification");
        //广告奖励
        intentFilter.addAction("PnSDKAdRewardsNotification");

        // On API 26 and later the not-exported flag is passed, so broadcasts from other apps are
        // not delivered. Older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppActivity.getActivity().registerReceiver(myBroadcastReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppActivity.getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Android throws IllegalArgumentException when asked to unregister a receiver it does not
     * know. This call therefore relies on init having registered the receiver on the same
     * activity.
     */
    public void onDestroy() {
        AppActivity.getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Builds the successful login payload. An empty uid is left out, and the jwt goes into
     * extParam, which is stored as a nested JSON string rather than an object. Example: uid "42",
     * jwt "" and guest 1 give uid "42", extParam "{}", loginType "pn", pnLoginType "1" and result
     * "0".
     */
    private String getLoginInfo(String result, String uid, String jwt, int pnLoginType) {
        JSONObject json = new JSONObject();
        JSONObject extParam = new JSONObject();
        try {
            if (!uid.equals("")) {
                json.put("uid", uid);
            }
            if (!jwt.equals("")) {
                extParam.put("jwt", jwt);
            }
            json.put("extParam", extParam.toString());
            json.put("loginType", "pn");
            json.put("pnLoginType", String.valueOf(pnLoginType));
            json.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Failure payload with only loginType and result, sent when PnSDK reports no account.
     */
    private String getLoginInfo(String result) {
        JSONObject json = new JSONObject();
        try {
            json.put("loginType", "pn");
            json.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Nothing is returned here. The login response is sent by the receiver when a
     * PnSDKPassportNotification broadcast arrives.
     */
    public void login() {
        Log.i(TAG,"login");
        // 显示界面
        PnSDK.signIn(AppActivity.getActivity());
    }

    /**
     * Reports logout to ChannelUtils with an empty payload right after calling signOut, without
     * waiting for any broadcast.
     */
    public void logout() {
        Log.i(TAG,"logout");
        PnSDK.signOut(AppActivity.getActivity());
        ChannelUtils.onLogoutRespone("");
    }

    /**
     * getString throws on a missing key, so fields are filled in order until the first missing
     * one. For example, with roleId absent, serverId is set but roleName stays "not logged in" and
     * roleLevel stays empty. A string that is not JSON leaves all the defaults.
     */
    public void showUserCenter(String info) {
        String serverId = "none";
        String roleName = "not logged in";
        String roleId = "";
        String roleLevel = "";
        try {
            JSONObject json = new JSONObject(info);
            serverId = json.getString("serverCode");
            roleId = json.getString("roleId");
            roleName = json.getString("roleName");
            roleLevel = json.getString("roleLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // PnSDK gets the role id and level under the lowercase keys roleid and level.
        Map<String, Object> gameRole = new HashMap();
        gameRole.put("roleid", roleId);
        gameRole.put("level", roleLevel);
        PnSDK.userCenter(AppActivity.getActivity(), serverId, roleName, PnUtils.getVersion(), gameRole);
    }

    /**
     * Sets isBindAccount before opening the user center with action "bind". The receiver clears
     * the flag on the next passport broadcast and sends a bind response only when that account has
     * guest 0.
     */
    public void bindAccount(String info) {
        isBindAccount = true;
        String serverId = "none";
        String roleName = "not logged in";
        String roleId = "";
        String roleLevel = "";
        try {
            JSONObject json = new JSONObject(info);
            serverId = json.getString("serverCode");
            roleId = json.getString("roleId");
            roleName = json.getString("roleName");
            roleLevel = json.getString("roleLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> gameRole = new HashMap();
        gameRole.put("roleid", roleId);
        gameRole.put("level", roleLevel);
        gameRole.put("action", "bind");
        PnSDK.userCenter(AppActivity.getActivity(), serverId, roleName, PnUtils.getVersion(), gameRole);
    }

    /**
     * Same parsing as showUserCenter, but the defaults are empty strings and the data goes to
     * PnSDK.bugReport.
     */
    public void showConversation(String info) {
        String serverId = "";
        String roleName = "";
        String roleId = "";
        String roleLevel = "";
        try {
            JSONObject json = new JSONObject(info);
            serverId = json.getString("serverCode");
            roleId = json.getString("roleId");
            roleName = json.getString("roleName");
            roleLevel = json.getString("roleLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> gameRole = new HashMap();
        gameRole.put("roleid", roleId);
        gameRole.put("level", roleLevel);
        PnSDK.bugReport(AppActivity.getActivity(), serverId, roleName, PnUtils.getVersion(), gameRole);
    }

    /**
     * Sends one PnSDK event named by the "event" field. Example: the first start_loading call
     * sends the event and stores a true flag under its name; a second call finds the flag and
     * returns before evtTrack.
     */
    public void trackEvent(String info) {
        try {
            JSONObject json = new JSONObject(info);
            String eventName = json.getString("event");

            if (isSendOnce(eventName) && hasSendEvent(eventName)) {
                return;
            }

            PnSDK.evtTrack(AppActivity.getActivity(), eventName);

            // The flag is saved only after evtTrack has been called, so an event is marked sent
            // only once it has been passed on.
            if (isSendOnce(eventName)) {
                 saveSendEvent(eventName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only these two event names are limited to one send; every other name is sent on each call.
     */
    private boolean isSendOnce(String evtName) {
        return evtName.equals("start_loading") || evtName.equals("end_loading");
    }

    /**
     * Reads the flag with false as the default. A null result counts as not sent, and any other
     * value is cast to Boolean.
     */
    private boolean hasSendEvent(String evtName) {
        Object value = SPUtils.get(AppActivity.getActivity(), evtName, false);
        if (value == null) {
            return false;
        }

        return (Boolean) value;
    }

    private void saveSendEvent(String evtName) {
        SPUtils.put(AppActivity.getActivity(), evtName, true);
    }

    /**
     * Same parsing and role map as showUserCenter with empty defaults, sent to PnSDK.appReview.
     */
    public void appReview(String info) {
        String serverId = "";
        String roleName = "";
        String roleId = "";
        String roleLevel = "";
        try {
            JSONObject json = new JSONObject(info);
            roleId = json.getString("roleId");
            roleName = json.getString("roleName");
            serverId = json.getString("serverCode");
            roleLevel = json.getString("roleLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> gameRole = new HashMap();
        gameRole.put("roleid", roleId);
        gameRole.put("level", roleLevel);
        PnSDK.appReview(AppActivity.getActivity(), serverId, roleName, PnUtils.getVersion(), gameRole);
    }

    /**
     * Stores the server id first, so a PnSDKRequestPaymentNotification broadcast can buy on that
     * server. An empty id keeps the one stored before.
     */
    public void queryPendingTransaction(String serverId) {
        setServerId(serverId);
        PnSDK.queryPendingTransaction(AppActivity.getActivity());
    }

    /**
     * Replaces the stored order before calling PnSDK, so the payment broadcast that follows is
     * reported with this order's fields. The order's userId is sent as roleid and its extendInfo
     * as the nonce.
     */
    public void pay(String info) {
        orderInfo = new OrderInfo(info);
        String serverid = orderInfo.serverId;
        String uid = orderInfo.userId;
        String level = orderInfo.roleLevel;
        String nonce = orderInfo.extendInfo;
        String productid = orderInfo.productId;

        Map<String, Object> gameRole = new HashMap();
        gameRole.put("roleid", uid);
        gameRole.put("level", level);
        PnSDK.payWithProductID(AppActivity.getActivity(), productid, serverid, nonce, gameRole);
    }

    /**
     * Expects a JSON array of product id strings, such as ["gem_1","gem_2"]. A malformed array is
     * logged, and then nothing is queried or reported.
     */
    public void requestProductInfo(String param) {
        Log.d(TAG, "requestProductInfo param =" + param);
        List<String> skuIds = new ArrayList<String>();
        try {
            JSONArray skuArr = new JSONArray(param);
            for (int i = 0; i < skuArr.length(); i++) {
                skuIds.add(skuArr.getString(i));
            }

            //请求商品详细信息ProductDetails
            PnSDK.queryWithProducts(AppActivity.getActivity(), skuIds, new IProductDetailsResponseListener() {
                @Override
                public void onPnProductDetailsResponse(List<ProductDetails> productDetails) {
                    // A null list sends no response at all, while an empty list sends "{}".
                    if (productDetails == null) {
                        return;
                    } else {
                        JSONObject jsonAll = new JSONObject();
                        for (ProductDetails details : productDetails) {
                            String productId = details.getProductId();
                            String type = details.getProductType();
                            String price = String.valueOf(details.getPrice());
                            String title = details.getTitle();
                            String description = details.getDescription();
                            long priceMicros = details.getPriceAmountMicros();
                            String currencyCode = details.getPriceCurrencyCode();
                            // getSymbol uses the default locale, so the same currency code can
                            // give different symbols on different devices.
                            String symbol = Currency.getInstance(currencyCode).getSymbol();
                            String displayPrice = details.getDisplayPrice();
                            // The reported price comes from the micros value, not from getPrice.
                            // It is divided by 1000000 at scale 2, rounding half up: 4990000 gives
                            // "4.99" and 1234567 gives "1.23".
                            String cutPrice =new BigDecimal(priceMicros).divide(new BigDecimal(1000000),2,BigDecimal.ROUND_HALF_UP).toString();
                            Log.e(TAG,
                                    "product info:" +
                                            "\nproductId: " + productId +
                                            "\ntype: " + type +
                                            "\nprice: " + price +
                                            "\ntitle: " + title +
                                            "\ndescription: " + description +
                                            "\npriceAmountMicros: " + priceMicros +
                                            "\npriceCurrencyCode: " + currencyCode);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("localizedTitle", title);
                                json.put("localizedDescription", description);
                                json.put("price", cutPrice);
                                json.put("priceLocale", symbol);
                                // Entries are keyed by product id, so if the response has the same
                                // id twice, the later entry overwrites the earlier one.
                                jsonAll.put(productId, json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Sent once, after all products are added, from inside the PnSDK callback.
                        ChannelUtils.onExtenInterRespone("requestProductInfo", jsonAll.toString());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the first configured locale on API 24 and later, where getLocales exists, and the
     * single locale field before that.
     */
    public static Locale getAppLocale(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getResources().getConfiguration().getLocales().get(0)
                : context.getResources().getConfiguration().locale;
    }

    /**
     * Uses exact, case-sensitive matches. Arguments must be in Locale's normal form, such as "en"
     * and "US", and an empty country matches only a locale with no country.
     */
    public static boolean isSameLocal(Locale local, String language, String country) {
        String defaultLanguage = local.getLanguage();
        String defaultCcountry = local.getCountry();

        return defaultLanguage.equals(language) && defaultCcountry.equals(country);
    }

    /**
     * Maps the game's numeric language code to a PnSDK language string. For example "2" gives "tw"
     * and "12" gives "vi", while codes with no case, such as "4" or "14", fall back to the system
     * locale. Switching on a null String throws, so language must not be null.
     */
    public void setLanguage(String language) {
        String languageStr = "";
        switch (language) {
            case "1"://简体中文
                languageStr = "cn";
                break;
            case "2"://繁体中文
                languageStr = "tw";
                break;
            case "3":
                languageStr = "en";
                break;
            case "7":
                languageStr = "de";
                break;

            case "6":
                languageStr = "fr";
                break;
            case "9":
                languageStr = "es";
                break;
            case "10":
                languageStr = "pt";
                break;
            case "12":
                languageStr = "vi";
                break;
            case "13":
                languageStr = "th";
                break;
            case "15":
                languageStr = "tr";
                break;
            case "17":
                languageStr = "id";
                break;
            case "11":
                languageStr = "ru";
                break;
            default:
                // 获取当前系统语言
                Locale locale = XSupportHelper.getSystemLanguage();
                String localLanguage = locale.getLanguage();
                String country = locale.getCountry();
                // Unlike init, Chinese outside CN and TW passes through as "zh": zh-HK gives "zh"
                // here but "tw" in init.
                if(localLanguage.equalsIgnoreCase("zh")) {
                    switch (country) {
                        case "CN":
                            languageStr = "cn";
                            break;
                        case "TW":
                            languageStr = "tw";
                            break;
                        default:
                            languageStr = localLanguage;
                            break;
                    }
                } else {
                    languageStr = localLanguage;
                }
        }
        PnSDK.setLanguage(languageStr);
    }

    /**
     * Wraps a RESULT code as the only field of the share response.
     */
    private void onShareResult(String result) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChannelUtils.onShareRespone(json.toString());
    }

    /**
     * Uses the link share when "webpage" is non-empty and the image share otherwise. Both
     * shareType and imageName must be present, because a missing one throws before webpage is
     * read, and webpage then stays empty.
     */
    public void share(String info) {
        String webpage = "";
        Bitmap bmpImage = null;
        try {
            JSONObject json = new JSONObject(info);

            String shareType = json.getString("shareType");
            String image = json.getString("imageName");
            webpage = json.optString("webpage");

            if (shareType.equals("image")) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution. decodeFile returns null when the
                // file cannot be decoded, and that null goes on to the image share.
                opts.inSampleSize = 1;
                bmpImage = BitmapFactory.decodeFile(image, opts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!webpage.equals("")) {
            // In both share branches, an empty or null error string from the callback counts as
            // success.
            PnSDK.facebookFeedWithMessage(AppActivity.getActivity(),"分享链接",webpage,null, (error) -> {
                if(!TextUtils.isEmpty(error)){
                    Log.e(TAG,"Facebook分享链接失败： " + error);
                    onShareResult(RESULT.FAIL);
                } else {
                    Log.d(TAG,"Facebook分享链接成功");
                    onShareResult(RESULT.OK);
                }
            });
        } else {
            PnSDK.facebookFeedWithImage(AppActivity.getActivity(), bmpImage,null, (error) -> {
                if(TextUtils.isEmpty(error)){
                    Log.d(TAG,"shareSuccess");
                    onShareResult(RESULT.OK);
                } else {
                    Log.e(TAG,"shareFail");
                    onShareResult(RESULT.FAIL);
                }
            });
        }
    }

    /**
     * Fetches the current FCM token asynchronously. A failed fetch is only logged, so the game
     * gets no getFCMToken response.
     */
    public static void getToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
            }
            // Get new FCM registration token
            String token = task.getResult();
            Log.i(TAG,"current token:" + token);
            getTokenResponse(token);
        });
    }

    /**
     * Any exception from ChannelUtils is caught and logged so it does not escape the completion
     * listener.
     */
    private static void getTokenResponse(String token) {
        try {
            ChannelUtils.onExtenInterRespone("getFCMToken",token);
        }catch (Exception e){
            Log.e(TAG,"catch getTokenResponse error");
            e.printStackTrace();
        }
    }

    /**
     * The subscribe outcome is only logged; nothing is reported to the game either way.
     */
    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
            String msg = topic + ":Subscribed";
            if (!task.isSuccessful()) {
                msg = topic + ":Subscribe failed";
            }
            Log.i(TAG,msg);
        });
    }

    /**
     * The outcome is only logged, as in subscribeToTopic.
     */
    public static void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task -> {
            String msg = topic + ":Unsubscribed";
            if (!task.isSuccessful()) {
                msg = topic + ":Unsubscribe failed";
            }
            Log.i(TAG,msg);
        });
    }

    // 初始化时注册的一个广播
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * An inner, non-static class, so it can read and change the outer instance's bind flag, order
     * and server id.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        final String TAG="MyBroadcastReceiver";

        public MyBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.equals(action, "PnSDKPassportNotification")) {
                // 账号通知及绑定相关消息
                Log.v(TAG, "游戏接收到广播：PnSDKPassportNotification");
                // A null account map means no user is signed in, and this is reported as a failed
                // login.
                Map<String, Object> pnAccountInfo = PnSDK.getAccountInfo();
                if (pnAccountInfo == null) {
                    Log.d(TAG, "游戏接收到PnSDKPassportNotification广播，账户没登录不向下执行代码");
                    ChannelUtils.onLoginRespone(getLoginInfo(RESULT.FAIL));
                    return;
                }

                String uid = (String) pnAccountInfo.get("uid");
                String jwt = (String) pnAccountInfo.get("jwt");

                // age and guest are unboxed from the map, so those entries must be Integer values.
                int age = (int) pnAccountInfo.get("age");
                String idmd5 = (String) pnAccountInfo.get("idmd5");
                String aastatus = (String) pnAccountInfo.get("aa-status");
                int guest = (int) pnAccountInfo.get("guest") ;
                // Counts as a bind only after bindAccount and only for a non-guest account (guest
                // 0). The flag is cleared either way, and the login response below is still sent.
                if (isBindAccount) {
                    if (guest == 0) {
                        Log.i(TAG, "onBindSuccess");
                        JSONObject json = new JSONObject();
                        try {
                            json.put("pnLoginType", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ChannelUtils.onExtenInterRespone("bindAccount",json.toString());
                    }

                    isBindAccount = false;
                }
                Log.d(TAG, "PnAccountInfo " + ",uid: " + uid);
                ChannelUtils.onLoginRespone(getLoginInfo(RESULT.OK,uid,jwt,guest));
            } else if (TextUtils.equals(action, "PnSDKPaymentNotification")) {
                // 充值成功通知
                Log.v(TAG, "游戏接收到广播：PnSDKPaymentNotification");
                String productid = intent.getStringExtra("productid"); //商品id
                String nonce = intent.getStringExtra("nonce"); //合作方透传的参数
                String orderid = intent.getStringExtra("orderid"); //平台订单id
                String transactionId = intent.getStringExtra("transactionid");

                // Success depends only on a non-empty productid extra: empty or missing gives
                // FAIL, anything else OK.
                String result = RESULT.FAIL;
                if (TextUtils.isEmpty(productid)) {
                    Log.d(TAG, "游戏广播接收，充值失败，productid is empty!");
                } else {
                    result = RESULT.OK;
                    Log.d(TAG, "游戏广播接收，充值成功 " + productid);
                }
                handlePayResponse(result);
            } else if (TextUtils.equals(action, "PnSDKRequestPaymentNotification")) {
                Log.v(TAG, "游戏接收到广播：PnSDKRequestPaymentNotification");
                String productId = intent.getStringExtra("productid"); //商品id
                String serverId = getServerId();
                String nonce = ""; //合作方透传的参数
                Log.d(TAG, "需要发起购买的产品项ID: " + productId + " srvid: " + serverId + " nonce: " + nonce);

                PnSDK.payWithProductID(AppActivity.getActivity(), productId, serverId, nonce, null);
            }
        }
    }

    /**
     * Stays empty until setServerId gets a non-empty value, and is never reset to empty after
     * that.
     */
    private String uServerId = "";
    public String getServerId() {
        if(TextUtils.isEmpty(uServerId)) {
            return "";
        }

        return uServerId;
    }
    /**
     * Null or empty ids are ignored, so an earlier id is kept.
     */
    public void setServerId(String serverId) {
        if(!TextUtils.isEmpty(serverId)) {
            uServerId = serverId;
        }
    }

    /**
     * Set by bindAccount and cleared by the receiver on the next passport broadcast that has an
     * account.
     */
    private boolean isBindAccount = false;
}
