package com.dornera.mainSDK.ui.fragments.Profile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.Taps

/** The profile from the action bar's header: editing it, and the badges earned and not. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /** Taps the image of the badge with this name (the image takes the tap, not the name under it). */
    private fun badge(taps: Taps, name: String) {
        fun find(v: android.view.View): android.view.View? {
            if (v is android.widget.TextView && v.text.toString() == name) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        (find(taps.front.window.decorView)!!.parent as android.view.View).findViewById<android.view.View>(app.ids.ViewIds.badgeImage).performClick()
        taps.settle()
    }

    @Test
    fun theProfileShowsTheUserAndItsEditedNameAndTitleShowOnceSaved() {
        val taps = Taps.signIn()
        taps.step("Details")
        assertEquals("ProfileFragment", taps.screenName().substringAfter(" / "))
        assertTrue(taps.texts().containsAll(listOf("Dana Demo", "Independent Distributor")))
        taps.step("Edit")
        taps.step("titleInput=Team Lead")
        taps.step("displayNameInput=Dana D")
        taps.step("Save")
        assertEquals("Success", ShadowToast.getTextOfLatestToast())
        taps.step("back")
        assertTrue(taps.texts().containsAll(listOf("Dana D", "Team Lead")))
        taps.step("back") // the home tab's header shows the stored profile's name
        assertTrue(taps.texts().contains("Dana D"))
    }

    @Test
    fun anEarnedBadgeOpensAndOneNotEarnedOnlyTellsSo() {
        val taps = Taps.signIn()
        taps.step("Details")
        taps.step("View all")
        assertEquals("BadgeCollectionsFragment", taps.screenName().substringAfter(" / "))
        badge(taps, "Organizer")
        assertTrue(AppRun.visibleTexts(taps.dialog!!.window!!.decorView).contains("You haven't earned this badge yet."))
        taps.step("OK")
        badge(taps, "First lead")
        assertEquals("BadgeViewFragment", taps.screenName().substringAfter(" / "))
    }
}
