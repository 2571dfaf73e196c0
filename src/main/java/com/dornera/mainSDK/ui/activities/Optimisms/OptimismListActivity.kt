package com.dornera.mainSDK.ui.activities.Optimisms

import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeunesseglobal.JMobile.R
import app.ids.ViewIds
import app.optimism.OptimismAdapter
import app.optimism.OptimismViewModel
import ui.BaseActivity
import app.core.ThemeStyler
import app.ui.setActionBarTitle
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.OptimismItem
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.ui.activities.Filter.FilterActivity

/**
 * Activity that holds the all optimism lst with multiple filters
 */
class OptimismListActivity : BaseActivity(), OptimismAdapter.OnOptimismClickListener {

    private var adapter: OptimismAdapter? = null
    private var listView: RecyclerView? = null
    /**
     * Loads, caches and filters the library, and keeps which optimisms the user picked.
     */
    private lateinit var viewModel: OptimismViewModel
    /**
     * Request code shared by filterPressed and onActivityResult; both must use the same value.
     */
    private var RESULT_FILTER = 45

    // region Activity lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asymetric_optimism)
        setActionBarTitle(this, getString(R.string.optimisms_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProviders.of(this).get(OptimismViewModel::class.java)

        listView = findViewById<View>(R.id.listView) as RecyclerView
        listView!!.layoutManager = LinearLayoutManager(this)
        adapter = OptimismAdapter(ArrayList(), this)
        listView!!.adapter = adapter

        findViewById<View>(ViewIds.btn_filter_optimism).findViewById<View>(ViewIds.btn_filter_video_stats).setOnClickListener { filterPressed() }

        (findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout).setColorScheme(R.color.general_background,
                R.color.general_background,
                R.color.general_background,
                R.color.general_background)
        (findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout).setOnRefreshListener { getOptimismLibrary() }

        loadCache()

        customizeView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Done is offered only while at least one optimism is picked.
        if (viewModel.hasSelectedOptimisms()) {
            menuInflater.inflate(R.menu.done, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val result = super.onPrepareOptionsMenu(menu)
        ThemeStyler.applyMenuThemeCompat(this, menu)
        return result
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
                        viewModel.setCategoryItems(list as ArrayList<CategoryItem>)
                    }
                    val langChanged = data.getBooleanExtra("languageChanged", false)
                    // A language change reloads the optimisms, which then runs the filter;
                    // otherwise the filter runs only when "isRefresh" is set.
                    if (langChanged) {
                        getOptimismList()
                    } else {
                        val doRefresh = data.getBooleanExtra("isRefresh", false)
                        if (doRefresh) {
                            viewModel.filterOptimisms()
                        }
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finishActivity()
            R.id.done -> viewModel.shareSelectedOptimisms { optimismPressed(it) }
        }

        return super.onOptionsItemSelected(item)
    }

    // endregion

    // region Interaction events and callbacks

    override fun onOptimismClick(optimism: Optimism?) {
        // The adapter has already flipped the optimism's isSelected; the view model takes it over
        // and the menu shows or hides Done.
        optimism?.let { viewModel.updateOptimismSelection(it) }
        invalidateOptionsMenu()
    }

    private fun optimismPressed(shareItemObject: ShareItem) {
        val returnIntent = Intent()
        // One picked optimism comes back as CONTENT_OPTIMISM, several as CONTENT_OPTIMISM_LIST.

        val bundle = Bundle()
        bundle.putSerializable("ShareItem", shareItemObject)
        returnIntent.putExtras(bundle)
        // The chosen item goes back to the caller as a serialized ShareItem under the "ShareItem"
        // key, and then this screen closes.
        setResult(RESULT_OK, returnIntent)
        finishActivity()
    }

    // endregion

    // region Optimism List methods

    /**
     * Create webservice call for getting optimism from library
     */
    fun getOptimismLibrary() {
        val swipe = findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout?
        swipe?.isRefreshing = true

        // The view model saves the new library to the cache and publishes it filtered.
        viewModel.refreshOptimisms()
    }

    /**
     * Apply activity style
     */
    private fun customizeView() {
        val filterBar = findViewById<View>(ViewIds.btn_filter_optimism)
        if (filterBar != null) {
            val filter = filterBar.findViewById<View>(ViewIds.btn_filter_video_stats) as Button
            ThemeStyler.applyLinkButtonTheme(filter)
        }
    }

    /**
     * Load cached optimi from State

     */
    fun loadCache() {
        // The view model shows the cached library first and then loads the categories and the
        // optimisms from the server; each filtered result it publishes fills the list.
        viewModel.getOptimismItems().observe(this) { items -> filterOptimisms(items) }
    }

    /**
     * Process the list and collage the layout on screen
     * @param list rows of optimisms to fill the list
     */
    private fun initList(list: List<OptimismItem>) {
        adapter?.replaceItems(ArrayList(list))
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
        intent.putExtra("Categories", viewModel.getCategoryItems())

        startActivityForResult(intent, RESULT_FILTER)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Reload the optimisms and filter them when loading succeeded
     */
    private fun getOptimismList() {
        viewModel.refreshOptimisms()
    }

    /**
     * Show the optimisms matching the user's filter settings (the view model filters them)
     */
    private fun filterOptimisms(items: List<OptimismItem>) {
        var count = 0
        for (item in items) {
            count += item.arrayOptimisms.size
        }

        initList(items)

        // An empty result hides the grid and shows a notice dialog; the previous list has already
        // been cleared.
        if (!items.isEmpty()) {
            listView?.visibility = View.VISIBLE
        } else {
            listView!!.visibility = View.GONE
            val builder = AlertDialog.Builder(this@OptimismListActivity, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.general_notice))
            builder.setMessage(getString(R.string.general_nocontent))
            builder.setPositiveButton(getString(R.string.general_ok)) { dialog, _ -> dialog.dismiss() }
            builder.show()
        }

        val swipe = findViewById<View>(ViewIds.swipe_optimism) as SwipeRefreshLayout?
        swipe?.isRefreshing = false

        // The button shows the number of optimisms shown, not the number of selected filters.
        addFilterCount(count)
        invalidateOptionsMenu()
    }

    // endregion

}
