/*
 * Tests lead groups through both the client and the UI. Groups are made directly with
 * WebApiClient, then viewed and changed on screen, and results are read from list adapters or from
 * the picker's result intent. Names get a numeric suffix so runs against the same server don't
 * clash. Dialog input finds the dialog's EditText by android.R.id.custom or by searching its
 * views. Tapping a group first scrolls its row into view, because the list can be longer than the
 * screen.
 */
package com.dornera.mainSDK.ui.fragments.Groups

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.network.WebApiClient
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.ui.activities.GroupSelect.GroupsSelectActivity
import com.dornera.mainSDK.ui.fragments.GroupDetailsAddLeads.GroupDetailAddLeadsFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppRun
import testsupport.Taps

/** Lead groups: the list, a group's leads, adding leads, a lead's groups and the group picker. */
@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /**
     * The suffix is nanoTime modulo 100000, at most five digits, e.g. 1234567890123 gives "Team
     * 90123".
     */
    private fun unique(name: String) = name + " " + System.nanoTime() % 100000

    /** A group of this user's with these leads, made on the server as the app makes one. */
    private fun newGroup(name: String, vararg leads: Long): Long {
        // 0 means no answer yet. The callback replaces it with the GroupPK parsed from the
        // server's reply.
        var pk = 0L
        WebApiClient.addUpdateLeadGroup(ContactsGroup(name = name)) { pk = JSONObject(it.data.toString()).getLong("GroupPK") }
        AppRun.waitFor { pk != 0L }
        // With no leads there is nothing to add, so done starts true and the second wait ends at
        // once. Otherwise each lead key becomes a Contact, and all of them are sent in one call.
        var done = leads.isEmpty()
        if (!done) WebApiClient.addContactsToLeadGroup(pk.toString(), ArrayList(leads.map { Contact(leadPK = it) })) { done = true }
        AppRun.waitFor { done }
        return pk
    }

    /** Types into the dialog's text field and presses OK. */
    private fun answer(taps: Taps, text: String) {
        // The EditText is looked up by android.R.id.custom first. If that gives null, the dialog's
        // whole view tree is searched.
        taps.dialog!!.findViewById<EditText>(android.R.id.custom)?.setText(text)
            ?: findEdit(taps.dialog!!.window!!.decorView)!!.setText(text)
        taps.step("OK")
    }

    /**
     * Returns the view itself if it is an EditText, otherwise the first EditText found depth-first
     * among its children, or null.
     */
    private fun findEdit(v: android.view.View): EditText? = v as? EditText
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEdit(g.getChildAt(it)) } }

    private fun groupList(taps: Taps) = taps.front.findViewById<android.widget.ListView>(app.ids.ViewIds.groupsList)

    /** The groups listed, scrolled past or not. */
    private fun groups(taps: Taps) = groupList(taps).adapter.let { a -> (0 until a.count).map { (a.getItem(it) as ContactsGroup).name } }

    private fun tapGroup(taps: Taps, name: String) {
        // Selecting the group's adapter index scrolls its row into the shown rows before its name
        // is tapped.
        groupList(taps).setSelection(groups(taps).indexOf(name))
        taps.settle()
        taps.step(name)
    }

    private fun openGroups(): Taps {
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Add")
        taps.step("Groups")
        return taps
    }

    @Test
    fun groupsAddRenameDeleteAndEmptyNameIgnored() {
        val taps = openGroups()
        assertTrue(taps.screenName(), taps.screenName().contains("GroupsFragment"))
        assertTrue(groups(taps).contains("Hot prospects"))
        val name = unique("Team")
        taps.step("Add")
        answer(taps, name)
        assertTrue(groups(taps).toString(), groups(taps).contains(name))
        // An empty name adds nothing.
        val before = groups(taps)
        taps.step("Add")
        answer(taps, "")
        // Comparing with the snapshot taken before shows the empty name added no group.
        assertEquals(before, groups(taps))

        taps.step("Edit")
        tapGroup(taps, name)
        taps.step("Rename")
        answer(taps, "$name renamed")
        assertTrue(groups(taps).toString(), groups(taps).contains("$name renamed"))
        taps.step("Edit")
        tapGroup(taps, "$name renamed")
        // The button counts the one group selected in edit mode.
        taps.step("Delete (1)")
        taps.step("OK")
        assertFalse(groups(taps).contains("$name renamed"))
        taps.step("back")
        taps.step("Add")
        taps.step("Groups")
        assertFalse(groups(taps).contains("$name renamed"))
        assertTrue(groups(taps).contains("Hot prospects"))
    }

    @Test
    fun groupDetailRemovesLeadsAndAddsPickedLeads() {
        val taps = Taps.signIn()
        val name = unique("Detail")
        // Lead keys 1 and 2 are the two leads the detail screen is expected to list by name.
        newGroup(name, 1, 2)
        taps.step("Leads")
        taps.step("Add")
        taps.step("Groups")
        tapGroup(taps, name)
        assertTrue(taps.screenName(), taps.screenName().contains("GroupDetailFragment"))
        assertTrue(taps.texts().containsAll(listOf("Alice Archer", "Ben Baker")))
        taps.step("Edit")
        taps.step("Alice Archer")
        taps.step("Remove (1)")
        taps.step("OK")
        assertFalse(taps.texts().contains("Alice Archer"))
        taps.step("Cancel")

        // Add leads: search, pick, done; the group shows them.
        taps.step("Add")
        val main = taps.front as FragmentActivity
        val add = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<GroupDetailAddLeadsFragment>().first()
        // The add-leads fragment is found among the navigation host's children, and its search
        // callback is called directly with "cru" to filter the candidates before one is picked.
        add.onQueryTextChange("cru")
        taps.settle()
        assertFalse(taps.texts().contains("Dev Dalton"))
        taps.step("Carla Cruz")
        taps.step("Done")
        assertTrue(taps.screenName(), taps.screenName().contains("GroupDetailFragment"))
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("Ben Baker", "Carla Cruz")))
        assertFalse(taps.texts().contains("Alice Archer"))
    }

    @Test
    fun leadGroupsListAndAddThroughThePicker() {
        val taps = Taps.signIn()
        val mine = unique("Carla's")
        val other = unique("Picked")
        newGroup(mine, 3)
        newGroup(other)
        taps.step("Leads")
        taps.step("Carla Cruz")
        taps.step("Groups")
        assertTrue(taps.screenName(), taps.screenName().contains("LeadGroupsFragment"))
        assertTrue(taps.texts().contains(mine))
        assertFalse(taps.texts().contains(other))
        taps.step("Add")
        assertTrue(taps.screenName(), taps.screenName().startsWith("GroupsSelectActivity"))
        tapGroup(taps, other)
        taps.step("Done")
        // A fixed two-second pause lets the picker's add call finish before the lead's groups are
        // read again.
        AppRun.waitFor(2000) { false }
        taps.settle()
        assertTrue(taps.screenName(), taps.screenName().contains("LeadGroupsFragment"))
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf(mine, other)))
    }

    @Test
    fun groupPickerReturnsThePickedGroupsLeadsAsReceivers() {
        val taps = Taps.signIn()
        val name = unique("Receivers")
        newGroup(name, 2, 4)
        // Starts the picker for a result with request code 7 and both flags set, so Done ends it
        // with the result read below.
        taps.front.startActivityForResult(Intent(taps.front, GroupsSelectActivity::class.java)
            .putExtra("isSelect", true).putExtra("isLoadingReceivers", true), 7)
        taps.settle()
        val picker = taps.front
        tapGroup(taps, name)
        taps.step("Done")
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(picker).resultIntent.getSerializableExtra("SelectedContacts") as ArrayList<Contact>
        // The leads carry no asserted order, so they are sorted before being compared with the
        // group's keys 2 and 4.
        assertEquals(listOf(2L, 4L), picked.map { it.leadPK }.sorted())
    }

    @Test
    fun groupPickerAddsTheLeadsTabSelectionToThePickedGroup() {
        val taps = Taps.signIn()
        val name = unique("Selection")
        newGroup(name)
        taps.step("Leads")
        taps.step("Select")
        taps.step("Alice Archer")
        taps.step("Edit(1)")
        taps.step("Add to Groups")
        assertTrue(taps.screenName(), taps.screenName().startsWith("GroupsSelectActivity"))
        tapGroup(taps, name)
        taps.step("Done")
        taps.step("Add")
        taps.step("Groups")
        tapGroup(taps, name)
        // Only lead rows are kept, by their surname endings, so the group is shown to hold the one
        // selected lead and no other.
        assertEquals(listOf("Alice Archer"), taps.texts().filter { it.endsWith(" Dalton") || it.endsWith(" Archer") || it.endsWith(" Baker") })
    }
}
