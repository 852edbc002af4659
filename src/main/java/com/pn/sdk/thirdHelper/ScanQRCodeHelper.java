/*
 * Runs a one-shot QR scan: it asks PnSDK for the camera permission, then shows a full-screen
 * dialog holding a barcode view. The first decoded result closes the dialog and is passed to the
 * listener; a denied permission or a cancel by the back key passes an empty string instead.
 */
package com.pn.sdk.thirdHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.pn.sdk.PnSDK;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.utils.PnLog;

/**
 * 扫描二维码：申请相机权限后全屏显示扫码界面，扫到的内容回调给listener
 */
public class ScanQRCodeHelper {
    private static final String TAG = "PnSDK ScanQRCodeHelper";

    public static void openScanQRCode(final Activity activity, final PnSDK.PnScanQRListener listener) {
        PnSDK.requestPermissions(activity, new IRequestPermissionsListener() {
            @Override
            public void onSuccess() {
                showScanner(activity, listener);
            }

            @Override
            public void onFailed() {
                PnLog.e(TAG, "没有相机权限，无法扫码");
                listener.onScanComplete("");
            }
        }, false, Manifest.permission.CAMERA);
    }

    private static void showScanner(Activity activity, final PnSDK.PnScanQRListener listener) {
        final DecoratedBarcodeView barcodeView = new DecoratedBarcodeView(activity);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(barcodeView);
        //关闭界面时关闭相机
        dialog.setOnDismissListener(d -> barcodeView.pause());
        //没扫到就按返回键关闭时回调空字符串
        dialog.setOnCancelListener(d -> listener.onScanComplete(""));
        // decodeSingle stops after one result, so the listener gets at most one scan.
        barcodeView.decodeSingle(result -> {
            PnLog.d(TAG, "扫码结果: " + result.getText());
            // dismiss, not cancel, so the cancel listener does not also report an empty string;
            // dismissing still fires the pause listener.
            dialog.dismiss();
            listener.onScanComplete(result.getText());
        });
        dialog.show();
        // resume starts the camera, and the dismiss listener pauses it again.
        barcodeView.resume();
    }
}
