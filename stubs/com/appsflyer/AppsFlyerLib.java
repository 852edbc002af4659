/*
 * Stand-in for the AppsFlyer SDK. The real af-android-sdk 6.13.0 starts on a JVM, but every
 * request it sends (launch, each event) dies in its worker threads: its request-building class
 * fails in its static initializer there (ExceptionInInitializerError), and under Robolectric such
 * an uncaught error reaches the app's crash handler. This stand-in keeps the install's AppsFlyer
 * id and the customer id it is given, logs the extra data, records and logs each event it would
 * send, and answers the conversion listener that no attribution data came (its servers are not here).
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public static final List<String> events = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener listener;
    private String uid;
    public String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setConsentData(AppsFlyerConsent consent) {
        Log.d(TAG, "setConsentData dataUsage=" + consent.dataUsage + " adsPersonalization=" + consent.adsPersonalization);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.d(TAG, "start " + devKey + " uid=" + getAppsFlyerUID(context));
        if (listener != null) listener.onConversionDataFail("attribution server not reachable");
    }

    public void setDebugLog(boolean enabled) {
        Log.d(TAG, "setDebugLog " + enabled);
    }

    public void setAdditionalData(Map<String, Object> data) {
        Log.d(TAG, "setAdditionalData " + data);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName);
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        return uid;
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
