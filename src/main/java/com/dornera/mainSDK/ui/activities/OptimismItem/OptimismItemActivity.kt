/*
 * Builds one fixed list of URLs from the launch extras in onCreate and hands it to the pager
 * adapter, which shows one page per URL.
 */
package com.dornera.mainSDK.ui.activities.OptimismItem

import android.os.Bundle
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import app.format.OptimismImages
import app.ui.pager.OptimismPagerAdapter
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity

/**
 * Full-screen preview of optimism images, one page each: the image URLs of the "items" extra,
 * or, with "optimismsList", the images saved for the current share (OptimismImages). "name" is
 * the title.
 */
class OptimismItemActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_optimism_item)
        val extras = intent.extras
        setActionBarTitle(this, extras?.getString("name") ?: getString(R.string.general_preview))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val urls = ArrayList<String>()
        // When this flag is set, "items" is ignored. Missing extras, or a missing "items" list,
        // give an empty pager.
        if (extras?.getBoolean("optimismsList", false) == true) {
            urls.addAll(OptimismImages.uploadedImages.map { it.toString() })
        } else {
            // Null entries in the list are dropped before paging.
            extras?.getStringArrayList("items")?.filterNotNull()?.let { urls.addAll(it) }
        }

        val adapter = OptimismPagerAdapter(this)
        adapter.setUrls(urls)
        findViewById<ViewPager>(R.id.optimismPager).adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up leaves through goBack and still falls through to the superclass.
        if (item.itemId == android.R.id.home) goBack()
        return super.onOptionsItemSelected(item)
    }
}
