/* Stand-in for the AppLovin SDK (ads; no ad network here): records and logs that its mediation debugger was opened. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    public static int debuggerShown;

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public void showMediationDebugger() {
        debuggerShown++;
        Log.d("AppLovinSdk", "showMediationDebugger");
    }
}
