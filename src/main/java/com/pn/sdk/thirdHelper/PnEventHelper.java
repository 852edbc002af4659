/*
 * Keeps a flag per event name in PnSP so that callers can report each event only once.
 */
package com.pn.sdk.thirdHelper;

import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

/**
 * 事件去重：记录上报过的事件
 */
public class PnEventHelper {
    private static final String TAG = "PnSDK PnEventHelper";
    private static PnEventHelper mInstance;

    public static synchronized PnEventHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PnEventHelper();
        }
        return mInstance;
    }

    /**
     * 事件已经上报过返回true；第一次时记录下来并返回false
     */
    public boolean trackedEvent(String eventName) {
        // Key example: event name level5 maps to trackedEvent_level5.
        String key = "trackedEvent_" + eventName;
        if ((Boolean) PnSP.get(key, false)) {
            PnLog.d(TAG, "事件已经上报过，不再上报: " + eventName);
            return true;
        }
        // The flag is set before the caller reports, so a report that then fails is not retried.
        PnSP.put(key, true);
        return false;
    }
}
