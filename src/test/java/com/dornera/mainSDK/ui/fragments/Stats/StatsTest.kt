package com.dornera.mainSDK.ui.fragments.Stats

import android.app.DatePickerDialog
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import app.core.DateRange
import app.ids.ViewIds
import com.github.mikephil.charting.charts.Chart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppRun
import testsupport.Taps

/** The Stats tab, email stats and the business report pages, through the app from the sign-in. */
@RunWith(RobolectricTestRunner::class)
class StatsTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }

        /** The screen shown in the main navigation. */
        fun shown(taps: Taps): Fragment =
            (taps.front as FragmentActivity).supportFragmentManager.fragments.first { it is NavHostFragment }.childFragmentManager.fragments.last()

        /** The y values each data set of a chart was given, by data set. */
        fun values(chart: Chart<*>): List<List<Float>> = chart.data.dataSets.map { set -> set.values.map { it.y } }
    }

    @Before
    fun seededRange() {
        // The seeded stats lie in Nov-Dec 2026: the stats screens ask for that range.
        DateRange.startDate = "2026-11-01T00:00:00"
        DateRange.endDate = "2026-12-31T23:59:59"
    }

    /** Picks a date in the picker the tap opened, and confirms it. */
    private fun pick(taps: Taps, field: String, year: Int, month: Int, day: Int) {
        taps.step(field)
        (taps.dialog as DatePickerDialog).updateDate(year, month - 1, day)
        taps.step("OK")
    }

    @Test
    fun statsTabCountsAppUsageInTheChosenRange() {
        val taps = Taps.signIn()
        taps.step("Stats")
        val to = taps.texts()[taps.texts().indexOf("-") + 1]
        pick(taps, to, 2026, 12, 13)
        pick(taps, taps.texts()[taps.texts().indexOf("-") - 1], 2026, 12, 1)
        var shown = taps.texts()
        assertEquals(listOf("Dec 01, 2026", "-", "Dec 13, 2026"), shown.subList(shown.indexOf("-") - 1, shown.indexOf("-") + 2))
        assertEquals("3", shown[shown.indexOf("Leads Added") + 1])
        assertEquals("5", shown[shown.indexOf("Calls Placed") + 1])

        // A wider range takes in the older record too.
        pick(taps, "Dec 01, 2026", 2026, 11, 1)
        shown = taps.texts()
        assertEquals("13", shown[shown.indexOf("Leads Added") + 1])

        // The start day counts from its first second: the record of Nov 20 is left out from Nov 21 on.
        pick(taps, "Nov 01, 2026", 2026, 11, 21)
        shown = taps.texts()
        assertEquals("3", shown[shown.indexOf("Leads Added") + 1])

        // A range with nothing logged says so.
        pick(taps, "Dec 13, 2026", 2026, 11, 30)
        assertTrue(taps.texts().contains("No stats for these dates"))
        assertFalse(taps.texts().contains("Leads Added"))
    }

    @Test
    fun seeMoreShowsTheRowsPastTheFourth() {
        val taps = Taps.signIn()
        // Six kinds of use logged now, so the tab's default range (the last week) holds them.
        val rows = listOf("Leads_Added", "Calls_Placed", "Email_Messages_Sent", "SMS_Messages_Sent", "Profile_Updates", "Action_Paths_Started")
        for (key in rows) app.network.WebApiClient.changeStat("1001", key, "1", null, null) { }
        AppRun.settle()
        taps.step("Stats")
        // Which four come first depends on the seeded records the week holds on the day it runs.
        val names = rows.map { it.replace('_', ' ') }
        assertEquals(taps.texts().toString(), 4, names.count { taps.texts().contains(it) })
        assertTrue(taps.texts().contains("See More"))
        taps.step("See More")
        assertTrue(taps.texts().containsAll(names + "See Less"))
        taps.step("See Less")
        assertTrue(names.count { taps.texts().contains(it) } == 4 && taps.texts().contains("See More"))
    }

    @Test
    fun cardsOpenTheirPagesForTheSignedInUser() {
        val taps = Taps.signIn()
        taps.step("Stats")
        val pages = mapOf(
            "Business Snapshot" to "https://office.brand.example/snapshot?user=1001&token=",
            "Genealogy" to "https://office.brand.example/genealogy/danademo",
            "GPS Dashboard" to "https://gps.brand.example/dashboard?user=1001",
            "Distributor Reports" to "https://office.brand.example/reports/dist?user=1001",
            "Commissions" to "https://office.brand.example/reports/commissions?user=1001",
        )
        for ((card, url) in pages) {
            taps.step(card)
            val web = shown(taps).requireView().findViewById<WebView>(ViewIds.wv)
            assertTrue(card + ": " + shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.startsWith(url))
            assertTrue(taps.texts().contains(card))
            taps.step("back")
        }
        taps.step("Video Stats")
        assertEquals("VideoStatsFragment", shown(taps).javaClass.simpleName)
    }

    @Test
    fun gpsDashboardLinkKeepsTheSiteCookies() {
        val taps = Taps.signIn()
        taps.step("Stats")
        taps.step("GPS Dashboard")
        val web = shown(taps).requireView().findViewById<WebView>(ViewIds.wv)
        val cookies = CookieManager.getInstance()
        // The page sets its own session cookie, then the user follows a link on it.
        cookies.setCookie("https://gps.brand.example", "session=s1")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://gps.brand.example/team")
        val sent = cookies.getCookie("https://gps.brand.example").orEmpty()
        assertTrue(sent, sent.contains("session=s1"))
    }

    @Test
    fun emailStatsChartReadsByDayAndLanguage() {
        val taps = Taps.signIn()
        taps.step("Stats")
        taps.step("Email Stats")
        val screen = shown(taps).requireView()
        // Four of the five emails sent in the range were read: one on Dec 1, two on Dec 6, one on Dec 11.
        val read = screen.findViewById<Chart<*>>(ViewIds.emailsReadChart)
        assertEquals(listOf(listOf(1f, 2f, 1f)), values(read))
        assertEquals("4 Total Emails Read", read.data.dataSets[0].label)
        // By language: English 3 read, 1 unread; Spanish 1 read.
        assertEquals(listOf(listOf(3f, 1f), listOf(1f, 0f)), values(screen.findViewById(ViewIds.barChart)))

        taps.step("Details")
        val shown = taps.texts()
        assertEquals("RenmeNexDetailFragment", shown(taps).javaClass.simpleName)
        // Grouped by lead, each email with its subject and read count.
        val rows = shown(taps).requireView().findViewById<android.widget.ListView>(ViewIds.renmeNexList).adapter
        val items = (0 until rows.count).map { rows.getItem(it) as com.dornera.mainSDK.data.models.stats.EmailCampaignStat }
        assertEquals(listOf("Alice Archer", "Ben Baker", "Carla Cruz", "Dev Dalton"), items.filter { it.isHeader }.map { it.headerTitle })
        assertEquals(listOf(1, 2, 0, 1, 3), items.filter { !it.isHeader }.map { it.readCount })
        assertTrue(shown.toString(), shown.containsAll(listOf("Alice Archer", "Winter offer", "1x", "Welcome to the family", "2x")))
    }
}
