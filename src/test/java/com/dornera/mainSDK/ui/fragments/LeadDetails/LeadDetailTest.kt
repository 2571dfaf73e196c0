package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.app.Dialog
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import app.network.WebApiClient
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.ui.activities.PelraTecPaths.PelraTecPathsActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.Taps

/** A lead's detail and what it reaches: see more, notes, logs, orders, scheduled actions, stats, reminder (issue 8, jobs 6-14). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class LeadDetailTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    @Before
    fun signedOut() {
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    private fun texts(taps: Taps) = AppRun.visibleTexts(taps.front.window.decorView)

    private fun dialogTexts(taps: Taps): List<String> {
        AppRun.waitFor(2000) { taps.dialog != null }
        return AppRun.visibleTexts(taps.dialog!!.window!!.decorView)
    }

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
        fun find(v: View): View? = if (v.visibility != View.VISIBLE) null
            else if ((v as? TextView)?.text?.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v: View? = find(root) ?: throw AssertionError("nothing shows $text")
        while (v != null) {
            val parent = v.parent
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
        AppRun.settle()
    }

    private fun started(taps: Taps): Intent = shadowOf(taps.front).nextStartedActivity

    private fun dialogRoot(taps: Taps): View {
        AppRun.waitFor(2000) { taps.dialog != null }
        return (taps.dialog as Dialog).window!!.decorView
    }

    @Test
    fun detailActions() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Alice Archer")
        assertTrue(texts(taps).containsAll(listOf("Alice Archer", "555-1001", "alice@mail.example", "AA")))
        click(taps.front.window.decorView, "Call")
        assertEquals(Intent.ACTION_DIAL, started(taps).action)
        click(taps.front.window.decorView, "Text")
        assertEquals("smsto:555-1001", started(taps).data.toString())
        click(taps.front.window.decorView, "Email")
        assertEquals(Intent.ACTION_SENDTO, started(taps).action)
        click(taps.front.window.decorView, "Add to my contacts")
        val insert = started(taps)
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.action)
        assertEquals("Alice Archer", insert.getStringExtra(ContactsContract.Intents.Insert.NAME))
        taps.front.findViewById<View>(R.id.btn_send_optinout).performClick()
        click(dialogRoot(taps), "By Email")
        assertEquals("Your email and text message preferences", started(taps).getStringExtra(Intent.EXTRA_SUBJECT))
        // Alice is on an action path; Carla, on none, is offered one.
        taps.step("back")
        taps.step("Carla Cruz")
        taps.step("Choose an Action Path")
        assertTrue(taps.front is PelraTecPathsActivity)
        assertEquals(3L, Gson().fromJson(taps.front.intent.getStringExtra("lead"), Contact::class.java).leadPK)
    }

    @Test
    fun statusChangeAndDelete() {
        val taps = Taps.signIn()
        val pk = saveLead("Aaron", "Gone")
        taps.step("Leads")
        taps.step("Aaron Gone")
        taps.front.findViewById<View>(R.id.image_leadicon).performClick()
        assertTrue(dialogTexts(taps).contains("Change status to"))
        taps.step("Interested")
        assertEquals(3, serverLead(pk)!!.statusFK)
        taps.step("Delete Lead")
        assertTrue(dialogTexts(taps).contains("Are you sure you want to delete this lead? This cannot be undone."))
        taps.step("OK")
        assertTrue(taps.screenName(), taps.screenName().endsWith("LeadsFragment"))
        assertEquals(null, serverLead(pk))
    }

    @Test
    fun seeMoreAndOrders() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Carla Cruz")
        taps.front.findViewById<View>(R.id.btn_editseemore).performClick()
        taps.settle()
        assertTrue(taps.screenName(), taps.screenName().endsWith("LeadDetailSeeMoreFragment"))
        assertTrue(texts(taps).toString(), texts(taps).containsAll(listOf("Carla Cruz", "carla@mail.example", "Español", "CA")))
        taps.step("back")
        taps.step("Orders")
        assertTrue(texts(taps).toString(), texts(taps).containsAll(listOf("#50077", "#50031")))
        taps.step("#50031")
        assertTrue(taps.screenName().endsWith("LeadOrderDetailFragment"))
        assertTrue(texts(taps).toString(), texts(taps).containsAll(listOf("50031", "Day cream", "Cleanser", "$84.5")))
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
        assertTrue(texts(taps).contains("Likes the day cream"))
        taps.step("Likes the day cream")
        findEdit(taps.dialog!!.window!!.decorView).setText("Likes the night cream")
        taps.step("OK")
        assertTrue(texts(taps).contains("Likes the night cream"))
        assertFalse(texts(taps).contains("Likes the day cream"))
        taps.step("Delete")
        assertFalse(texts(taps).contains("Likes the night cream"))
        taps.step("back")
        taps.step("Notes")
        assertFalse(texts(taps).contains("Likes the night cream"))
    }

    private fun findEdit(v: View): EditText = (v as? EditText)
        ?: (v as ViewGroup).let { g -> (0 until g.childCount).mapNotNull { runCatching { findEdit(g.getChildAt(it)) }.getOrNull() }.first() }

    @Test
    fun logs() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Alice Archer")
        taps.step("Activity Log")
        assertTrue(taps.screenName().endsWith("LeadLogsFragment"))
        assertTrue(texts(taps).toString(), texts(taps).containsAll(listOf("Welcome email", "11/5/26, 12:00 PM", "11/4/26, 9:30 AM")))
    }

    @Test
    fun reminderAndScheduledActions() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Fiona Ford")
        taps.step("Schedule a reminder")
        taps.step("Save")
        assertEquals("Please enter a title and pick a date and a time.", ShadowToast.getTextOfLatestToast())
        taps.step("et_title=Send the catalog")
        taps.step("et_message=The spring one")
        click(taps.front.window.decorView, taps.front.findViewById<TextView>(R.id.tv_date).text.toString())
        click(dialogRoot(taps), "OK")
        click(taps.front.window.decorView, taps.front.findViewById<TextView>(R.id.tv_time).text.toString())
        click(dialogRoot(taps), "OK")
        taps.step("Save")
        assertEquals("Reminder scheduled", ShadowToast.getTextOfLatestToast())
        taps.settle()
        taps.step("Scheduled Actions")
        assertTrue(texts(taps).toString(), texts(taps).containsAll(listOf("Email Campaign: New customer welcome", "Reminder: Follow up with Fiona", "Reminder: Send the catalog")))
        // The earliest first: the running campaign, then the reminders; cancel the campaign and one reminder.
        taps.step("Cancel")
        assertTrue(dialogTexts(taps).contains("Cancel this scheduled action?"))
        taps.step("OK")
        assertFalse(texts(taps).contains("Email Campaign: New customer welcome"))
        taps.step("Cancel")
        taps.step("OK")
        taps.step("back")
        taps.step("Scheduled Actions")
        assertEquals(1, texts(taps).count { it == "Reminder: Follow up with Fiona" || it == "Reminder: Send the catalog" })
        assertFalse(texts(taps).contains("Email Campaign: New customer welcome"))
    }

    @Test
    fun leadStats() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Fiona Ford")
        taps.front.findViewById<View>(R.id.btn_stats).performClick()
        taps.settle()
        assertTrue(taps.screenName().endsWith("TelraTixFragment"))
        assertTrue(texts(taps).toString(), texts(taps).containsAll(listOf("Our story", "Welcome to the family")))
        taps.step("Our story")
        assertTrue(taps.screenName(), taps.screenName().endsWith("VideoCampaignStatsDetailFragment"))
    }
}
