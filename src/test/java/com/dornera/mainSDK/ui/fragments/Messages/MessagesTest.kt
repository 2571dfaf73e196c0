/*
 * Drives the mailbox screen through Taps and checks it against what the list's adapter and the
 * MailboxViewModel's folder LiveData hold. Each test signs in and opens Messages, then moves
 * between folders with panel and folder, which tap the folder title to open the folders panel and
 * then tap the folder's row. Rows are scrolled into view before each tap or swipe, because
 * RecyclerView only has views for laid-out positions. The server is shared by every test in the
 * class, so each test ends by putting its moved, deleted or re-marked messages back where the next
 * test expects them.
 */
package com.dornera.mainSDK.ui.fragments.Messages

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jeunesseglobal.JMobile.R
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import mailbox.MailboxViewModel
import mailbox.MessagesAdapter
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

/** The mailbox from the home tab's Messages tile: folders, the list, several messages at once, one message. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    companion object {
        /**
         * Runs once before any test in the class, so server-side changes made by one test are
         * still there for the next.
         */
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /**
     * Every test starts here: a fresh sign-in, then a tap on the home tab's Messages tile.
     */
    private fun open(): Taps = Taps.signIn().also { it.step("Messages") }

    /**
     * The title shows the folder's name with its unread count, for example "Inbox (2)" or just
     * "Inbox" when nothing is unread, and panel taps this same text to open the folders panel.
     */
    private fun title(t: Taps) = t.front.findViewById<TextView>(R.id.folderTitle).text.toString()

    private fun rows(t: Taps): RecyclerView = t.front.findViewById(R.id.lvMessages)

    /**
     * Reads from the adapter rather than from views, so rows that are not laid out are included; a
     * null subject becomes "" so indexOf still works on the list.
     */
    private fun subjects(t: Taps): List<String> {
        val adapter = rows(t).adapter as MessagesAdapter
        return (0 until adapter.itemCount).map { adapter.getMessage(it).subject ?: "" }
    }

    /**
     * Gets the MailboxViewModel scoped to the nav host's primary fragment, the same instance the
     * screen uses, so its folders reflect what the panel shows; the !! calls throw if the host or
     * its primary fragment is missing.
     */
    private fun mailbox(t: Taps): MailboxViewModel {
        val host = (t.front as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        return ViewModelProviders.of(host.childFragmentManager.primaryNavigationFragment!!).get(MailboxViewModel::class.java)
    }

    /** The folders panel's rows: each folder's name with its unread count, if any. */
    private fun folders(t: Taps) = mailbox(t).foldersLiveData.value!!.map { it.name + if (it.unreadCount > 0) " (${it.unreadCount})" else "" }

    /** Opens the folders panel and scrolls to the folder with this name; returns its row's text. */
    private fun panel(t: Taps, name: String): String {
        // Tapping the folder title opens the folders panel.
        t.step(title(t))
        // Matches either the bare name or the name followed by " (", so "Inbox" finds "Inbox (2)"
        // but not a folder whose name only begins with "Inbox"; a missing folder gives -1 and
        // folders(t)[i] then throws.
        val i = folders(t).indexOfFirst { it == name || it.startsWith("$name (") }
        // Only laid-out rows have views, so the row is scrolled in before it can be tapped.
        t.front.findViewById<RecyclerView>(R.id.list_folders).scrollToPosition(i)
        t.settle()
        // Re-read after settling so the returned label carries the current unread count, which is
        // the text that has to be tapped.
        return folders(t)[i]
    }

    /**
     * Taps the full label, for example "Favorites (1)" for "Favorites".
     */
    private fun folder(t: Taps, name: String) = t.step(panel(t, name))

    private fun folderOptions(t: Taps, name: String) {
        panel(t, name)
        val list = t.front.findViewById<RecyclerView>(R.id.list_folders)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.folder_name).text == name }
            .findViewById<View>(R.id.btnAction).performClick()
        t.settle()
    }

    /** Taps the message with this subject, scrolled into the list's shown rows first. */
    private fun row(t: Taps, subject: String) {
        rows(t).scrollToPosition(subjects(t).indexOf(subject))
        t.settle()
        t.step(subject)
    }

    /**
     * Edit switches the list to picking rows, so each later row tap toggles a selection instead of
     * opening the message.
     */
    private fun select(t: Taps, vararg subjects: String) {
        t.step("Edit")
        subjects.forEach { row(t, it) }
    }

    private fun swipe(t: Taps, subject: String, direction: Int) {
        val list = rows(t)
        list.scrollToPosition(subjects(t).indexOf(subject))
        t.settle()
        // ItemTouchHelper attaches itself to the list as an item decoration, which is how it is
        // found here.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
        // The callback is in the private field mCallback, read by reflection; onSwiped is then
        // called with the row's view holder, which skips the drag gesture entirely.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // The position is looked up again after settling; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out, which is why the scroll comes first.
        callback.onSwiped(list.findViewHolderForAdapterPosition(subjects(t).indexOf(subject))!!, direction)
        t.settle()
    }

    @Test
    fun theMailboxShowsTheInboxAndItsFoldersAPageAtATime() {
        val t = open()
        assertEquals("Inbox (2)", title(t))
        assertTrue(subjects(t).containsAll(listOf("December promotions", "Holiday support hours", "Winter Summit tickets", "Welcome")))
        // The first four folders come in a fixed order, and the Add folder entry is always the
        // panel's last row.
        assertEquals(listOf("Inbox (2)", "Favorites (1)", "Deleted", "Newsletters"), folders(t).take(4))
        assertEquals("Add folder", folders(t).last())
        folder(t, "Favorites")
        assertEquals(listOf("Holiday support hours"), subjects(t))
        folder(t, "Newsletters")
        // A page holds 20 messages; scrolling to position 19, the last row, loads the next page,
        // which here adds one message for 21 in all.
        assertEquals(20, subjects(t).size)
        rows(t).scrollToPosition(19)
        t.settle()
        assertEquals(21, subjects(t).size)
        assertEquals("Product news no. 1", subjects(t).last())
    }

    @Test
    fun aSearchShowsTheMatchingMessagesAsTheListUpdates() {
        val t = open()
        t.step("Search")
        // The text after = is typed into the SearchView's search_src_text field, and the list
        // filters as it changes without a submit.
        t.step("search_src_text=summit")
        assertEquals(listOf("Winter Summit tickets"), subjects(t))
    }

    @Test
    fun aFolderIsCreatedRenamedEmptiedAndDeleted() {
        val t = open()
        // Adds a varying suffix, for example "Box 4821", so the name is unlikely to match a folder
        // left behind on the shared server.
        val name = "Box " + System.nanoTime() % 10000
        folder(t, "Add folder")
        t.step("folderNameInput=$name")
        t.step("OK")
        // Closes the panel; folderOptions then opens it again to reach the new folder's action
        // button.
        t.step("Close")
        folderOptions(t, name)
        t.step("Rename folder")
        t.step("folderNameInput=$name b")
        t.step("OK")
        assertTrue(folders(t).contains("$name b"))
        t.step("Close")

        folder(t, "Inbox")
        select(t, "Welcome")
        t.step("Move to…")
        t.step("$name b")
        assertFalse(subjects(t).contains("Welcome"))
        folder(t, "$name b")
        assertEquals("$name b", title(t))
        assertEquals(listOf("Welcome"), subjects(t))
        // Emptying the folder sends its messages to Deleted, which is where Welcome is restored
        // from further down.
        t.step("Empty folder")
        t.step("OK")
        assertEquals(emptyList<String>(), subjects(t))

        folderOptions(t, "$name b")
        t.step("Delete folder")
        t.step("OK")
        assertFalse(folders(t).contains("$name b"))
        folder(t, "Deleted")
        select(t, "Welcome")
        t.step("Restore")
        assertFalse(subjects(t).contains("Welcome"))
        folder(t, "Inbox")
        // Welcome's folder no longer exists, so restoring it puts it back in the Inbox.
        assertTrue("a message restored after its folder went back to the inbox", subjects(t).contains("Welcome"))
    }

    @Test
    fun severalMessagesAreMarkedDeletedAndRestoredAndSwipesDeleteOrMarkOne() {
        val t = open()
        select(t, "December promotions", "Holiday support hours")
        t.step("Mark as read")
        // Marking both unread messages read drops the count, so the title loses its "(2)".
        assertEquals("Inbox", title(t))
        select(t, "December promotions", "Holiday support hours")
        t.step("Mark as unread")
        assertEquals("Inbox (2)", title(t))
        t.step("Mark all as read")
        assertEquals("Inbox", title(t))
        select(t, "December promotions", "Holiday support hours")
        // Marks them unread again so the Inbox count is back to 2 for the checks below and for
        // later tests.
        t.step("Mark as unread")

        select(t, "Winter Summit tickets")
        t.step("Delete")
        assertFalse(subjects(t).contains("Winter Summit tickets"))
        folder(t, "Deleted")
        select(t, "Winter Summit tickets")
        t.step("Restore")
        folder(t, "Inbox")
        assertTrue(subjects(t).contains("Winter Summit tickets"))

        // A right swipe toggles the read state: the first makes the message unread (count 3), the
        // second makes it read again (count 2).
        swipe(t, "Winter Summit tickets", ItemTouchHelper.RIGHT)
        assertEquals("Inbox (3)", title(t))
        swipe(t, "Winter Summit tickets", ItemTouchHelper.RIGHT)
        assertEquals("Inbox (2)", title(t))
        // A left swipe deletes the message and offers Undo.
        swipe(t, "Winter Summit tickets", ItemTouchHelper.LEFT)
        assertFalse(subjects(t).contains("Winter Summit tickets"))
        t.step("Undo")
        // Leaving the Inbox and coming back reloads the list before the check.
        folder(t, "Newsletters")
        folder(t, "Inbox")
        assertTrue("undo brings the swiped message back", subjects(t).contains("Winter Summit tickets"))
    }

    @Test
    fun oneMessageShowsItsBodyAndIsStarredMarkedMovedAndDeleted() {
        val t = open()
        row(t, "Winter Summit tickets")
        // screenName reads as "activity / fragment".
        assertEquals("MainNavActivity / MessageDetailsFragment", t.screenName())
        assertTrue(t.texts().containsAll(listOf("Winter Summit tickets", "Events")))
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, so the body's
        // HTML can be checked without rendering it.
        val body = shadowOf(t.front.findViewById<WebView>(R.id.wv_messagebody)).lastLoadDataWithBaseURL
        assertTrue(body.data.contains("<b>Winter Summit</b>"))
        t.step("Favourite")
        t.step("back")
        folder(t, "Favorites")
        assertTrue(subjects(t).contains("Winter Summit tickets"))
        row(t, "Winter Summit tickets")
        t.step("Favourite")
        // The message was just unstarred, so back on the Favorites list it is gone; it is now
        // unread, which makes the Inbox count 3.
        t.step("Mark as read / unread")
        assertEquals("MainNavActivity / MessagesFragment", t.screenName())
        assertFalse(subjects(t).contains("Winter Summit tickets"))
        folder(t, "Inbox")
        assertEquals("Inbox (3)", title(t))

        row(t, "Winter Summit tickets")
        t.step("Move to folder")
        t.step("Newsletters")
        // The moved message was unread, so the Inbox count drops back to 2.
        assertEquals("Inbox (2)", title(t))
        assertFalse(subjects(t).contains("Winter Summit tickets"))
        folder(t, "Newsletters")
        row(t, "Winter Summit tickets")
        t.step("Delete")
        assertFalse(subjects(t).contains("Winter Summit tickets"))
        folder(t, "Deleted")
        select(t, "Winter Summit tickets")
        // Its folder still exists, so the restored message goes back to Newsletters rather than
        // the Inbox.
        t.step("Restore")
        folder(t, "Newsletters")
        select(t, "Winter Summit tickets")
        t.step("Move to…")
        t.step("Inbox")
        // The last move leaves the message in the Inbox, where the other tests expect it.
        folder(t, "Inbox")
        assertTrue(subjects(t).contains("Winter Summit tickets"))
    }
}
