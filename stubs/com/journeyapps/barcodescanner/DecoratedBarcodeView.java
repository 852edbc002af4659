/*
 * Stand-in for the zxing-android-embedded camera scanner view. There is no camera here: while
 * the view is resumed and waiting for a single decode, a code shown to the "camera" with
 * showToCamera(text) is decoded and handed to the callback once.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class DecoratedBarcodeView extends FrameLayout {
    private static DecoratedBarcodeView active;
    private BarcodeCallback callback;

    public DecoratedBarcodeView(Context context) {
        super(context);
    }

    public void decodeSingle(BarcodeCallback callback) {
        this.callback = callback;
    }

    public void resume() {
        Log.d("DecoratedBarcodeView", "camera on");
        active = this;
    }

    public void pause() {
        Log.d("DecoratedBarcodeView", "camera off");
        if (active == this) active = null;
    }

    /** A code in front of the camera: the scanning view (if any) decodes it. */
    public static void showToCamera(String text) {
        DecoratedBarcodeView view = active;
        if (view == null || view.callback == null) return;
        BarcodeCallback cb = view.callback;
        view.callback = null;
        cb.barcodeResult(new BarcodeResult(text));
    }
}
