/*
 * Shows a list of news articles that the user can filter by category, refresh by swiping, and open
 * in a web view. On first resume it fills its lists from cached categories and news, then fetches
 * categories and news from the network. Every load ends in filterNews, which rebuilds the
 * displayed list from the full list and the selected categories. The filter screen is opened for a
 * result and returns the selections, which trigger either a network reload or a local re-filter.
 * The adapter holds a reference to filteredNews, so that list is only changed in place.
 */
package com.dornera.mainSDK.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.SdkResources.ViewIds
import com.dornera.mainSDK.activities.FilterActivity
import com.dornera.mainSDK.adapters.NewsAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.AppUtils
import com.dornera.mainSDK.data.CategoryCacheHolder
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.news.News
import com.dornera.mainSDK.models.news.NewsCategory
import com.dornera.mainSDK.models.sharable.CategoryItem
import com.dornera.mainSDK.models.sharable.CategoryTypes
import com.dornera.mainSDK.network.ApiClient

class NewsFragment : SMFragment(), NewsAdapter.OnNewsClickListener {

    /**
     * Every article from the last load; filtering reads from this list and never changes it.
     */
    private var newsArray: ArrayList<News> = ArrayList()
    /**
     * The list handed to the adapter; it is cleared and refilled rather than replaced, so the
     * adapter keeps seeing it.
     */
    private var filteredNews: ArrayList<News> = ArrayList()
    private var adapter: NewsAdapter? = null
    /**
     * Categories sorted by sortOrder; after a successful fetch, a trailing none entry with
     * categoryPK -1 follows them.
     */
    private var newsCategories: ArrayList<NewsCategory> = ArrayList()
    /**
     * One entry per category with a selection flag; it is sent to the filter screen and replaced
     * by what that screen returns.
     */
    private var selectableCategories: ArrayList<CategoryItem> = ArrayList()
    /**
     * Request code that onActivityResult matches to recognise the filter screen's result.
     */
    private var RESULT_FILTER = 75
    /**
     * Set while the filter screen is open, so a second one cannot be launched until a result comes
     * back.
     */
    private var isFilterDisplayed = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_news, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.news_title), true, true)

        // The adapter shares filteredNews itself, so later notifyDataSetChanged calls reflect
        // in-place changes to it.
        adapter = NewsAdapter(filteredNews)
        adapter?.setOnNewsClickListener(this)

        this.view!!.findViewById<RecyclerView>(ViewIds.recycler_view_news)?.adapter = adapter
        this.view!!.findViewById<RecyclerView>(ViewIds.recycler_view_news)?.layoutManager = LinearLayoutManager(activity)

        // The filter button sits inside the btn_filter_news container; the same nested lookup is
        // used when styling and relabelling it.
        this.view!!.findViewById<View>(ViewIds.btn_filter_news)?.findViewById<Button>(ViewIds.btn_filter_video_stats)?.setOnClickListener {
            filterPressed()
        }
        this.view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_news)?.setColorScheme(
            R.color.general_background, R.color.general_background,
            R.color.general_background, R.color.general_background
        )
        // Swiping down reloads from the network, and the load then re-filters.
        this.view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_news)?.setOnRefreshListener {
            getAllNews()
        }

        customizeView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_FILTER) {
            // Reset for any result, including a cancel, so the filter button works again.
            isFilterDisplayed = false

            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getSerializableExtra("SelectedCategories")?.let {
                    // Replaces the current selections with the ones chosen on the filter screen.
                    selectableCategories = it as ArrayList<CategoryItem>
                }

                val isLanguageChanged = data.getBooleanExtra("languageChanged", false)
                // A language change needs fresh content from the network; otherwise a refresh only
                // re-filters the articles already loaded.
                if (isLanguageChanged) {
                    getAllNews()
                } else {

                    val isRefresh = data.getBooleanExtra("isRefresh", false)
                    if (isRefresh) {
                        filterNews()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // An empty list means nothing has been loaded yet, so cache and network are loaded;
        // otherwise only the button label is refreshed.
        if (newsArray.isEmpty()) {
            loadCache()
        } else {
            addFilterCount(filteredNews.size)
        }
    }

    //region Click Events
    override fun onItemClick(position: Int) {
        // Ignores a position outside the current filtered list.
        if (position >= 0 && position < filteredNews.size) {
            val newsItem = filteredNews[position]

            AnalyticsTracker.trackEvent(
                AnalyticsTracker.newsEventType(),
                1,
                newsItem.articleKey,
                newsItem.culture
            )

            // The web view receives the article's preview HTML with zoom enabled and the title as
            // its name.
            var bundle = Bundle()
            bundle.putString("formattedHtml", newsItem.formatPreviewHTML())
            bundle.putBoolean("enableZoom", true)
            bundle.putString("name", newsItem.title)

            if (activity != null) {
                (activity as MainActivity).present(WebViewFragment(), bundle)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            (activity as SMActivity).supportFragmentManager.c()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun filterPressed() {
        // Ignores repeat taps while the filter screen is already open.
        if (isFilterDisplayed) {
            return
        }

        isFilterDisplayed = true

        val intent = Intent(activity, FilterActivity::class.java)
        intent.putExtra("Categories", selectableCategories)
        startActivityForResult(intent, RESULT_FILTER)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    //endregion

    //region Helpers
    private fun customizeView() {
        view!!.findViewById<View>(ViewIds.btn_filter_news)?.let {
            ViewStyler.styleButton(it.findViewById<Button>(ViewIds.btn_filter_video_stats))
        }
    }

    private fun getAllNews() {
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_news)?.isRefreshing = true

        AppUtils.loadNews(null) {
            // Skips updating state when the load failed or the fragment is no longer attached; the
            // spinner below is stopped in either case.
            if (it && !isRemoving && !isDetached && context != null) {
                val tempNews = AppUtils.getNews()

                newsArray.clear()
                if (tempNews.isNotEmpty()) {
                    newsArray.addAll(tempNews)
                }

                // Counts every loaded article; filterNews then relabels the button with the
                // filtered count.
                addFilterCount(tempNews.size)
                filterNews()
            }
            // Uses a safe call, so a missing view skips this step instead of throwing.
            view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_news)?.isRefreshing = false

        }
    }

    /**
     * Cached categories give an initial filter, then the category fetch and the cached-news load
     * start, and getAllNews replaces newsArray with fresh news when it succeeds.
     */
    fun loadCache() {
        newsCategories.clear()
        newsCategories.addAll(CategoryCacheHolder.getCachedCategories())
        newsArray.clear()
        generateCategoryFilter()
        getNewsCategories()

        CategoryCacheHolder.loadCachedNews {
            newsArray.addAll(it)
            // Filters only when both categories and news are present; otherwise the later network
            // callbacks do the filtering.
            if (newsCategories.isNotEmpty() && newsArray.isNotEmpty()) {
                filterNews()
            }
        }

        //Load the latest news
        getAllNews()
    }

    private fun addFilterCount(count: Int) {

        // getString and view!! can throw when the fragment is detached; the exception is ignored
        // and the label stays unchanged.
        try {
            // For example, a count of 3 gives the filter label followed by (3), while a count of 0
            // shows the plain label.
            var labelText = "${getString(R.string.general_filter)} ($count)"
            if (count != 0) {
                view!!.findViewById<View>(ViewIds.btn_filter_news)?.findViewById<Button>(ViewIds.btn_filter_video_stats)?.apply {
                    text = labelText
                }
            } else {
                view!!.findViewById<View>(ViewIds.btn_filter_news)?.findViewById<Button>(ViewIds.btn_filter_video_stats)?.apply {
                    text = getString(R.string.general_filter)
                }
            }
        } catch (e: Exception) {
        }
    }

    //region Web API
    private fun getNewsCategories() {
        // The blocking progress dialog is shown only when there are no cached categories to
        // display meanwhile.
        if (newsCategories.isEmpty()) {
            if (activity != null) {
                (activity as SMActivity).showMainProgressDialog()
            }
        }

        ApiClient.fetchNewsCategories(AppUtils.getRequestKey()) { webResponse ->
            if (activity != null) {
                (activity as SMActivity).removeMainProgressDialog()
            }

            if (webResponse.success && webResponse.data != null) {
                val newsItems = Gson().fromJson<ArrayList<NewsCategory>>(
                    webResponse.data.toString(),
                    NewsCategoryListType().type
                )
                if (newsItems != null && newsItems.isNotEmpty()) {
                    // Sorted before the none entry is added, so that entry ends the list.
                    newsItems.sortWith(CategoryOrderComparator)
                    newsCategories.clear()
                    newsCategories.addAll(newsItems)

                    // The none entry, with categoryPK -1, lets articles without category keys be
                    // selected; only newsItems is cached, without this entry.
                    val otherItem =
                        NewsCategory(context?.getString(R.string.general_none), context?.getString(R.string.general_none), 0)
                    otherItem.categoryPK = -1
                    newsCategories.add(otherItem)

                    CategoryCacheHolder.saveCategories(newsItems)
                    // Rebuilding the filter marks every category as selected again, which discards
                    // the user's earlier choices.
                    generateCategoryFilter()
                }
            }
            //Now filter the news
            filterNews()
        }
    }

    /**
     * Mirrors newsCategories one to one, and each entry starts out selected.
     */
    private fun generateCategoryFilter() {
        //Define all the categories that we want the user to select
        selectableCategories.clear()

        for (category in newsCategories) {
            selectableCategories.add(
                CategoryItem(
                    category,
                    category.name,
                    true,
                    CategoryTypes.CATEGORY_TYPE_NEWS
                )
            )
        }
    }

    //endregion

    //endregion

    //region Filtering
    private fun filterNews() {
        var tempNewsArray: ArrayList<News> = ArrayList()
        // With no categories there is nothing to filter by, so every article is shown.
        if (newsCategories.isEmpty()) {
            //If we don't have any categories setup, we should show all news
            tempNewsArray.addAll(newsArray)
        } else {
            //Find the selected categories
            for (category in selectableCategories) {
                // Each selected category scans all articles; an article in two selected categories
                // is added once, because the contains check blocks the second match.
                if (category.isSelected) {
                    for (newsItem in newsArray) {
                        var found = false
                        if (newsItem.categoryKeys.isNullOrEmpty()) {
                            //News item does not have a category - we should show it if the other category was selected
                            if ((category.categoryItem as NewsCategory).categoryPK == -1) {
                                found = true
                            }
                        } else {
                            if (newsItem.categoryKeys?.isNotEmpty() == true) {
                                for (categoryKey in newsItem.categoryKeys!!) {
                                    if ((category.categoryItem as NewsCategory).categoryKey == categoryKey) {
                                        if (!tempNewsArray.contains(newsItem)) {
                                            found = true
                                        }
                                    }
                                }
                            }
                        }

                        if (found) {
                            tempNewsArray.add(newsItem)

                        }
                    }
                }
            }
        }

        filteredNews.clear()
        if (tempNewsArray.isNotEmpty()) {
            //First sort by date descending
            tempNewsArray.sortWith(DateComparator)
            filteredNews.addAll(tempNewsArray)
        }

        // Three stable sorts run in turn: newest first, then pinned before unpinned while keeping
        // date order inside each group, then pinned pairs compared by pinPriority while any pair
        // with an unpinned article compares as equal.
        sortNews()
        adapter?.notifyDataSetChanged()
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_news)?.isRefreshing = false
        // The button label shows how many articles pass the filter.
        addFilterCount(filteredNews.size)
    }

    private fun sortNews() {
        filteredNews.sortWith(DateDescComparator)

        filteredNews.sortWith(PinnedComparator)

        filteredNews.sortWith(PinPriorityComparator)
    }
    //endregion
}
