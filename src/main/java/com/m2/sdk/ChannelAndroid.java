/*
 * Holds the channel settings in static fields and creates, on first use, the one ChannelBase
 * instance that the rest of the SDK calls into. initChannelParam reads the ad id and the two
 * server-list URLs from PlatformInfo once, guarded by hasInited. setChannelPraram then sends those
 * values, along with currPlatform and the flag fields, to native code through ChannelUtils.
 * setChannelBaseClassName picks the implementation class from the PLATFORM_ID key, and
 * sharePlatform loads that class by reflection and caches the result. The class name must
 * therefore be set before the first sharePlatform call, because a later change is not picked up.
 */
package com.m2.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.ChannelBase;
import com.m2.m2frame.PlatformInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ChannelAndroid {
    public static int CHANNEL_ANDROID_MOTU                  = 2;
    public static int CHANNEL_ANDROID_GFMOTU                = 3;

    public static int CHANNEL_ANDROID_CHANGMENG             = 2116;
    public static int CHANNEL_ANDROID_9377                  = 2117;
    public static int CHANNEL_ANDROID_37                    = 2118;

    public static int CHANNEL_ANDROID_TAPTAP                = 5; //taptap

    //海外
    public static int CHANNEL_HAIWAI_START                  = 3000;
    public static int CHANNEL_HW_ANDROID_START              = 3100;
    /**
     * Derived from the range start: 3100 + 1 = 3101.
     */
    public static int CHANNEL_ANDROID_INTER_GOOGLE          = CHANNEL_HW_ANDROID_START+1;

    /**
     * Offset from the wider range start: 3000 + 1101 = 4101, and the next constant is 4102.
     */
    public static int CHANNEL_ANDROID_INTER_XINGHUI         = CHANNEL_HAIWAI_START+1101;
    public static int CHANNEL_ANDROID_INTER_MUYOU           = CHANNEL_HAIWAI_START+1102;


    public  static Boolean selfUpdate               = false;
    public static boolean hasObb                    = false;

    public static String serverPhpUrl               = "";
    public static String obbPhpUrl                  = "";
    public static String masterUrl                  = "";
    public static String paynotifyUrl               = "";
    public static String getPaydataUrl              = "";
    public static String getIndexHtmlUrl            = "";
    public static String checkversionUrl            = "";

    public static String serverUrl                  = "";
    public static String backServerUrl              = "";
    public static String assetsUpdateUrl            = "";
    public static String soUpdateUrl                = "";
    public static String apkUpdateUrl               = "";

    /**
     * Starts at "0", the same fallback initChannelParam uses when CHANNEL_ID is missing.
     */
    public static String adId                       = "0";
    public static String reyunKey                   = "";
    public static String tapdbAppid                 = "";

    public static int currChannel;
    public static int currPlatform;

    public static int isMotuAccount;
    public static int isLangangSystem;
    public static int ignoreUpdate;
    public static int hasUserCenter;
    public static int versionCode;
    public static String sChanelBaseClassName = "";

    /**
     * Once set to true, initChannelParam never reads PlatformInfo again for this process.
     */
    public static boolean hasInited = false;

    /**
     * Cached result of createChannelBase, written only inside the synchronized sharePlatform.
     */
    private static ChannelBase	platform    = null;

    public static void setPlatform(int platform){
        currPlatform = platform;
    }

    /**
     * Returns null for a null argument, an unknown package, an app with no meta-data, or an absent
     * key. Bundle.getString also yields null when the entry is stored as a non-string type, such
     * as an integer.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String metaValue = null;

        if (context == null || metaKey == null) {
            return null;
        }

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                metaValue = metaData.getString(metaKey);
            }
        }catch (PackageManager.NameNotFoundException e) {
        }

        return metaValue;
    }
    public static void setChannelPraram(){
        // Must run first so that adId and the server URLs are loaded before they are passed to
        // native code. The flag fields and serverPhpUrl are sent as they stand.
        initChannelParam();
        ChannelUtils.nativeSetPlatform(currPlatform);
        ChannelUtils.nativeSetChannelParams(isMotuAccount,isLangangSystem,hasUserCenter,serverUrl,backServerUrl, serverPhpUrl);
        ChannelUtils.nativeSetAdId(adId);
        ChannelUtils.nativeSetAssetsUpdateUrl(assetsUpdateUrl);
    }

    /**
     * Lines are joined without separators, so an asset holding "a", newline, "b" yields "ab". On
     * any failure the text read so far is returned, which is "" if the open failed.
     * Try-with-resources closes both readers.
     */
    public static String getFromAssets(String fileName){
        String result="";
        try (InputStreamReader inputReader = new InputStreamReader( AppActivity.getContext().getResources().getAssets().open(fileName) );
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line="";
            while((line = bufReader.readLine())!=null)
                result += line;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	 public static void initChannelParam(){
        if(hasInited){
            return;
        }

        try {
            // If this lookup throws, adId keeps its previous value.
            adId = PlatformInfo.getInfoWithKey("CHANNEL_ID", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The current value is passed as the default, so a missing key leaves the field unchanged.
        serverUrl = PlatformInfo.getInfoWithKey("SERVER_LIST_URL",serverUrl );
        backServerUrl = PlatformInfo.getInfoWithKey("SERVER_LIST_BACK_URL",backServerUrl );

        hasInited = true;
    }

    public static int getCurrentPlatform(){
        // Loads the parameters as a side effect, then returns currPlatform, which only setPlatform
        // changes.
        initChannelParam();
    	return currPlatform;
    }

	/**
	 * Synchronized so that first calls from the UI thread and the GL thread create a single
	 * instance.
	 */
	public synchronized static ChannelBase sharePlatform(){
        if (platform != null) {
            return platform;
        }
        if (platform == null) {

            currPlatform = getCurrentPlatform();
            platform     = createChannelBase(sChanelBaseClassName);
        }
        return platform;
    }

    public static void setChannelBaseClassName(String  className) { sChanelBaseClassName = className; }

    public static void setChannelBaseClassName(){
        // A missing or empty PLATFORM_ID falls back to "2". A non-numeric value makes parseInt
        // throw NumberFormatException. For example, "3101" equals CHANNEL_ANDROID_INTER_GOOGLE and
        // selects the first class, while "2" selects MainChannelBase.
        String platformId = PlatformInfo.getInfoWithKey("PLATFORM_ID", "");
        if(platformId == null || platformId == ""){
            platformId = "2";
        }
        int platform = Integer.parseInt(platformId);
        if(platform == CHANNEL_ANDROID_INTER_GOOGLE){
            sChanelBaseClassName = "com.m2.m2frame.GoogleChannelBase";
        }
        else{
            sChanelBaseClassName = "com.m2.m2frame.MainChannelBase";
        }
    }

    public static ChannelBase createChannelBase(String className){
        try {
            // The static field decides the branch. While it still holds its initial empty value,
            // the base ChannelBase class is loaded; otherwise the className argument is loaded.
            // Reflection failures are rethrown unchecked.
            Class<?> clazz = Class.forName(sChanelBaseClassName == "" ? "com.m2.m2frame.ChannelBase" : className);
            return  (ChannelBase)clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("这个实体类不存在！", e);
        } catch (InstantiationException e) {
            throw new RuntimeException("实例化异常！", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
