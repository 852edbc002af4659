/*
 * Tests local notifications end to end on Robolectric. A repeating alarm is scheduled from JSON,
 * fired by sending its PendingIntent, and the posted notification and the next day's alarm are
 * checked, including the sound and large icon carried over. Clearing by id and clearing all are
 * then checked, along with a one-time alarm that schedules nothing further.
 */
package com.m2.m2frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.format.DateUtils;

import com.m2.m2frame.notification.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** 本地推送：闹钟 -> AlarmBroadcast -> 通知，非一次性的每天重复 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void alarmPostsTheNotificationAndRepeatsDaily() throws Exception {
        Context context = Robolectric.buildActivity(AppActivity.class).setup().get();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

        // A real 4×4 PNG is written to the cache so the large icon path points to a readable file.
        File icon = new File(context.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long before = System.currentTimeMillis();
        // time is 60 seconds, which is why the alarm must fire at least 60000 ms after the call.
        NotificationHelper.setAlarmWithData(context, "{\"notification_id\":7,\"message\":\"体力已满\",\"time\":60,\"is_once\":false,"
                + "\"sound\":\"bell\",\"large_icon\":\"" + icon + "\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 60000);

        // Sending the alarm's operation delivers the broadcast; idling the looper lets it post the
        // notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted under notification_id 7, with the message as its big text.
        Notification notification = notifications.getNotification(7);
        assertEquals("体力已满", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarmManager).getNextScheduledAlarm();
        // The repeat is scheduled exactly one day after the first trigger time.
        assertEquals(alarm.triggerAtTime + DateUtils.DAY_IN_MILLIS, next.triggerAtTime);
        // 重复的通知保留声音和大图标
        JSONObject repeat = new JSONObject(shadowOf(next.operation).getSavedIntent().getStringExtra(NotificationHelper.EXTRA));
        assertEquals("bell", repeat.getString(NotificationHelper.STR_SOUND));
        assertEquals(icon.getPath(), repeat.getString(NotificationHelper.STR_LARGE_ICON));

        assertTrue(XSupportHelper.areNotificationsEnabled(context));
        // Clearing by id removes both the shown notification and its alarm, so no alarm is left
        // scheduled.
        XSupportHelper.cleanNotificationById(context, 7);
        assertNull(notifications.getNotification(7));
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

        // 一次性的不再设置闹钟
        NotificationHelper.setAlarm(context, "once", System.currentTimeMillis(), false, 8, true);
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notifications.getNotification(8));
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        // Clearing all removes every posted notification.
        XSupportHelper.cleanAllNotification(context);
        assertEquals(0, notifications.size());
    }
}
