/*
 * Robolectric tests that drive a lead's detail screen and the screens it opens, working through
 * the app from sign-in against a test server that starts once for the class. Each test signs in
 * with Taps and steps by visible text or field name. Where a text is not unique or not shown, the
 * test clicks a view by its id instead. Intents leaving the app are not followed but read back
 * from Robolectric's record of started activities. The saveLead and serverLead helpers call
 * WebApiClient directly, so a test can make a fresh lead and then check what the screens stored on
 * the server. Tests that change a lead first create their own with saveLead.
 */
package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import app.network.WebApiClient
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.ui.activities.PelraTecPaths.PelraTecPathsActivity
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.Taps
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A lead's detail and what it reaches: see more, notes, logs, orders, scheduled actions, stats, reminder (issue 8, jobs 6-14). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class LeadDetailTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() {
            // A spinner reports a selection as on a device: after layout, and only when it changes.
            System.setProperty("robolectric.useRealSpinnerSelection", "true")
            AppRun.server()
        }
    }

    /**
     * Fetches a lead straight from the server by its key, bypassing the screens. The callback sets
     * the lead only when the request succeeds, so a failed fetch, such as for a deleted lead,
     * returns null. The done flag ends the wait whatever the outcome.
     */
    private fun serverLead(pk: Long): Contact? {
        var lead: Contact? = null
        var done = false
        WebApiClient.getUserLead(pk.toString(), false) { r ->
            if (r.success) lead = Gson().fromJson(r.data.toString(), Contact::class.java)
            done = true
        }
        AppRun.waitFor(5000) { done }
        return lead
    }

    private fun saveLead(first: String, last: String): Long {
        var pk = 0L
        WebApiClient.addUpdateUserLead(Contact(firstName = first, lastName = last, email = "$first@mail.example", phone1 = "555-4242")) { r ->
            pk = Gson().fromJson(r.data.toString(), Contact::class.java).leadPK
        }
        AppRun.waitFor(5000) { pk != 0L }
        return pk
    }

    /** Clicks what shows [text] in [root] as a person would, without following the intents it starts. */
    private fun click(root: View, text: String) {
        // Searches depth-first in child order and returns the first visible TextView whose text
        // equals the target exactly. A hidden view is skipped together with its whole subtree.
        fun find(v: View): View? = if (v.visibility != View.VISIBLE) null
            else if ((v as? TextView)?.text?.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v: View? = find(root) ?: throw AssertionError("nothing shows $text")
        // Walks up from the match to the first view that can take the tap. If that view is a row
        // of an AdapterView, it gets an item click at its own position; otherwise it must have a
        // click listener. If no ancestor qualifies before the root, nothing is clicked.
        while (v != null) {
            val parent = v.parent
            // The row test comes before the listener test because list rows take their clicks
            // through the AdapterView's item listener, not through listeners of their own.
            if (parent is AdapterView<*>) {
                parent.performItemClick(v, parent.getPositionForView(v), 0)
                break
            }
            if (v.hasOnClickListeners()) {
                v.performClick()
                break
            }
            v = parent as? View
        }
        // Settling lets the work posted by the click run before the caller inspects the screen.
        AppRun.settle()
    }

    /**
     * Robolectric records started activities instead of launching them; nextStartedActivity takes
     * the oldest recorded intent off that queue. Calling this right after each click therefore
     * reads the intent that click started.
     */
    private fun started(taps: Taps): Intent = shadowOf(taps.front).nextStartedActivity

    /**
     * Waits up to two seconds for a dialog to appear, then returns its decor view so click can
     * search inside it.
     */
    private fun dialogRoot(taps: Taps): View {
        AppRun.waitFor(2000) { taps.dialog != null }
        return (taps.dialog as Dialog).window!!.decorView
    }

    @Test
    fun detailActions() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Alice Archer")
        // Besides the name, phone and email, the screen shows the lead's initials, "AA" here.
        assertTrue(taps.texts().containsAll(listOf("Alice Archer", "555-1001", "alice@mail.example", "AA")))
        click(taps.front.window.decorView, "Call")
        assertEquals(Intent.ACTION_DIAL, started(taps).action)
        click(taps.front.window.decorView, "Text")
        // The Text button addresses an smsto URI built from the lead's phone number.
        assertEquals("smsto:555-1001", started(taps).data.toString())
        click(taps.front.window.decorView, "Email")
        assertEquals(Intent.ACTION_SENDTO, started(taps).action)
        click(taps.front.window.decorView, "Add to my contacts")
        val insert = started(taps)
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.action)
        assertEquals("Alice Archer", insert.getStringExtra(ContactsContract.Intents.Insert.NAME))
        // The opt-in button is found by its id because it is not reached through a unique visible
        // text.
        taps.front.findViewById<View>(R.id.btn_send_optinout).performClick()
        click(dialogRoot(taps), "By Email")
        val optIn = started(taps)
        assertEquals("Your email and text message preferences", optIn.getStringExtra(Intent.EXTRA_SUBJECT))
        // The link is written out; the mailto link beside it stays a link.
        assertTrue(optIn.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Preferences: https://danademo.brand.example/preferences?lead=1"))
        // Alice is on an action path; Carla, on none, is offered one.
        taps.step("back")
        taps.step("Carla Cruz")
        taps.step("Choose an Action Path")
        assertTrue(taps.front is PelraTecPathsActivity)
        // The action path screen receives the lead as JSON in the "lead" extra; key 3 is the lead
        // opened just before.
        assertEquals(3L, Gson().fromJson(taps.front.intent.getStringExtra("lead"), Contact::class.java).leadPK)
    }

    @Test
    fun statusChangeAndDelete() {
        val taps = Taps.signIn()
        val pk = saveLead("Aaron", "Gone")
        taps.step("Leads")
        taps.step("Aaron Gone")
        // Tapping the lead's icon is what opens the status chooser.
        taps.front.findViewById<View>(R.id.image_leadicon).performClick()
        assertTrue(taps.dialogTexts().contains("Change status to"))
        taps.step("Interested")
        // The server stores the "Interested" choice as statusFK 3.
        assertEquals(3, serverLead(pk)!!.statusFK)
        taps.step("Delete Lead")
        assertTrue(taps.dialogTexts().contains("Are you sure you want to delete this lead? This cannot be undone."))
        taps.step("OK")
        assertTrue(taps.screenName(), taps.screenName().endsWith("LeadsFragment"))
        // After the delete, the fetch for the key no longer succeeds, so serverLead returns null.
        assertEquals(null, serverLead(pk))
    }

    /** Picks [item] in the spinner [id], as a person would in its list. */
    private fun pick(taps: Taps, id: Int, item: String) {
        val spinner = taps.front.findViewById<Spinner>(id)
        // Selects the first position whose item equals the text; first throws if no item matches.
        // With real spinner selection on, the listener fires only once the view settles.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == item })
        taps.settle()
    }

    @Test
    fun edit() {
        val taps = Taps.signIn()
        val pk = saveLead("Aaron", "Edit")
        taps.step("Leads")
        taps.step("Aaron Edit")
        taps.step("Edit")
        assertTrue(taps.screenName(), taps.screenName().endsWith("LeadDetailEditFragment"))
        // The form's own checks on save: a first name, and a phone or an email.
        taps.step("firstnameEditText=")
        taps.step("Save")
        assertTrue(taps.dialogTexts().contains("Please enter a first name."))
        taps.step("OK")
        taps.step("firstnameEditText=Erin")
        taps.step("phone1EditText=")
        taps.step("emailEditText=")
        taps.step("Save")
        assertTrue(taps.dialogTexts().contains("Please enter a phone number or an email address."))
        taps.step("OK")
        // Each pick fills the form again from the lead, so the texts are typed after them.
        pick(taps, R.id.countrySpinner, "Canada")
        pick(taps, R.id.stateSpinner, "Quebec")
        pick(taps, R.id.languageSpinner, "Español")
        // The birthdate picker is opened by a raw touch-down event on the field rather than by a
        // click.
        taps.front.findViewById<View>(R.id.birthdateEditText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        taps.settle()
        (taps.dialog as DatePickerDialog).updateDate(1985, 2, 9)
        taps.step("OK")
        taps.step("firstnameEditText=Erin")
        taps.step("cityEditText=Quebec City")
        taps.step("Save")
        assertEquals("Success", ShadowToast.getTextOfLatestToast())
        val saved = serverLead(pk)!!
        // Country and state are saved as codes (CA, QC), and the language as the culture name
        // es-ES.
        assertEquals(listOf("Erin", "Quebec City", "CA", "QC", "es-ES"), listOf(saved.firstName, saved.city, saved.country, saved.state, saved.cultureName))
        // Only the date part is compared, because the stored value may carry a time after it.
        assertTrue(saved.dateOfBirth, saved.dateOfBirth!!.startsWith("1985-03-09"))
        taps.step("back")
        // The first back shows the detail screen with the new name; the second back shows the
        // list, which has the new name too.
        assertTrue(taps.texts().toString(), taps.texts().contains("Erin Edit"))
        taps.step("back")
        assertTrue(taps.texts().contains("Erin Edit"))
    }

    @Test
    fun picture() {
        val taps = Taps.signIn()
        val pk = saveLead("Aaron", "Picture")
        // The picture the gallery hands back: a JPEG served by the app's file provider.
        val app = RuntimeEnvironment.getApplication()
        // A 40 by 60 black image is written as JPEG into the app's external pictures directory,
        // and a content URI for it is taken from the file provider.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked.jpg")
        ImageIO.write(BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", file)
        val picked = FileProvider.getUriForFile(app, "com.jeunesseglobal.JMobile.file_provider", file)
        // Robolectric's MimeTypeMap knows no extensions until told, so the app could not otherwise
        // tell the picked file is a JPEG.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        taps.step("Leads")
        taps.step("Aaron Picture")
        taps.step("Edit")
        taps.step("Edit photo")
        taps.step("Photo Library")
        taps.settle()
        val request = taps.outside.last()
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // The gallery's answer is fed back as an OK result carrying the picked URI, as the real
        // picker would return it.
        shadowOf(taps.front).receiveResult(request, Activity.RESULT_OK, Intent().setData(picked))
        taps.settle()
        // The server files the uploaded picture under a path that includes the lead's key.
        assertTrue(serverLead(pk)!!.pictureUrl!!.contains("/files/pictures/lead-$pk-"))
        taps.step("back")
        // With a picture saved, the detail screen shows it; after removal, it shows the initials
        // view instead.
        assertEquals(View.VISIBLE, taps.front.findViewById<View>(R.id.image_contactpicture).visibility)
        taps.step("Edit")
        taps.step("Edit photo")
        taps.step("Remove Picture")
        assertEquals(null, serverLead(pk)!!.pictureUrl)
        taps.step("back")
        assertEquals(View.VISIBLE, taps.front.findViewById<View>(R.id.tv_initials).visibility)
    }

    @Test
    fun seeMoreAndOrders() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Carla Cruz")
        taps.front.findViewById<View>(R.id.btn_editseemore).performClick()
        taps.settle()
        assertTrue(taps.screenName(), taps.screenName().endsWith("LeadDetailSeeMoreFragment"))
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("Carla Cruz", "carla@mail.example", "Español", "CA")))
        taps.step("back")
        taps.step("Orders")
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("#50077", "#50031")))
        taps.step("#50031")
        assertTrue(taps.screenName().endsWith("LeadOrderDetailFragment"))
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("50031", "Day cream", "Cleanser", "$84.5")))
    }

    @Test
    fun notes() {
        val taps = Taps.signIn()
        saveLead("Aaron", "Notes")
        taps.step("Leads")
        taps.step("Aaron Notes")
        taps.step("Notes")
        taps.step("Add")
        (taps.dialog!!.window!!.decorView.findFocus() as? EditText ?: findEdit(taps.dialog!!.window!!.decorView)).setText("Likes the day cream")
        taps.step("OK")
        assertTrue(taps.texts().contains("Likes the day cream"))
        // Tapping the note opens it in a dialog for editing.
        taps.step("Likes the day cream")
        findEdit(taps.dialog!!.window!!.decorView).setText("Likes the night cream")
        taps.step("OK")
        assertTrue(taps.texts().contains("Likes the night cream"))
        assertFalse(taps.texts().contains("Likes the day cream"))
        taps.step("Delete")
        assertFalse(taps.texts().contains("Likes the night cream"))
        taps.step("back")
        // Reopening Notes reloads the list, which shows that the delete reached the server and not
        // just the screen.
        taps.step("Notes")
        assertFalse(taps.texts().contains("Likes the night cream"))
    }

    /**
     * Searches depth-first. A view that is neither an EditText nor a ViewGroup throws on the cast;
     * runCatching turns that into null, so such leaves are skipped. first then takes the earliest
     * match and throws if the subtree holds none.
     */
    private fun findEdit(v: View): EditText = (v as? EditText)
        ?: (v as ViewGroup).let { g -> (0 until g.childCount).mapNotNull { runCatching { findEdit(g.getChildAt(it)) }.getOrNull() }.first() }

    @Test
    fun logs() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Alice Archer")
        taps.step("Activity Log")
        assertTrue(taps.screenName().endsWith("LeadLogsFragment"))
        // Log times are shown in a short month/day/year form with hour and AM or PM.
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("Welcome email", "11/5/26, 12:00 PM", "11/4/26, 9:30 AM")))
    }

    @Test
    fun reminderAndScheduledActions() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Fiona Ford")
        taps.step("Schedule a reminder")
        taps.step("Save")
        // With nothing filled in, Save is refused with a toast instead of a dialog.
        assertEquals("Please enter a title and pick a date and a time.", ShadowToast.getTextOfLatestToast())
        taps.step("et_title=Send the catalog")
        taps.step("et_message=The spring one")
        // The date and time rows are clicked by whatever text they show by default; pressing OK in
        // each picker accepts the date or time already set.
        click(taps.front.window.decorView, taps.front.findViewById<TextView>(R.id.tv_date).text.toString())
        click(dialogRoot(taps), "OK")
        click(taps.front.window.decorView, taps.front.findViewById<TextView>(R.id.tv_time).text.toString())
        click(dialogRoot(taps), "OK")
        taps.step("Save")
        assertEquals("Reminder scheduled", ShadowToast.getTextOfLatestToast())
        taps.settle()
        taps.step("Scheduled Actions")
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("Email Campaign: New customer welcome", "Reminder: Follow up with Fiona", "Reminder: Send the catalog")))
        // The earliest first: the running campaign, then the reminders; cancel the campaign and one reminder.
        taps.step("Cancel")
        assertTrue(taps.dialogTexts().contains("Cancel this scheduled action?"))
        taps.step("OK")
        assertFalse(taps.texts().contains("Email Campaign: New customer welcome"))
        // After the campaign is gone, the first Cancel left belongs to one of the two reminders.
        taps.step("Cancel")
        taps.step("OK")
        // Leaving and reopening Scheduled Actions reloads the list, so the counts come from the
        // server: exactly one of the two reminders remains.
        taps.step("back")
        taps.step("Scheduled Actions")
        assertEquals(1, taps.texts().count { it == "Reminder: Follow up with Fiona" || it == "Reminder: Send the catalog" })
        assertFalse(taps.texts().contains("Email Campaign: New customer welcome"))
    }

    @Test
    fun leadStats() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Fiona Ford")
        // The stats button is reached by its id because it is not found through a visible text.
        taps.front.findViewById<View>(R.id.btn_stats).performClick()
        taps.settle()
        assertTrue(taps.screenName().endsWith("TelraTixFragment"))
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("Our story", "Welcome to the family")))
        taps.step("Our story")
        assertTrue(taps.screenName(), taps.screenName().endsWith("VideoCampaignStatsDetailFragment"))
    }
}
