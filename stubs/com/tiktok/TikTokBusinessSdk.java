/*
 * Stand-in for the TikTok Business SDK (not served here): records and logs its set-up and
 * each call it would report; sends nothing.
 */
package com.tiktok;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TikTokBusinessSdk {
    public static final List<String> calls = new ArrayList<>();

    /**
     * Each call is only appended to calls and logged; the real SDK starts tracking and sends
     * events to TikTok.
     */
    private static void record(String call) {
        calls.add(call);
        Log.d("TikTokBusinessSdk", call);
    }

    public static class TTConfig {
        String appId;
        String ttAppId;
        boolean autoIap;

        public TTConfig(Context context) {
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            autoIap = true;
            return this;
        }
    }

    public static void initializeSdk(TTConfig config) {
        record("initializeSdk " + config.appId + " " + config.ttAppId + " autoIap=" + config.autoIap);
    }

    public static void startTrack() { record("startTrack"); }

    public static void identify(String externalId, String externalUserName, String phoneNumber, String email) {
        record("identify " + externalId);
    }
}
