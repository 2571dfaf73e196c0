/*
 * Lists training videos and narrows them by category, fetching categories and then videos from
 * ApiClient and saving both to CategoryCacheHolder. onViewCreated requests the categories first;
 * their callback builds selectableCategories and then calls getTrainingVideos, whose callback
 * stores the videos and runs filterVideos. filterVideos refills filteredVideos, which backs both
 * the adapter and the click handler, and puts the count on the filter button. The filter screen
 * receives selectableCategories and returns an edited copy, after which the list is filtered again
 * or the videos are refetched.
 */
package com.dornera.mainSDK.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.FilterActivity
import com.dornera.mainSDK.adapters.FilteredVideosAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.CategoryCacheHolder
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.help.TrainingVideo
import com.dornera.mainSDK.models.help.TrainingVideoCategory
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.models.sharable.CategoryItem
import com.dornera.mainSDK.models.sharable.CategoryTypes
import com.dornera.mainSDK.network.ApiClient
import java.io.Serializable

class TrainingVideosFragment : SMFragment() {
    /**
     * Set when the filter screen opens and cleared in onActivityResult, so repeated taps launch it
     * only once.
     */
    private var isFilterDisplayed = false
    /**
     * Request code matched in onActivityResult to recognize the filter screen's result.
     */
    private val RESULT_FILTER = 10
    var videos: ArrayList<TrainingVideo> = ArrayList()
    /**
     * Refilled in place by filterVideos and read by position in the item click handler, so rows
     * and taps refer to the same list.
     */
    var filteredVideos: ArrayList<TrainingVideo> = ArrayList()
    var adapter: FilteredVideosAdapter = FilteredVideosAdapter(filteredVideos)

    private var categories: ArrayList<TrainingVideoCategory> = ArrayList()
    /**
     * Holds one entry per category with its selected state. generateCategoryFilter rebuilds it,
     * and the filter screen's result replaces it.
     */
    private var selectableCategories: ArrayList<CategoryItem> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_training_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setting up Action bar
        setActionBar(activity?.getString(R.string.trainingvideos_title), true, true)

        // Filter
        val filterContainer = getView()!!.findViewById<View>(ViewIds.btn_filter_training_videos)
        if (filterContainer != null) {
            val btnFilter = filterContainer.findViewById<Button>(ViewIds.btn_filter_video_stats)
            btnFilter?.setOnClickListener { filterPressed() }
        }

        // Adapter
        val listView = getView()!!.findViewById<ListView>(ViewIds.lv)
        listView?.adapter = adapter
        val videoList = getView()!!.findViewById<ListView>(ViewIds.lv)
        // The position indexes filteredVideos, not videos, because the list shows only the
        // filtered subset.
        videoList?.setOnItemClickListener { _: AdapterView<*>, _: android.view.View?, position: Int, _: Long ->
            videoPressed(filteredVideos[position])
        }

        // Refresh
        val swipeNews = getView()!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_news)
        // Pull to refresh reloads only the videos; the categories stay as they are.
        swipeNews?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { getTrainingVideos() })

        // Categories are fetched first, and their callback starts the video fetch.
        getTrainingVideoCategories()

        customizeView()
    }

    override fun onResume() {
        super.onResume()
        // With nothing in memory, cached data is shown and then refreshed; otherwise only the
        // button count is restored.
        if (videos.isEmpty()) loadCaches()
        else addFilterCount(filteredVideos.size)
    }

    private fun customizeView() {
        val filterContainer = getView()!!.findViewById<View>(ViewIds.btn_filter_training_videos)
        if (filterContainer != null) {
            val btnFilter = filterContainer.findViewById<Button>(ViewIds.btn_filter_video_stats)
            ViewStyler.styleButton(btnFilter)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            // The home button pops the back stack, and the item is still passed to the superclass.
            if (activity != null) (activity as MainActivity).popBack()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_FILTER) {
            // Cleared for any result of this request, including a cancel, so the filter can be
            // opened again.
            isFilterDisplayed = false
            if (resultCode == Activity.RESULT_OK && data != null) {
                val filteredCategories = data.getSerializableExtra("SelectedCategories")
                if (filteredCategories != null) {
                    selectableCategories = filteredCategories as ArrayList<CategoryItem>
                }

                val isLanguageChanged = data.getBooleanExtra("languageChanged", false)
                // A language change refetches the videos, which ends in filterVideos. Otherwise
                // the new selection is applied locally, but only if isRefresh is set.
                if (isLanguageChanged) getTrainingVideos()
                else {
                    val isRefresh = data.getBooleanExtra("isRefresh", false)
                    if (isRefresh) filterVideos()
                }
            }
        }
    }

    fun filterPressed() {
        // prevent double touch
        if (isFilterDisplayed) return
        isFilterDisplayed = true

        val intent = Intent(activity, FilterActivity::class.java)
        intent.putExtra("Categories", selectableCategories as Serializable)
        startActivityForResult(intent, RESULT_FILTER)
        if (activity != null) activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    fun videoPressed(video: TrainingVideo) {
        // Logs the tap with the video key, then opens the video's link in a web view with zoom
        // disabled.
        AnalyticsTracker.logEvent(AnalyticsTracker.getTracker(), 1, video.trainingVideoKey)
        val bundle = Bundle()
        bundle.putString("url", video.link)
        bundle.putString("name", video.name)
        bundle.putBoolean("enableZoom", false)
        if (activity != null) {
            (activity as MainActivity).present(WebViewFragment(), bundle)
        }
    }

    fun getTrainingVideoCategories() {
        // The blocking progress dialog is shown only when no videos are loaded yet, so reloads
        // over existing data stay interactive.
        if (videos.isEmpty()) {
            if (activity != null) (activity as SMActivity).showMainProgressDialog()
        }
        ApiClient.fetchTrainingVideoCategories(AppConfig.getSessionKey()) { response: WebAPIResponse ->
            if (response.success) {
                val data = response.data
                if (data != null) {
                    val gson = Gson()
                    val temp = data.toString()
                    val tempCategories = gson.fromJson<ArrayList<TrainingVideoCategory>>(temp, TrainingVideoCategoryListToken().type)
                    tempCategories.sortWith(CategorySortOrderComparator)

                    //Add a no category item to list incase we have videos with no category assigned
                    val noCategory = TrainingVideoCategory(-1, context?.getString(R.string.general_none), context?.getString(R.string.general_none), 0)
                    noCategory.categoryPK = -1
                    tempCategories.add(noCategory)

                    categories.clear()
                    categories.addAll(tempCategories)
                    // Saved to the cache so loadCaches can show categories before the network
                    // answers.
                    CategoryCacheHolder.saveCategories(tempCategories)
                    generateCategoryFilter()
                }
            }
            // Runs whether or not the fetch succeeded. The video fetch removes the progress
            // dialog, so it is removed here only when the view is gone.
            if (getView() != null) getTrainingVideos()
            else if (activity != null) (activity as SMActivity).removeMainProgressDialog()
        }
    }

    fun getTrainingVideos() {
        val swipeNews = getView()!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_news)
        swipeNews?.isRefreshing = true

        ApiClient.fetchTrainingVideos { response: WebAPIResponse ->
            if (activity != null) (activity as SMActivity).removeMainProgressDialog()
            if (response.success) {
                val data = response.data
                if (data != null) {
                    val gson = Gson()
                    val temp = data.toString()
                    val tempVideos = gson.fromJson<ArrayList<TrainingVideo>>(temp, TrainingVideoListToken().type)
                    CategoryCacheHolder.saveVideos(tempVideos)
                    videos.clear()
                    videos.addAll(tempVideos)
                    // Shows the unfiltered total at once; filterVideos below replaces it with the
                    // filtered count.
                    if (getView() != null) addFilterCount(videos.size)
                }
            }
            // Without a view there is nothing to filter into or stop spinning, so the callback
            // ends here.
            if (getView() == null) return@fetchTrainingVideos
            filterVideos()
            val newSwipeNews = getView()!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_news)
            newSwipeNews?.isRefreshing = false
        }
    }

    fun loadCaches() {
        categories.clear()
        categories.addAll(CategoryCacheHolder.getCategories())
        videos.clear()
        videos.addAll(CategoryCacheHolder.getVideos())
        // Rebuilding the filter marks every category selected, so earlier choices are reset before
        // the cached videos are filtered and refetched.
        generateCategoryFilter()
        filterVideos()
        getTrainingVideos()
    }

    private fun generateCategoryFilter() {
        selectableCategories.clear()
        for (category in categories) {
            selectableCategories.add(CategoryItem(category, category.name, true, CategoryTypes.CATEGORY_TYPE_TRAININGVIDEO))
        }
    }

    private fun filterVideos() {
        val filtered = ArrayList<TrainingVideo>()
        filtered.addAll(videos)

        // Walks backward so removeAt does not shift items that are not yet checked; for example,
        // removing index 3 of 5 leaves indices 0 to 2 untouched.
        for (i in filtered.indices.reversed()) {
            val video = filtered[i]
            var matchFound = false
            for (filterItem in selectableCategories) {
                val category = filterItem.categoryItem as TrainingVideoCategory
                // A video is kept if any selected entry matches: either its keys contain that
                // category's key, or it has no keys and the entry is the -1 "none" category. For
                // example, keys [7] with category 7 selected is kept, empty keys are kept only
                // while "none" is selected, and unselected entries never match.
                matchFound = if (filterItem.isSelected) {
                    val categoryKeys = video.categoyKeys
                    ((categoryKeys == null || categoryKeys.isEmpty()) && category.categoryPK == -1) || categoryKeys != null && categoryKeys.isNotEmpty() && categoryKeys.contains(category.categoryKey)
                } else false
                if (matchFound) break
            }
            if (!matchFound) filtered.removeAt(i)
        }

        // Refilled in place rather than reassigned, since the adapter was constructed with this
        // list.
        filteredVideos.clear()
        filteredVideos.addAll(filtered)
        adapter.notifyDataSetChanged()
        addFilterCount(filteredVideos.size)
    }

    private fun addFilterCount(count: Int) {
        // For a count of 5 the label reads the filter string followed by " (5)"; a count of zero
        // shows the plain string with no number.
        val text = "${activity?.getString(R.string.general_filter)} ($count)"
        if (count != 0) {
            val filterContainer = getView()!!.findViewById<View>(ViewIds.btn_filter_training_videos)
            if (filterContainer != null) {
                val btnFilter = filterContainer.findViewById<Button>(ViewIds.btn_filter_video_stats)
                btnFilter?.text = text
            }
        } else {
            val filterContainer = getView()!!.findViewById<View>(ViewIds.btn_filter_training_videos)
            if (filterContainer != null) {
                val btnFilter = filterContainer.findViewById<Button>(ViewIds.btn_filter_video_stats)
                btnFilter?.text = activity?.getString(R.string.general_filter)
            }
        }
    }
}
