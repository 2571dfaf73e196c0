/*
 * Lists videos from a view model and either hands one video back to the caller as a share item or,
 * in selectable mode, lets the user pick several and returns them. onCreate reads the intent
 * extras, wires the adapter and pull-to-refresh, starts the load, and observes the videos
 * LiveData, which feeds the adapter and the filter label. The filter button opens FilterActivity
 * for a result, and that result either replaces the view model's categories or forces a refresh.
 * Selection state lives in the view model; the activity mirrors the selected count in a contextual
 * action bar, which is saved and restored across recreation.
 */
package com.dornera.mainSDK.ui.activities.Videos

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.WebHelper
import app.ids.ViewIds
import app.ui.openCustomTab
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.selection.DragSelectRecyclerView
import com.dornera.mainSDK.data.models.selection.MaterialCab
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.ui.activities.Filter.FilterActivity
import videos.VideosAdapter
import videos.VideosViewModel
import ui.BaseActivity

@Suppress("UNCHECKED_CAST")
class VideosActivity : BaseActivity(), VideosAdapter.Callback, MaterialCab.Callback {

    /**
     * Holds the videos, categories, lead and selection. It is assigned in onCreate, so nothing may
     * touch it before that.
     */
    private lateinit var videosViewModel: VideosViewModel

    /**
     * Read from the "isSelectable" extra. It decides whether a tap shares one video or selects it
     * for return.
     */
    private var selectable = false

    /**
     * Stays null if the list view cannot be cast, which is why every use is a safe call.
     */
    private var recyclerView: DragSelectRecyclerView? = null
    /**
     * Non-null only while the action bar is shown. It is set by restoreState or
     * updateSelectionMode and cleared when the bar finishes or is closed.
     */
    private var selectionCab: MaterialCab? = null


    /**
     * Number of videos already in the caller's playlist, taken from the "PlaylistSize" extra and
     * added to the selection count in checkPlaylistLimit.
     */
    private var playlistSize = 0




    /**
     * Request code that onActivityResult matches to accept only the filter screen's answer.
     */
    private var filterRequestCode = 45

    /**
     * Built at construction, before the intent is read, so selectable is still false here;
     * onCreate corrects the adapter with setSelectable.
     */
    private val adapter = VideosAdapter(this, ArrayList(), selectable)

    /**
     * A count of 0 shows only the base text; 12 videos shows the base text followed by " (12)".
     */
    private fun updateFilterLabel(count: Int) {
        val baseLabel = getString(R.string.general_filter)
        val label = "$baseLabel ($count)"

        findViewById<View>(ViewIds.filterBar)
            ?.findViewById<Button>(ViewIds.filterButton)
            ?.let { button ->
                button.text = if (count == 0) baseLabel else label
            }
    }

    private fun applyFilterButtonStyle() {
        findViewById<View>(ViewIds.filterBar)?.let { filterSection ->
            val filterButton = filterSection.findViewById<Button>(ViewIds.filterButton)
            ThemeStyler.applyLinkButtonTheme(filterButton)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video)

        setActionBarTitle(this, (getString(R.string.sharable_header_videos)))

        videosViewModel = ViewModelProviders.of(this).get(VideosViewModel::class.java)

        // Missing extras fall back to false and 0.
        intent?.let {
            selectable = it.getBooleanExtra("isSelectable", false)
        }
        intent?.let {
            playlistSize = it.getIntExtra("PlaylistSize", 0)
        }

        intent?.let {
            // The lead is stored only when present; shareVideoItem puts it back into the result.
            it.getStringExtra("lead")?.let { lead -> videosViewModel.lead = lead }
        }

        adapter.setSelectable(selectable)

        // Brings back a bar saved in onSaveInstanceState, or yields null when there was none.
        selectionCab = MaterialCab.restoreState(savedInstanceState, this, this)

        adapter.setCallback(this)

        // A failed cast is only logged, and the list is then left without a layout manager or
        // adapter.
        try {
            recyclerView = findViewById<View>(R.id.list) as DragSelectRecyclerView
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter

        findViewById<View>(ViewIds.filterBar)
            ?.findViewById<Button>(ViewIds.filterButton)
            ?.setOnClickListener {
                openFilter()
            }

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.apply {
            setColorScheme(
                R.color.general_background,
                R.color.general_background,
                R.color.general_background,
                R.color.general_background)

            setOnRefreshListener {
                // The spinner is shown while the view model reloads; the videos observer hides it
                // again.
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = true
                videosViewModel.refreshVideos()
            }

            // Pull-to-refresh is only offered when videos are not being picked
            isEnabled = !selectable
            // Turned on up front so the spinner covers the first load started below.
            isRefreshing = true
        }

        applyFilterButtonStyle()
        updateFilterLabel(0)
        videosViewModel.loadVideos()

        // Every emission hides the spinner, but only a non-null list reaches the adapter and the
        // label.
        videosViewModel.videos.observe(this) { videos ->
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
            videos?.let { showVideos(it) }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the screen and is still passed on to super.
        if (item.itemId == android.R.id.home) {
            finishActivity()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Counts videos already in the playlist as well: with 4 there and 3 selected the total is 7,
     * so the alert shows and nothing is returned, while 4 plus 2 gives 6 and the selection is
     * returned.
     */
    private fun checkPlaylistLimit() {
        videosViewModel.getSelectedVideos { selected ->
            // A playlist may hold at most six videos
            val total = playlistSize + selected.size
            if (total > 6) {
                AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setMessage(getString(R.string.alert_message_playlist))
                    .setPositiveButton(getString(R.string.general_ok)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            } else if (total <= 6) {
                returnSelectedVideos()
            }
        }
    }


    /**
     * Sends the current categories so the filter screen can show them; a failure to start it is
     * logged.
     */
    private fun openFilter() {
        try {
            val intent = Intent(this, FilterActivity::class.java)
            intent.putExtra("Categories", videosViewModel.categories)
            startActivityForResult(intent, filterRequestCode)
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes, cancelled results and empty data are ignored.
        if (requestCode != filterRequestCode || resultCode != RESULT_OK || data == null) {
            return
        }

        // The chosen categories replace the view model's list through an unchecked cast. The
        // spinner is shown here and is hidden only by the next videos emission.
        data.getSerializableExtra("SelectedCategories")?.let { categories ->
            try {
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.let { swipe ->
                    swipe.isRefreshing = true
                }
                videosViewModel.categories = categories as ArrayList<CategoryItem>

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // A language change forces a reload. It can run together with the category update for the
        // same result.
        if (data.getBooleanExtra("languageChanged", false)) {
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.let { swipe ->
                swipe.isRefreshing = true
            }
            videosViewModel.refreshVideos()
        }
    }

    /**
     * The first back press clears an active selection and closes the bar; only a back press with
     * nothing selected finishes.
     */
    override fun onBackPressed() {
        if (videosViewModel.isSelectionActive()) {
            videosViewModel.clearSelection()
            updateSelectionMode(0)
        } else {
            finishActivity()
        }
    }

    override fun onCabCreated(cab: MaterialCab, menu: Menu): Boolean {
        return true
    }

    /**
     * Runs however the bar closes, including through its close icon, so the view model's selection
     * is cleared to match.
     */
    override fun onCabFinished(cab: MaterialCab): Boolean {
        videosViewModel.clearSelection()
        selectionCab = null
        return true
    }

    /**
     * Only the done item acts, but every item is reported as handled.
     */
    override fun onCabItemClicked(item: MenuItem): Boolean {
        if (item.itemId == R.id.done) {
            checkPlaylistLimit()
        }

        return true
    }

    /**
     * In normal mode a tap returns that video to the caller; in selectable mode it selects the
     * item and the new count updates the bar.
     */
    override fun onItemClick(index: Int) {
        if (!this.selectable) {
            videosViewModel.withVideo(index) { video ->
                shareVideoItem(video)
            }
        } else {
            videosViewModel.selectItem(index)
            videosViewModel.getSelectedVideos { selected ->
                updateSelectionMode(selected.size)
            }
        }
    }

    private fun showVideos(videos: List<Video>) {
        updateFilterLabel(videos.size)
        adapter.setVideos(videos)
    }

    private fun shareVideoItem(video: Video) {
        try {
            val returnIntent = Intent()
            // The result carries a CONTENT_VIDEO share item under "ShareItem", plus the lead when
            // one was given.
            val item = ShareItem()
            item.init(ShareItemType.CONTENT_VIDEO, video)
            val bundle = Bundle()
            bundle.putSerializable("ShareItem", item)
            videosViewModel.lead?.let { bundle.putString("lead", it) }

            returnIntent.putExtras(bundle)
            setResult(RESULT_OK, returnIntent)
            finishActivity()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun returnSelectedVideos() {
        // The selection is read again at return time and sent back under "SelectedVideos".
        videosViewModel.getSelectedVideos { selected ->
            try {
                val returnIntent = Intent()
                returnIntent.putExtra("SelectedVideos", selected)
                setResult(RESULT_OK, returnIntent)
                finishActivity()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }



    override fun onItemLongClick(position: Int, v: View) {
        // Long presses toggle selection only in selectable mode and do nothing otherwise.
        if (this.selectable) {
            videosViewModel.toggleSelection(position)
            videosViewModel.getSelectedVideos { selected ->
                updateSelectionMode(selected.size)
            }
        }
    }

    override fun onDragSelectStart(position: Int) {
        // Starts drag selection from the pressed row.
        this.recyclerView?.setDragSelectActive(true, position)
    }

    // Shows the contextual action bar while videos are selected and closes it when none are
    fun updateSelectionMode(count: Int) {
        if (count > 0) {
            // The bar is built and coloured once; later counts only change its title and re-theme
            // its menu.
            if (selectionCab == null) {
                selectionCab = MaterialCab(this, R.id.cab_stub)
                    .apply {
                        menu(R.menu.cab)
                        closeDrawableRes(R.drawable.ic_close)
                    }
                    .start(this)

                // Bar colours come from the theme as colour strings, parsed here.
                selectionCab?.toolbar()?.setTitleTextColor(Color.parseColor(ThemeManager2.colors.barText))
                selectionCab?.toolbar()?.setBackgroundColor(Color.parseColor(ThemeManager2.colors.barBackground))
            }

            selectionCab?.title(count.toString())
            ThemeStyler.applyMenuThemeCompat(this, selectionCab?.menu())
        } else {
            // A count of 0 closes the bar only if it is showing.
            if (selectionCab?.isActive == true) {
                selectionCab?.reset()?.finish()
                selectionCab = null
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves the bar so restoreState in onCreate can rebuild it after recreation.
        selectionCab?.let { cab ->
            cab.saveState(outState)
        }
    }

    override fun onItemShareClick(position: Int, v: View) {
        videosViewModel.withVideo(position) { video ->
            shareVideo(video, position, v)
        }
    }

    private fun shareVideo(video: Video, position: Int, view: View) {
        // The link is the theme's standard video URL, extended with the video's culture name and
        // then its key, and opened in a custom tab.
        val videoUrl = ThemeManager2.urls.standardVideo
        val cultureUrl = WebHelper.buildCultureUrl(videoUrl, video.cultureName.toString())
        val resolvedUrl = WebHelper.buildVideoUrl(cultureUrl, video.videoPK.toString())

        openCustomTab(resolvedUrl)
    }



}
