/*
 * Shows incoming push data messages as system notifications and records the push token when it
 * changes. onMessageReceived reads "alert", "body" and an optional "SMData" JSON string from the
 * message data, takes an optional "sound" field from that JSON, and calls showNotification only
 * when the stored settings allow notifications. showNotification picks a channel and sound, wraps
 * an intent to MainNavActivity carrying SMData, and posts the notification under a time-based id.
 * onNewToken stores the new token in the application's security settings and, if WebHelper has no
 * device id yet, fetches the current token and saves it as the device id.
 */
package com.dornera.mainSDK.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.AppSettings
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity

import org.json.JSONObject

import app.core.WebHelper

class FcmIntentService : FirebaseMessagingService() {
    companion object {
        private const val logTag = "FCM"
        private const val defaultValue = 1
        private const val defaultChannelId = "default_notifications_channel"
        private const val soundChannelId = "1234"
    }

    private fun showNotification(alert: String, body: String, smData: String?, sound: String?) {
        // Masking keeps the low 28 bits of the clock, so the id always fits in a non-negative Int.
        // Ids repeat only after about three days, which lets successive notifications stack
        // instead of replacing each other.
        val notificationId = (System.currentTimeMillis() and 0xfffffffL).toInt()
        var channelId = defaultChannelId
        val intent = Intent(this, MainNavActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        
        // The extra is left off when the message had no SMData, so the activity receives no
        // "SMData" key at all.
        smData?.let { intent.putExtra("SMData", it) }
        
        // The notification id serves as the request code, so each notification keeps its own
        // PendingIntent and SMData extra.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // The default notification sound comes first, with the ringtone and then the alarm as
        // fallbacks; all three can be null, which leaves the notification silent.
        var soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        
        // A message that names a sound goes to its own channel
        if (!sound.isNullOrEmpty()) {
            // Any non-empty sound name moves the message to this channel. An unrecognised name
            // still plays the default sound found above.
            channelId = soundChannelId
            // "kaching_sfx" plays the bundled raw sound
            if (sound.equals("kaching_sfx", ignoreCase = true)) {
                soundUri =
                    Uri.parse("android.resource://" + "com.jeunesseglobal.JMobile" + "/" + R.raw.kaching_sfx)
            }
        }

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.image_login_icon)
            .setContentTitle(alert)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(soundUri)

        // A safe cast yields null instead of throwing, and the later calls through ?. are then
        // skipped, so nothing is posted.
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        // From Android O the sound and importance come from the channel rather than the builder. A
        // channel's sound is fixed when it is first created, and creating it again with the same
        // id does not change that sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channelName = this.getString(R.string.alerts_title)
            val channelDescription = this.getString(R.string.android_notificatonssetting)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(channelId, channelName, importance).apply {
                description = channelDescription
            }
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            notificationChannel.setSound(soundUri, audioAttributes)
            notificationManager?.createNotificationChannel(notificationChannel)
        }

        val notification = notificationBuilder.build()
        notificationManager?.notify(notificationId, notification)
    }

    private fun persistToken(context: Context, newToken: String) {
        (context as SMApplication).securitySettings.pushToken = newToken
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.from

        val data = remoteMessage.data
        // Messages with an empty data map are ignored.
        when {
            data.isNotEmpty() -> {
                val alert = data["alert"].orEmpty()
                val body = data["body"].orEmpty()
                // Forcing the value to String throws if the SMData value is null.
                val smData = if (data.containsKey("SMData")) data["SMData"] as String else null
                
                // Any failure gives a null sound and therefore the default channel. Examples: a
                // message without SMData makes the cast throw, SMData that is not JSON makes the
                // parser throw, and JSON without "sound" makes getString throw.
                val sound = try {
                    JSONObject(data["SMData"] as String).getString("sound")
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                val smSDKSettings = AppSettings.getInstance(applicationContext)
                // Missing settings count as notifications being turned off.
                if (smSDKSettings?.isReceiveNotifications ?: false) {
                    showNotification(alert, body, smData, sound)
                }

                remoteMessage.notification
            }
        }
    }

    /**
     * The token is always saved to the security settings first. It becomes the WebHelper device id
     * only if no id is set yet.
     */
    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        persistToken(applicationContext, newToken)
        if (WebHelper.getDeviceId().isNullOrEmpty()) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                saveToken(token)
            }
        }
    }
}

/**
 * A null token leaves the existing device id unchanged.
 */
private fun saveToken(token: String?) {
    token?.let {
        WebHelper.setDeviceId(it)
    }
}
