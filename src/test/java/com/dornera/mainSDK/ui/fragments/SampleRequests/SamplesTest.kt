/*
 * Drives the signed-in app under Robolectric against a local server and taps through the sample
 * page and sample request screens by their visible texts. The local server is started once for the
 * class. Each test starts from Taps.signIn(), moves with step and checks where it landed with
 * screenName and texts. shownArguments reaches through the navigation host to the Bundle handed to
 * the current destination. That lets the tests check which sample page and which lead reached the
 * share options screen. Both private helpers leave the test on whatever screen follows the
 * filter's Done tap.
 */
package com.dornera.mainSDK.ui.fragments.SampleRequests

import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.jeunesseglobal.JMobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.AppRun
import testsupport.Taps

/** Sample pages (from the Share tab and a lead) and sample requests (from the home tab), against the local server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class SamplesTest {
    /**
     * BeforeClass runs this once before any test in the class, so every sign-in below finds the
     * server already up.
     */
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /** The arguments of the screen shown in the main navigation. */
    private fun shownArguments(t: Taps) = (t.front as FragmentActivity).supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!.arguments!!

    /**
     * Selects the spinner entry whose text equals name, then confirms with Done. first throws
     * NoSuchElementException when no entry matches, so a language missing from the spinner fails
     * the test at once.
     */
    private fun pickLanguage(t: Taps, name: String) {
        val spinner = t.front.findViewById<Spinner>(R.id.filterLanguage)
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == name })
        t.step("Done")
    }

    @Test
    fun samplePagesAreListedFilteredByLanguageAndOpened() {
        val t = Taps.signIn()
        t.step("Share")
        t.step("See all sample pages")
        assertEquals("GaldeRexActivity", t.screenName())
        assertTrue(t.texts().containsAll(listOf("Sample kit", "Serum sample", "Filter (2)")))
        // The tapped label must match the shown text exactly, so each step names the count the
        // filter label should carry at that moment: two before filtering, one once only the
        // Spanish page is left, and two again after English.
        t.step("Filter (2)")
        pickLanguage(t, "Español")
        assertTrue(t.texts().containsAll(listOf("Kit de muestra", "Filter (1)")))
        t.step("Filter (1)")
        pickLanguage(t, "English")
        assertTrue(t.texts().contains("Filter (2)"))
        t.step("Sample kit")
        assertEquals("SamplePageDetailsActivity", t.screenName())
        assertTrue(t.texts().containsAll(listOf("Sample kit", "Three-day sample kit", "Sent by the company", "Sent by me")))
    }

    @Test
    fun aSamplePageGoesBackToTheShareTabToBeShared() {
        val t = Taps.signIn()
        t.step("Share")
        t.step("Serum sample")
        assertEquals("SamplePageDetailsActivity", t.screenName())
        t.step("Sent by the company")
        assertTrue(t.screenName().endsWith("ShareOptionsFragment"))
        // The share options screen gets the page wrapped in a ShareItem under the "ShareItem" key.
        // Either cast throws if the argument holds anything else, which fails the test. The
        // company-sent choice must set isCompanyFulfilledSamples, while the lead test below
        // expects the other choice to leave it false.
        val page = (shownArguments(t).getSerializable("ShareItem") as ShareItem).shareObject as SamplePage
        assertEquals("Serum sample", page.name)
        assertTrue(page.isCompanyFulfilledSamples)
    }

    @Test
    fun aSamplePageGoesBackToTheLeadItIsSentTo() {
        val t = Taps.signIn()
        t.step("Leads")
        t.step("Alice Archer")
        t.step("Send a sample page")
        t.step("Sample kit")
        t.step("Sent by me")
        assertTrue(t.screenName().endsWith("ShareOptionsFragment"))
        val page = (shownArguments(t).getSerializable("ShareItem") as ShareItem).shareObject as SamplePage
        assertEquals("Sample kit", page.name)
        assertFalse(page.isCompanyFulfilledSamples)
        // The lead arrives as a string argument under "lead" and is only checked for the lead's
        // first name, not parsed.
        assertTrue(shownArguments(t).getString("lead")!!.contains("Alice"))
    }

    private fun sortAndFilter(t: Taps, show: String, sortBy: String, order: String) {
        // The filter label is found by prefix because its count changes with the current filter.
        // The three choice labels must then match visible texts exactly.
        t.step(t.texts().first { it.startsWith("Filter (") })
        assertEquals("SampleRequestsSortFilterActivity", t.screenName())
        t.step(show)
        t.step(sortBy)
        t.step(order)
        t.step("Done")
    }

    @Test
    fun sampleRequestsAreSortedAndFilteredAsChosen() {
        val t = Taps.signIn()
        t.step("See all sample requests")
        assertTrue(t.screenName().endsWith("SampleRequestsFragment"))
        val unfulfilled = t.texts()
        assertTrue(unfulfilled.contains("Carla Cruz has requested a sample"))
        assertFalse("fulfilled requests are left out at first", unfulfilled.contains("Ben Baker has requested a sample"))

        sortAndFilter(t, "All", "Last Name", "Ascending")
        val all = t.texts()
        assertTrue(all.contains("Filter (3)"))
        // Each row's index in the texts list stands for its place on screen. indexOf gives -1 for
        // a missing row, which the next check catches. The order check needs the sorted list to
        // equal the original: indexes 4, 7, 10 pass, but 10, 4, 7 fail.
        val rows = listOf("Alice Archer", "Ben Baker", "Carla Cruz").map { all.indexOf("$it has requested a sample") }
        assertEquals(rows.sorted(), rows)
        assertTrue(rows.all { it >= 0 })
        assertTrue(all.contains("Fulfilled on: Nov 22, 2026"))

        // Narrowing to fulfilled requests keeps the fulfilled row and drops the unfulfilled one
        // that was listed at first.
        sortAndFilter(t, "Fulfilled", "Date requested", "Oldest first")
        val fulfilled = t.texts()
        assertTrue(fulfilled.contains("Ben Baker has requested a sample"))
        assertFalse(fulfilled.contains("Carla Cruz has requested a sample"))
    }

    @Test
    fun aSampleRequestIsMarkedFulfilledAndOpensItsLead() {
        val t = Taps.signIn()
        t.step("See all sample requests")
        sortAndFilter(t, "All", "Date requested", "Newest first")
        t.step("Alice Archer has requested a sample")
        assertTrue(t.screenName().endsWith("SampleRequestDetailsFragment"))
        assertTrue(t.texts().containsAll(listOf("Serum sample", "$ 24.5 Retail price", "A week of night serum", "Requested on: 12/8/26",
            "alice@mail.example", "555-1001", "4 Elm St", "Austin, TX 73301", "US")))
        // After marking, the button must be gone and a fulfilled date shown. The date is matched
        // by prefix only, so any date passes.
        t.step("Mark as fulfilled")
        assertFalse(t.texts().contains("Mark as fulfilled"))
        assertTrue(t.texts().any { it.startsWith("Fulfilled on: ") })
        // Tapping the requester's name on the details screen opens the lead detail screen for that
        // lead.
        t.step("Alice Archer")
        assertTrue(t.screenName().endsWith("LeadDetailFragment"))
        assertTrue(t.texts().contains("alice@mail.example"))
    }
}
