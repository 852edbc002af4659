/*
 * Passes requests between native game code and the channel object from
 * ChannelAndroid.sharePlatform. Calls from native code (login, logout, pay, share, userCenter,
 * extenInter) are posted to the Android UI thread before they reach the channel. Channel results
 * (the on...Respone methods) are queued onto the Cocos2d-x GL thread before the matching native
 * callback, and are dropped when no GL surface view exists; onInitedRespone instead calls native
 * code on the caller's thread. isInited, isNeedShowLogin and loginParam are shared so that a login
 * requested before init finishes is deferred and replayed afterwards. The class also provides
 * network, foreground, install, restart and exit helpers.
 */
package com.m2.sdk;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.BuglyHelper;
import com.m2.m2frame.DeepLinkHelper;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ChannelUtils
{
	public static Boolean isInited = false;
	public static Boolean isLogined = false;
	public static Boolean isNeedShowLogin = false;
	public static String  loginParam = "";

	/**
	 * login, isAppOnForeground, getNetStatus, getNetCarrier and restartPackage go through this
	 * field, so it must be assigned before they run. The other methods use
	 * AppActivity.getActivity() instead.
	 */
	public static AppActivity actionActivity = null;
	public static AppActivity getActivity(){
		return actionActivity;
	}
	/**
	 * Returns true when the network is available. Otherwise it shows a dialog, telling the user
	 * the network is unavailable and should be set up, that offers system settings or exit, and
	 * returns false at once. Showing the dialog needs a thread with a Looper, normally the UI
	 * thread.
	 */
	public static boolean checkNetwork()
	{
		if (!AppActivity.getActivity().isNetworkAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getActivity());
			builder.setMessage("网络不可用,请设置网络");
			builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,  int which) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					AppActivity.getActivity().startActivityForResult(intent, 0);
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,  int which) {
					System.exit(0);
				}
			});
			builder.show();
			return false;
		}
		return true;
	}

	public static void onInitedRespone(final String result){
		// Set before replaying so that the replayed login's runnable finds isInited true and calls
		// the channel instead of deferring again.
		isInited = true;
		if(isNeedShowLogin)
		{
			isNeedShowLogin = false;
			// login only posts to the UI thread, so the replay runs asynchronously, possibly after
			// nativeInitRespone below.
			ChannelUtils.login(loginParam);
		}
		ChannelUtils.nativeInitRespone(result);
	}
	public static void login (final String param){
		// Stored before posting, so a deferred login replays the latest parameter. For example,
		// login("a") before init sets isNeedShowLogin; onInitedRespone then calls login("a"), and
		// the channel receives "a".
		ChannelUtils.loginParam = param;

		ChannelUtils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(ChannelUtils.isInited){
					ChannelAndroid.sharePlatform().login(ChannelUtils.loginParam);
				}
				else
				{
					ChannelUtils.isNeedShowLogin = true;
				}
			}
		});
    }

	public static void initChannel(final String  initJsonInfo){
		// Unlike the other requests, channel init runs on the GL thread. Without a surface view
		// nothing is initialised.
		Cocos2dxGLSurfaceView instance = Cocos2dxGLSurfaceView.getInstance();
		if(instance != null) {
			instance.queueEvent(new Runnable() {
				@Override
				public void run() {
					ChannelAndroid.sharePlatform().init(initJsonInfo);
				}
			});
		}
    }

	public static native void nativeInitRespone(String initInfo);

	public static void onLogoutRespone(final String result){
		// Cleared at once, even if the native callback is dropped for lack of a surface view.
		isLogined = false;
		Cocos2dxGLSurfaceView instance = Cocos2dxGLSurfaceView.getInstance();
		if(instance != null) {
			instance.queueEvent(new Runnable() {
				@Override
				public void run() {
					ChannelUtils.nativeLogoutRespone(result);
				}
			});
		}
	}

	public static void onPayRespone(final String result){
		Cocos2dxGLSurfaceView instance = Cocos2dxGLSurfaceView.getInstance();
		if(instance != null) {
			instance.queueEvent(new Runnable() {
				@Override
				public void run() {
					ChannelUtils.nativePayRespone(result);
				}
			});
		}
	}

	public static void onLoginRespone(final String result){
		// Set at once, even if the native callback is dropped for lack of a surface view.
		isLogined = true;
		Cocos2dxGLSurfaceView instance = Cocos2dxGLSurfaceView.getInstance();
		if(instance != null) {
			instance.queueEvent(new Runnable() {
				@Override
				public void run() {
					ChannelUtils.nativeLoginRespone(result);
				}
			});
		}
	}

	public static void logout (final String param){
		AppActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChannelAndroid.sharePlatform().logout(param);
			}
	    });
   }

 	public static void pay(final String param){
		AppActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChannelAndroid.sharePlatform().pay(param);
			}
		});
    }

	public static void  extenInter(final String type,final String  ext){
		AppActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A few type strings are handled locally, and any other type is forwarded to the
				// channel with ext. "getPermissionsResult" is answered back through
				// onExtenInterRespone as "true" or "false". A null type throws on the UI thread.
				if(type.equals("getPermissionsResult")){
					ChannelUtils.onExtenInterRespone("getPermissionsResult", AppActivity.getActivity().getPermissionsResult() ? "true" : "false");
				}else if(type.equals("buglyUserId")){
					BuglyHelper.getInstance().setUserId(ext);
				}else if(type.equals("buglyUserValue")){
					BuglyHelper.getInstance().setUserValue(ext);
				}else if(type.equals("openNotificationSetting")){
					AppActivity.getActivity().openNotificationSetting();
				}else if(type.equals("checkDeepLink"))
				{
					DeepLinkHelper.getInstance().checkLink();
				}
				else{
					ChannelAndroid.sharePlatform().extenInter(type,ext);
				}
			}
		});
    }

    public static void onExtenInterRespone(final String type,final String  ext){
		Cocos2dxGLSurfaceView instance = Cocos2dxGLSurfaceView.getInstance();
		if(instance != null) {
			instance.queueEvent(new Runnable() {
				@Override
				public void run() {
					ChannelUtils.nativeExtenInterRespone(type, ext);
				}
			});
		}
	}

	public static void  share(final String  ext){
		AppActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChannelAndroid.sharePlatform().share(ext);
			}
		});
	}

	public static void onShareRespone(final String result){
		Cocos2dxGLSurfaceView instance = Cocos2dxGLSurfaceView.getInstance();
		if(instance != null) {
			instance.queueEvent(new Runnable() {
				@Override
				public void run() {
					ChannelUtils.nativeShareRespone(result);
				}
			});
		}
	}

	public static void userCenter(){
		AppActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChannelAndroid.sharePlatform().userCenter();
			}
		});
    }

	/**
	 * True only when a running process whose name equals this package reports foreground
	 * importance. A null process list gives false.
	 */
	public static boolean isAppOnForeground(){
		ActivityManager activityManager = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getActivity().getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends an empty logout result to native code without changing isLogined.
	 */
	public static void loginOutInOpenGL(){
		Cocos2dxGLSurfaceView instance = Cocos2dxGLSurfaceView.getInstance();
		if(instance != null) {
			instance.queueEvent(new Runnable() {
				@Override
				public void run() {
					ChannelUtils.nativeLogoutRespone("");
				}
			});
		}
	}

	public static void exitApplication()
	{
		// Audio is stopped and the channel gets its platformExit call before the process is
		// killed. System.exit follows killProcess.
		Cocos2dxHelper.stopAllEffects();
		Cocos2dxHelper.stopBackgroundMusic();
		ChannelAndroid.sharePlatform().platformExit();
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	public static void terminalApplication()
	{
        // Unlike exitApplication, this skips audio shutdown and channel cleanup.
        AppActivity.getActivity().finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
	}

	/**
	 * Starts at 4, so mobile subtypes not listed below (such as LTE) stay 4. Mobile EVDO_A gives
	 * 3; CDMA, EDGE and GPRS give 2; Wi-Fi gives 1; other connected types give 0; no active or
	 * connected network gives 5.
	 */
	public static int getNetStatus(){ //0 未知 1 WIFI 2 2G 3 3G 4 其他 5无网络
		int category =4;
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo  = cm.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isConnected()) {
			category =5;

		}else{
			if(networkinfo.getType() == ConnectivityManager.TYPE_WIFI){
				category =1;
			}else if(networkinfo.getType() == ConnectivityManager.TYPE_MOBILE){
				if(networkinfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_A){
					category =3;
				}else if(networkinfo.getSubtype()==TelephonyManager.NETWORK_TYPE_CDMA||
						networkinfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EDGE||
						networkinfo.getSubtype()==TelephonyManager.NETWORK_TYPE_GPRS){
					category =2;
				}
			}else{
				category =0;
			}
		}
		return category;
	}

	public static String getNetCarrier(){
		// Mobile subtypes CDMA and EVDO_A keep this initial label. EDGE and GPRS map to fixed
		// carrier labels, other mobile subtypes return the system subtype name (for example
		// "LTE"), non-Wi-Fi non-mobile links give "", and no connection gives a fixed "no network"
		// label.
		String carrier = "中国电信";
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo  = cm.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isConnected()) {
			carrier = "无网络";
		}else{
			if(networkinfo.getType() == ConnectivityManager.TYPE_WIFI){
				carrier = "WIFI";
			}else if(networkinfo.getType() == ConnectivityManager.TYPE_MOBILE){
				if(networkinfo.getSubtype()!= TelephonyManager.NETWORK_TYPE_EVDO_A&&
						networkinfo.getSubtype()!= TelephonyManager.NETWORK_TYPE_CDMA){
					if(networkinfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EDGE){
						carrier =  "中国移动";
					}else if(networkinfo.getSubtype()==TelephonyManager.NETWORK_TYPE_GPRS){
						carrier =  "中国联通";
					}else{
						carrier = networkinfo.getSubtypeName();
					}
				}
			} else{
				carrier = "";
			}
		}
		return carrier;
	}

	/**
	 * Native methods: calling any of them before the native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void nativeSetPlatform(int nPlatform);
	public static native void nativeSetAssetsUpdateUrl(String url);
	public static native void nativeLogoutRespone(String logoutinfo);
	public static native void nativePayRespone(String payinfo);
	public static native void nativeLoginRespone(String loginInfo);
	public static native void nativeShareRespone(String shareInfo);
	public static native void nativeExtenInterRespone(String type,String ext);
	public static native void nativeSetAdId(String adId);
	public static native void nativeSetChannel(int idx);
	public static native void nativeSetChannelParams(int isMotuAccount,int isLangangSystem,int hasUserCenter,String serverUrl,String backServerUrl,String serverPhpUrl);
	public static native void nativeSetExtendFilePath(String path);
	public static native String nativeGetLuaTraceBack();

	//重新启动应用
    public static void restartPackage(){
		// Lets the channel clean up, launches this package's launch intent as a new task with
		// CLEAR_TOP, finishes the current activity, then ends the process.
		ChannelAndroid.sharePlatform().platformExit();
		Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(mStartActivity);
        getActivity().finish();
        System.exit(0);
	}

	 /**
	  * True when the package manager knows the package; NameNotFoundException is turned into
	  * false.
	  */
	 public static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

	public static String getLuaTraceBack(){
		// Returns whatever native code reports, with no processing on the Java side.
		return nativeGetLuaTraceBack();
	}

}
