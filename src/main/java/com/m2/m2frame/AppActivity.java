/*
 * Game entry Activity built on Cocos2dxActivity that forwards lifecycle events, activity and
 * permission results, new intents, configuration changes and focus changes to the channel object
 * returned by ChannelAndroid.sharePlatform(). onCreate must run first. It stores this instance in
 * the static mActivity, which getActivity() and getContext() return, and in
 * ChannelUtils.actionActivity. It then resolves the channel, sets up notifications, helpers and
 * deep links, and only then lets the channel create itself. The back key is taken away from the
 * default handling and given to the channel. showTips offers an exit confirmation that ends in
 * ChannelUtils.exitApplication.
 */
package com.m2.m2frame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.m2.m2frame.notification.NotificationHelper;
import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏入口Activity，把生命周期转给当前渠道
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Static handle set in onCreate. It stays null until then, so getActivity() and getContext()
     * return null if other code, such as PlatformInfo or MainChannelBase, calls them earlier.
     */
    private static AppActivity mActivity = null;

    public boolean isRequestPermissionsResult = false;

    public static AppActivity getActivity() {
        return mActivity;
    }

    public static Context getContext() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the channel is resolved, so any call below that reaches getActivity() or
        // getContext() already sees this instance.
        mActivity = this;
        ChannelUtils.actionActivity = this;

        ChannelAndroid.setChannelBaseClassName();
        ChannelBase platform = ChannelAndroid.sharePlatform();

        NotificationHelper.createNotificationChannel(this);
        TDSDKUtil.getInstance().onCreate(getApplication());
        BuglyHelper.getInstance().init();
        DeepLinkHelper.getInstance().checkNewIntent(getIntent());

        // Channels that initialise asynchronously apply the channel parameters only in the
        // onFinish callback. Other channels apply them right after activityCreate returns. In both
        // cases the permission request runs straight after, without waiting for that callback.
        if (platform.useInitCallback()) {
            platform.activityCreate(savedInstanceState, new ChannelBase.InitCallback() {
                @Override
                public void onFinish() {
                    ChannelAndroid.setChannelPraram();
                }
            });
        } else {
            platform.activityCreate(savedInstanceState);
            ChannelAndroid.setChannelPraram();
        }
        platform.activityRequestPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelAndroid.sharePlatform().activityOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelAndroid.sharePlatform().activityOnReStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelAndroid.sharePlatform().activityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelAndroid.sharePlatform().activityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelAndroid.sharePlatform().activityStop();
    }

    @Override
    protected void onDestroy() {
        // The channel is torn down before super.onDestroy(), the reverse of the other callbacks,
        // so it runs before the Activity's own teardown.
        ChannelAndroid.sharePlatform().activityDestory();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ChannelAndroid.sharePlatform().saveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelAndroid.sharePlatform().onNewIntent(intent);
        DeepLinkHelper.getInstance().checkNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar handler sees the result first, then the base class, then the channel. The
        // boolean the channel returns is not used here.
        GlobalFuntion.avatar_onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        ChannelAndroid.sharePlatform().activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelAndroid.sharePlatform().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChannelAndroid.sharePlatform().activityConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelAndroid.sharePlatform().activityWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, by returning true, and the channel decides what happens.
        // Every other key keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ChannelAndroid.sharePlatform().keybackActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false when there is no active network or when it is not connected. It uses the
     * NetworkInfo API, which is deprecated on newer Android versions.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean getPermissionsResult() {
        return isRequestPermissionsResult;
    }

    public void openNotificationSetting() {
        // Opens the system notification settings page for this app's package. This settings action
        // exists from API 26.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    //退出提示
    public void showTips() {
        // The positive button exits through ChannelUtils.exitApplication. The negative button has
        // a null listener, so it only dismisses the dialog.
        XSupportHelper.getTipsBuilder(this)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChannelUtils.exitApplication();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
