/*
 * Lists videos filtered by user-chosen categories and returns either one picked video or, in
 * selectable mode, several selected ones to the caller. Categories load from the API first; each
 * becomes a selectable CategoryItem, and filterVideosByCategories rebuilds videosArray from the
 * videos held by AppUtils. FilterActivity returns an updated category selection, and
 * pull-to-refresh reloads videos through AppUtils. In selectable mode, taps and drags mark rows in
 * the adapter, a MaterialCab shows the count, and its done item returns the chosen videos if the
 * playlist limit of six allows it.
 */
package com.dornera.mainSDK.activities

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.Toolbar
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.adapters.VideosAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppUtils
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.selection.DragSelectRecyclerView
import com.dornera.mainSDK.models.selection.MaterialCab
import com.dornera.mainSDK.models.sharable.CategoryItem
import com.dornera.mainSDK.models.sharable.CategoryTypes
import com.dornera.mainSDK.models.sharable.ShareItem
import com.dornera.mainSDK.models.sharable.ShareItemType
import com.dornera.mainSDK.models.sharable.Video
import com.dornera.mainSDK.models.sharable.VideoCampaignCategory
import com.dornera.mainSDK.network.ApiClient

class VideosActivity : SMActivity(), VideosAdapter.VideoItemListener, MaterialCab.Callback {

    /**
     * Request code for FilterActivity, checked in onActivityResult to tell its result apart.
     */
    private val RESULT_FILTER = 45


    /**
     * Rows on screen; adapter positions and selected indices index into it, and after onCreate it
     * is only changed in place.
     */
    private var videosArray: ArrayList<Video> = ArrayList()
    /**
     * API categories sorted by sortOrder, followed by the NONE entry with key -1.
     */
    private var allCategories: ArrayList<VideoCampaignCategory> = ArrayList()
    /**
     * One CategoryItem per category, carrying its selected flag; FilterActivity's result replaces
     * the whole list.
     */
    private lateinit var selectableCategories : ArrayList<CategoryItem>

    private var adapter: VideosAdapter? = null
    private lateinit var listView: DragSelectRecyclerView
    /**
     * Contextual bar shown while rows are selected; onSelectionChanged creates a new one only
     * while this is null.
     */
    private var cab: MaterialCab? = null
    /**
     * From the launching intent: true means taps toggle selection and the result is a list of
     * videos; false means a tap returns one video.
     */
    private var isSelectable = false
    /**
     * Number of videos already in the caller's playlist, added to the selection count when
     * checking the limit of six.
     */
    private var playlistSize = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        val toolbar: Toolbar = findViewById(AppResources.ViewIds.toolbarVideo)
        setActivityActionBar(toolbar, getString(R.string.sharable_header_videos), true)

        isSelectable = intent.getBooleanExtra("isSelectable", false)
        playlistSize = intent.getIntExtra("PlaylistSize", 0)
        cab = MaterialCab.restoreState(savedInstanceState, this, this)

        allCategories = ArrayList()
        videosArray = ArrayList<Video>()
        selectableCategories  = ArrayList()

        // The adapter gets the still-empty list; rows appear once the category request finishes
        // and filtering fills it.
        adapter = VideosAdapter(this, videosArray, isSelectable)
        adapter!!.setItemListener(this)

        listView = findViewById(R.id.list)
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter


        val filterPanelView = findViewById<View>(AppResources.ViewIds.btn_filter_videos)
        filterPanelView.findViewById<Button>(AppResources.ViewIds.btn_filter_video_stats).setOnClickListener { filterPressed() }

        findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe_videos).setColorScheme(
                R.color.general_background,
                R.color.general_background,
                R.color.general_background,
                R.color.general_background
        )

        findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe_videos).setOnRefreshListener { getAllVideos() }
        // Pull-to-refresh is off in selectable mode; a refresh rebuilds videosArray without
        // clearing the adapter's selections.
        findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe_videos).isEnabled = !isSelectable


        // Loads categories, which in turn triggers the first filtering of videos.
        getVideoWithCategories()
        customizeView()
    }




    /**
     * position indexes videosArray, so it must match the list the adapter is showing.
     */
    override fun onItemSelected(position: Int) {
        if (!isSelectable) {
            videoPressed(videosArray[position])

        } else {
            adapter!!.toggleSelection(position)
        }
    }

    /**
     * A long press starts drag selection anchored at the pressed row.
     */
    override fun onLongClick(index: Int) {
        listView.setDragSelectActive(true, index)
    }

    /**
     * A positive count creates the bar lazily, colours its toolbar from AppConfig colour strings
     * and shows the count as title; a zero count finishes and drops an active bar.
     */
    override fun onSelectionChanged(count: Int) {

        if (count > 0) {
            if (cab == null) {
                cab = MaterialCab(this, R.id.cab_stub)
                        .menu(R.menu.cab)
                        .closeDrawableRes(R.drawable.ic_close)
                        .start(this)

                cab!!.toolbar().setTitleTextColor(Color.parseColor(AppConfig.colors().barText))
                cab!!.toolbar().setBackgroundColor(Color.parseColor(AppConfig.colors().barBackground))
            }
            cab!!.title(count.toString())
            ViewStyler.styleMenu(this, cab!!.menu())
        } else if (cab != null) {
            // A bar that exists but is no longer active is left in place.
            if (cab!!.isActive) {
                cab!!.reset().finish()
                cab = null
            }
        }
    }

    /**
     * Only the done item acts, but every click is reported as handled.
     */
    override fun onCabItemClicked(item: MenuItem): Boolean {
        if (item.itemId == R.id.done) {
            donePressed()
        }
        return true
    }

    override fun onCabCreated(cab: MaterialCab, menu: Menu): Boolean {
        return true
    }

    /**
     * When the bar closes, the adapter's selections are cleared as well.
     */
    override fun onCabFinished(cab: MaterialCab): Boolean {
        adapter!!.clearSelections()
        return true
    }

    /**
     * The first back press clears any selection; only with nothing selected does the activity
     * close.
     */
    override fun onBackPressed() {
        if (adapter!!.selectedIndices!!.isNotEmpty()) {
            adapter!!.clearSelections()
        } else {
            this.goBackAnimation()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (cab != null) {
            cab!!.saveState(outState)
        }
    }


    /**
     * A returned category list replaces the current one; a language change reloads all videos,
     * otherwise isRefresh re-filters locally, and with neither flag the new categories wait until
     * the next filtering.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_FILTER) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                if (data.getSerializableExtra("SelectedCategories") != null) {
                    this.selectableCategories = data.getSerializableExtra("SelectedCategories") as ArrayList<CategoryItem>
                }

                if (data.getBooleanExtra("languageChanged", false)) {
                    getAllVideos()
                } else {
                    val isRefresh = data.getBooleanExtra("isRefresh", false)
                    if (isRefresh) {
                        filterVideosByCategories()
                    }
                }

            }
        }
    }


    /**
     * Passes the current selection flags so FilterActivity can show and edit them.
     */
    private fun filterPressed() {

        val intent = Intent(this, FilterActivity::class.java)

        intent.putExtra("Categories", selectableCategories)

        startActivityForResult(intent, RESULT_FILTER)
        this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }


    /**
     * The info button opens the video's web page instead of picking it.
     */
    override fun onBtnInfoClick(index: Int, vButton: View) {
        openVideo(videosArray[index], index, vButton)
    }

    override fun onBtnRemoveClick(index: Int, vButton: View) {
        // The row is removed from the backing list only in selectable mode; selections are cleared
        // because their indices no longer match the list.
        if (isSelectable) {
            videosArray.removeAt(index)
            adapter!!.clearSelections()
            adapter!!.notifyDataSetChanged()
        }
    }



    // region VIEW PRESSED

    private fun videoPressed(video: Video) {
        // The single pick is wrapped as a CONTENT_VIDEO ShareItem under the key "ShareItem" before
        // the activity closes.
        val data = Intent()
        val item = ShareItem()
        item.init(ShareItemType.CONTENT_VIDEO, video)

        // Add the bundle to the intent.
        val bundle = Bundle()
        bundle.putSerializable("ShareItem", item)
        data.putExtras(bundle)

        setResult(Activity.RESULT_OK, data)
        this.goBackAnimation()
    }

    private fun openVideo(video: Video, index: Int, vButton: View) {
        val intentDetail = Intent(this, WebViewActivity::class.java)
        val args = Bundle()
        // The standardVideo URL gets the video's culture applied first and then its videoPK.
        val standardVideo = AppConfig.urls().standardVideo
        val url = AppUtils.withCulture(standardVideo, video.cultureName.toString())
        val finalUrl = AppUtils.withVideoId(url, video.videoPK.toString())
        args.putString("url", finalUrl)
        args.putString("name", video.name)
        intentDetail.putExtras(args)
        // On Lollipop and later the pressed button is the shared element named "imageTransition";
        // older versions use the forward slide animations instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val options = ActivityOptions.makeSceneTransitionAnimation(
                    this, Pair(vButton, "imageTransition")).toBundle()

            startActivity(intentDetail, options)
        } else {
            startActivity(intentDetail)
            this.overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    // endregion


    private fun getAllVideos() {
        // Shows progress and the refresh spinner before the reload; on success the list is
        // re-filtered with the current category selection.
        showMainProgressDialog()
        findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe_videos).isRefreshing = true
        // Progress and the refresh spinner are cleared whether or not the refresh succeeds.
        AppUtils.refreshVideos { success ->
            if (success) {
                filterVideosByCategories()
            }
            removeMainProgressDialog()
            findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe_videos).isRefreshing = false
        }
    }


    /**
     * Requests the categories; on success the JSON is parsed with Gson into a typed list, sorted,
     * extended with NONE and turned into all-selected CategoryItems before filtering; on failure
     * the lists are left as they were.
     */
    private fun getVideoWithCategories() {
        showMainProgressDialog()
        findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe_videos).isRefreshing = true

        ApiClient.getVideoCategories(AppUtils.videoRequestKey()) { result ->
            if (result.success && result.data != null) {

                val gson = Gson()
                val apiData = result.data.toString()
                val categories = gson.fromJson<ArrayList<VideoCampaignCategory>>(apiData, object : TypeToken<ArrayList<VideoCampaignCategory>>() {}.type)
                allCategories.clear()
                allCategories.addAll(categories)
                allCategories.sortWith(CategorySortOrderComparator.instance)

                // Add the NONE option
                val none = VideoCampaignCategory()
                none.name = getString(R.string.general_none)
                none.categoryPK = - 1
                none.videoCategoryPK = -1
                allCategories.add(none)

                // Any earlier selection flags are lost here, and every category, NONE included,
                // starts selected.
                selectableCategories.clear()
                for (cat in allCategories) {
                    selectableCategories.add(CategoryItem(cat, cat.name, true, CategoryTypes.CATEGORY_TYPE_VIDEO))
                }

                filterVideosByCategories()
            }
            removeMainProgressDialog()
            findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe_videos).isRefreshing = false
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            this.goBackAnimation()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Example: with 4 videos already in the playlist, 3 selected gives 7 and shows the alert,
     * while 2 selected gives 6 and the videos are sent.
     */
    private fun donePressed() {
        val vidCount = playlistSize + adapter!!.selectedIndices!!.size

        if (vidCount > 6) {
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(getString(R.string.alert_message_playlist))
                    .setNeutralButton(getString(R.string.general_ok), PlaylistLimitDismissListener.instance).show()
        } else if (vidCount <= 6) {
            sendVideoToPlaylist()
        }
    }


    /**
     * The videos are collected in the order of selectedIndices, not in list order, and returned
     * under "SelectedVideos".
     */
    private fun sendVideoToPlaylist() {
        val sVids = ArrayList<Video>()

        for (i in 0..adapter!!.selectedIndices!!.size-1) {
            sVids.add(videosArray[adapter!!.selectedIndices!![i]])
        }

        val data = Intent()
        data.putExtra("SelectedVideos", sVids)
        setResult(Activity.RESULT_OK, data)

        this.goBackAnimation()
    }



    /**
     * Each selected category scans every video from AppUtils: a video joins if any of its
     * categpryKeys equals the category's categoryKey, and the contains check adds it once even
     * when several selected categories match. Videos with no keys join only under a category whose
     * categoryPK is -1. Example: a video with keys A and B, with A and B both selected, appears
     * once.
     */
    private fun filterVideosByCategories() {
        val foundVideos = ArrayList<Video>()

        for (cat in selectableCategories) {
            if (cat.isSelected) {
                for (vid in AppUtils.getVideos()) {
                    if (vid.categpryKeys.isNotEmpty()) {
                        for (vcpk in vid.categpryKeys) {
                            if ((cat.categoryItem as VideoCampaignCategory).categoryKey == vcpk && !foundVideos.contains(vid)) {
                                foundVideos.add(vid)
                            }
                        }
                    } else {
                        if ((cat.categoryItem as VideoCampaignCategory).categoryPK == -1) {
                            foundVideos.add(vid)
                        }
                    }
                }
            }
        }

        videosArray.clear()
        // The filter button shows the number of matches before they are sorted into place.
        addFilterCount(foundVideos.size)

        if (foundVideos.isNotEmpty()) {
            videosArray.addAll(foundVideos)
            // Sorted by each video's sortOrder, so the API order does not affect row order.
            videosArray.sortWith(VideoSortOrderComparator.instance)
        }

        adapter?.notifyDataSetChanged()
    }


    private fun filterVideosByCategory(categoryId: Int) {
        videosArray.clear()

        if (categoryId == -1) {
            // filter none
            videosArray.addAll(videosArray)
        } else {
            val videosArraySize = videosArray.size
            for (i in 0..videosArraySize - 1) {
                val vid = videosArray[i]
                if (vid.categoryPK == categoryId) {
                    videosArray.add(vid)
                }
            }
        }

        adapter!!.notifyDataSetChanged()

        if (videosArray.size == 0) {
            val message = getString(R.string.general_nocontent)
            showAlert(message)
        }
    }

    /**
     * Shows a notice dialog whose OK button only dismisses it.
     */
    private fun showAlert(message: String) {

        val alert = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        alert.setTitle(getString(R.string.general_notice))
        alert.setMessage(message)
        alert.setPositiveButton(getString(R.string.general_ok), AlertDismissListener.instance)
        alert.show()
    }


    /**
     * Styles the filter button, skipping it when the layout has no filter panel.
     */
    private fun customizeView () {
        val filterPanelView = findViewById<View>(AppResources.ViewIds.btn_filter_videos)
        if (filterPanelView != null) {
            ViewStyler.styleButton(filterPanelView.findViewById<Button>(AppResources.ViewIds.btn_filter_video_stats))
        }
    }

    /**
     * With 12 matches the button reads the filter label followed by " (12)"; with 0 matches it
     * shows the plain label.
     */
    private fun addFilterCount(cnt: Int) {
        var filterCntText = getString(R.string.general_filter) + " (" + cnt.toString() + ")"

        if (cnt != 0) {
            val filterPanelView = findViewById<View>(AppResources.ViewIds.btn_filter_videos)
            filterPanelView.findViewById<Button>(AppResources.ViewIds.btn_filter_video_stats).setText(filterCntText)
        } else {
            val filterPanelView = findViewById<View>(AppResources.ViewIds.btn_filter_videos)
            filterPanelView.findViewById<Button>(AppResources.ViewIds.btn_filter_video_stats).setText(getString(R.string.general_filter))
        }


    }


}
