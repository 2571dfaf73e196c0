/*
 * Handles a broadcast that carries a ready-built notification. When the application reports it is
 * in the foreground, it only posts an in-app event. Otherwise it shows the notification and then
 * asks the application's scheduler to schedule the next one.
 */
package com.dornera.mainSDK.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornera.mainSDK.data.SMApplication;

import app.core.DripScheduler;

import events.EventDispatcher;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Intent extra keys. Senders must put the id and the Notification parcel under exactly these
     * keys for onReceive to find them.
     */
    public static String notificationIdKey = "notification-id";
    public static String notificationKey = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        DripScheduler scheduler = ((SMApplication)context.getApplicationContext())
                .getScheduleManager();

        boolean isForeground = ((SMApplication)context.getApplicationContext()).isForeground();
        if(isForeground){
            EventDispatcher.getInstance().post(new NotificationEvent());
        } else {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = intent.getParcelableExtra(notificationKey);

            // A missing id falls back to 0, so notifications sent without an id replace one
            // another.
            int id = intent.getIntExtra(notificationIdKey, 0);
            notificationManager.notify(id, notification);
            // Scheduling the next notification happens only on this background branch, after the
            // current one has been shown.
            scheduler.scheduleNext();
        }
    }

    /**
     * Empty marker posted to the EventDispatcher; listeners react to its type alone.
     */
    public class NotificationEvent {

    }
}
