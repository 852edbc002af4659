/*
 * Stand-in for the TapTap store update check. The TapTap store is not here, so no newer version
 * is ever known: each check is counted and logged and no update dialog appears.
 */
package com.tapsdk.tapupdate;

import android.app.Activity;
import android.util.Log;

public class TapUpdate {
    public static int checks;

    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        checks++;
        Log.d("TapUpdate", "updateGame: no newer version known");
    }
}
