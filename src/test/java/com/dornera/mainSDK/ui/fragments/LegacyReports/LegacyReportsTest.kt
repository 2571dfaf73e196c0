/*
 * Robolectric tests of the legacy reports reached from the More tab, signed in with the "csr"
 * account. Choosing a report opens its details fragment. There the parameters form is filled
 * through its date picker, spinner, switch and text field, and Run Report loads a URL into the
 * fragment's WebView. loadedUrl reads that URL back from the WebView's shadow, and input finds
 * form fields by their class.
 */
package com.dornera.mainSDK.ui.fragments.LegacyReports

import android.app.DatePickerDialog
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.view.View
import android.view.ViewGroup
import app.ids.ViewIds
import com.dornera.mainSDK.ui.fragments.Stats.StatsTest.Companion.shown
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

/** Legacy reports from the More tab: for administrators and customer service only. */
@RunWith(RobolectricTestRunner::class)
class LegacyReportsTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /**
     * shown comes from StatsTest; lastLoadedUrl is null while nothing has been loaded.
     */
    private fun loadedUrl(taps: Taps): String? = shadowOf(shown(taps).requireView().findViewById<WebView>(ViewIds.webView)).lastLoadedUrl

    /** The first input of this kind in the parameters form. */
    private fun <T : View> input(taps: Taps, kind: Class<T>): T {
        // Depth-first, so the first view of the class in child order wins; the !! throws when the
        // form has none.
        fun find(v: View): T? = if (kind.isInstance(v)) kind.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(shown(taps).requireView().findViewById<LinearLayout>(ViewIds.parametersLayout))!!
    }

    @Test
    fun reportRunsWithTheChosenParameters() {
        val taps = Taps.signIn("csr", "csr123")
        taps.step("More")
        taps.step("Reports")
        assertTrue(taps.texts().containsAll(listOf("Sales by region", "Orders and volume per region for a period", "New enrollments")))
        taps.step("Sales by region")
        assertEquals("LegacyReportsDetailsFragment", shown(taps).javaClass.simpleName)
        assertTrue(taps.texts().containsAll(listOf("startDate", "12/01/2026", "endDate", "12/14/2026", "region", "West", "includeReturns", "distributorId")))

        // The defaults as they are.
        taps.step("Run Report")
        val base = "https://office.brand.example/reports/run?reportid=11&user=1013"
        // The defaults are sent as values, not labels: the region shown as "West" is sent as
        // "west", the switch when off is sent as "False", and the empty text field is sent as an
        // empty distributorId.
        assertEquals("$base&startDate=12/01/2026&endDate=12/14/2026&region=west&includeReturns=False&distributorId=", loadedUrl(taps))

        // A date picked, another choice, the switch on and a text typed.
        taps.step("12/14/2026")
        (taps.dialog as DatePickerDialog).updateDate(2026, 11, 10)
        taps.step("OK")
        // The third region choice, sent as "all".
        input(taps, Spinner::class.java).setSelection(2)
        input(taps, Switch::class.java).isChecked = true
        input(taps, EditText::class.java).setText("D-77")
        taps.step("Run Report")
        // Month 11 is zero-based, so only the end date's day changes, to 10.
        assertEquals("$base&startDate=12/01/2026&endDate=12/10/2026&region=all&includeReturns=True&distributorId=D-77", loadedUrl(taps))
    }

    @Test
    fun reportWithoutParametersRunsAtOnce() {
        val taps = Taps.signIn("csr", "csr123")
        taps.step("More")
        taps.step("Reports")
        taps.step("New enrollments")
        // A report with no parameters is loaded on selection, with only reportid and user in the
        // query.
        assertEquals("https://office.brand.example/reports/run?reportid=12&user=1013", loadedUrl(taps))
    }

    @Test
    fun distributorHasNoReportsEntry() {
        val taps = Taps.signIn()
        taps.step("More")
        // With the default account from Taps.signIn, the More tab shows no Reports item.
        assertFalse(taps.texts().contains("Reports"))
    }
}
