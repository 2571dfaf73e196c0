/*
 * Drives the profile screens reached from the header's Details: editing the profile, the site QR
 * page, the badge collection and a badge's own page, then checks the debug image cache. Shares are
 * checked on the chooser intent recorded in taps.outside, and toasts and dialogs are read through
 * Robolectric's shadows and taps.dialog. The badge helper finds a badge by its visible name and
 * taps the image next to it. The last test goes from the badge page back out, signs out and opens
 * the debug screen, so it relies on the badge image having been cached by the earlier steps in
 * that same test.
 */
package com.dornera.mainSDK.ui.fragments.Profile

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.Taps

/** The profile from the action bar's header: editing it, the site QR, the badges earned and not, sharing one, the image cache. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /** Taps the image of the badge with this name (the image takes the tap, not the name under it). */
    private fun badge(taps: Taps, name: String) {
        // Depth-first search over the view tree for the first TextView whose text equals the name;
        // the badge image is looked up under that label's parent, and the !! throws if no such
        // label is shown.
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
        // A successful save shows a "Success" toast.
        assertEquals("Success", ShadowToast.getTextOfLatestToast())
        taps.step("back")
        assertTrue(taps.texts().containsAll(listOf("Dana D", "Team Lead")))
        taps.step("back") // the home tab's header shows the stored profile's name
        assertTrue(taps.texts().contains("Dana D"))
    }

    @Test
    fun theSiteQrShowsTheSiteAddressAndItsQrWhichShares() {
        val taps = Taps.signIn()
        taps.step("Details")
        taps.step("QR code of your site")
        assertEquals("ProfileDistSiteQRFragment", taps.screenName().substringAfter(" / "))
        assertTrue(taps.texts().contains("https://danademo.brand.example"))
        assertNotNull(taps.front.findViewById<android.widget.ImageView>(app.ids.ViewIds.qrImage).drawable)
        taps.step("@share_text") // the action bar's Share (the tab bar has one too)
        val share = taps.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", share.type)
        // The QR share is an image: the chooser's target has an image type and a content Uri in
        // EXTRA_STREAM.
        assertNotNull(share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    @Config(qualifiers = "h1400dp") // the debug list's Image Cache row on screen
    fun anEarnedBadgeOpensAndIsSharedOneNotEarnedOnlyTellsSoAndTheImageCacheListsAndClears() {
        val taps = Taps.signIn()
        taps.step("Details")
        taps.step("View all")
        assertEquals("BadgeCollectionsFragment", taps.screenName().substringAfter(" / "))
        badge(taps, "Organizer")
        // A badge not yet earned only opens a dialog and does not navigate.
        assertTrue(AppRun.visibleTexts(taps.dialog!!.window!!.decorView).contains("You haven't earned this badge yet."))
        taps.step("OK")
        badge(taps, "First lead")
        assertEquals("BadgeViewFragment", taps.screenName().substringAfter(" / "))
        taps.step("@share") // the action bar's Share (the tab bar has one too)
        val share = taps.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", share.type)
        assertNotNull(share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM))

        // The badge's image was cached: the debug screen's image cache lists it, and empties.
        repeat(3) { taps.step("back") }
        taps.step("More")
        taps.step("Sign out")
        repeat(15) { taps.step("Version 1.0") }
        taps.step("Image Cache")
        // The cached badge image is listed under its cache key, and after Remove all no key
        // starting with BADGE_ is left.
        assertTrue(taps.texts().contains("BADGE_badge_1"))
        taps.step("Remove all")
        assertTrue(taps.texts().none { it.startsWith("BADGE_") })
    }
}
