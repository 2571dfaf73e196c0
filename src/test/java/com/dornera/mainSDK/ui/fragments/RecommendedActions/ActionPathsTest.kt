/*
 * Drives the recommended actions list and the screens it opens: sorting, lead options, path
 * picking and filtering, the path viewer, each kind of action item's Do It, and sorting with the
 * recent-date comparators. The list is read through PelraTecAdapter.rows, a flat list in which
 * each lead's header row is followed by its item rows; row turns a lead name into a laid-out row
 * view to tap on. Some tests first put seeded lead 3 on a path through WebApiClient, so that lead
 * shows up in the list. Results that leave the app, or that come back from pickers, are read from
 * taps.outside or set with setResult.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedActions

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.network.WebApiClient
import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.ui.fragments.RecommendedAction.RecommendedActionFragment
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pelratec.PelraTecAdapter
import testsupport.AppRun
import testsupport.Taps
import java.util.Date

/** Recommended actions, one action item, picking and previewing action paths (seeded paths and lead items). */
@RunWith(RobolectricTestRunner::class)
class ActionPathsTest {
    companion object {
        /**
         * Started once for the class; assignments and completions made by one test stay on this
         * shared server.
         */
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /** Puts Carla (lead 3) at the start of a seeded path, as the path picker does. */
    private fun assignCarla(path: Int) {
        // done only becomes true when the server reports success, so waitFor returns once lead 3
        // has been assigned.
        var done = false
        WebApiClient.assignLeadToActionPath(path.toString(), "3") { done = it.success }
        AppRun.waitFor { done }
    }

    /**
     * Header rows carry the lead in actionInfo, item rows carry the step in pathItem, and each
     * lead's items follow its header.
     */
    private fun rows(taps: Taps) = (taps.front.findViewById<RecyclerView>(ViewIds.recyclerView).adapter as PelraTecAdapter).rows

    /** The list as rows: lead names and their items' names. */
    private fun listed(taps: Taps) = rows(taps).map { if (it.isHeader) it.actionInfo.fullName else it.pathItem!!.name }

    /** The row view of the lead's header (header = true) or of its first item, scrolled into view. */
    private fun row(taps: Taps, lead: String, header: Boolean): View {
        // Adding 1 to the header's index gives the lead's first item, because items come right
        // after their header.
        val at = rows(taps).indexOfFirst { it.isHeader && it.actionInfo.fullName == lead } + if (header) 0 else 1
        // An out-of-range position becomes an AssertionError that lists what is shown, which is
        // easier to read than a null view holder.
        if (at < 0 || at >= rows(taps).size) throw AssertionError("$lead is not listed: " + listed(taps))
        val list = taps.front.findViewById<RecyclerView>(ViewIds.recyclerView)
        list.scrollToPosition(at)
        taps.settle()
        // The view holder exists only after the scroll has settled.
        return list.findViewHolderForAdapterPosition(at)!!.itemView
    }

    private fun tapView(taps: Taps, v: View) {
        v.performClick()
        taps.settle()
    }

    /**
     * The filter button is tapped by its label, which carries the count of paths shown, for
     * example "Filter (3)"; the language is picked by spinner position and applied with Done.
     */
    private fun pickLanguage(taps: Taps, filter: String, index: Int) {
        taps.step(filter)
        taps.front.findViewById<android.widget.Spinner>(R.id.filterLanguage).setSelection(index)
        taps.step("Done")
    }

    /**
     * Keeps only three leads, so their order can be compared while other leads in the list are
     * ignored.
     */
    private fun leadsInOrder(taps: Taps) = listed(taps).filter { it in listOf("Alice Archer", "Ben Baker", "Dev Dalton") }

    @Test
    fun recommendedActionsListSortOpenAndLeadOptions() {
        val taps = Taps.signIn()
        taps.step("Recommended actions")
        assertTrue(taps.screenName(), taps.screenName().contains("RecommendedActionsFragment"))
        // Every lead with pending items, first names in order (opened from the home tab), each with its item.
        assertEquals(listOf("Alice Archer", "Ben Baker", "Dev Dalton"), leadsInOrder(taps))
        assertTrue(listed(taps).containsAll(listOf("Call to introduce yourself", "Send a welcome email", "Share an optimism")))
        // A lead belonging to another user is never listed.
        assertFalse("another user's lead", listed(taps).contains("Eve Ellis"))

        // Sort by action date, "descending": oldest first (Alice 12-12, Dev 12-13, Ben 12-14).
        tapView(taps, taps.front.findViewById(ViewIds.sortButton))
        assertTrue(taps.screenName(), taps.screenName().startsWith("SortActivity"))
        taps.step("Action date")
        taps.step("Descending")
        taps.step("Apply")
        assertEquals(listOf("Alice Archer", "Dev Dalton", "Ben Baker"), leadsInOrder(taps))
        tapView(taps, taps.front.findViewById(ViewIds.sortButton))
        taps.step("Last Name")
        taps.step("Descending")
        taps.step("Apply")
        assertEquals(listOf("Dev Dalton", "Ben Baker", "Alice Archer"), leadsInOrder(taps))

        // A lead opens its detail; an item opens the item.
        taps.step("Ben Baker")
        assertTrue(taps.screenName(), taps.screenName().contains("LeadDetailFragment"))
        taps.step("back")
        // The item row's action button opens that step, not the lead.
        tapView(taps, row(taps, "Ben Baker", false).findViewById<Button>(R.id.lead_action_button))
        assertTrue(taps.screenName(), taps.screenName().contains("RecommendedActionFragment"))
        assertTrue(taps.texts().contains("Send a welcome email"))
        taps.step("back")

        // Options: view the full path.
        tapView(taps, row(taps, "Ben Baker", true).findViewById(R.id.img_options))
        taps.step("View Full Path")
        assertTrue(taps.screenName(), taps.screenName().startsWith("PelraTecPathDetailActivity"))
        val web = shadowOf(taps.front.findViewById<WebView>(ViewIds.wv))
        assertEquals("file:///android_asset/ActionPathMobileRenderer/ActionPathViewer.html", web.lastLoadedUrl)
        // Robolectric's WebView does not load pages, so onPageFinished is called by hand; that is
        // what makes the screen evaluate renderChart with the path's JSON, including its ID and
        // count of completed steps.
        shadowOf(taps.front.findViewById<WebView>(ViewIds.wv)).webViewClient.onPageFinished(taps.front.findViewById(ViewIds.wv), web.lastLoadedUrl)
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.contains("renderChart({\"ID\":\"1\""))
        assertTrue(web.lastEvaluatedJavascript.contains("\"Completed\":1"))
        assertTrue(taps.front.assets.list("ActionPathMobileRenderer")!!.contains("ActionPathViewer.html"))
    }

    @Test
    fun leadOptionsChangeAndAbandonPath() {
        val taps = Taps.signIn()
        assignCarla(2)
        taps.step("Recommended actions")
        // Change path: the picker lists the paths; picking one puts the lead at its first step.
        tapView(taps, row(taps, "Carla Cruz", true).findViewById(R.id.img_options))
        taps.step("Change Path")
        // OK confirms the change, and the paths picker opens listing all three paths.
        taps.step("OK")
        assertTrue(taps.screenName(), taps.screenName().startsWith("PelraTecPathsActivity"))
        assertTrue(taps.texts().containsAll(listOf("New lead follow-up", "Customer care", "Filter (3)")))
        // Filter: the paths in the language picked there.
        pickLanguage(taps, "Filter (3)", 1)
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("Seguimiento", "Filter (1)")))
        assertFalse(taps.texts().contains("Customer care"))
        pickLanguage(taps, "Filter (1)", 0)
        taps.step("New lead follow-up")
        assertTrue(taps.screenName(), taps.screenName().contains("RecommendedActionsFragment"))
        // Picking a path returns to the list with the lead shown once, at the path's first step.
        assertEquals(1, listed(taps).count { it == "Carla Cruz" })
        assertTrue(row(taps, "Carla Cruz", false).let { AppRun.visibleTexts(it) }.contains("Call to introduce yourself"))

        // Abandon: the lead leaves the list.
        tapView(taps, row(taps, "Carla Cruz", true).findViewById(R.id.img_options))
        taps.step("Abandon Path")
        taps.step("OK")
        assertFalse(listed(taps).contains("Carla Cruz"))
        assertTrue(listed(taps).contains("Ben Baker"))
    }

    @Test
    fun actionItemDoItAndMarkCompleted() {
        val taps = Taps.signIn()
        // Puts lead 3 on path 1, whose first step is the call checked below.
        assignCarla(1)
        taps.step("Recommended actions")
        tapView(taps, row(taps, "Carla Cruz", false).findViewById<Button>(R.id.lead_action_button))
        assertTrue(taps.texts().containsAll(listOf("Carla Cruz", "Call to introduce yourself", "Say hello and ask what they are looking for.")))
        // Completed: back on the list, the lead's next step is due tomorrow (a preview).
        taps.step("Mark as completed")
        assertTrue(taps.screenName(), taps.screenName().contains("RecommendedActionsFragment"))
        val next = AppRun.visibleTexts(row(taps, "Carla Cruz", false))
        // Once the first step is completed, the next one shows on the lead's first item row marked
        // Preview.
        assertTrue(next.toString(), next.contains("Send a welcome email") && next.contains("Preview"))
    }

    @Test
    fun actionItemOpensEmailsAndOptimismsWithTheLead() {
        val taps = Taps.signIn()
        taps.step("Recommended actions")
        // A single-email step opens the corporate emails for the lead.
        tapView(taps, row(taps, "Ben Baker", false).findViewById<Button>(R.id.lead_action_button))
        taps.step("Do It")
        assertTrue(taps.screenName(), taps.screenName().startsWith("CorporateEmailsActivity"))
        // The emails screen receives the lead as a JSON extra named "lead".
        assertTrue(taps.front.intent.getStringExtra("lead")!!.contains("\"LeadPK\":2"))
        taps.step("back")
        // The first back leaves the emails screen and the second leaves the step.
        taps.step("back")

        // An optimism step opens the optimisms; the one picked there comes back into the step.
        tapView(taps, row(taps, "Dev Dalton", false).findViewById<Button>(R.id.lead_action_button))
        taps.step("Do It")
        assertTrue(taps.screenName(), taps.screenName().startsWith("OptimismListActivity"))
        // Stands in for a pick in the optimisms list: the result carries a ShareItem under
        // "ShareItem", and finishing the activity hands it back to the step screen as an activity
        // result.
        val picked = Optimism().apply { optimismPK = 2; text = "Small steps every day."; imageLink = AppRun.server().url() + "none.png" }
        val share = ShareItem().apply { init(ShareItemType.CONTENT_OPTIMISM, CardItemObject(CardItemObject.CardItemType.TYPE_OPTIMISM, picked)) }
        taps.front.setResult(Activity.RESULT_OK, Intent().putExtra("ShareItem", share))
        taps.front.finish()
        taps.settle()
        val main = taps.front as FragmentActivity
        // The step fragment sits under a child fragment manager, so every fragment's children are
        // searched.
        val step = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<RecommendedActionFragment>().first()
        assertEquals(2L, step.getActionPathItem()!!.fullContent!!.optimismPK)
    }

    @Test
    fun actionItemsTextVideoReminderCampaignAndStatus() {
        val taps = Taps.signIn()
        taps.step("Recommended actions")
        // Steps are done in order and each completion moves the next one to the lead's first item
        // row, so the row is checked to show the expected step before Do It is tapped.
        fun doIt(step: String) {
            val item = row(taps, "Gus Grant", false)
            assertTrue(AppRun.visibleTexts(item).toString(), AppRun.visibleTexts(item).contains(step))
            tapView(taps, item.findViewById<Button>(R.id.lead_action_button))
            taps.step("Do It")
        }
        // Joins the last outside intent's address with its sms_body extra, for example
        // "smsto:555-1023 Hi, it has been a while!".
        fun sms() = taps.outside.last().let { it.dataString + " " + it.getStringExtra("sms_body") }
        // A text opens the SMS app on the lead's number with the step's text.
        doIt("Text to say hello")
        assertEquals("smsto:555-1023 Hi, it has been a while!", sms())
        taps.step("Mark as completed")
        // A video picked in the videos goes out by SMS as its link; back from the SMS app the step is done.
        doIt("Share a video")
        assertTrue(taps.screenName(), taps.screenName().startsWith("VideosActivity"))
        taps.step("Skin care basics")
        // The video's link goes out with the lead's id as a query value, followed by the step's
        // text on a new line.
        assertEquals("smsto:555-1023 https://danademo.brand.example/video/1?lead=22\nThought of you.", sms())
        // A reminder saved for the lead completes the step.
        doIt("Set a follow-up reminder")
        assertTrue(taps.screenName(), taps.screenName().startsWith("LeadReminderActivity"))
        taps.step("et_title=Ask about the video")
        // Each picker is accepted with its preset value.
        taps.step("Pick a date"); taps.step("OK")
        taps.step("Pick a time"); taps.step("OK")
        taps.step("Save")
        // An email campaign started for the lead.
        doIt("Start an email campaign")
        assertTrue(taps.screenName(), taps.screenName().startsWith("EmailCampaignActivity"))
        taps.step("Start")
        taps.step("Yes")
        // Tapping the lead's header title opens the lead, where Scheduled Actions lists both the
        // campaign and the reminder just set.
        tapView(taps, row(taps, "Gus Grant", true).findViewById(R.id.tv_title_header))
        taps.step("Scheduled Actions")
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("Email Campaign: New lead follow-up", "Reminder: Ask about the video")))
        taps.step("back")
        taps.step("back")
        // The status picked from the statuses is saved; the path is then complete.
        doIt("Set the lead's status")
        taps.step("Customer")
        // The status step is the last one, so saving it completes the path, and the lead then
        // leaves the list.
        assertTrue(AppRun.visibleTexts(taps.dialog!!.window!!.decorView).contains("This lead has completed the action path."))
        taps.step("OK")
        assertFalse(listed(taps).contains("Gus Grant"))
        var lead: String? = null
        // The saved status is checked on the server copy of the lead.
        WebApiClient.getUserLead("22", false) { lead = it.data.toString() }
        AppRun.waitFor { lead != null }
        assertTrue(lead, lead!!.contains("\"StatusFK\":4"))
    }

    @Test
    fun recentDateComparatorsPutNullDatesFirstAndLatestItemCounts() {
        // Each day value becomes a step dated that many days after the epoch (86400000 ms per
        // day); a null gives a step with no date.
        fun info(name: String, vararg days: Long?) = PelraTecInfo(firstName = name, actionItems = ArrayList(days.map {
            PelraTecPathItem(actionDate = it?.let { d -> Date(d * 86400000L) })
        }))
        val list = arrayListOf(info("late", 1, 9), info("none", null), info("early", 5))
        // Ascending puts the lead with no dates first; "late" has steps on days 1 and 9 but still
        // comes after "early" (day 5), so each lead is ranked by its latest step: none, 5, 9.
        list.sortWith(RecentDateAscComparator())
        assertEquals(listOf("none", "early", "late"), list.map { it.firstName })
        list.sortWith(RecentDateDescComparator())
        assertEquals(listOf("late", "early", "none"), list.map { it.firstName })
        // By first name descending: none, late, early.
        list.sortWith(FirstNameDescComparator())
        assertEquals(listOf("none", "late", "early"), list.map { it.firstName })
    }

    @Test
    fun failedAssignKeepsThePickerOpenWithTheMessage() {
        val taps = Taps.signIn()
        // The lead handed to the picker is not on the server any more.
        val gone = Gson().toJson(com.dornera.mainSDK.data.models.contacts.Contact().apply { leadPK = 999; firstName = "Gone" })
        taps.front.startActivity(Intent(taps.front, com.dornera.mainSDK.ui.activities.PelraTecPaths.PelraTecPathsActivity::class.java).putExtra("lead", gone))
        taps.settle()
        taps.step("Customer care")
        // The failed assignment leaves the picker open and shows the server's message as a toast.
        assertTrue(taps.screenName(), taps.screenName().startsWith("PelraTecPathsActivity"))
        assertEquals("The lead was not found.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
