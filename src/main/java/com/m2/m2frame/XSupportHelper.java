/*
 * Wraps Android and androidx calls for the system language, local notifications, themed alert
 * dialogs and file URIs for other apps. buildNotification produces a Notification that
 * showNotification posts under an id. cleanNotificationById removes that id from the shade and
 * also passes it to NotificationHelper.cancelAlarm, while cleanAllNotification only clears the
 * shade. The compat classes and the SDK_INT check give one code path across API levels.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.m2.m2frame.notification.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 用于处理7.0及以上系统的差异性需求
 */

public class XSupportHelper {

    private static final String TAG = "XSupportHelper";

    /**
     * Reads the device-wide configuration from Resources.getSystem rather than the app's own, so
     * an app-level locale override is ignored. Entry 0 is the user's most preferred locale.
     */
    public static Locale getSystemLanguage(){
        // 支持androidx，7.0以下向下兼容
        Configuration config = Resources.getSystem().getConfiguration();
        LocaleListCompat locales = ConfigurationCompat.getLocales(config);
        return locales.get(0);
    }


    /**
     * 构建通知栏对象
     * @param context
     * @param channel
     * @param smallIcon
     * @param notificationIntent
     * @param strText
     * @return 返回notification供本地通知使用
     */
    public static Notification buildNotification(Context context, String channel, int smallIcon, PendingIntent notificationIntent,
                                                 String strText, String sound, String largeIconPath){
        // The title is the app label, and BigTextStyle lets the text expand past one line.
        // setAutoCancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(smallIcon)
                .setContentTitle(getApplicationName(context))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(notificationIntent)
                .setAutoCancel(true);
        // sound and largeIconPath must not be null; an empty string means no custom sound or large
        // icon.
        if (!sound.equals("")){
            Log.i(TAG,"packageName:" + context.getPackageName());
            // sound is a raw resource name without extension, such as "ding" for res/raw/ding.
            // getIdentifier returns 0 when no such resource exists, and the default sound is kept.
            int nResId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
            if (nResId > 0){
                Log.i(TAG, "find sound:" + nResId);
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + nResId));
            }
        }
        if (!largeIconPath.equals("")) {
            // A path starting with "/" is read as a file; anything else is treated as an asset
            // path.
            if(!largeIconPath.startsWith("/")){
                if(largeIconPath.startsWith("assets/")){
                    // Strips the 7-character "assets/" prefix, so "assets/icon/big.png" opens the
                    // asset "icon/big.png".
                    largeIconPath = largeIconPath.substring(7);
                }
                AssetManager assetManager = context.getAssets();
                // A missing or unreadable asset is logged, and the notification is built without a
                // large icon.
                try (InputStream inStream = assetManager.open(largeIconPath)) {
                    builder.setLargeIcon(BitmapFactory.decodeStream(inStream,null,new BitmapFactory.Options()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                try (InputStream inStream = new FileInputStream(largeIconPath)) {
                    builder.setLargeIcon(BitmapFactory.decodeStream(inStream,null,new BitmapFactory.Options()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  builder.build();
    }

    public static void showNotification(Context context, Notification notification, int notificationId){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting again with the same notificationId replaces the notification already shown under
        // that id.
        notificationManager.notify(notificationId, notification);
    }

    public static void cleanNotificationById(Context context, int notificationId){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(notificationId);
        // The same id is also passed to NotificationHelper.cancelAlarm; cleanAllNotification makes
        // no such call.
        NotificationHelper.cancelAlarm(context, notificationId);
    }

    public static void cleanAllNotification(Context context){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancelAll();
    }

    public static boolean areNotificationsEnabled(Context context){
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }


    private static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Falls back to "" on any failure, which leaves the notification title empty.
            return String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static AlertDialog.Builder getTipsBuilder(Context context){
            // Wrapping the context in the AppCompat theme gives the dialog that theme, whatever
            // theme the caller's activity uses.
            return new AlertDialog.Builder(new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat));
    }

    /**
     * 获取fileUri
     * @param activity
     * @param imageFile
     * @return
     */
    public static Uri getFileUri(Activity activity, File imageFile){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".changeavatar.fileProvider",
                    imageFile
            );
        }
        return Uri.fromFile(imageFile);
    }
}
