package com.dornera.mainSDK.ui.activities.Optimisms

import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListAdapter
import android.widget.WrapperListAdapter
import com.felipecsl.asymmetricgridview.library.Utils
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.adapters.OptimismGridAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.customcontrols.CardItemObject
import com.dornera.mainSDK.models.customcontrols.DemoItem
import com.dornera.mainSDK.models.sharable.CategoryItem
import com.dornera.mainSDK.models.sharable.CategoryTypes
import com.dornera.mainSDK.models.sharable.Optimism
import com.dornera.mainSDK.models.sharable.OptimismCategory
import com.dornera.mainSDK.models.sharable.ShareItem
import com.dornera.mainSDK.models.sharable.ShareItemType
import com.dornera.mainSDK.network.ApiClient
import java.io.Serializable

/**
 * Activity that holds the all optimism lst with multiple filters
 */
class OptimismListActivity : SMActivity(), AdapterView.OnItemClickListener {

    private var adapter: ListAdapter? = null
    private var asymmetricAdapter: AsymmetricGridViewAdapter<DemoItem>? = null
    private var listView: AsymmetricGridView? = null
    /**
     * Index base for the next generated grid items; it keeps growing across reloads and is saved
     * and restored with the instance state.
     */
    private var currentOffset: Int = 0

    private val optimismsList = ArrayList<Optimism>()
    private val optimismsCategories = ArrayList<OptimismCategory>()
    private var selectableCategories = ArrayList<CategoryItem>()
    /**
     * Request code shared by filterPressed and onActivityResult; both must use the same value.
     */
    private var RESULT_FILTER = 45

    // region Activity lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asymetric_optimism)
        setActivityActionBar(findViewById<View>(ViewIds.toolbarOptimismList) as Toolbar, getString(R.string.optimisms_title), true)

        listView = findViewById<View>(R.id.listView) as AsymmetricGridView
        listView!!.setRequestedColumnCount(4)
        listView!!.setAllowReordering(true)
        listView!!.setRequestedHorizontalSpacing(Utils.dpToPx(this, 3f))
        listView!!.setDebugging(false)
        listView!!.setScrollingCacheEnabled(true)

        findViewById<View>(ViewIds.btn_filter_optimism).findViewById<View>(ViewIds.btn_filter_video_stats).setOnClickListener { filterPressed() }

        (findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout).setColorScheme(R.color.general_background,
                R.color.general_background,
                R.color.general_background,
                R.color.general_background)
        (findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout).setOnRefreshListener { getOptimismLibrary() }

        loadCache()

        customizeView()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val result = super.onPrepareOptionsMenu(menu)
        ViewStyler.ViewStyler.styleMenu(this, menu)
        return result
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentOffset", currentOffset)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        currentOffset = savedInstanceState!!.getInt("currentOffset")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK from the filter screen with data attached changes anything; cancelling
        // leaves the current list and selection as they are.
        if (requestCode == RESULT_FILTER) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    val list = data.getSerializableExtra("SelectedCategories")
                    if (list != null) {
                        // The returned selection replaces the local one, so a later
                        // filterOptimisms uses the user's choice rather than the default
                        // all-selected list.
                        selectableCategories = list as ArrayList<CategoryItem>
                    }
                    val langChanged = data.getBooleanExtra("languageChanged", false)
                    // A language change reloads the optimisms, which then runs the filter;
                    // otherwise the filter runs only when "isRefresh" is set.
                    if (langChanged) {
                        getOptimismList()
                    } else {
                        val doRefresh = data.getBooleanExtra("isRefresh", false)
                        if (doRefresh) {
                            filterOptimisms()
                        }
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBackAnimation()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun showActionBarHelp() {
        val title = viewTitle
        showHelpDialog(title!!.toString(), getString(R.string.optimismlibrary_help))
    }
    // endregion

    // region Interaction events and callbacks

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The position indexes optimismsList, which always holds exactly the filtered items shown,
        // in the same order as the grid.
        val optItem = optimismsList[position]
        val cardObj = CardItemObject(null, optItem.text, optItem.imageLink, optItem)
        cardObj.thumbImageUrl = optItem.imageLinkThumbnail
        cardObj.itemKey = optItem.optimismKey
        optimismPressed(cardObj)
    }

    private fun optimismPressed(optimism: CardItemObject) {
        val returnIntent = Intent()
        // Create new ShareItem object
        val shareItemObject = ShareItem()
        shareItemObject.init(ShareItemType.CONTENT_OPTIMISM, optimism)

        val bundle = Bundle()
        bundle.putSerializable("ShareItem", shareItemObject)
        returnIntent.putExtras(bundle)
        // The chosen item goes back to the caller as a serialized ShareItem under the "ShareItem"
        // key, and then this screen closes.
        setResult(RESULT_OK, returnIntent)
        goBackAnimation()
    }

    // endregion

    // region Optimism List methods

    private fun getOptimismCategories() {
        // The blocking progress dialog appears only on a cold start; with cached categories the
        // list stays usable while the refresh runs.
        if (optimismsCategories.isEmpty()) {
            showMainProgressDialog()
        }
        ApiClient.EventApi.getOptimismCategories(AppConfig.AppUtils.getLanguageCode()) { response ->
            removeMainProgressDialog()
            val swipe = findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout
            swipe.isRefreshing = false
            if (response.success && response.data != null) {
                val gson = Gson()
                val type = CategoryListTypeToken().type
                val categories = gson.fromJson<ArrayList<*>>(response.data!!.toString(), type) as ArrayList<OptimismCategory>
                optimismsCategories.clear()
                optimismsCategories.addAll(categories)

                // A "None" entry with key 0 is appended after the parsed list, so it is shown as a
                // filter choice but is left out of the saved cache.
                val none = OptimismCategory(0, getString(R.string.general_none), getString(R.string.general_none), "")
                optimismsCategories.add(none)

                AppState.CategoryCacheHolder.saveOptimismCategories(categories)

                generateCategoryFilter()
            }

            // The optimism list is reloaded even when the category call fails, so a network error
            // still refreshes what data is available.
            getOptimismList()
        }
    }

    /**
     * Create webservice call for getting optimism from library
     */
    fun getOptimismLibrary() {
        val swipe = findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout?
        swipe?.isRefreshing = true

        ApiClient.EventApi.getOptimismLibrary { response ->
            val swipe = findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout?
            swipe?.isRefreshing = false
            if (response.success && response.data != null) {
                val gson = Gson()
                val type = OptimismListTypeToken().type
                val optimismList = gson.fromJson<ArrayList<*>>(response.data!!.toString(), type) as ArrayList<Optimism>?
                if (optimismList != null) {
                    AppState.CategoryCacheHolder.saveOptimisms(optimismList)
                    filterOptimisms()
                }
            }
        }
    }

    /**
     * Apply activity style
     */
    private fun customizeView() {
        val filterBar = findViewById<View>(ViewIds.btn_filter_optimism)
        if (filterBar != null) {
            val filter = filterBar.findViewById<View>(ViewIds.btn_filter_video_stats) as Button
            ViewStyler.ViewStyler.styleButton(filter)
        }
    }

    /**
     * Load cached optimi from State

     */
    fun loadCache() {
        // Cached data fills the screen first, and the network refresh follows at the end of this
        // method.
        optimismsCategories.clear()
        optimismsCategories.addAll(AppState.CategoryCacheHolder.getOptimismCategories())

        optimismsList.clear()
        optimismsList.addAll(AppState.CategoryCacheHolder.getOptimisms())

        generateCategoryFilter()

        // Filtering runs only when both caches hold data; filtering an empty cache would pop up
        // the "no content" dialog on every cold start.
        if (!optimismsCategories.isEmpty() && !optimismsList.isEmpty()) {
            filterOptimisms()
        }

        getOptimismCategories()
    }

    /**
     * Process the list and collage the layout on screen
     * @param list optimimsList with all optimisms to fill the list
     */
    private fun initList(list: ArrayList<Optimism>) {
        listView = findViewById<View>(R.id.listView) as AsymmetricGridView
        // The adapter is rebuilt on every filter pass, so the old grid state is thrown away rather
        // than updated.
        adapter = OptimismGridAdapter(this, listView!!, ArrayList<DemoItem>(list.size), list)
        if (adapter is WrapperListAdapter) {
            // The library may wrap the asymmetric adapter; unwrapping gives the grid adapter that
            // takes the span items.
            asymmetricAdapter = (adapter as WrapperListAdapter).wrappedAdapter as AsymmetricGridViewAdapter<DemoItem>
        } else {
            asymmetricAdapter = adapter as AsymmetricGridViewAdapter<DemoItem>
        }

        listView!!.adapter = adapter
        listView!!.onItemClickListener = this

        // Generate a bunch of random items that will fill the grid
        asymmetricAdapter!!.b(getMoreItems(list.size))
    }

    /**
     * Add number filter with in filter button
     * @param selected number of selected filters from filter activity
     */
    private fun addFilterCount(selected: Int) {
        val filterText = getString(R.string.general_filter) + " (" + selected.toString() + ")"
        // A count of zero shows the plain label, so "(0)" is never displayed.
        if (selected != 0) {
            (findViewById<View>(ViewIds.btn_filter_optimism).findViewById<View>(ViewIds.btn_filter_video_stats) as Button).text = filterText
        } else {
            (findViewById<View>(ViewIds.btn_filter_optimism).findViewById<View>(ViewIds.btn_filter_video_stats) as Button).text = getString(R.string.general_filter)
        }
    }

    /**
     * Open the FilterActivity, with all filter available
     */
    private fun filterPressed() {
        val intent = Intent(this@OptimismListActivity, FilterActivity::class.java)
        intent.putExtra("Categories", selectableCategories as Serializable)

        startActivityForResult(intent, RESULT_FILTER)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Generate item and set up random layout
     * @param count number of items to generate
     */
    private fun getMoreItems(count: Int): List<DemoItem> {
        val result = ArrayList<DemoItem>()
        // Generates one layout item per optimism. For example, with count 3 and currentOffset 10,
        // the items get positions 10, 11 and 12, and the offset becomes 13.
        for (i in 0..count - 1) {
            var span = 1
            // About one item in five gets a 2x2 span and the rest are 1x1, so the layout changes
            // on each reload.
            if (Math.random() < 0.2f) {
                span = 2
            }

            result.add(DemoItem(span, span, currentOffset + i))
        }
        currentOffset += count
        return result
    }

    /**
     * Reload the optimisms and filter them when loading succeeded
     */
    private fun getOptimismList() {
        AppConfig.AppUtils.refreshOptimisms { success ->
            if (success) {
                filterOptimisms()
            }
        }
    }

    /**
     * Filter optimisms matching category key that equals with users filter settings

     */
    private fun filterOptimisms() {
        val filteredOptimisms = ArrayList<Optimism>()
        // An optimism is added once for every matching pair of selected category and category key,
        // so an item in two selected categories shows twice.
        for (item in selectableCategories) {
            if (item.isSelected) {
                for (optimism in AppState.CategoryCacheHolder.getOptimisms()) {
                    if (!optimism.categories.isEmpty()) {
                        for (cat in optimism.categories) {
                            val category = item.categoryItem as OptimismCategory
                            if (category.categoryKey == cat) {
                                filteredOptimisms.add(optimism)
                            }
                        }
                    } else {
                        // Items with no categories are kept only when a selected entry's
                        // categoryItem equals -1.
                        if (item.categoryItem == -1) {
                            filteredOptimisms.add(optimism)
                        }
                    }
                }
            }
        }

        optimismsList.clear()

        // An empty result hides the grid and shows a notice dialog; the previous list has already
        // been cleared.
        if (!filteredOptimisms.isEmpty()) {
            filteredOptimisms.sortWith(PublishDateComparator.COMPARATOR)

            listView?.visibility = View.VISIBLE
            optimismsList.addAll(filteredOptimisms)
            initList(optimismsList)
        } else {
            listView!!.visibility = View.GONE
            val builder = AlertDialog.Builder(this@OptimismListActivity, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.general_notice))
            builder.setMessage(getString(R.string.general_nocontent))
            builder.setPositiveButton(getString(R.string.general_ok), DismissClickListener.DISMISS)
            builder.show()
        }

        val swipe = findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout?
        swipe?.isRefreshing = false

        // The button shows the number of matched items, duplicates included, not the number of
        // selected filters.
        addFilterCount(optimismsList.size)
    }

    private fun generateCategoryFilter() {
        // Every category starts selected, so this resets any filter choice the user made earlier.
        selectableCategories.clear()

        for (category in optimismsCategories) {
            selectableCategories.add(CategoryItem(category, category.name, true, CategoryTypes.CATEGORY_TYPE_OPTIMISM))
        }
    }

    // endregion

}
