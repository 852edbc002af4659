/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions, not served here): answers a request
 * with the permissions' real state on this device (granted only if all of them are granted).
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import rx.Observable;

public class RxPermissions {
    private final Activity activity;

    private RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public static RxPermissions getInstance(Activity activity) {
        return new RxPermissions(activity);
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        Log.i("RxPermissions", "request " + String.join(",", permissions) + " -> " + granted);
        return Observable.just(granted);
    }
}
