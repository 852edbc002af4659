/* Stand-in for Facebook app events: records and logs each event it would send for its app id. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> events = new ArrayList<>();
    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * Only records the name and logs it; the SDK's logger also queues the event for upload to
     * Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) {
        events.add(eventName);
        Log.d("AppEventsLogger", appId + " logEvent " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        events.add("fb_mobile_purchase " + purchaseAmount + " " + currency);
        Log.d("AppEventsLogger", appId + " logPurchase " + purchaseAmount + " " + currency);
    }
}
