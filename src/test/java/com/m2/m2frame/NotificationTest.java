package com.m2.m2frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.format.DateUtils;

import com.m2.m2frame.notification.NotificationHelper;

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

        long before = System.currentTimeMillis();
        NotificationHelper.setAlarmWithData(context, "{\"notification_id\":7,\"message\":\"体力已满\",\"time\":60,\"is_once\":false}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 60000);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getNotification(7);
        assertEquals("体力已满", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(alarm.triggerAtTime + DateUtils.DAY_IN_MILLIS, next.triggerAtTime);

        assertTrue(XSupportHelper.areNotificationsEnabled(context));
        XSupportHelper.cleanNotificationById(context, 7);
        assertNull(notifications.getNotification(7));
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

        // 一次性的不再设置闹钟
        NotificationHelper.setAlarm(context, "once", System.currentTimeMillis(), false, 8, true);
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notifications.getNotification(8));
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        XSupportHelper.cleanAllNotification(context);
        assertEquals(0, notifications.size());
    }
}
