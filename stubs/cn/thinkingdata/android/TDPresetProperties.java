/*
 * Stand-in for the ThinkingData analytics SDK's TDPresetProperties: the device facts the SDK
 * adds to every event, read from this device.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

public class TDPresetProperties {
    public String carrier;
    public String os = "Android";
    public String device_id;
    public int screen_height;
    public String bundle_id;
    public String manufacture = Build.MANUFACTURER;
    public String device_model = Build.MODEL;
    public int screen_width;
    public String system_language = Locale.getDefault().getLanguage();
    public String os_version = Build.VERSION.RELEASE;
    public String network_type;
    public double zone_offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    public boolean is_simulator = Build.FINGERPRINT.contains("generic");

    TDPresetProperties(Context context, String deviceId) {
        device_id = deviceId;
        bundle_id = context.getPackageName();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = tm == null ? "" : tm.getNetworkOperatorName();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network_type = info == null || !info.isConnected() ? "NULL" : info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
    }
}
