/*
 * Moves a task onto the main looper, so calls arriving on the JavaScript bridge thread can touch
 * UI objects.
 */
package com.pn.sdk.wrappWebview;

import android.os.Handler;
import android.os.Looper;

public class JsUtils {
    /**
     * 在主线程执行（页面的JS接口在其他线程被调用）
     */
    public static void executeMain(Runnable runnable) {
        // Queued rather than run in place, so even a caller already on the main thread sees it run
        // after the current work.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
