/*
 * Checks the video statistics screens end to end under Robolectric, against the local server's
 * fixed data. Each test signs in afresh through Taps.signIn and walks by visible texts to the
 * video stats dashboard. It then reads chart data straight from the MPAndroidChart views of
 * whatever fragment shown(taps) returns. The server starts once per class before any app code
 * runs. Every test first wipes Realm and resets DateRange, so the expected counts depend only on
 * that range.
 */
package com.dornera.mainSDK.ui.fragments.VideoStats

import android.view.View
import android.view.ViewGroup
import app.core.DateRange
import app.ids.ViewIds
import com.dornera.mainSDK.ui.fragments.Stats.StatsTest.Companion.shown
import com.dornera.mainSDK.ui.fragments.Stats.StatsTest.Companion.values
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.data.PieEntry
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.Taps

/** Video stats: the dashboard's charts, the filter, each chart full screen and the views one by one. */
@RunWith(RobolectricTestRunner::class)
class VideoStatsTest {
    companion object {
        /**
         * Must run before the first Application is created, since Taps.signIn refuses to start
         * while localserver.url is not yet set.
         */
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    @Before
    fun signedOut() {
        // Wipes the in-memory Realm, which outlives the tests of a class, so each test starts
        // signed out.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        // Set before every test, so each one opens the dashboard on the same range, the one all
        // the counts below are worked out for.
        DateRange.startDate = "2026-11-01T00:00:00"
        DateRange.endDate = "2026-12-31T23:59:59"
    }

    private fun open(): Taps {
        // Each step settles first: it waits for the server and follows new activities. So the
        // dashboard is loaded when this returns.
        val taps = Taps.signIn()
        taps.step("Stats")
        taps.step("Video Stats")
        return taps
    }

    private fun chart(taps: Taps, id: Int): Chart<*> = shown(taps).requireView().findViewById(id)

    /** The one chart of a full-screen chart page. */
    private fun fullChart(taps: Taps): Chart<*> {
        // Searches depth-first in child order, so the first Chart in layout order wins; a view
        // that is itself a Chart is returned without looking below it.
        fun find(v: View): Chart<*>? = v as? Chart<*> ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Throws a NullPointerException when the page holds no chart at all.
        return find(shown(taps).requireView())!!
    }

    /**
     * Works only for pie charts: the entries of the first data set are cast to PieEntry and paired
     * as label to value.
     */
    private fun labels(chart: Chart<*>) = chart.data.dataSets[0].values.map { (it as PieEntry).label to it.y }

    @Test
    fun dashboardChartsCountTheViewsInTheRange() {
        val taps = open()
        // The filter button's label carries the range; the filter test taps it by this exact text.
        assertTrue(taps.texts().contains("Date Range (11/1/26 - 12/31/26)"))
        // Five views in the range (the August one is left out): Dec 1, two on Dec 3, Dec 8, Dec 10.
        val line = chart(taps, ViewIds.totalViewsLineChart)
        // One data set with one point per day that has views: 1 + 2 + 1 + 1 = 5, the total that
        // the legend label states.
        assertEquals(listOf(listOf(1f, 2f, 1f, 1f)), values(line))
        assertEquals("5 Total Views", line.data.dataSets[0].label)
        // Per video (Compensation plan, Product tour, Success stories): social views, then lead views.
        assertEquals(listOf(listOf(0f, 1f, 1f), listOf(1f, 1f, 1f)), values(chart(taps, ViewIds.leadSocialBarChart)).sortedBy { it.sum() })
        // Agrees with the bar chart above, which is sorted by sum so that the order of its data
        // sets doesn't matter: social sums 0 + 1 + 1 = 2, lead 1 + 1 + 1 = 3.
        assertEquals(listOf("Lead" to 3f, "Social Media" to 2f), labels(chart(taps, ViewIds.leadSocialPieChart)))
        // Views in the user's country by state: CA, TX, UT (the Toronto view is left out).
        assertEquals(listOf(listOf(1f, 1f, 2f)), values(chart(taps, ViewIds.stateBarChart)))
        // Top videos, most watched first.
        assertEquals(listOf(2f, 2f, 1f), labels(chart(taps, ViewIds.watchedPieChart)).map { it.second })
        // The least watched video (2 + 2 + 1 = 5 views in all) comes last, and its label is cut to
        // 11 characters plus an ellipsis.
        assertEquals("Compensatio...", labels(chart(taps, ViewIds.watchedPieChart)).last().first)
    }

    @Test
    fun filterNarrowsTheRangeAndRejectsAnEndBeforeTheStart() {
        val taps = open()
        // Tapping the range label itself brings the filter activity up on top of the dashboard.
        taps.step("Date Range (11/1/26 - 12/31/26)")
        assertEquals("StatsFilterActivity", taps.screenName())
        // An id=value step fills the field directly, here with a start that falls after the end.
        taps.step("tv_start_date=12/20/26")
        taps.step("tv_end_date=12/5/26")
        taps.step("Apply")
        // Apply is refused: the filter stays in front and a toast reports the error.
        assertEquals("StatsFilterActivity", taps.screenName())
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())

        taps.step("tv_start_date=12/5/26")
        taps.step("tv_end_date=12/10/26")
        taps.step("Apply")
        // With a valid range the dashboard is in front again, showing the narrowed range.
        assertTrue(taps.texts().contains("Date Range (12/5/26 - 12/10/26)"))
        // Two of the five views fall in the narrowed range, one on each of two days: one from a
        // lead and one from social media.
        assertEquals(listOf(listOf(1f, 1f)), values(chart(taps, ViewIds.totalViewsLineChart)))
        assertEquals(listOf("Lead" to 1f, "Social Media" to 1f), labels(chart(taps, ViewIds.leadSocialPieChart)))
    }

    @Test
    fun eachChartOpensFullScreenWithTheSameNumbers() {
        val taps = open()
        // Tapping a chart's title opens it full screen. Back returns to the dashboard before the
        // next title is tapped.
        taps.step("Total Views")
        assertEquals("VideoTotalViewsLineChartFragment", shown(taps).javaClass.simpleName)
        assertEquals(listOf(listOf(1f, 2f, 1f, 1f)), values(fullChart(taps)))
        taps.step("back")
        taps.step("Views by State")
        assertEquals(listOf(listOf(1f, 1f, 2f)), values(fullChart(taps)))
        taps.step("back")
        taps.step("Videos Watched")
        assertEquals(listOf(2f, 2f, 1f), labels(fullChart(taps)).map { it.second })
        taps.step("back")
        taps.step("Lead vs Social Media Views")
        assertEquals("VideoLeadSocialBarChartFragment", shown(taps).javaClass.simpleName)
        // Sorted by sum for the same reason as on the dashboard.
        assertEquals(listOf(listOf(0f, 1f, 1f), listOf(1f, 1f, 1f)), values(fullChart(taps)).sortedBy { it.sum() })
    }

    @Test
    fun campaignStatsListTheViewsByLeadAndShowOne() {
        val taps = open()
        taps.step("Details")
        assertEquals("VideoCampaignStatsFragment", shown(taps).javaClass.simpleName)
        // Rows are read from the list's adapter, so rows that are not on screen count too.
        val rows = shown(taps).requireView().findViewById<android.widget.ListView>(ViewIds.listVideoCampaignStats).adapter
        val items = (0 until rows.count).map { rows.getItem(it) as com.dornera.mainSDK.data.models.stats.VideoCampaignStat }
        // One group per lead, the views without a lead under Social Media.
        assertEquals(listOf("Alice Archer", "Ben Baker", "Dev Dalton", "Social Media"), items.filter { it.isHeader }.map { it.headerTitle })
        // Five view rows, one per view in the range, listed under their headers in adapter order.
        assertEquals(listOf("Product tour", "Success stories", "Compensation plan", "Success stories", "Product tour"), items.filter { !it.isHeader }.map { it.name })
        // Taps the first shown row with this name, which is the one under Alice Archer, so the
        // detail shown is hers.
        taps.step("Product tour")
        assertEquals("VideoCampaignStatsDetailFragment", shown(taps).javaClass.simpleName)
        val detail = taps.texts()
        // The list of texts is passed as the message, so a failure prints every text on screen.
        assertTrue(detail.toString(), detail.containsAll(listOf("Product tour", "Alice Archer", "555-1001", "alice@mail.example", "2x", "79%", "Austin, TX US", "Chrome (120)")))
    }
}
