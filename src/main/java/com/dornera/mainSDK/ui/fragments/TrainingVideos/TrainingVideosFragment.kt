/*
 * Lists training videos with pull-to-refresh and a category filter that opens in FilterActivity.
 * Tapping a video reports a stat and opens the video's link in a custom tab. onViewCreated wires
 * the filter button, the list and the swipe layout, turns the refresh spinner on, and observes the
 * view model's video LiveData. Each emission stops the spinner, updates the count on the filter
 * button, and refills the adapter. Filter results come back through onActivityResult, which
 * applies the selected categories and then either refetches or refilters the videos. filterOpen
 * stops a second FilterActivity from being launched while one is already waiting for a result.
 */
package com.dornera.mainSDK.ui.fragments.TrainingVideos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.StatReporter
import app.core.ThemeStyler
import app.ids.ViewIds
import app.training.TrainingVideoViewModel
import app.training.TrainingVideosAdapter
import app.ui.navigateUp
import app.ui.openFragmentCustomTab
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.help.TrainingVideo
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.ui.activities.Filter.FilterActivity
import ui.BaseFragment

class TrainingVideosFragment : BaseFragment() {

    private lateinit var viewModel: TrainingVideoViewModel
    /**
     * Set to true when FilterActivity is launched, and set back to false only when
     * onActivityResult sees filterRequestCode.
     */
    private var filterOpen = false
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * onActivityResult matches this value to recognise results that come from FilterActivity.
     */
    private val filterRequestCode = 10
    /**
     * Created once per fragment instance rather than per view, so each onViewCreated attaches this
     * same adapter to the new ListView.
     */
    private val adapter = TrainingVideosAdapter(ArrayList())

    private fun updateVideos(items: ArrayList<TrainingVideo>) {
        updateFilterButton(items.size)
        adapter.updateItems(items)
    }

    private fun onVideoSelected(position: Int) {
        viewModel.getVideo(position) { video ->
            StatReporter.reportStatWithCulture("Training_Videos_Viewed", 1, video.trainingVideoKey)
            openFragmentCustomTab(video.link)
        }
    }

    /**
     * A count of 12 gives the filter label followed by " (12)". A count of 0 shows the bare label
     * with no count.
     */
    private fun updateFilterButton(resultCount: Int) {
        val title = "${activity?.getString(R.string.general_filter)} ($resultCount)"
        if (resultCount != 0) {
            (findCachedView(ViewIds.filterBar)?.findViewById<Button>(ViewIds.filterButton))?.setText(title)
        } else {
            (findCachedView(ViewIds.filterBar)?.findViewById<Button>(ViewIds.filterButton))?.setText(activity?.getString(R.string.general_filter))
        }
    }

    private fun styleFilterButton() {
        findCachedView(ViewIds.filterBar)?.let { view ->
            ThemeStyler.instance.applyLinkButtonTheme(view.findViewById<Button>(ViewIds.filterButton))
        }
    }

    private fun openFilter() {
        if (filterOpen) return
        filterOpen = true
        try {
            val intent = Intent(activity, FilterActivity::class.java)
            // The view model's category items are passed along so that FilterActivity can offer
            // them as choices.
            intent.putExtra("Categories", viewModel.getCategoryItems())
            startActivityForResult(intent, filterRequestCode)
            // Swaps the default activity transition for a slide-up animation.
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun handleFilterClick(view: View) {
        openFilter()
    }

    private fun handleItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onVideoSelected(position)
    }

    /**
     * The spinner stays on until the view model emits and handleVideosLoaded turns it off.
     */
    private fun handleRefresh() {
        (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = true
        viewModel.refreshVideos()
    }

    /**
     * The spinner is stopped even when the list is null. A null list leaves the displayed videos
     * unchanged.
     */
    private fun handleVideosLoaded(items: List<TrainingVideo>?) {
        (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = false
        items?.let { updateVideos(ArrayList(it)) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == filterRequestCode) {
            // Reset for any result code, including a cancelled one, so the filter can be opened
            // again.
            filterOpen = false
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selected = data.getSerializableExtra("SelectedCategories")
                if (selected != null) {
                    try {
                        // If the extra is not an ArrayList, this cast throws and the exception is
                        // caught, so the current category selection is kept.
                        val list = selected as ArrayList<CategoryItem>
                        viewModel.setSelectedCategories(list)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                // A language change takes precedence and triggers a full refetch. Otherwise
                // isRefresh refilters the videos already loaded. If neither flag is set, only the
                // categories are updated.
                if (data.getBooleanExtra("languageChanged", false)) {
                    viewModel.refreshVideos()
                } else if (data.getBooleanExtra("isRefresh", false)) {
                    viewModel.filterVideos()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_training_videos, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(TrainingVideoViewModel::class.java)

        findCachedView(ViewIds.filterBar)?.findViewById<Button>(ViewIds.filterButton)?.setOnClickListener { view -> handleFilterClick(view) }
        (findCachedView(ViewIds.listView) as ListView?)?.setAdapter(adapter)
        (findCachedView(ViewIds.listView) as ListView?)?.setOnItemClickListener { parent, view, position, id -> handleItemClick(parent, view, position, id) }
        (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.setOnRefreshListener { handleRefresh() }
        (findCachedView(ViewIds.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = true

        // Runs after the listeners are attached and uses the same cached filter bar view.
        styleFilterButton()

        viewModel.getVideosLiveData().observe(this) { items -> handleVideosLoaded(items) }
    }

    // Looks a view up by id once and keeps it until the cache is cleared.
    fun findCachedView(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) return cached
        // When there is no view yet, or the id is not found, null is returned without caching, so
        // a later call tries again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}
