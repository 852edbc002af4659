/*
 * Schedules local notifications with WorkManager: workEnqueue packs the id, title, message and
 * prefixed extras into the worker's input Data and queues a one-time request under the id as its
 * unique work name. When the delay passes, PushWorker reads that Data back and posts a
 * notification whose tap starts the app's launch activity with the extras restored. deleteWork
 * cancels pending requests by the same ids.
 */
package com.pn.sdk.workManagerPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 本地推送：每个id一个WorkManager任务，到时间后由PushWorker显示通知
 */
public class WorkManagerHelper {
    private static final String TAG = "PnSDK WorkManagerHelper";
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    //extraMap的参数加上这个前缀保存，点击通知时放进启动游戏的Intent
    private static final String KEY_EXTRA = "extra_";
    private static final String CHANNEL_ID = "pn_push";

    /**
     * delayMillis毫秒后推送；同一个id只保留最后设置的推送
     */
    public static void workEnqueue(String id, long delayMillis, String title, String message, Map extraMap) {
        PnLog.d(TAG, "workEnqueue(" + id + ", " + delayMillis + "ms)");
        Data.Builder data = new Data.Builder()
                .putString(KEY_ID, id)
                .putString(KEY_TITLE, title)
                .putString(KEY_MESSAGE, message);
        if (extraMap != null) {
            // Each extra is stored as a string under the prefixed key, e.g. key "level" with value
            // 5 becomes "extra_level" = "5"; the prefix keeps extras apart from id, title and
            // message.
            for (Object key : extraMap.keySet()) {
                data.putString(KEY_EXTRA + key, String.valueOf(extraMap.get(key)));
            }
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .setInputData(data.build())
                .build();
        // REPLACE cancels any pending request with the same unique name, so rescheduling an id
        // leaves only the newest one.
        WorkManager.getInstance(PnApplication.mPnApplication).enqueueUniqueWork(id, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * 在指定时间推送
     */
    public static void workEnqueue(String id, Date date, String title, String message, Map extraMap) {
        // The delay is measured from now, e.g. a date 60 seconds ahead gives 60000 ms.
        workEnqueue(id, date.getTime() - System.currentTimeMillis(), title, message, extraMap);
    }

    public static void deleteWork(List<String> ids) {
        WorkManager workManager = WorkManager.getInstance(PnApplication.mPnApplication);
        for (String id : ids) {
            PnLog.d(TAG, "deleteWork(" + id + ")");
            // Cancelling a name that has no pending work does nothing.
            workManager.cancelUniqueWork(id);
        }
    }

    /**
     * 到时间后显示通知，点击打开游戏
     */
    public static class PushWorker extends Worker {
        public PushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            // Runs on WorkManager's background thread; the notification channel is recreated on
            // each run because the request may fire long after the app last started.
            Context context = getApplicationContext();
            Data data = getInputData();
            String id = data.getString(KEY_ID);
            PnLog.d(TAG, "显示推送: " + id);
            if (Build.VERSION.SDK_INT >= 26) {
                // Named after the app's label; creating a channel that already exists with the
                // same id does not add a new one.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
                context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            for (Map.Entry<String, Object> entry : data.getKeyValueMap().entrySet()) {
                if (entry.getKey().startsWith(KEY_EXTRA)) {
                    // The prefix is stripped again, so "extra_level" reaches the launched activity
                    // as "level".
                    launch.putExtra(entry.getKey().substring(KEY_EXTRA.length()), String.valueOf(entry.getValue()));
                }
            }
            // Using the id's hash as the request code gives each id its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes the extras of one that already exists; FLAG_IMMUTABLE
            // is required from API 31.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id.hashCode(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(data.getString(KEY_TITLE))
                    .setContentText(data.getString(KEY_MESSAGE))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
            // Tag id with number 0 means a later push for the same id replaces the earlier
            // notification instead of stacking.
            NotificationManagerCompat.from(context).notify(id, 0, notification);
            return Result.success();
        }
    }
}
