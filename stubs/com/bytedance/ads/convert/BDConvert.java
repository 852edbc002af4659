/* Stand-in for Bytedance's ad conversion (attribution) SDK: records and logs that it was started. */
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;

public class BDConvert {
    private static final BDConvert instance = new BDConvert();

    public static BDConvert getInstance() { return instance; }

    public void init(Context context, AppLog appLog) {
        AppLog.calls.add("BDConvert.init");
        Log.d("BDConvert", "init");
    }
}
