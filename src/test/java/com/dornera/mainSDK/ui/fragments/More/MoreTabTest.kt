package com.dornera.mainSDK.ui.fragments.More

import android.content.Intent
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import app.ids.ViewIds
import com.dornera.mainSDK.ui.activities.Login.LoginActivity
import com.dornera.mainSDK.ui.fragments.Cloud.CloudFragment
import com.jeunesseglobal.JMobile.R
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

/** The More tab: its menu, the pages and browser links it opens, smart cloud and signing out. */
@RunWith(RobolectricTestRunner::class)
class MoreTabTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    private fun texts(taps: Taps) = AppRun.visibleTexts(taps.front.window.decorView)

    @Test
    fun theMenuFollowsTheThemeAndOpensItsLinksWithTheUsersPlaceholders() {
        val taps = Taps.signIn()
        taps.step("More")
        val menu = taps.front.findViewById<ListView>(ViewIds.menuListId)
        val titles = (0 until menu.adapter.count).map { (menu.adapter.getItem(it) as com.dornera.mainSDK.data.models.apptheme.MobileMenuAction).title }
        assertEquals(listOf("Getting started", "Training", "Shop", "Smart Cloud", "Back office", "Privacy Policy", "Sign out"), titles)
        taps.step("Back office")
        assertEquals("https://backoffice.brand.example/login?u=danademo", taps.outside.last().dataString)
        taps.step("Shop")
        assertEquals("https://danademo.brand.example/shop", taps.outside.last().dataString)
        taps.step("Getting started")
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
        assertTrue(texts(taps).containsAll(listOf("Brochures", "Videos", "price-list.pdf")))
        taps.step("Brochures")
        assertTrue(texts(taps).containsAll(listOf("Back", "2026", "product-guide.pdf")))
        assertFalse(texts(taps).contains("price-list.pdf"))
        taps.step("Back")
        assertTrue(texts(taps).contains("price-list.pdf"))

        val host = (taps.front as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val cloud = host.childFragmentManager.fragments.first { it is CloudFragment } as CloudFragment
        cloud.searchView = SearchView(taps.front).also { it.setOnQueryTextListener(cloud) }
        cloud.searchView!!.setQuery("catalog", true)
        taps.settle()
        assertEquals(listOf("winter-catalog.pdf"), cloud.cloudItems.map { (it as com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile).name })
        cloud.onMenuItemActionCollapse(null)
        taps.settle()

        taps.step("price-list.pdf")
        val file = cloud.cloudItems.filterIsInstance<com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile>().first()
        AppRun.waitFor(10000) { file.exists() }
        assertEquals("Price list", java.io.File(file.localPath!!).readText())
        taps.step("price-list.pdf")
        val open = taps.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertTrue(open.dataString!!.endsWith("/price-list.pdf"))
    }
}
