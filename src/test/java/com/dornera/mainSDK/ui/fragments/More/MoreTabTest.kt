/*
 * Drives the More tab and the screens it opens, checking the menu items by role, what gets opened
 * in the app versus in outside apps, the cloud browser, news paging and filtering, and sharing a
 * web page. Links that leave the app are read from taps.outside, the intents started outside the
 * app, while pages shown inside are read from the web views' loaded addresses or content. When a
 * test needs a screen's own state, it fetches the live fragment from the nav host with shown and
 * calls that fragment's listeners directly. The server is started once and shared by every test in
 * the class.
 */
package com.dornera.mainSDK.ui.fragments.More

import android.content.Intent
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import com.dornera.mainSDK.ui.activities.Login.LoginActivity
import com.dornera.mainSDK.ui.fragments.Cloud.CloudFragment
import com.dornera.mainSDK.ui.fragments.News.NewsFragment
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

/** The More tab: its menu by role, the pages and browser links it opens, smart cloud and signing out; news and web pages. */
@RunWith(RobolectricTestRunner::class)
class MoreTabTest {
    companion object {
        /**
         * Started once before the class's tests, which all sign in against this server.
         */
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /**
     * Reads the titles from the menu's adapter, so items that are off screen are included; every
     * item must be a MobileMenuAction or the cast throws.
     */
    private fun menuTitles(taps: Taps): List<String?> {
        val menu = taps.front.findViewById<ListView>(ViewIds.menuListId)
        return (0 until menu.adapter.count).map { (menu.adapter.getItem(it) as com.dornera.mainSDK.data.models.apptheme.MobileMenuAction).title }
    }

    /**
     * Reified T lets the is check run at runtime; the search covers all of the nav host's child
     * fragments and throws if none is a T.
     */
    private inline fun <reified T> shown(taps: Taps): T {
        val host = (taps.front as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        return host.childFragmentManager.fragments.first { it is T } as T
    }

    @Test
    fun theMenuFollowsTheThemeAndOpensItsLinksWithTheUsersPlaceholders() {
        val taps = Taps.signIn()
        taps.step("More")
        // The default user's menu in theme order, with Sign out always last.
        assertEquals(listOf("Getting started", "Training", "Shop", "Smart Cloud", "Back office", "Privacy Policy", "Sign out"), menuTitles(taps))
        taps.step("Back office")
        // Back office and Shop leave the app, so their addresses are read from the last outside
        // intent, with the signed-in user's values filled into the link.
        assertEquals("https://backoffice.brand.example/login?u=danademo", taps.outside.last().dataString)
        taps.step("Shop")
        assertEquals("https://danademo.brand.example/shop", taps.outside.last().dataString)
        taps.step("Getting started")
        // Getting started opens inside the app in a web view instead.
        assertEquals(listOf("https://www.brand.example/getting-started?u=danademo"), taps.webPages(taps.front.window.decorView))
        taps.step("back")
        taps.step("Sign out")
        assertTrue(taps.front is LoginActivity)
    }

    @Test
    fun smartCloudOpensFoldersGoesBackSearchesAndDownloadsAFile() {
        val taps = Taps.signIn()
        taps.step("More")
        taps.step("Smart Cloud")
        assertTrue(taps.texts().containsAll(listOf("Brochures", "Videos", "price-list.pdf")))
        taps.step("Brochures")
        assertTrue(taps.texts().containsAll(listOf("Back", "2026", "product-guide.pdf")))
        assertFalse(taps.texts().contains("price-list.pdf"))
        taps.step("Back")
        assertTrue(taps.texts().contains("price-list.pdf"))

        // Only the last result from the live fragment is used, so a SearchView is built and hooked
        // to the fragment by hand; setQuery with true submits the query.
        val cloud = shown<CloudFragment>(taps)
        cloud.searchView = SearchView(taps.front).also { it.setOnQueryTextListener(cloud) }
        cloud.searchView!!.setQuery("catalog", true)
        taps.settle()
        assertEquals(listOf("winter-catalog.pdf"), cloud.cloudItems.map { (it as com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile).name })
        // Collapsing the search action, here with a null item, brings back the full listing.
        cloud.onMenuItemActionCollapse(null)
        taps.settle()

        taps.step("price-list.pdf")
        // Back at the root, the first file in cloudItems is price-list.pdf, the one just tapped.
        val file = cloud.cloudItems.filterIsInstance<com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile>().first()
        // The first tap only downloads; this waits until the file reports that it exists.
        AppRun.waitFor(10000) { file.exists() }
        assertEquals("Price list", java.io.File(file.localPath!!).readText())
        taps.step("price-list.pdf")
        // The second tap opens the file through a chooser, whose target intent travels in
        // EXTRA_INTENT.
        val open = taps.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertTrue(open.dataString!!.endsWith("/price-list.pdf"))
    }

    @Test
    fun anAdminsMenuAddsTheAdminScreens() {
        val taps = Taps.signIn("admin2", "admin123")
        taps.step("More")
        // An admin's menu adds Events and Reports between Back office and Privacy Policy.
        assertEquals(listOf("Getting started", "Training", "Shop", "Smart Cloud", "Back office", "Events", "Reports", "Privacy Policy", "Sign out"), menuTitles(taps))
    }

    @Test
    fun newsPagesSearchesFiltersByCategoryAndOpensAnArticle() {
        val taps = Taps.signIn()
        taps.step("See all") // the home tab's news card
        val list = taps.front.findViewById<RecyclerView>(ViewIds.newsList)
        // The first page holds 30 articles; scrolling to 24 loads the next page, which adds 3 to
        // make 33.
        assertEquals(30, list.adapter!!.itemCount)
        list.scrollToPosition(24) // nearing the end of a full page loads the next one
        taps.settle()
        assertEquals(33, list.adapter!!.itemCount)

        val news = shown<NewsFragment>(taps)
        // The fragment's query listener is called directly; only one article matches, and the
        // empty change at 339 clears the search.
        news.onQueryTextSubmit("support")
        taps.settle()
        assertEquals(1, list.adapter!!.itemCount)
        news.onQueryTextChange("")
        // Pulling down to refresh loads the categories for the filter.
        val swipe = taps.front.findViewById<SwipeRefreshLayout>(ViewIds.newsSwipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The listener is taken from SwipeRefreshLayout's private mListener by reflection, so the
        // refresh runs with no pull gesture.
        taps.settle()
        taps.step("Filter (30)")
        assertTrue(taps.texts().containsAll(listOf("Products", "Recognition", "Company", "Sales tips")))
        taps.step("Products")
        taps.step("Done")
        // Keeping only the Products category leaves a single article.
        assertEquals(1, list.adapter!!.itemCount)
        taps.step("Winter launch")
        assertEquals("WebViewFragment", taps.screenName().substringAfter(" / "))
        // The article is loaded into the web view as HTML content rather than as an address.
        assertTrue(taps.texts().contains("Winter launch") && taps.webPages(taps.front.window.decorView).single().startsWith("<html>"))
    }

    @Test
    @Config(qualifiers = "h1400dp") // all the alerts on screen
    fun aWebPageSharesItsAddress() {
        val taps = Taps.signIn()
        taps.step("New alerts")
        taps.step("Winter launch")
        assertEquals(listOf("https://www.brand.example/news/winter-launch"), taps.webPages(taps.front.window.decorView))
        taps.front.findViewById<android.view.View>(R.id.share).performClick() // the action bar's Share (the tab bar has one too)
        taps.settle()
        // Share goes through a chooser whose target is an ACTION_SEND carrying the page's address
        // as its text.
        val share = taps.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://www.brand.example/news/winter-launch", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
