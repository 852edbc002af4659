/* Stand-in for Bytedance's game event helper: records and logs each game event it would report. */
package com.bytedance.applog.game;

import android.util.Log;

import com.bytedance.applog.AppLog;

public class GameReportHelper {
    private static void record(String call) {
        AppLog.calls.add(call);
        Log.d("GameReportHelper", call);
    }

    public static void onEventRegister(String method, boolean success) { record("onEventRegister " + method); }

    public static void onEventLogin(String method, boolean success) { record("onEventLogin"); }

    public static void onEventUpdateLevel(int level) { record("onEventUpdateLevel " + level); }

    /**
     * Only the id and the amount are recorded, while the real helper reports every argument,
     * success included, with the event.
     */
    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        record("onEventPurchase " + id + " " + amount);
    }
}
