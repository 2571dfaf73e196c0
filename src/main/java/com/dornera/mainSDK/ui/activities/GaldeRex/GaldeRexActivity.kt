/*
 * Shows a list of sample pages from a view model and passes the one the user settles on back to
 * the caller. Each time the view model's pages emit, showPages fills the adapter, updates the
 * count on the filter button and switches between the empty text and the list. Tapping a row gets
 * that page's JSON from the view model and opens the details screen for a result. If that screen
 * returns OK with a "samplePage" extra, its extras become this activity's own result and it
 * finishes. A filter result instead triggers a refresh.
 */
package com.dornera.mainSDK.ui.activities.GaldeRex

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ThemeStyler
import app.ids.ViewIds
import app.samples.ui.SamplePageAdapter
import app.samples.ui.SamplePageViewModel
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.ui.activities.SamplePageDetails.SamplePageDetailsActivity
import com.dornera.mainSDK.ui.activities.GaldeRexFilter.GaldeRexFilterActivity
import ui.BaseActivity

class GaldeRexActivity : BaseActivity() {
    /**
     * The two request codes tell onActivityResult which child screen returned.
     */
    private val detailsRequestCode = 10
    private val filterRequestCode = 11

    private lateinit var viewModel: SamplePageViewModel
    private lateinit var adapter: SamplePageAdapter
    /**
     * Holds only views that were found, so an id missing from the layout is looked up again on
     * every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a view once and keeps it for later calls
    fun findCachedView(resId: Int): View? {
        if (!viewCache.containsKey(resId)) {
            val v = findViewById<View>(resId)
            if (v != null) viewCache[resId] = v
        }
        return viewCache[resId]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sample_pages)
        setActionBarTitle(this, getString(R.string.galderex_galderex))

        viewModel = ViewModelProviders.of(this).get(SamplePageViewModel::class.java)
        // Starts empty and is filled by showPages once the pages emit.
        adapter = SamplePageAdapter(this, ArrayList())

        (findCachedView(ViewIds.listView) as ListView?)?.apply { this.adapter = this@GaldeRexActivity.adapter }
        (findCachedView(ViewIds.listView) as ListView?)?.setOnItemClickListener { _, _, i, _ ->
            openPageDetails(i)
        }
        (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.setOnRefreshListener {
            // The spinner shown by the swipe is cleared in the pages observer when new data
            // arrives.
            viewModel.refresh()
        }

        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.emptyText) as TextView?)
        // The filter button is looked up inside the footer view, not the whole layout.
        val footer = findCachedView(ViewIds.filterFooter)?.findViewById<Button>(ViewIds.filterButton)
        footer?.setOnClickListener { openFilter() }

        // Every emission stops the refresh spinner, even a null one, but a null list leaves the
        // shown pages unchanged.
        viewModel.pages.observe(this) { list ->
            (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = false
            if (list != null) showPages(list)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finish()
    }

    private fun openFilter() {
        val i = Intent(this, GaldeRexFilterActivity::class.java)
        startActivityForResult(i, filterRequestCode)
    }

    private fun openPageDetails(index: Int) {
        // The details screen opens only when getPageJson calls back with the JSON for that row
        // index.
        viewModel.getPageJson(index) { json: String ->
            val intent = Intent(this, SamplePageDetailsActivity::class.java)
            val args = Bundle()
            // The details screen reads this key, and the same key is what onActivityResult looks
            // for in its reply.
            args.putString("samplePage", json)
            intent.putExtras(args)
            startActivityForResult(intent, detailsRequestCode)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == detailsRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                val extras = data.extras
                // All extras are forwarded, including "lead" if the details screen set it; without
                // "samplePage" this screen stays open.
                if (extras != null && extras.containsKey("samplePage")) {
                    val resultIntent = Intent()
                    resultIntent.putExtras(extras)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }
        } else if (requestCode == filterRequestCode) {
            if (resultCode == RESULT_OK) {
                (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = true
                viewModel.refresh()
            }
        }
    }

    private fun updateFilterButton(totalPages: Int) {
        val footer = findCachedView(ViewIds.filterFooter)
        // The footer must exist in the layout, since !! throws if findCachedView returns null.
        footer!!.findViewById<Button>(ViewIds.filterButton).text =
            getString(R.string.general_filter) + " (" + totalPages + ")"
    }

    private fun showPages(list: List<SamplePage>) {
        // With 3 pages the button reads the filter text followed by " (3)". An empty list shows
        // "(0)", shows the empty text and hides the list container.
        updateFilterButton(list.size)

        (findCachedView(ViewIds.emptyText) as TextView).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE

        (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout).visibility =
            if (list.isEmpty()) View.GONE else View.VISIBLE

        adapter.updateGaldeRex(list)
    }
}
