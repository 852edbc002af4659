/*
 * Stand-in for an AppLovin MAX rewarded ad. There is no ad network here: a load gets no fill
 * (error 204) unless a test's own call gave that ad unit one with fill(); a shown ad plays to
 * its end, rewards the user and closes. Callbacks come on the main thread, as the real ones do.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> ads = new HashMap<>();
    private static final Map<String, MaxReward> fills = new HashMap<>();
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxReward loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = ads.get(adUnitId);
        if (ad == null) ads.put(adUnitId, ad = new MaxRewardedAd(adUnitId));
        return ad;
    }

    /** Gives the ad unit one fill: the next load gets an ad with this reward. */
    public static synchronized void fill(String adUnitId, String label, int amount) {
        fills.put(adUnitId, new MaxReward() {
            public String getLabel() { return label; }

            public int getAmount() { return amount; }
        });
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.d("MaxRewardedAd", "loadAd " + adUnitId);
        MaxReward fill;
        synchronized (MaxRewardedAd.class) {
            fill = fills.remove(adUnitId);
        }
        main.post(() -> {
            loaded = fill;
            if (fill != null) {
                listener.onAdLoaded(() -> adUnitId);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError() {
                    public int getCode() { return 204; }

                    public String getMessage() { return "No Fill"; }
                });
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        Log.d("MaxRewardedAd", "showAd " + adUnitId + " ready=" + isReady());
        MaxReward reward = loaded;
        loaded = null;
        if (reward == null) return;
        MaxAd ad = () -> adUnitId;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            listener.onUserRewarded(ad, reward);
            listener.onAdHidden(ad);
        });
    }
}
