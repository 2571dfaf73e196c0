/*
 * Robolectric tests of the Leads tab: listing, search, sort and filter, adding leads, importing
 * device contacts, and actions on several selected leads. The 1400dp height qualifier gives a tall
 * screen, so every seeded row is laid out at once. Tests share one server and seed extra leads
 * through WebApiClient. List checks therefore go through seeded, which reads the adapter and keeps
 * only the names in SEEDED, and server checks go through serverLeads, which waits on its callback.
 * toggle finds a filter switch by its label and ticks the CheckBox beside it.
 */
package com.dornera.mainSDK.ui.fragments.Leads

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.leads3.ContactsAdapter
import app.network.WebApiClient
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.ui.activities.GroupSelect.GroupsSelectActivity
import com.dornera.mainSDK.ui.activities.PelraTecPaths.PelraTecPathsActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.Taps

/** The Leads tab: list, search, sort and filter, add, device contacts, multi-select (issue 8, jobs 1-5). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class LeadsTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
        /**
         * The seeded leads in the list's default order.
         */
        private val SEEDED = listOf("Alice Archer", "Ben Baker", "Carla Cruz", "Dev Dalton", "Fiona Ford")
    }

    /** The texts of the dialog in front, waiting for one posted with a delay. */

    /** The seeded leads the list holds, in list order. */
    private fun seeded(taps: Taps) =
        (taps.front.findViewById<ListView>(R.id.leadsList).adapter as ContactsAdapter).contacts.map { it.displayName }.filter { it in SEEDED }

    /** The user's leads as the server holds them. */
    private fun serverLeads(): List<Contact> {
        var leads: List<Contact>? = null
        WebApiClient.getUserLeads(null, false, null, null, null, null) { r ->
            leads = Gson().fromJson(r.data.toString(), object : TypeToken<List<Contact>>() {}.type)
        }
        AppRun.waitFor(5000) { leads != null }
        return leads!!
    }

    private fun saveLead(first: String, last: String) {
        var done = false
        // The lead gets an email and no phone, which is enough to pass the phone-or-email rule.
        WebApiClient.addUpdateUserLead(Contact(firstName = first, lastName = last, email = "$first@mail.example")) { done = true }
        AppRun.waitFor(5000) { done }
    }

    /** Ticks or unticks the filter switch whose label is [label]. */
    private fun toggle(taps: Taps, label: String) {
        // Finds the tv_title TextView whose text equals label, then clicks the CheckBox in the
        // same parent; the !! throws when no title matches.
        fun find(v: View): TextView? = if (v is TextView && v.id == R.id.tv_title && v.text == label) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val title = find(taps.front.window.decorView)!!
        (title.parent as View).findViewById<CheckBox>(R.id.checkbox).performClick()
    }

    @Test
    fun listSearchAndOpen() {
        val taps = Taps.signIn()
        taps.step("Leads")
        assertEquals(SEEDED, seeded(taps))
        assertTrue(taps.texts().contains("555-1001"))
        // Each row's status chip shows its status's art.
        val list = taps.front.findViewById<ViewGroup>(R.id.leadsList)
        // Only the laid-out rows are checked, through childCount, not every item in the adapter.
        assertTrue((0 until list.childCount).all { list.getChildAt(it).findViewById<ImageView>(R.id.imgld_status).drawable != null })
        taps.step("Search")
        taps.step("search_src_text=ali")
        assertEquals(listOf("Alice Archer"), seeded(taps))
        // A shorter query finds again the leads that the longer one left out.
        taps.step("search_src_text=a")
        assertEquals(SEEDED, seeded(taps))
        taps.step("search_src_text=")
        assertEquals(SEEDED, seeded(taps))
        taps.step("Alice Archer")
        assertTrue(taps.screenName(), taps.screenName().endsWith("LeadDetailFragment"))
        assertTrue(taps.texts().contains("alice@mail.example"))
    }

    @Test
    fun statusChangeFromTheList() {
        val taps = Taps.signIn()
        saveLead("Stella", "Status")
        taps.step("Leads")
        taps.step("Search")
        taps.step("search_src_text=Stella")
        // The row is found among the laid-out children by the texts it shows.
        val row = taps.front.findViewById<View>(R.id.leadsList).let { list ->
            (0 until (list as ViewGroup).childCount).map { list.getChildAt(it) }.first { AppRun.visibleTexts(it).contains("Stella Status") }
        }
        // Tapping the row's profile area opens the status dialog without opening the lead.
        row.findViewById<View>(R.id.vw_profile).performClick()
        AppRun.settle()
        assertTrue(taps.dialogTexts().contains("Change status to"))
        taps.step("Interested")
        // "Interested" is stored as statusFK 3, the same value LeadDetailTest checks.
        assertEquals(3, serverLeads().first { it.firstName == "Stella" }.statusFK)
    }

    @Test
    fun sortAndFilter() {
        val taps = Taps.signIn()
        taps.step("Leads")
        // The button's label carries the count of shown leads, so it is found by its prefix.
        taps.step(taps.texts().first { it.startsWith("Sort & Filter(") })
        taps.step("First Name")
        taps.step("Last Name")
        taps.step("Descending")
        toggle(taps, "New")
        taps.step("Apply")
        // Descending by last name, without the leads whose status is New (Alice).
        assertEquals(listOf("Fiona Ford", "Dev Dalton", "Carla Cruz", "Ben Baker"), seeded(taps))

        taps.step(taps.texts().first { it.startsWith("Sort & Filter(") })
        toggle(taps, "Lead")
        taps.step("Apply")
        // Only the Customer type is left: Carla.
        assertEquals(listOf("Carla Cruz"), seeded(taps))

        taps.step(taps.texts().first { it.startsWith("Sort & Filter(") })
        toggle(taps, "Not on an action path")
        taps.step("Apply")
        // No seeded lead is on a path, so nothing is left.
        assertEquals("Sort & Filter(0)", taps.texts().first { it.startsWith("Sort & Filter(") })

        taps.step("Sort & Filter(0)")
        taps.step("Reset")
        taps.step("First Name")
        taps.step("Status")
        taps.step("Apply")
        // Every lead again, grouped by status: New (Alice), Contacted (Ben, Fiona), Interested (Dev), Customer (Carla).
        assertEquals(listOf("Alice Archer", "Ben Baker", "Fiona Ford", "Dev Dalton", "Carla Cruz"), seeded(taps))
    }

    @Test
    fun addLead() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Add")
        taps.step("New Lead")
        taps.step("Save")
        assertEquals("Please enter a first name.", ShadowToast.getTextOfLatestToast())
        taps.step("et_firstname=Nora")
        taps.step("Save")
        assertEquals("Please enter a phone number or an email address.", ShadowToast.getTextOfLatestToast())
        // A failed check keeps the add screen open.
        assertTrue(taps.screenName().startsWith("AddUpdateLeadActivity"))
        taps.step("et_lastname=Newman")
        taps.step("et_phone=555-7777")
        taps.step("Save")
        assertTrue(taps.dialogTexts().contains("Add this lead to a group?"))
        taps.step("Cancel")
        // Cancelling the group prompt still saves the lead and opens its detail.
        assertTrue(taps.screenName().endsWith("LeadDetailFragment"))
        assertTrue(taps.texts().contains("Nora Newman"))
        assertEquals("555-7777", serverLeads().first { it.lastName == "Newman" }.phone1)
        taps.step("back")
        // The check is on the adapter's contacts, so the new lead counts even if its row is not
        // laid out.
        assertTrue((taps.front.findViewById<ListView>(R.id.leadsList).adapter as ContactsAdapter).contacts.any { it.displayName == "Nora Newman" })
    }

    @Test
    fun importDeviceContacts() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Add")
        taps.step("Contacts")
        // Only the device's contacts with a phone number are offered.
        assertTrue(taps.texts().containsAll(listOf("Grace Green", "Henry Hall")))
        assertFalse(taps.texts().contains("Ivy Irwin"))
        taps.step("Grace Green")
        taps.step("Henry Hall")
        taps.step("Done")
        // The first Done runs the import and reports its counts; the second leaves that screen.
        assertTrue(taps.texts().toString(), taps.texts().contains("2 added, 0 failed"))
        taps.step("Done")
        assertTrue(taps.dialogTexts().contains("Add the selected leads to a group?"))
        taps.step("Cancel")
        val leads = serverLeads()
        // The last match in the server's list is taken, so an earlier import of the same contact
        // does not hide this one.
        val grace = leads.last { it.lastName == "Green" }
        val henry = leads.last { it.lastName == "Hall" }
        assertEquals(listOf("15550103001", "grace@mail.example", "Logan", "UT", "84321"), listOf(grace.phone1, grace.email, grace.city, grace.state, grace.postalCode))
        assertEquals("1985-07-21", grace.dateOfBirth)
        assertEquals(2L, grace.originFK)
        // Each contact keeps its own numbers, address and birthday.
        assertEquals(listOf("5550103002", "5550103003", null), listOf(henry.phone1, henry.phone2, henry.dateOfBirth))
        assertEquals(null, henry.city)
    }

    @Test
    fun multiSelectOpensGroupsAndPaths() {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Select")
        taps.step("Alice Archer")
        taps.step("Ben Baker")
        taps.step("Edit(2)")
        taps.step("Add to Groups")
        val groups = taps.front as GroupsSelectActivity
        @Suppress("UNCHECKED_CAST")
        val handed = groups.intent.getSerializableExtra("leads") as ArrayList<Contact>
        // Sorted, so the check does not depend on the order of the handed list.
        assertEquals(listOf("Alice", "Ben"), handed.map { it.firstName!! }.sorted())
        taps.step("back")
        taps.step("Select")
        taps.step("Ben Baker")
        taps.step("Edit(1)")
        taps.step("Assign to Action Path")
        val paths = taps.front as PelraTecPathsActivity
        assertEquals(listOf("Ben"), Gson().fromJson<List<Contact>>(paths.intent.getStringExtra("leads"), object : TypeToken<List<Contact>>() {}.type).map { it.firstName })
    }

    @Test
    fun deleteSelected() {
        val taps = Taps.signIn()
        saveLead("Abe", "One")
        saveLead("Abe", "Two")
        saveLead("Abe", "Three")
        taps.step("Leads")
        taps.step("Select")
        taps.step("Abe One")
        taps.step("Abe Two")
        taps.step("Edit(2)")
        taps.step("Delete Selected")
        assertTrue(taps.dialogTexts().contains("Delete the selected leads?"))
        taps.step("OK")
        assertFalse(taps.texts().contains("Abe One"))
        // Of the three seeded leads, only the one left unselected remains on the server.
        assertEquals(listOf("Three"), serverLeads().filter { it.firstName == "Abe" }.map { it.lastName })

        // A Customer can't be deleted: with a lead beside it, only the lead goes; alone, nothing does.
        taps.step("Select")
        taps.step("Carla Cruz")
        taps.step("Abe Three")
        taps.step("Edit(2)")
        taps.step("Delete Selected")
        taps.step("OK")
        assertTrue(taps.dialogTexts().contains("Some of the selected leads could not be deleted."))
        taps.step("OK")
        // In the mixed selection the other lead was deleted and only the Customer remains, even
        // though the partial-failure dialog appeared.
        assertEquals(listOf("Carla"), serverLeads().filter { it.firstName in listOf("Carla", "Abe") }.map { it.firstName })
        taps.step("Select")
        taps.step("Carla Cruz")
        taps.step("Edit(1)")
        taps.step("Delete Selected")
        assertTrue(taps.dialogTexts().contains("Some of the selected leads could not be deleted."))
    }
}
