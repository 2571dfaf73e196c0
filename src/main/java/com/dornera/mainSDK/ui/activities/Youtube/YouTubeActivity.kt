/*
 * Keeps the list in step with the view model: every emission of getVideos replaces the adapter's
 * rows, stops the swipe spinner and toggles the empty label. Pull to refresh, a confirmed delete
 * and the editor's return all go through the view model, and its next emission redraws the list.
 * Sharing and editing both look the video up by row position through getVideo, and they act only
 * inside its callback.
 */
package com.dornera.mainSDK.ui.activities.Youtube

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.setActionBarTitle
import app.youtube.YouTubeAdapter
import app.youtube.YouTubeViewModel
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.customElements.RefreshSwipeListView.RefreshSwipeListView
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.ui.activities.EditYoutube.EditYouTubeActivity
import ui.BaseActivity

/**
 * The user's YouTube videos: add one or edit one (EditYouTubeActivity), delete one (swipe), or
 * tap one to share it; the shared video goes back to the caller as "ShareItem". The list reloads
 * after the editor closes.
 */
class YouTubeActivity : BaseActivity(), YouTubeAdapter.ItemActionListener {

    private lateinit var viewModel: YouTubeViewModel
    private lateinit var adapter: YouTubeAdapter
    /**
     * Tags the editor launches so onActivityResult can tell their return from other results; any
     * result code counts, so cancelling the editor also reloads the list.
     */
    private val editRequestCode = 40

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        setActionBarTitle(this, getString(R.string.youtubevideos_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProviders.of(this).get(YouTubeViewModel::class.java)
        val listView = findViewById<RefreshSwipeListView>(R.id.youtubeList)
        // Starts empty; rows arrive only through the getVideos observer below.
        adapter = YouTubeAdapter(this, listView, ArrayList())
        adapter.setOnItemListener(this)
        listView.adapter = adapter
        // A plain row tap shares the video; editing goes through the row's info action instead
        // (onInfoClick).
        listView.setOnItemClickListener { _, _, position, _ -> shareVideo(position) }

        val swipe = findViewById<SwipeRefreshLayout>(R.id.youtubeSwipe)
        swipe.setOnRefreshListener { viewModel.refresh() }
        // The adapter gets a fresh ArrayList copy of each emission, and the empty label follows
        // the same emission, so the label and the rows always agree.
        viewModel.getVideos().observe(this) { videos ->
            swipe.isRefreshing = false
            adapter.updateVideos(ArrayList(videos))
            findViewById<TextView>(R.id.youtubeEmpty).visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_icon, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            R.id.add_icon -> openEditor(null)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Null opens an empty editor for a new video. A position opens the editor only once getVideo
     * has delivered that row's video, which is passed as the YouTubeVideo extra.
     */
    private fun openEditor(position: Int?) {
        val intent = Intent(this, EditYouTubeActivity::class.java)
        if (position == null) {
            startActivityForResult(intent, editRequestCode)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
            return
        }
        viewModel.getVideo(position) { video ->
            intent.putExtra("YouTubeVideo", video)
            startActivityForResult(intent, editRequestCode)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    private fun shareVideo(position: Int) {
        // The result is set before goBack, both inside the callback, so the caller sees RESULT_OK
        // with the CONTENT_YOUTUBE ShareItem extra.
        viewModel.getVideo(position) { video ->
            val item = ShareItem()
            item.init(ShareItemType.CONTENT_YOUTUBE, video)
            val result = Intent()
            result.putExtra("ShareItem", item)
            setResult(Activity.RESULT_OK, result)
            goBack()
        }
    }

    override fun onInfoClick(position: Int, view: View) {
        openEditor(position)
    }

    override fun onDeleteClick(position: Int, view: View) {
        // Deletion waits for the Yes button; No only dismisses the dialog and leaves the list
        // untouched.
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setMessage(getString(R.string.youtubevideos_deleteconfirm))
            .setPositiveButton(getString(R.string.general_yes)) { _, _ -> viewModel.deleteVideo(position) }
            .setNegativeButton(getString(R.string.general_no), null)
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == editRequestCode) {
            // The spinner is turned on by hand because no pull started this refresh; the observer
            // turns it off when the new list arrives.
            findViewById<SwipeRefreshLayout>(R.id.youtubeSwipe).isRefreshing = true
            viewModel.refresh()
        }
    }
}
