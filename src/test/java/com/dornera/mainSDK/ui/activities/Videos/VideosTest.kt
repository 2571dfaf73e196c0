/*
 * Walks the Share tab's video screens with the Taps helper, which signs in and steps through
 * screens by the texts it is given. The h1000dp qualifier makes a tall screen, so more list rows
 * are laid out at once and can be reached without scrolling. Tests cover the category filter,
 * filling playlists within the six-video limit, deleting a playlist, and adding, editing,
 * validating and deleting YouTube links. Removals are checked again after reopening the list.
 */
package com.dornera.mainSDK.ui.activities.Videos

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.Taps

/** The share tab's videos, playlists and YouTube videos, from the Share tab, against the local server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class VideosTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /** The view with [id] in the list row that shows [text]. */
    private fun inRow(t: Taps, text: String, id: Int): View {
        // Depth-first search for the first TextView whose text equals the wanted text exactly.
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // Climbs from the matched text to the view whose parent is the AdapterView, which is the
        // whole row. The !! fails the test when no view shows that text.
        var row = find(t.front.window.decorView)!!
        while (row.parent !is AdapterView<*>) row = row.parent as View
        return row.findViewById(id)
    }

    private fun openFromShare(what: String): Taps {
        val t = Taps.signIn()
        t.step("Share")
        t.step(what)
        return t
    }

    private fun newPlaylist(t: Taps, prefix: String): String {
        // The nanoTime suffix keeps this playlist's name apart from ones made by other tests or
        // runs.
        val name = prefix + " " + System.nanoTime()
        t.step("Add")
        t.step("playlistName=$name")
        t.step("OK")
        assertTrue(t.texts().contains(name))
        return name
    }

    @Test
    fun theVideoLibraryFiltersByCategoryAndSharesTheTappedVideo() {
        val t = openFromShare("See More")
        assertEquals("VideosActivity", t.screenName())
        // The count in the filter label follows the shown videos: seven before Business is
        // unticked, five after.
        assertTrue(t.texts().contains("Filter (7)"))
        t.step("Filter (7)")
        t.step("Business")
        t.step("Done")
        val shown = t.texts()
        assertTrue(shown.contains("Filter (5)"))
        assertFalse("a video only in Business is gone", shown.contains("Why join us"))
        assertTrue("a video in both categories stays", shown.contains("Success story"))
        assertTrue("a video without category belongs to None", shown.contains("Company welcome"))
        t.step("Skin care basics")
        assertTrue(t.screenName().endsWith("ShareOptionsFragment"))
        assertTrue(t.texts().contains("A daily routine in three steps"))
    }

    @Test
    fun aPlaylistIsFilledFromASelectionOfVideosAndShared() {
        val t = openFromShare("Video playlists")
        val name = newPlaylist(t, "Mix")
        assertEquals("0 videos", (inRow(t, name, R.id.tv_count) as TextView).text.toString())
        // The row's edit button opens the video list in selection mode, where each tapped title
        // joins the selection.
        inRow(t, name, R.id.bt_edit).performClick()
        t.settle()
        t.step("Skin care basics")
        t.step("Energy drink")
        t.step("Why join us")
        assertTrue("the contextual bar counts the selection", t.texts().contains("3"))
        t.step("Done")
        assertEquals("VideoPlaylistsActivity", t.screenName())
        assertEquals("3 videos", (inRow(t, name, R.id.tv_count) as TextView).text.toString())
        t.step(name)
        assertTrue(t.screenName().endsWith("ShareOptionsFragment"))
        assertTrue(t.texts().contains("Content type: Video playlist"))
    }

    @Test
    fun aSelectionOfMoreThanSixVideosIsRefusedAndBackClearsIt() {
        val t = openFromShare("Video playlists")
        val name = newPlaylist(t, "Big")
        inRow(t, name, R.id.bt_edit).performClick()
        t.settle()
        // Seven titles are selected, one over the limit, so Done is refused with a dialog and the
        // selection is kept. Tapping the last title again deselects it, leaving six, which saves.
        for (video in listOf("Skin care basics", "Energy drink", "Why join us", "Compensation plan", "Success story", "Night serum", "Company welcome")) t.step(video)
        t.step("Done")
        assertTrue(t.dialogTexts().contains("A playlist can hold at most 6 videos."))
        t.step("OK")
        assertEquals("VideosActivity", t.screenName())
        t.step("Company welcome")
        t.step("Done")
        assertEquals("6 videos", (inRow(t, name, R.id.tv_count) as TextView).text.toString())
        inRow(t, name, R.id.bt_edit).performClick()
        t.settle()
        t.step("Energy drink")
        // With one video selected, back first clears the selection and stays on the list. So the
        // screen name is unchanged and no count of 1 is shown.
        t.step("back")
        assertEquals("back clears the selection first", "VideosActivity", t.screenName())
        assertFalse(t.texts().contains("1"))
    }

    @Test
    fun aPlaylistIsDeletedAfterConfirming() {
        val t = openFromShare("Video playlists")
        val name = newPlaylist(t, "Old")
        (inRow(t, name, R.id.swipe) as SwipeLayout).open(false)
        t.settle()
        inRow(t, name, R.id.bt_delete).performClick()
        t.settle()
        assertTrue(t.dialogTexts().contains("Delete this playlist?"))
        t.step("Yes")
        assertFalse(t.texts().contains(name))
        t.step("back")
        t.step("Video playlists")
        // Leaving and reopening the playlists screen reloads the list, so the name's absence shows
        // the deletion reached the server.
        assertFalse("the server no longer has it", t.texts().contains(name))
        assertTrue(t.texts().contains("Starter pack"))
    }

    @Test
    fun aYouTubeVideoIsSharedFromTheList() {
        val t = openFromShare("YouTube videos")
        assertEquals("YouTubeActivity", t.screenName())
        assertTrue(t.texts().contains("Product demo"))
        t.step("Product demo")
        assertTrue(t.screenName().endsWith("ShareOptionsFragment"))
        assertTrue(t.texts().contains("Content type: YouTube video"))
    }

    private fun fillEditor(t: Taps, name: String, link: String) {
        t.step("video_link=$link")
        t.step("url_page_name=Demo page")
        t.step("page_title=Demo")
        t.step("video_name=$name")
        t.step("video_description=A demo")
    }

    @Test
    fun aYouTubeVideoIsAddedEditedAndDeleted() {
        val t = openFromShare("YouTube videos")
        // The remainder modulo 100000 keeps the name at ten characters at most, e.g. "Clip 90123",
        // within the editor's 25-character limit.
        val name = "Clip " + (System.nanoTime() % 100000)
        t.step("Add")
        fillEditor(t, name, "https://youtu.be/abcdefghijk?t=5")
        t.step("Save")
        assertEquals("Success", ShadowToast.getTextOfLatestToast())
        t.step("back")
        assertTrue(t.texts().contains(name))

        inRow(t, name, R.id.btnInfo).performClick()
        t.settle()
        assertEquals("EditYouTubeActivity", t.screenName().substringBefore(" "))
        // Saving rewrites the link: the short youtu.be form with ?t=5 becomes the embed form
        // without the time. The page name "Demo page" is stored as DEMO_PAGE.
        assertEquals("https://youtube.com/embed/abcdefghijk", t.front.findViewById<TextView>(R.id.video_link).text.toString())
        assertEquals("DEMO_PAGE", t.front.findViewById<TextView>(R.id.url_page_name).text.toString())
        assertEquals(name, t.front.findViewById<TextView>(R.id.videoNameText).text.toString()) // the preview's, not the label's
        assertTrue(t.texts().containsAll(listOf("Video name", "Video description")))
        t.step("video_description=Changed")
        t.step("Save")
        t.step("back")
        assertTrue(t.texts().contains("Changed"))

        inRow(t, name, R.id.btnDelete).performClick()
        t.settle()
        t.step("Yes")
        assertFalse(t.texts().contains(name))
        t.step("back")
        t.step("YouTube videos")
        assertFalse("the server no longer has it", t.texts().contains(name))
    }

    @Test
    fun theEditorAsksForANameAndRefusesALinkThatIsNotYouTube() {
        val t = openFromShare("YouTube videos")
        t.step("Add")
        fillEditor(t, "", "https://youtu.be/abcdefghijk")
        t.step("Save")
        assertTrue(t.dialogTexts().contains("Video name - is too short"))
        t.step("OK")
        t.step("video_name=Twenty six characters long")
        t.step("Save")
        // The name has 26 characters, one over the limit, so the message reads 26/25.
        assertTrue(t.dialogTexts().contains("Video name - is too long: 26/25"))
        t.step("OK")
        t.step("video_name=Elsewhere")
        t.step("video_link=")
        t.step("Save")
        assertTrue(t.dialogTexts().contains("YouTube link - is too short"))
        t.step("OK")
        // This link passes the length check but is not YouTube. It is refused only on saving, with
        // a toast rather than a dialog, and nothing is added to the list.
        t.step("video_link=https://vimeo.com/123")
        t.step("Save")
        assertEquals("The video could not be saved.", ShadowToast.getTextOfLatestToast())
        t.step("back")
        assertFalse(t.texts().contains("Elsewhere"))
    }
}
