/*
 * Shows news articles in a RecyclerView fed by NewsViewModel's newsLiveData, with
 * swipe-to-refresh, a filter screen and a search box. Swipe refresh, a filter result and a search
 * submit each show the spinner and then call into the view model, and every LiveData emission
 * hides it again. The filter screen is an activity started for a result, with a flag that keeps a
 * second one from opening until its result comes back. Tapping an article reports a statistic and
 * opens its preview HTML in the webview destination.
 */
package com.dornera.mainSDK.ui.fragments.News

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.StatReporter
import app.core.ThemeStyler
import app.ids.ViewIds
import app.news2.NewsAdapter
import app.news2.NewsListener
import app.news2.NewsViewModel
import app.ui.navigateToDestination
import app.ui.navigateUp
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.news.News
import com.dornera.mainSDK.ui.activities.Filter.FilterActivity
import ui.BaseFragment

/**
 * NewsListener supplies the adapter's row-click and load-more callbacks; the query and expand
 * listeners serve the search menu item.
 */
class NewsFragment : BaseFragment(), NewsListener, SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    private lateinit var searchView: SearchView
    private lateinit var adapter: NewsAdapter
    private lateinit var newsViewModel: NewsViewModel
    /**
     * Matched in onActivityResult so that only the filter screen's result is handled there.
     */
    private val filterRequestCode = 75
    /**
     * Set when the filter screen is launched and cleared when any result for filterRequestCode
     * arrives, including a cancel.
     */
    private var filterActivityOpen = false

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        // Obtained here, before onViewCreated, which relies on it being set.
        newsViewModel = ViewModelProviders.of(this).get(NewsViewModel::class.java)
        val view = inflater.inflate(R.layout.fragment_news, group, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing this as the listener routes row taps to onItemClick and paging requests to
        // onLoadMore.
        adapter = NewsAdapter(ArrayList(), this)
        this.view?.findViewById<RecyclerView>(ViewIds.newsList)?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        this.view?.findViewById<RecyclerView>(ViewIds.newsList)?.adapter = adapter
        this.view?.findViewById<RecyclerView>(ViewIds.newsList)?.layoutManager = LinearLayoutManager(activity)

        //set OnClickListener for Filter Button
        val filterButton = this.view?.findViewById<View>(ViewIds.filterBar)?.findViewById<Button>(ViewIds.filterButton)
        filterButton?.setOnClickListener { openFilter() }

        //Spinner to indicate that data is being loaded
        this.view?.findViewById<SwipeRefreshLayout>(ViewIds.newsSwipeRefresh)?.setColorScheme(
                R.color.general_background, R.color.general_background, R.color.general_background, R.color.general_background
        )
        this.view?.findViewById<SwipeRefreshLayout>(ViewIds.newsSwipeRefresh)?.setOnRefreshListener {
            // The spinner stays on until newsLiveData emits.
            this.view?.findViewById<SwipeRefreshLayout>(ViewIds.newsSwipeRefresh)?.isRefreshing = true
            newsViewModel.refreshCategories()
        }
        // Shown from the start, until the first emission of newsLiveData.
        this.view?.findViewById<SwipeRefreshLayout>(ViewIds.newsSwipeRefresh)?.isRefreshing = true

        applyFilterButtonStyle()

        //enabling Observer to pick up LiveData changes
        newsViewModel.newsLiveData.observe(this, Observer {
            this.view?.findViewById<SwipeRefreshLayout>(ViewIds.newsSwipeRefresh)?.isRefreshing = false

            if (it != null) {
                val newsArray = ArrayList<News>()
                newsArray.addAll(it)
                // Copies the list so the count and the adapter both work from this snapshot.
                updateFilterLabel(newsArray.size)

                adapter.updateNews(newsArray)
            }
        })
    }

    /**
     * For 12 items the label reads the filter string followed by " (12)"; for 0 it shows the
     * filter string alone. Any exception, such as getString on a detached fragment, leaves the
     * label unchanged.
     */
    private fun updateFilterLabel(newsCount: Int) {
        try {
            val filterText = getString(R.string.general_filter) + " (" + newsCount + ")"
            val filterBtnLbl = view?.findViewById<View>(ViewIds.filterBar)?.findViewById<Button>(ViewIds.filterButton)
            if (newsCount == 0)
                filterBtnLbl?.text = getString(R.string.general_filter)
            else
                filterBtnLbl?.text = filterText
        } catch (e: Exception) {
        }
    }

    private fun applyFilterButtonStyle() {
        val filterBar = view?.findViewById<View>(ViewIds.filterBar)
        if (filterBar != null)
            ThemeStyler.applyLinkButtonTheme(filterBar.findViewById<Button>(ViewIds.filterButton))
    }

    private fun openFilter() {
        // Ignores repeated taps while a filter screen is already open.
        if (filterActivityOpen) {
            return
        }
        filterActivityOpen = true
        val filterIntent = Intent(activity, FilterActivity::class.java)
        // Passes the view model's current categories to the filter screen under the "Categories"
        // key.
        filterIntent.putExtra("Categories", newsViewModel.categoryItems)
        startActivityForResult(filterIntent, filterRequestCode)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    //SearchQueryListner Implementation
    override fun onQueryTextSubmit(s: String?): Boolean {
        //Code to handle when the user presses the search button
        view?.findViewById<SwipeRefreshLayout>(ViewIds.newsSwipeRefresh)?.isRefreshing = true
        // A null query is sent as an empty string; returning false leaves SearchView's default
        // submit handling in place.
        newsViewModel.updateTitle(s ?: "")
        return false
    }

    override fun onLoadMore() {
        // Paging is left wholly to the view model; new items arrive through newsLiveData.
        newsViewModel.loadMore()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == filterRequestCode) {
            filterActivityOpen = false
            // Only RESULT_OK with a non-null "SelectedCategories" extra triggers a reload;
            // "languageChanged" defaults to false when missing.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    val filterData = intent.getSerializableExtra("SelectedCategories")
                    if (filterData != null) {
                        view?.findViewById<SwipeRefreshLayout>(ViewIds.newsSwipeRefresh)?.isRefreshing = true

                        val languageChanged = intent.getBooleanExtra("languageChanged", false)
                        newsViewModel.setSelectedCategories(filterData, languageChanged)
                    }
                }
            }
        }
    }

    //SearchView Menu implementation
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Requires the search menu to hold an item R.id.search whose action view is a SearchView,
        // because the cast below throws otherwise.
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search, menu)
        val menuItem = menu.findItem(R.id.search)
        if (menuItem != null)
            menuItem.setOnActionExpandListener(this)
        searchView = menuItem?.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        ThemeStyler.applySearchViewTheme(searchView)
        menuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                var h = Handler()
                // Runs 100 ms later; the activity is looked up again then, since the fragment may
                // have been detached meanwhile.
                h.postDelayed({
                    var currentActivity = activity
                    if (currentActivity != null) {
                        val toolbar = currentActivity.findViewById<Toolbar>(R.id.toolbar); if (toolbar != null) {
                        try {
                            // Only the toolbar's child at index 1 is tinted, and only when it is
                            // an AppCompatImageButton; errors are printed and ignored.
                            val searchItem = toolbar.getChildAt(1)
                            if (searchItem != null) {
                                if (searchItem is AppCompatImageButton) {
                                    ThemeStyler.applyBarTextTint(searchItem)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    }
                }, 100)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Returning true lets the search item collapse.
                return true
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //Setting the actionbar and menu item to react when going back
        val id = item.getItemId()
        // Only the home item is handled; every item still goes on to the superclass.
        if (id == android.R.id.home) {
            navigateUp(fragment = this)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning true lets the search view expand.
     */
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        //Handle when the user expands the searchView
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        //Handle when the user collapses the searchView
        return true
    }

    override fun onItemClick(position: Int) {
        // The article is looked up by position in the view model rather than in the adapter, so
        // the two must list items in the same order.
        val currentNews = newsViewModel.getNews(position)

        // REPORT STATISTICS
        StatReporter.reportStatWithContent("News_Articles_Viewed", 1, currentNews.articleKey, currentNews.culture)

        val bundle = Bundle()
        bundle.putString("formattedHtml", currentNews.formatPreviewHTML())
        bundle.putBoolean("enableZoom", true)
        bundle.putString("name", currentNews.title)

        navigateToDestination(fragment = this,
                destinationId = R.id.navigation_webview,
                bundle = bundle)
    }

    override fun onQueryTextChange(s: String?): Boolean {
        //Called when the text on the search view changes
        if (s != null && s.length == 0) {
            newsViewModel.updateTitle(s)
        }
        return false
    }


}
