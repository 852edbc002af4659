/*
 * Schedules local notifications through AlarmManager and posts them when each alarm fires. A JSON
 * payload is built from arguments or from a delay in seconds, and setAlarm wraps it in a broadcast
 * PendingIntent keyed by the notification id. AlarmBroadcast hands the payload to
 * showNotification, which parses it, picks the activity to open on tap and posts the notification.
 * Entries not marked once reschedule themselves a day later under the same id.
 * createNotificationChannel should run before posting on Android 8 and later.
 */
package com.m2.m2frame.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.m2.m2frame.PlatformInfo;
import com.m2.m2frame.XSupportHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper{
    /**
     * Appended to the package name to form the broadcast action; setAlarm, cancelAlarm and
     * AlarmBroadcast must build the same string or alarms go unmatched or unhandled.
     */
    static final String ACTION_SUFFIX = ".M2RECEIVER";
    /**
     * Keys of the JSON payload; LONG_TIME is a delay in seconds on input to setAlarmWithData but
     * an absolute epoch time in milliseconds once scheduled.
     */
    public static final String INT_ID="notification_id";
    public static final String STR_MSG="message";
    public static final String STR_SOUND="sound";
    public static final String STR_LARGE_ICON="large_icon";
    public static final String BOOL_ADD_NUM="add_number";
    public static final String BOOL_ONCE="is_once";
    public static final String LONG_TIME="time";
    public static final String EXTRA="extra";
    static String CHANNEL_ID="M2";
    static String CHANNEL_NAME="M2Push";
    static final String TAG = "NotificationHelper";

    /**
     * Channels exist only from Android 8, so earlier versions skip this step.
     */
    public static void createNotificationChannel(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        channel.setShowBadge(true);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
        // consider android_channel_id with hard code: M2;
    }

    /**
     * Missing keys keep their defaults (empty message, id 0, one-shot, time 0); on malformed JSON,
     * values parsed before the error are kept.
     */
    public static void showNotification(Context context, String jsonMsg) {
        String message = "";
        int id = 0;
        boolean isAdd = false;
        boolean isOnce = true;
        long time = 0;
        String sound = "";
        String largeIcon = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonMsg);
            if(jsonObject.has(STR_MSG))
                message = jsonObject.getString(STR_MSG);
            if(jsonObject.has(INT_ID))
                id = jsonObject.getInt(INT_ID);
            if(jsonObject.has(BOOL_ADD_NUM))
                isAdd = jsonObject.getBoolean(BOOL_ADD_NUM);
            if(jsonObject.has(BOOL_ONCE))
                isOnce = jsonObject.getBoolean(BOOL_ONCE);
            if(jsonObject.has(LONG_TIME))
                time = jsonObject.getLong(LONG_TIME);
            if(jsonObject.has(STR_SOUND))
                sound = jsonObject.getString(STR_SOUND);
            if(jsonObject.has(STR_LARGE_ICON))
                largeIcon = jsonObject.getString(STR_LARGE_ICON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tap target comes from a platform info entry naming a class; if it cannot be loaded,
        // nothing is shown and no repeat is scheduled.
        String className = PlatformInfo.getInfoWithKey(context, "NOTIFY_ACTIVITY_NAME","");
        Log.i(TAG,"class Name:" + className);
        Class<?> activity = null;
        try {
            activity = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (activity == null){
            return;
        }
        Intent backIntent = new Intent(context, activity);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //Intent.FLAG_ACTIVITY_SINGLE_TOP是让pendingIntent点击之后跳转到之前的Activity，如果不设置每次都是新创建的Activity。
        // 如果弹出多层Activity只弹出一层可以添加Intent.FLAG_ACTIVITY_CLEAR_TOP
        PendingIntent pi = PendingIntent.getActivity(context, 1002, backIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE:0);
        // A non-empty sound value also serves as the channel id.
        String channel = CHANNEL_ID;
        if(!sound.equals("")){
            channel = sound;
        }
        // getIdentifier returns 0 when no push_icon drawable exists, which falls back to the app
        // icon.
        int resId = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        if (resId <= 0){
            resId = context.getApplicationInfo().icon;
        }
        Notification notification = XSupportHelper.buildNotification(context, channel, resId, pi, message, sound, largeIcon);
        // With add_number set, the badge count is raised by one.
        if(isAdd)
            notification.number++;

        XSupportHelper.showNotification(context, notification, id);
        // Repeats move time one day forward and reschedule under the same id, e.g. 1,000 becomes
        // 86,401,000 ms; the new time is saved in the payload, so each firing steps another day.
        if(!isOnce){
            time += DateUtils.DAY_IN_MILLIS;
            try {
                setAlarm(context, new JSONObject(jsonMsg).put(LONG_TIME, time).toString(), time, id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The delay in seconds becomes an absolute fire time, e.g. 30 at now = 1,000,000 ms gives
     * 1,030,000; a missing delay reads as 0 and fires at once.
     */
    public static void setAlarmWithData(Context context,String jsonMsg){
        long time = System.currentTimeMillis();
        try {
            JSONObject jsonObject = new JSONObject(jsonMsg);
            int notificationId = jsonObject.optInt(NotificationHelper.INT_ID);
            int delaySec = jsonObject.optInt(NotificationHelper.LONG_TIME);
            time += delaySec * 1000L;
            jsonObject.put(NotificationHelper.LONG_TIME,time);
            setAlarm(context, jsonObject.toString(), time,notificationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setAlarm(Context context, String message, long time, boolean add_number, int notificationId, boolean is_once) {
        setAlarm(context,message,time,"",add_number,notificationId,is_once);
    }


    /**
     * The sound key is added only when non-empty, so showNotification then uses the default
     * channel.
     */
    public static void setAlarm(Context context, String message, long time, String sound,boolean add_number,int notificationId,boolean is_once){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(STR_MSG, message);
            jsonObject.put(BOOL_ADD_NUM, add_number);
            jsonObject.put(INT_ID, notificationId);
            jsonObject.put(BOOL_ONCE, is_once);
            jsonObject.put(LONG_TIME, time);
            if(!sound.equals("")){
                jsonObject.put(STR_SOUND, sound);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAlarm(context,jsonObject.toString(),time,notificationId);
    }

    /**
     * Extras do not count in PendingIntent matching, so notificationId identifies the alarm:
     * scheduling an id again updates the extras via FLAG_UPDATE_CURRENT and replaces the earlier
     * alarm.
     */
    private static void setAlarm(Context context, String jsonStr,long time,int notificationId) {
        Intent intent = new Intent();
        String action = context.getPackageName() + NotificationHelper.ACTION_SUFFIX;
        intent.setAction(action);
        Log.i(TAG,action);
        // From Android 8, implicit broadcasts do not reach manifest receivers, so the class is set
        // explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setClass(context.getApplicationContext(), AlarmBroadcast.class);
        }
        intent.putExtra(NotificationHelper.EXTRA,jsonStr);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT|(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE:0));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //setAndAllowWhileIdle是使用setExactAndAllowWhileIdle(开启省电模式也会准时)来解决Android M的省电模式问题
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        Log.i(TAG, "send notification:" + jsonStr);
    }

    /**
     * Rebuilds an intent equal to setAlarm's for this id, without extras, so the matching
     * PendingIntent and its alarm are found and cancelled.
     */
    public static void cancelAlarm(Context context,int notificationId){
        Intent intent = new Intent();
        String action = context.getPackageName() + NotificationHelper.ACTION_SUFFIX;
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setClass(context.getApplicationContext(), AlarmBroadcast.class);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT|(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE:0));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
