/*
 * Stand-in for the Facebook share dialog: records the content and hands it to the Facebook app
 * (com.facebook.katana) for a result; the app's answer (RESULT_OK with "postId", or an "error"
 * extra, or RESULT_CANCELED) comes back through the activity result to the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface + 1;
    public static final List<String> shared = new ArrayList<>();
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        shared.add(content.toString());
        Log.d("ShareDialog", "show " + content);
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage("com.facebook.katana");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
