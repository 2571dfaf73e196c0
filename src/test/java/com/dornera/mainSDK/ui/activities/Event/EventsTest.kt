/*
 * Robolectric tests of the event app against a local server started once per class, signed in as
 * demo unless a test signs in as admin2. Most tests open the Winter Summit dashboard, step through
 * the screens by visible text, and check screen names, shown texts, dialogs, toasts and what the
 * WebViews loaded. Follows and favourites are undone at the end of their tests. The survey, poll
 * and scanner tests check that the server refuses a repeat. The scanner test builds camera frames
 * from generated QR codes and hands them straight to the scanner's analysis.
 */
package com.dornera.mainSDK.ui.activities.Event

import android.graphics.drawable.ColorDrawable
import android.media.Image
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import app.ids.ViewIds
import com.dornera.mainSDK.ui.activities.Event.EventScanner.EventScannerActivity
import com.dornera.mainSDK.ui.activities.Event.EventSpeaker.EventSpeakerActivity
import com.dornera.mainSDK.ui.activities.Event.TalteTixLiveVideo.TalteTixLiveVideoActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.Taps
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

/**
 * The event app as demo (registered for the Winter Summit, two tickets) reaches it from the home tab's event row;
 * admin events as admin2 from the More tab.
 */
@RunWith(RobolectricTestRunner::class)
class EventsTest {
    /**
     * Starts the server once, before the tests of this class.
     */
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /**
     * Signs in with the default account and opens the event from its row on the home tab.
     */
    private fun event(): Taps = Taps.signIn().also { it.step("Winter Summit") }

    /** The row of [list] that shows [text]. */
    private fun row(list: ListView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppRun.visibleTexts(it).contains(text) }

    @Test
    fun eventHomeShowsTheHappeningNowHeaderLiveBannerAndTiles() {
        val taps = event()
        // screenName gives the activity and, where there is one, its fragment, joined by " / ".
        assertEquals("EventActivity / EventDashboardFragment", taps.screenName())
        val texts = taps.texts()
        assertTrue(texts.containsAll(listOf("Expo hall open", "Watch Live", "Agenda", "My Schedule", "Speakers", "Materials",
            "Surveys & Polls", "Announcements", "Sponsors", "Ticket", "QR")))
        assertEquals("the announcements tile counts the announcements", "2", taps.front.findViewById<TextView>(ViewIds.itemBadge5).text.toString())
        val header = taps.front.findViewById<LinearLayout>(ViewIds.happeningNowLayout).background as ColorDrawable
        // The Long hex literal is converted to Int so it compares with the ARGB int that the
        // ColorDrawable holds.
        assertEquals("the event's colour", 0xFF12324A.toInt(), header.color)
    }

    @Test
    fun agendaNestsTracksAndFollowingPutsASessionOnMySchedule() {
        val taps = event()
        taps.step("Agenda")
        assertTrue(taps.texts().containsAll(listOf("Expo hall open", "Opening keynote", "Breakout sessions")))
        taps.step("Breakout sessions")
        assertEquals("TalteTixActivity", taps.screenName())
        val list = taps.front.findViewById<ListView>(ViewIds.agendaList)
        assertTrue(taps.texts().containsAll(listOf("Product training", "Leadership workshop")))
        // The follow icon is clicked directly, because tapping a row's text opens the session, as
        // the last step of this test shows.
        row(list, "Leadership workshop").findViewById<View>(ViewIds.followIcon).performClick()
        // Settles so the follow is done before the test leaves the screen.
        taps.settle()
        // The two backs return from the track's list, through the agenda, to the dashboard.
        taps.step("back")
        taps.step("back")
        taps.step("My Schedule")
        assertTrue("followed from the agenda", taps.texts().contains("Leadership workshop"))
        // Unfollowing on my schedule takes it off at once.
        row(taps.front.findViewById(ViewIds.agendaListView), "Leadership workshop").findViewById<View>(ViewIds.followIcon).performClick()
        taps.settle()
        assertFalse(taps.texts().contains("Leadership workshop"))
        assertTrue("the seeded follow stays", taps.texts().contains("Opening keynote"))
        taps.step("Opening keynote")
        assertEquals("TalteTixDetailActivity", taps.screenName())
    }

    @Test
    fun sessionShowsSpeakersMaterialsSurveysVenueAndLiveVideo() {
        val taps = event()
        taps.step("Agenda")
        taps.step("Opening keynote")
        assertTrue(taps.texts().containsAll(listOf("Main hall", "Keynote", "Keynote slides.pdf", "Watch Live", "Surveys & Polls")))
        taps.step("Surveys & Polls")
        // The filter keeps only survey titles, so the expected list proves that "Event feedback"
        // is absent and fixes the order of the two shown.
        assertEquals("only this session's surveys", listOf("Polls", "Keynote poll"), taps.texts().filter { it == "Polls" || it.endsWith("poll") || it == "Event feedback" })
        taps.step("back")
        taps.step("Show Me")
        assertEquals("EventVenueMapActivity", taps.screenName())
        taps.step("back")
        taps.step("Watch Live")
        assertEquals("TalteTixLiveVideoActivity", taps.screenName())
        taps.step("back")
        taps.step("Speakers")
        assertTrue(taps.texts().contains("Maria Lopez"))
        // This is the session's list (speakersList); the speakers screen below uses speakerList.
        row(taps.front.findViewById(ViewIds.speakersList), "Maria Lopez").findViewById<View>(ViewIds.followIcon).performClick()
        taps.settle()
        taps.step("back")
        taps.step("back")
        // Opening Speakers from the dashboard makes a fresh screen, so the favourite must have
        // been stored, not only drawn.
        taps.step("Speakers")
        val speakers = taps.front as EventSpeakerActivity
        // Reads the activity's speaker models rather than the icon.
        assertTrue("the favourite was saved", speakers.speakers.first { it.name == "Maria Lopez" }.isFavorite)
        // Taken back, so the test leaves the state as it found it.
        row(taps.front.findViewById(ViewIds.speakerList), "Maria Lopez").findViewById<View>(ViewIds.followIcon).performClick()
        taps.settle()
    }

    @Test
    fun happeningNowListsTheCurrentSessions() {
        val taps = event()
        taps.step("Expo hall open")
        assertEquals("EventHappeningNowActivity", taps.screenName())
        assertTrue(taps.texts().contains("Expo hall open"))
        assertFalse(taps.texts().contains("Opening keynote"))
        taps.step("Expo hall open")
        assertTrue(taps.texts().contains("Meet the sponsors and collect booth badges."))
    }

    @Test
    fun speakersSearchOpensTheSpeakerShown() {
        val taps = event()
        taps.step("Speakers")
        val speakers = taps.front as EventSpeakerActivity
        // Calls the search listener directly instead of typing into the search view.
        speakers.onQueryTextChange("tom")
        AppRun.settle()
        assertEquals(listOf("Tom Becker"), speakers.filteredSpeakers.map { it.name })
        taps.step("Tom Becker")
        assertEquals("EventSpeakerDetailActivity", taps.screenName())
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("Tom Becker", "Head of Training", "Tom runs the field training programme.")))
        // A favourite made on the detail comes back to the list.
        taps.step("@favoriteImage")
        // Leaves the detail through the home menu item. The list activity's models are checked
        // after that.
        taps.front.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        taps.settle()
        assertTrue(speakers.speakers.first { it.name == "Tom Becker" }.isFavorite)
        // Taken back, so the test leaves the state as it found it.
        row(taps.front.findViewById(ViewIds.speakerList), "Tom Becker").findViewById<View>(ViewIds.followIcon).performClick()
        taps.settle()
    }

    @Test
    fun sponsorsAndOneSponsor() {
        val taps = event()
        taps.step("Sponsors")
        assertTrue(taps.texts().containsAll(listOf("Northwind Travel", "Contoso Print")))
        taps.step("Northwind Travel")
        assertEquals("EventSponsorDetailActivity", taps.screenName())
        assertTrue(taps.texts().containsAll(listOf("Official travel partner of the summit.", "More Info")))
    }

    @Test
    fun surveyIsAnsweredQuestionByQuestionAndThenBlocked() {
        val taps = event()
        taps.step("Surveys & Polls")
        taps.step("Training check")
        // A survey answered earlier is refused before any question shows.
        assertEquals("a survey answered earlier is blocked", "You have already completed this survey.", dialogText(taps))
        taps.step("OK")
        taps.step("Event feedback")
        taps.step("Next")
        // Compared with the string resource, so the check follows the app's wording.
        assertEquals("an answer is needed first", taps.front.getString(com.jeunesseglobal.JMobile.R.string.eventsurveydetail_needanswer), dialogText(taps))
        taps.step("OK")
        taps.step("Good")
        taps.step("Next")
        // Answering the first question moves on to the second of two.
        assertTrue(taps.texts().contains("Question 2/2"))
        taps.step("Yes")
        taps.step("Next")
        assertEquals("Thank you, the survey is complete.", dialogText(taps))
        taps.step("OK")
        // Closing the thank-you dialog returns to the survey list, where the same survey is now
        // refused.
        assertEquals("EventSurveyPollActivity", taps.screenName())
        taps.step("Event feedback")
        assertEquals("You have already completed this survey.", dialogText(taps))
    }

    @Test
    fun livePollCountsTheVoteAndTakesOneVotePerPerson() {
        val taps = event()
        taps.step("Surveys & Polls")
        taps.step("Keynote poll")
        val before = responses(taps)
        // The vote button sits inside the answer row, so the row of that answer is found first.
        row(taps.front.findViewById(ViewIds.answersList), "Skin care").findViewById<View>(com.jeunesseglobal.JMobile.R.id.btn_castvote).performClick()
        taps.step("OK")
        // The count shown rises by one at once.
        assertEquals(before + 1, responses(taps))
        taps.step("Next")
        taps.step("OK")
        taps.step("Keynote poll")
        // Reopening the poll reads the count again, so the count must come from the stored vote.
        assertEquals("the server counted the vote", before + 1, responses(taps))
        // The vote button is gone once this user has voted.
        assertFalse("no second vote", taps.texts().contains("Cast Vote"))
    }

    private fun responses(taps: Taps): Int =
        taps.front.findViewById<TextView>(ViewIds.responsesText).text.toString().substringAfter(": ").trim().toInt()

    private fun dialogText(taps: Taps): String =
        taps.dialog!!.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun materialsOpenInTheResourceViewer() {
        val taps = event()
        taps.step("Materials")
        assertTrue(taps.texts().containsAll(listOf("Keynote slides.pdf", "Product guide.pdf")))
        taps.step("Download")
        assertEquals("EventResourceWebViewActivity", taps.screenName())
        // The Robolectric shadow records the last URL passed to loadUrl.
        assertEquals("https://cdn.brand.example/summit/keynote.pdf", shadowOf(taps.front.findViewById<WebView>(ViewIds.wv)).lastLoadedUrl)
    }

    @Test
    fun announcementsComeMostSevereFirst() {
        val taps = event()
        taps.step("Announcements")
        val texts = taps.texts()
        // The range check fails if either text is missing. A missing "Room change" gives -1, which
        // is outside the range. A missing "Doors open at 8:00" gives 0 until -1, which is empty.
        assertTrue(texts.indexOf("Room change") in 0 until texts.indexOf("Doors open at 8:00"))
    }

    @Test
    fun venueMapShowsTheSectionsInOrder() {
        val taps = event()
        taps.step("Agenda")
        taps.step("Opening keynote")
        taps.step("Show Me")
        val web = taps.front.findViewById<WebView>(ViewIds.wv)
        // The title names the first section, shown before any section is picked.
        assertEquals("Level 1", (taps.front as androidx.appcompat.app.AppCompatActivity).supportActionBar?.title)
        assertEquals("https://cdn.brand.example/summit/level1.png", shadowOf(web).lastLoadedUrl)
        // The regex keeps only section labels such as "L1", in screen order.
        assertEquals(listOf("L1", "L2"), taps.texts().filter { it.matches(Regex("L\\d")) })
        taps.step("L2")
        // The same WebView loads the image of the picked section.
        assertEquals("https://cdn.brand.example/summit/level2.png", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun scannerSendsTheBadgeInTheQrCodeAndCloses() {
        val taps = event()
        taps.allowPermissions = false // the camera itself is a device: the frames are handed to the analysis below
        taps.step("QR")
        var scanner = taps.front as EventScannerActivity
        // A code that isn't a badge shows a toast and closes the scanner.
        scanner.analyze(frame("not-a-badge"))
        taps.settle()
        assertEquals("This code is not an event badge.", ShadowToast.getTextOfLatestToast())
        assertTrue(scanner.isFinishing)
        // Each QR tap opens a new scanner, so the activity is fetched again.
        taps.step("QR")
        scanner = taps.front as EventScannerActivity
        scanner.analyze(frame("WS2030-BOOTH-7"))
        taps.settle()
        assertTrue(scanner.isFinishing)
        assertEquals("You have the badge Expo booth 7.", ShadowToast.getTextOfLatestToast())
        taps.step("QR")
        (taps.front as EventScannerActivity).analyze(frame("WS2030-BOOTH-7"))
        taps.settle()
        assertEquals("a badge is added once", "You already have the badge Expo booth 7.", ShadowToast.getTextOfLatestToast())
    }

    /** A camera frame whose brightness plane holds a QR code of [value]. */
    private fun frame(value: String): ImageProxy {
        // Encodes the value into a 300 by 300 grid of dark and light modules.
        val matrix = QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, 300, 300)
        // Fills row by row: byte i is at x = i % 300, y = i / 300, so i = 301 is (1, 1). Dark
        // modules become 0 and light ones -1, which as an unsigned byte is 255, the brightest
        // value.
        val luminance = ByteArray(300 * 300) { i -> if (matrix.get(i % 300, i / 300)) 0 else -1 }
        val plane = object : Image.Plane() {
            // One byte per pixel and a row stride equal to the width, so pixel (x, y) sits at
            // index y * 300 + x.
            override fun getRowStride() = 300
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
        }
        val image = object : Image() {
            override fun getFormat() = 35
            override fun getWidth() = 300
            override fun getHeight() = 300
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = arrayOf(plane)
            override fun close() {}
        }
        // A dynamic proxy answers getRotationDegrees with 0, an upright frame; every other call
        // returns null.
        val info = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageInfo::class.java)) { _, m, _ ->
            if (m.name == "getRotationDegrees") 0 else null
        }
        // The ImageProxy hands out the image and info above and a 300 by 300 size; its other
        // methods, such as close, return null.
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, m, _ ->
            when (m.name) {
                "getImage" -> image
                "getImageInfo" -> info
                "getWidth", "getHeight" -> 300
                else -> null
            }
        } as ImageProxy
    }

    @Test
    fun liveVideoLoadsTheSessionPageForAValidStreamKey() {
        val taps = event()
        taps.step("Watch Live")
        assertEquals("TalteTixLiveVideoActivity", taps.screenName())
        // This is null unless loadDataWithBaseURL was called, so the not-null check shows the page
        // was built.
        val page = shadowOf(taps.front.findViewById<WebView>(ViewIds.videoWebView)).lastLoadDataWithBaseURL
        assertNotNull("the stream key was accepted and the page loaded", page)
        // The page must carry both the session's video address and its chat address.
        assertTrue(page.data.contains("https://video.brand.example/embed/keynote") && page.data.contains("https://video.brand.example/chat/keynote"))
        assertFalse((taps.front as TalteTixLiveVideoActivity).isFinishing)
    }

    @Test
    fun liveVideoWithAStreamKeyTheServerRefusesSaysSoAndCloses() {
        val taps = Taps.signIn("admin2", "admin123") // no ticket for the Winter Summit, so no stream key
        taps.step("Winter Summit")
        taps.step("Watch Live")
        // Back on the dashboard: the live video screen closed when the server refused the key.
        assertEquals("EventActivity / EventDashboardFragment", taps.screenName())
        assertEquals("Your video stream session is no longer valid, please try again.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ticketsFromTheTicketTileListThemAndShowOneWithItsQrImage() {
        val taps = event()
        taps.step("Ticket")
        assertEquals("MyEventsActivity / MyEventsFragment", taps.screenName())
        assertTrue(taps.texts().containsAll(listOf("Winter Summit", "Spring Rally")))
        taps.step("Spring Rally")
        assertEquals("MyEventsActivity / MyEventDetailFragment", taps.screenName())
        assertTrue(taps.texts().containsAll(listOf("Spring Rally", "Dana Demo", "5002")))
        // Polls for up to 5000 ms, since the QR image is not set when the screen opens.
        assertTrue("the QR image", AppRun.waitFor(5000) { taps.front.findViewById<ImageView>(ViewIds.qrCodeImageId).drawable != null })
    }

    @Test
    fun ticketsFromTheProfileOpenOneAndSaveItsQrImage() {
        val taps = Taps.signIn()
        taps.step("Details")
        taps.step("View all events")
        // The same fragments, hosted here by the main screen instead of the event activity.
        assertEquals("MainNavActivity / MyEventsFragment", taps.screenName())
        taps.step("Spring Rally")
        assertEquals("MainNavActivity / MyEventDetailFragment", taps.screenName())
        taps.step("Save QR Code") // the storage permission is allowed in the system's dialog
        val saved = taps.front.getString(com.jeunesseglobal.JMobile.R.string.myeventsdetail_qrcodesavesuccess)
        // Polls for the success toast, which appears once the save finishes.
        assertTrue(AppRun.waitFor(5000) { ShadowToast.getTextOfLatestToast() == saved })
    }

    /** Admin events: Winter Summit (Training) is upcoming, Autumn Gala (Celebration) past. */
    private fun adminEvents(): Taps = Taps.signIn("admin2", "admin123").also { it.step("More"); it.step("Events") }

    @Test
    fun adminEventsAreFilteredByDateAndCategory() {
        val taps = adminEvents()
        assertEquals("MainNavActivity / AdminEventsFragment", taps.screenName())
        // The number in the filter label follows how many events match: 1 here, 0 for past
        // training events, and 1 again for past celebration events.
        assertTrue(taps.texts().toString(), taps.texts().containsAll(listOf("Filter (1)", "January 2030", "Winter Summit")))
        taps.step("Filter (1)")
        val categories = taps.front.findViewById<ListView>(com.jeunesseglobal.JMobile.R.id.categoryList)
        // Position 0 is the first row, the all-categories choice, which is ticked at the start.
        assertEquals("all categories are ticked", 0, categories.checkedItemPosition)
        taps.step("Past")
        // Training together with Past matches no event.
        taps.step("Training")
        taps.step("Apply")
        assertTrue("no past training event", taps.texts().contains("Filter (0)"))
        taps.step("Filter (0)")
        // With Celebration ticked, the past event matches.
        taps.step("Celebration")
        taps.step("Apply")
        assertTrue(taps.texts().containsAll(listOf("Filter (1)", "October 2026", "Autumn Gala")))
        assertFalse(taps.texts().contains("Winter Summit"))
    }

    @Test
    fun adminEventShowsItsRegisteredAndCheckedInTotals() {
        val taps = adminEvents()
        taps.step("Filter (1)")
        // Past is chosen first because the event opened below is a past one.
        taps.step("Past")
        taps.step("Apply")
        taps.step("Autumn Gala")
        assertEquals("MainNavActivity / AdminEventsDetailsFragment", taps.screenName())
        assertTrue(taps.texts().containsAll(listOf("2 - Autumn Gala", "Grand Hotel", "120", "97", "80%")))
    }
}
