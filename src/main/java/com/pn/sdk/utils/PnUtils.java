/*
 * Gathers small SDK helpers built on PnSP and the application instance: cached translation text,
 * term and region flags, the system language, device identifiers, provider lookup and the app
 * version. The translation cache in PnApplication.tempCache is filled by getTranslateText and
 * emptied by clearCacheTranslateText. A generated guid is persisted once and reused, including as
 * the device id when ANDROID_ID is empty.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

public class PnUtils {
    private static final String TAG = "PnSDK PnUtils";
    //上次点击充值/分享的时间（秒）
    public static long lastClick = 0L;

    /**
     * 清除翻译文字的缓存，下次按新的语言读取
     */
    public static void clearCacheTranslateText() {
        // Call this after "langid" changes; otherwise getTranslateText keeps returning the
        // previously chosen language.
        PnApplication.tempCache.remove("translateText");
    }

    /**
     * 当前语言（langid）的翻译文字，没有时用英文；读过的缓存起来
     */
    public static JSONObject getTranslateText() {
        try {
            // Only the chosen language's JSON text is cached, not the whole file, and a new
            // JSONObject is built on every call so callers can change it without touching the
            // cache.
            String text = PnApplication.tempCache.get("translateText");
            if (text == null) {
                InputStream in = PnApplication.mPnApplication.getAssets().open("pnsdk/ui/assets/html/lang.json");
                // The "\A" delimiter makes Scanner return the whole stream as a single token.
                JSONObject all = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                in.close();
                // An unset langid looks up the key "" and falls back to "en"; e.g. "fr" with no
                // "fr" entry also gets "en".
                JSONObject lang = all.optJSONObject((String) PnSP.get("langid", ""));
                text = (lang == null ? all.getJSONObject("en") : lang).toString();
                PnApplication.tempCache.put("translateText", text);
            }
            return new JSONObject(text);
        } catch (Exception e) {
            PnLog.e(TAG, "getTranslateText error: " + e);
            return new JSONObject();
        }
    }

    /**
     * 隐藏敏感字符串的中间部分，用于日志
     */
    public static String replaceStar(String str) {
        // Example: "abcdefgh" gives "abc***fgh" and "1234567" gives "123***567"; strings of six
        // characters or fewer are replaced entirely.
        if (str == null || str.length() <= 6) {
            return "***";
        }
        return str.substring(0, 3) + "***" + str.substring(str.length() - 3);
    }

    public static boolean termAgreed() {
        // Defaults to false until JsApi.agreeTerm stores true.
        return (Boolean) PnSP.get("termAgreed", false);
    }

    /**
     * 国内包：配置的地区为cn
     */
    public static boolean isCN() {
        // Comparing on the literal makes a null config value count as not cn.
        return "cn".equalsIgnoreCase(PnConfigParameterUtil.getConfig("tap_region"));
    }

    /**
     * 系统语言：简体中文cn，其他中文tw，其余为语言代码
     */
    public static String getSyslang() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            // zh_CN gives "cn"; any other Chinese locale, including zh_TW or an empty country,
            // gives "tw"; e.g. en_US gives "en".
            return "CN".equals(locale.getCountry()) ? "cn" : "tw";
        }
        return locale.getLanguage();
    }

    /**
     * SDK自己生成的设备guid，生成一次后保存
     */
    public static String getGuid() {
        String guid = (String) PnSP.get("guid", "");
        if (TextUtils.isEmpty(guid)) {
            // Created only when nothing is stored, so it stays fixed until the preferences are
            // cleared.
            guid = UUID.randomUUID().toString();
            PnSP.put("guid", guid);
        }
        return guid;
    }

    public static String getChannel() {
        return (String) PnSP.get("channel", "");
    }

    /**
     * 取得设备id（ANDROID_ID，取不到时用guid），保存后回调
     */
    public static void initDeviceId(Context context, IDeviceIdListener listener) {
        // The id is stored under "deviceid" before the listener is called, and the listener runs
        // synchronously on the caller's thread.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getGuid();
        }
        PnLog.d(TAG, "deviceId: " + deviceId);
        PnSP.put("deviceid", deviceId);
        listener.onDeviceId(deviceId);
    }

    public static boolean isPrivateTrackLog() {
        return PnLog.DEBUG;
    }

    /**
     * 应用是否声明了authority包含name的ContentProvider
     */
    public static boolean containProvider(String name) {
        try {
            PackageInfo info = PnApplication.mPnApplication.getPackageManager().getPackageInfo(
                    PnApplication.mPnApplication.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    // Substring match: e.g. name "fileProvider" matches authority
                    // "com.example.fileProvider".
                    if (provider.authority != null && provider.authority.contains(name)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getVersion() {
        try {
            return PnApplication.mPnApplication.getPackageManager().getPackageInfo(PnApplication.mPnApplication.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package info cannot be read.
            return "";
        }
    }
}
