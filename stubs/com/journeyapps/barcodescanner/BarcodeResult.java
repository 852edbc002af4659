package com.journeyapps.barcodescanner;

/** Stand-in for a zxing-android-embedded scan result: the decoded text. */
public class BarcodeResult {
    private final String text;

    BarcodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
