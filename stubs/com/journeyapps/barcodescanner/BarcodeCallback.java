package com.journeyapps.barcodescanner;

/** Stand-in for the zxing-android-embedded scan callback. */
public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);
}
