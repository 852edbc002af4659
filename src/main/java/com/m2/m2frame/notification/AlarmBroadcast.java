/*
 * Receives the alarm broadcasts scheduled by NotificationHelper.setAlarm and passes their JSON
 * payload to NotificationHelper.showNotification.
 */
package com.m2.m2frame.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmBroadcast extends BroadcastReceiver {

    public AlarmBroadcast() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AlarmBroadcast", "onReceive");
        String action = intent.getAction();
        if (action == null){
            return;
        }
        // Only this package's own alarm action is handled; other actions and a missing payload are
        // ignored.
        if(action.equals(context.getPackageName() + NotificationHelper.ACTION_SUFFIX)){
            String extraMsg = intent.getStringExtra(NotificationHelper.EXTRA);
            if (extraMsg != null) {
                Log.i("AlarmBroadcast",extraMsg);
                NotificationHelper.showNotification(context,extraMsg);
            }
        }
    }

}
