/*
 * Robolectric tests of the share tab, run through the app from sign-in against a test server that
 * starts once for the class. A flow first picks content: a basic message, a corporate email, an
 * email campaign or optimisms. Receivers are then added through selection screens that hand their
 * picks back to the message screen. Finally the test sends, or reads the text-message intents the
 * app starts one after another. The result dialog's numbers are read by keeping its all-digit
 * texts, which come as the sent count and then the failed count. Some tests add leads or start
 * campaigns on the server, so later steps in the same test rely on that state.
 */
package com.dornera.mainSDK.ui.fragments.Share

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.Spinner
import app.core.LocaleManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import com.dornera.mainSDK.ui.activities.CorporateEmails.CorporateEmailsActivity
import com.dornera.mainSDK.ui.activities.EmailCampaign.EmailCampaignActivity
import com.dornera.mainSDK.ui.activities.EmailResult.EmailResultActivity
import com.dornera.mainSDK.ui.activities.Filter.FilterActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.activities.OptimismItem.OptimismItemActivity
import com.dornera.mainSDK.ui.activities.Optimisms.OptimismListActivity
import com.dornera.mainSDK.ui.activities.SelectContacts.SelectContactsActivity
import com.dornera.mainSDK.ui.activities.GroupSelect.GroupsSelectActivity
import com.dornera.mainSDK.ui.activities.LocalContacts.LocalContactsActivity
import com.dornera.mainSDK.ui.activities.VideoPlaylists.VideoPlaylistsActivity
import com.dornera.mainSDK.ui.activities.WebView.WebViewActivity
import com.dornera.mainSDK.ui.activities.Youtube.YouTubeActivity
import com.jeunesseglobal.JMobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import testsupport.AppRun
import testsupport.Taps

/** The share tab and what it reaches: share options, compose and send, emails, campaigns, optimisms, filters. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /**
     * The failure message is the full list of texts on screen, so a missing text can be seen among
     * what was shown.
     */
    private fun assertShows(taps: Taps, vararg shown: String) {
        val texts = taps.texts()
        assertTrue("$texts", texts.containsAll(shown.toList()))
    }

    private fun shareTab(): Taps = Taps.signIn().also { it.step("Share") }

    /** Picks these leads as receivers on the edit-message screen. */
    private fun addReceivers(taps: Taps, vararg names: String) {
        // Add then Leads opens the lead picker. Each name is tapped as its row shows it, by first
        // name, and Done returns the picks to the message screen.
        taps.step("Add")
        taps.step("Leads")
        assertTrue(taps.front is SelectContactsActivity)
        names.forEach { taps.step(it) }
        taps.step("Done")
    }

    @Test
    fun shareTabFillsItsSectionsAndOpensTheirScreens() {
        val taps = shareTab()
        // The optimism strip sits inside the share opportunities section; the seeded data holds
        // six optimisms.
        val strip = taps.front.findViewById<View>(ViewIds.shareOpportunities).findViewById<RecyclerView>(ViewIds.optimisms_list)
        assertEquals("the seeded optimisms", 6, strip.adapter!!.itemCount)
        assertShows(taps, "Basic message", "Corporate emails", "Email campaigns", "Video playlists", "YouTube videos")
        // Each section opens its own activity, and back returns to the tab before the next section
        // is tried.
        for ((section, screen) in listOf("Corporate emails" to CorporateEmailsActivity::class.java, "Email campaigns" to EmailCampaignActivity::class.java,
                "Video playlists" to VideoPlaylistsActivity::class.java, "YouTube videos" to YouTubeActivity::class.java)) {
            taps.step(section)
            assertEquals(screen, taps.front.javaClass)
            taps.step("back")
        }
        taps.step("Basic message")
        // The fragment's name is the part of screenName after "/ ".
        assertEquals("ShareOptionsFragment", taps.screenName().substringAfter("/ ").trim())
        assertShows(taps, "Text message", "Email", "Other apps")
    }

    @Test
    fun shareOptionsOfAnOptimismPreviewAndCopyItsText() {
        val taps = shareTab()
        val strip = taps.front.findViewById<View>(ViewIds.shareOpportunities).findViewById<RecyclerView>(ViewIds.optimisms_list)
        // Clicking the image of the first optimism opens the share options for that optimism.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_item_scroll).performClick()
        taps.settle()
        assertShows(taps, "Content type: Optimism", "Every call is a new chance.", "Text message", "Email", "Other apps")
        assertTrue("no Facebook page without a Facebook sign-in", "Facebook pages" !in taps.texts())
        taps.front.findViewById<View>(ViewIds.previewImage).performClick()
        taps.settle()
        assertTrue(taps.front is OptimismItemActivity)
        assertEquals("one page: the previewed image", 1, taps.front.findViewById<ViewPager>(R.id.optimismPager).adapter!!.count)
        taps.step("back")
        taps.step("Other apps")
        // Confirming Yes after Other apps puts the optimism's text on the clipboard.
        taps.step("Yes")
        val clip = (taps.front.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("Every call is a new chance.", clip.getItemAt(0).text.toString())
    }

    @Test
    fun corporateEmailGoesToEachReceiver() {
        val taps = shareTab()
        taps.step("Corporate emails")
        assertShows(taps, "Hello from Dana", "Winter products", "Thank you")
        // A long press previews the message; Send there picks it.
        val list = taps.front.findViewById<ListView>(R.id.lv_email_message)
        // The long-click listener is called directly with the first visible row at position 0, the
        // way the list would call it on a long press.
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0)
        taps.settle()
        assertTrue(taps.front is WebViewActivity)
        taps.step("Send")
        assertTrue(taps.front is MainNavActivity)
        assertTrue("no receivers yet", "No receivers yet. Add leads or groups." in taps.texts())
        addReceivers(taps, "Alice", "Carla")
        assertShows(taps, "Alice Archer", "Carla Cruz")
        taps.step("Send")
        // Of the dialog's texts, only the all-digit ones are kept: 2 sent, then 0 failed.
        assertEquals("sent to both, none failed", listOf("2", "0"), taps.dialogTexts().filter { it.all(Char::isDigit) })
    }

    @Test
    fun corporateEmailGoesToTheLeadItIsOpenedFor() {
        // A lead added now, from its page's action.
        val taps = Taps.signIn()
        taps.step("Leads")
        taps.step("Add")
        taps.step("New Lead")
        taps.step("et_firstname=Gina")
        taps.step("et_lastname=Grant")
        taps.step("et_email=gina@mail.example")
        taps.step("Save")
        taps.step("Cancel")
        taps.step("See More")
        taps.step("Send a corporate email")
        assertTrue(taps.front is CorporateEmailsActivity)
        // Choosing an email and then Email opens the compose screen with the lead it was opened
        // for already set as receiver.
        taps.step("Hello from Dana")
        taps.step("Email")
        assertShows(taps, "Gina Grant")
        taps.step("Send")
        assertEquals("sent to the lead", listOf("1", "0"), taps.dialogTexts().filter { it.all(Char::isDigit) })
        // A campaign names the new lead by its LeadPK as its entity.
        taps.step("Done")
        taps.step("Share")
        taps.step("Email campaigns")
        // getChildAt counts visible rows, so index 1 is the second campaign shown; its own button
        // starts that campaign.
        taps.front.findViewById<ListView>(R.id.emailCampaignList).getChildAt(1).findViewById<Button>(ViewIds.campaignButton).performClick()
        taps.settle()
        addReceivers(taps, "Gina")
        taps.step("Send")
        assertEquals("started for the lead", listOf("1", "0"), taps.dialogTexts().filter { it.all(Char::isDigit) })
    }

    @Test
    fun receiversComeFromLeadGroupsAndDeviceContacts() {
        val taps = shareTab()
        taps.step("Basic message")
        taps.step("Email")
        taps.step("Add")
        taps.step("Lead groups")
        assertTrue(taps.front is GroupsSelectActivity)
        taps.step("Hot prospects")
        taps.step("Done")
        // Once the group's leads have been added, the empty-receivers notice is no longer shown.
        assertTrue("the group's leads are receivers", "No receivers yet. Add leads or groups." !in taps.texts())
        taps.step("Add")
        taps.step("Contacts")
        taps.step("OK")
        assertTrue(taps.front is LocalContactsActivity)
    }

    @Test
    fun basicMessageBySmsNamesEachReceiver() {
        val taps = shareTab()
        taps.step("Basic message")
        taps.step("Text message")
        addReceivers(taps, "Alice", "Ben")
        // [name] is replaced by each receiver's first name in that receiver's message.
        taps.step("messageText=Hi [name], see you soon")
        val main = taps.front
        // The share action is sent through onMenuItemSelected with a RoboMenuItem carrying the
        // share id, as a toolbar tap would send it.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.share))
        // Each text message goes out as an activity started for result;
        // nextStartedActivityForResult takes the oldest one off Robolectric's record.
        val first = shadowOf(main).nextStartedActivityForResult
        assertEquals("smsto:555-1001", first.intent.dataString)
        assertTrue(first.intent.getStringExtra("sms_body")!!.endsWith("Hi Alice, see you soon"))
        // The text-message app comes back: the next receiver's message follows.
        shadowOf(main).receiveResult(first.intent, Activity.RESULT_CANCELED, null)
        val second = shadowOf(main).nextStartedActivityForResult
        assertEquals("smsto:555-1002", second.intent.dataString)
        assertTrue(second.intent.getStringExtra("sms_body")!!.endsWith("Hi Ben, see you soon"))
    }

    @Test
    fun clearedReceiversGetNoMessage() {
        val taps = shareTab()
        taps.step("Basic message")
        taps.step("Text message")
        addReceivers(taps, "Alice", "Ben")
        // Clear empties the receivers, so after only Ben is added back, the first message goes to
        // his number, 555-1002.
        taps.step("Clear")
        addReceivers(taps, "Ben")
        taps.step("messageText=Hi")
        val main = taps.front
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.share))
        assertEquals("smsto:555-1002", shadowOf(main).nextStartedActivityForResult.intent.dataString)
    }

    @Test
    fun campaignSendListsTheReceiverItFailedFor() {
        val taps = shareTab()
        taps.step("Email campaigns")
        taps.front.findViewById<ListView>(R.id.emailCampaignList).getChildAt(1).findViewById<Button>(ViewIds.campaignButton).performClick()
        taps.settle()
        addReceivers(taps, "Ben")
        taps.step("Send")
        // The first start of this campaign succeeds: 1 sent, 0 failed.
        assertEquals(listOf("1", "0"), taps.dialogTexts().filter { it.all(Char::isDigit) })
        taps.step("Done")
        taps.step("Email campaigns")
        taps.front.findViewById<ListView>(R.id.emailCampaignList).getChildAt(1).findViewById<Button>(ViewIds.campaignButton).performClick()
        taps.settle()
        taps.step("Add")
        taps.step("Leads")
        // What the search field hands its listener as the user types.
        (taps.front as SelectContactsActivity).onQueryTextChange("car")
        taps.settle()
        // Only the known lead names are kept from the screen's texts, so other labels on it do not
        // affect the check.
        assertEquals("the search keeps the matching leads", listOf("Carla"), taps.texts().filter { it in listOf("Alice", "Ben", "Carla", "Dev") })
        taps.step("Carla")
        (taps.front as SelectContactsActivity).onQueryTextChange("")
        taps.settle()
        taps.step("Ben")
        taps.step("Done")
        taps.step("Send")
        // The second send starts the campaign for Carla and fails for Ben, for whom it already
        // runs: 1 sent, 1 failed.
        assertEquals("the campaign already runs for Ben", listOf("1", "1"), taps.dialogTexts().filter { it.all(Char::isDigit) })
        taps.step("Details")
        assertTrue(taps.front is EmailResultActivity)
        // Details opens the result screen, which lists both receivers of that send.
        assertShows(taps, "Ben Baker", "Carla Cruz")
    }

    @Test
    fun campaignStartsForTheLeadHandedInOnce() {
        // As the lead detail screen opens it: the lead as JSON under "lead".
        val intent = Intent(Taps.signIn().front, EmailCampaignActivity::class.java)
        intent.putExtra("lead", """{"LeadPK":4,"EntityFK":4,"FirstName":"Dev","LastName":"Dalton","LeadTypeFK":1,"Email":"dev@mail.example"}""")
        // The campaign screen is started directly with the lead extra and wrapped in Taps without
        // going through sign-in steps.
        val taps = Taps(AppRun.start(EmailCampaignActivity::class.java, intent), false)
        taps.settle()
        assertShows(taps, "New lead follow-up", "Day 1", "Day 3", "Customer care")
        taps.step("Start")
        taps.step("Yes")
        assertTrue("started: the screen closes", taps.front.isFinishing)
        // Starting the same campaign for the same lead a second time is refused: the screen stays
        // open and a toast names the lead.
        val again = Taps(AppRun.start(EmailCampaignActivity::class.java, intent), false)
        again.settle()
        again.step("Start")
        again.step("Yes")
        assertTrue(again.front is EmailCampaignActivity && !again.front.isFinishing)
        assertEquals("This campaign is already running for Dev.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun optimismLibraryHandsBackThePickedOnes() {
        val taps = shareTab()
        taps.front.findViewById<View>(ViewIds.shareOpportunities).findViewById<View>(ViewIds.see_all_optimisms).performClick()
        taps.settle()
        assertTrue(taps.front is OptimismListActivity)
        val list = taps.front.findViewById<RecyclerView>(R.id.listView)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Collects, depth-first, every view in the first row whose id is the optimism image id,
        // and returns the i-th one, since a row holds several images; an index past the count
        // throws.
        fun image(i: Int): View {
            val found = ArrayList<View>()
            fun walk(v: View) {
                if (v.id == ViewIds.optimismImage) found.add(v)
                if (v is android.view.ViewGroup) for (c in 0 until v.childCount) walk(v.getChildAt(c))
            }
            walk(row)
            return found[i]
        }
        // Two images are picked; Done hands them back to the share options screen.
        image(0).performClick()
        image(1).performClick()
        taps.step("Done")
        assertTrue(taps.front is MainNavActivity)
        assertShows(taps, "Content type: Optimism", "Text message", "Other apps")
    }

    @Test
    fun filterHandsThePickedCategoriesAndLanguageBack() {
        val taps = shareTab()
        fun pickLanguage(index: Int) {
            taps.step("Filter")
            assertTrue(taps.front is FilterActivity)
            // Spinner index 1 sets the culture to es-ES and index 0 to en-US, as LocaleManager
            // reports after each Done.
            taps.front.findViewById<Spinner>(R.id.filterLanguage).setSelection(index)
            taps.step("Done")
            assertTrue(taps.front is MainNavActivity)
        }
        pickLanguage(1)
        assertEquals("es-ES", LocaleManager.getCultureName2())
        pickLanguage(0)
        assertEquals("en-US", LocaleManager.getCultureName2())
        taps.step("Email campaigns")
        taps.step("Filter")
        assertTrue(taps.front is FilterActivity)
        val boxes = taps.front.findViewById<ListView>(R.id.filterCategories)
        // The Customers box is found by its text among the visible rows of the category list.
        val customers = (0 until boxes.childCount).map { boxes.getChildAt(it).findViewById<CheckBox>(R.id.checkbox_category) }.first { it.text == "Customers" }
        customers.performClick()
        taps.step("Done")
        assertTrue(taps.front is EmailCampaignActivity)
        // With Customers ticked, the campaign list keeps New lead follow-up and drops Customer
        // care.
        assertTrue("New lead follow-up" in taps.texts())
        assertTrue("Customer care" !in taps.texts())
    }
}
