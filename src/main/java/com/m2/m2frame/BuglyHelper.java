/*
 * Sets up Bugly crash reporting for the app and passes user identity and custom key-value data to
 * it. init builds a CrashReport.UserStrategy from PlatformInfo and ChannelAndroid, registers a
 * crash callback that attaches the Lua traceback, starts the SDK, and then sets the user ID. After
 * that, setUserId and setUserValue forward straight to CrashReport. init and setUserValue both
 * reach the current activity through AppActivity, so that activity must already exist when they
 * are called.
 */
package com.m2.m2frame;

import android.content.Context;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuglyHelper {
    private static final String TAG = "BuglyHelper";

    /**
     * Created on the first getInstance call and reused on every later call.
     */
    private static BuglyHelper mBuglyHelper = null;

	private BuglyHelper() {
	}

	public static BuglyHelper getInstance() {
		if (mBuglyHelper == null) {
			mBuglyHelper = new BuglyHelper();
		}
		return mBuglyHelper;
	}

	public void init() {
		String APP_ID = PlatformInfo.getInfoWithKey("BUGLY_APP_ID", "");
		Context contex = AppActivity.getActivity().getApplicationContext();
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(contex);
		String channel = String.valueOf(ChannelAndroid.currPlatform);
		// The channel is ChannelAndroid.currPlatform as text, and the version has the form
		// name(code), e.g. "1.4.0(140)"; both are printed and then set on the strategy.
		String version = PlatformInfo.getVersionName() + "(" + PlatformInfo.getVersionCode() + ")";
		System.out.println("bugly channel:" + channel + " version:" + version);

		strategy.setAppChannel(channel);
		strategy.setAppVersion(version);

		strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
			@Override
			public Map<String,String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
				LinkedHashMap<String, String> retMap = new LinkedHashMap<>();
				String javaJSExtraMsg = "";

				try { //getLuaTraceBack 可能抛出 Error
					javaJSExtraMsg = ChannelUtils.getLuaTraceBack();
				} catch (Error e) {
					retMap.put("[JAVA]", e.getMessage());
				}

				retMap.put("[LUA]", javaJSExtraMsg);
				return retMap;
			}
		});

		// The false argument turns off the SDK's debug mode; the strategy built above carries the
		// channel, version and callback into the SDK.
		CrashReport.initCrashReport(AppActivity.getActivity().getApplicationContext(), APP_ID, false, strategy); //初始化SDK

		// An empty device ID means none is known, so no user ID is set in that case.
		String tdDeviceId = PlatformInfo.getTdDeviceId();
		if (!tdDeviceId.equals("")) {
			setUserId(tdDeviceId);
		}
	}

	public void setUserId(String userId) {
		CrashReport.setUserId(userId);
	}

    /**
     * Expects a JSON object string, and each top-level key becomes one Bugly user-data entry with
     * its string value, e.g. {"level":"12"} stores level=12. Malformed JSON is only printed, and
     * any entries put before the failing key stay in place.
     */
    public void setUserValue(String data) {
        try {
            JSONObject jsStr = new JSONObject(data);
            Iterator i = jsStr.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                String value = jsStr.getString(key);
                CrashReport.putUserData(AppActivity.getActivity(), key, value);
                System.out.println("CrashReport.putUserDat key = " + key + " value = " + value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
