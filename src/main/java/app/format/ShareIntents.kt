/*
 * Builds and starts intents that pass text, images or addresses to other apps, and carries out
 * push notification actions on the main screen. Every start catches ActivityNotFoundException and
 * only prints it, so on a device with no matching app the call does nothing. The SMS and share
 * calls start for a result, which comes back to onActivityResult under the request code passed in.
 */
package app.format

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import androidx.fragment.app.Fragment
import app.core.StatReporter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeunesseglobal.JMobile.R

/**
 * Intents that hand a message to another app (SMS, e-mail, dialer, share sheet), and the actions a
 * push notification's "SMData" asks the main screen to run.
 */
object ShareIntents {

    val instance: ShareIntents
        get() = this

    /**
     * These are request codes offered for the SMS and share starts.
     */
    const val smsRequestCode = 2001
    const val shareRequestCode = 2002

    fun getSmsRequestCode(): Int = smsRequestCode

    private fun smsIntent(phone: String?, text: String?): Intent {
        // A null phone gives a bare smsto: URI, which opens a message with no recipient. SMS apps
        // read the text from the sms_body extra.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone ?: "")))
        if (text != null) intent.putExtra("sms_body", text)
        return intent
    }

    private fun imagesIntent(phone: String?, text: String?, images: ArrayList<Uri?>): Intent {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "image/*"
        // Null URIs are dropped before the list is attached as the stream.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(images.filterNotNull()))
        if (!text.isNullOrEmpty()) {
            // The text goes in both EXTRA_TEXT and sms_body, so chat or mail apps and SMS apps can
            // each pick it up.
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.putExtra("sms_body", text)
        }
        if (!phone.isNullOrEmpty()) intent.putExtra("address", phone)
        // This lets the chosen app read the content URIs it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    /** Opens the SMS app on a new message to the phone, with the text filled in. */
    fun sendSms(activity: Activity, phone: String?, text: String?, requestCode: Int) {
        try {
            activity.startActivityForResult(smsIntent(phone, text), requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /** As sendSms; the result comes back to the fragment. */
    fun sendSmsFromFragment(fragment: Fragment, phone: String?, text: String?, requestCode: Int) {
        try {
            fragment.startActivityForResult(smsIntent(phone, text), requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /** Lets the user pick an app to send the images with the text. */
    fun shareImages(fragment: Fragment, phone: String?, text: String?, images: ArrayList<out Uri?>, requestCode: Int) {
        // Copying widens the out-projected list to the ArrayList<Uri?> that imagesIntent takes.
        val intent = imagesIntent(phone, text, ArrayList(images))
        try {
            // The chooser has no title and lists the apps that accept several images.
            fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun shareImage(fragment: Fragment, phone: String?, text: String?, image: Uri, requestCode: Int) {
        shareImages(fragment, phone, text, arrayListOf(image), requestCode)
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    fun dialPhone(context: Context?, phone: String?) {
        if (context == null || phone.isNullOrEmpty()) return
        try {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens an e-mail app on a new message. The body is HTML and wins over the plain text when
     * both are given.
     */
    fun sendEmail(context: Context?, to: String?, subject: String?, text: String?, htmlBody: String?) {
        if (context == null) return
        // SENDTO with a mailto: URI limits the choice to e-mail apps. EXTRA_EMAIL must be an
        // array, even for one address.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        if (!to.isNullOrEmpty()) intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        when {
            // Html.fromHtml turns the markup into styled text. If both bodies are null, no body is
            // set.
            htmlBody != null -> intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody))
            text != null -> intent.putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    // Push notification actions ("SMData" types 1 to 5)

    /** Type 1: reports how long, in seconds, the notified content was watched. */
    fun reportDuration(activity: Activity, seconds: Long) {
        // The count is narrowed with toInt, so values outside the Int range wrap.
        StatReporter.reportStat("Notification_Duration", seconds.toInt())
    }

    /** Type 2: reports when, in epoch milliseconds, the notification was sent. */
    fun reportTime(activity: Activity, time: Long) {
        // The time goes as the string content of a stat with a count of 1.
        StatReporter.reportStatWithContent("Notification_Time", 1, time.toString(), null)
    }

    /** Type 3: removes the badge from the bottom tab whose id name is the key. */
    fun clearBadge(activity: Activity, key: String) {
        // getIdentifier returns 0 when no id resource has that name. The findItem check also skips
        // ids that are not in this menu.
        val itemId = activity.resources.getIdentifier(key, "id", activity.packageName)
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        if (itemId != 0 && navView?.menu?.findItem(itemId) != null) {
            navView.removeBadge(itemId)
        }
    }

    /** Type 4: reports that the app was opened from a notification. */
    fun reportReady(activity: Activity) {
        StatReporter.reportStat("Notification_Opened", 1)
    }

    /** Type 5: shows the bottom tab at that position; a position out of range does nothing. */
    fun onNavigate(activity: Activity, position: Int) {
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view) ?: return
        if (position >= 0 && position < navView.menu.size()) {
            // Setting selectedItemId switches tabs as a tap would. With four tabs, position 2
            // picks the third tab and position 4 is ignored.
            navView.selectedItemId = navView.menu.getItem(position).itemId
        }
    }
}
