/*
 * Builds a notification and puts it, under a fixed id, into a broadcast intent aimed at the
 * receiver class by name. AlarmManager gets a one-shot RTC wakeup alarm that fires that intent.
 */
package app.callbacks

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.jeunesseglobal.JMobile.R

/**
 * Sets an alarm that hands the auto-drip reminder to the app's NotificationReceiver once the delay
 * has passed; the receiver shows it (or posts an event while the app is in front).
 */
object NotificationScheduler {

    /**
     * setClassName(context, RECEIVER) resolves this class inside the app's own package.
     */
    private const val RECEIVER = "com.dornera.mainSDK.notifications.NotificationReceiver"
    // The extra keys NotificationReceiver reads.
    private const val NOTIFICATION_ID_KEY = "notification-id"
    private const val NOTIFICATION_KEY = "notification"
    private const val CHANNEL_ID = "default_notifications_channel"
    /**
     * Used both as the PendingIntent request code and as the notification id. Because it never
     * changes, every call matches the same PendingIntent.
     */
    private const val REMINDER_ID = 1

    /** A later call replaces the alarm set before, so only the next reminder is pending. */
    @JvmStatic
    fun scheduleAt(context: Context, delayMillis: Int) {
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setAutoCancel(true)
            .build()
        val intent = Intent().setClassName(context, RECEIVER)
            .putExtra(NOTIFICATION_ID_KEY, REMINDER_ID)
            .putExtra(NOTIFICATION_KEY, notification)
        // FLAG_UPDATE_CURRENT puts the new extras into the existing PendingIntent. FLAG_IMMUTABLE
        // stops holders of the PendingIntent from filling in or changing its extras.
        val pendingIntent = PendingIntent.getBroadcast(context, REMINDER_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The Int delay is widened when it is added to the epoch millis. Since Android 4.4, set()
        // is inexact, so the alarm may fire later than asked.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent)
    }
}
