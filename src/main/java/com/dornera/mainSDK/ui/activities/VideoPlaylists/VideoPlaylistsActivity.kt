/*
 * Acts as the PlaylistActionListener for its own adapter, so row taps, edits, renames and deletes
 * come back here and are forwarded by position to PlaylistViewModel. The view model publishes the
 * playlists through LiveData. Each emission refills the adapter, stops the refresh spinner and
 * toggles the empty text. Editing videos is a round trip: the row position is kept in
 * editedPosition, VideosActivity is opened for a result, and onActivityResult writes the chosen
 * video keys into that playlist and saves it.
 */
package com.dornera.mainSDK.ui.activities.VideoPlaylists

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.playlists.PlaylistActionListener
import app.playlists.PlaylistViewModel
import app.playlists.VideoPlaylistAdapter
import app.ui.setActionBarTitle
import app.ui.showErrorToast
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.ui.activities.Videos.VideosActivity
import ui.BaseActivity

/**
 * The user's video playlists: add one (by name), pick its videos in the video library, rename or
 * delete it (swipe), or tap it to share it; the shared playlist goes back to the caller as
 * "ShareItem".
 */
class VideoPlaylistsActivity : BaseActivity(), PlaylistActionListener {

    private lateinit var viewModel: PlaylistViewModel
    private lateinit var adapter: VideoPlaylistAdapter
    /**
     * Lets onActivityResult tell the video picker's result apart from any other.
     */
    private val videosRequestCode = 50
    /**
     * -1 means no edit has started, and onActivityResult ignores results while it stays -1.
     */
    private var editedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_playlists)
        setActionBarTitle(this, getString(R.string.videoplaylist_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProviders.of(this).get(PlaylistViewModel::class.java)
        adapter = VideoPlaylistAdapter(this, ArrayList(), this)
        findViewById<ListView>(R.id.playlistsList).adapter = adapter

        val swipe = findViewById<SwipeRefreshLayout>(R.id.playlistsSwipe)
        swipe.setOnRefreshListener { viewModel.refresh() }
        // Every emission ends a refresh, whether the swipe or onCreate started it.
        viewModel.playlistsLiveData.observe(this) { playlists ->
            swipe.isRefreshing = false
            adapter.updatePlaylists(ArrayList(playlists))
            // The empty text shows only when the published list has no playlists.
            findViewById<TextView>(R.id.playlistsEmpty).visibility = if (playlists.isEmpty()) View.VISIBLE else View.GONE
        }
        // Shows the spinner for the first load. The observer above hides it when the list arrives.
        swipe.isRefreshing = true
        viewModel.refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_icon, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            // A new playlist is created only once a non-empty name is confirmed.
            R.id.add_icon -> askName(null) { name -> viewModel.createPlaylist(name) }
        }
        return super.onOptionsItemSelected(item)
    }

    /** Asks for a playlist name; an empty name is not taken. */
    private fun askName(current: String?, done: (String) -> Unit) {
        val input = EditText(this)
        input.id = R.id.playlistName
        input.hint = getString(R.string.videoplaylist_name)
        // Renaming starts from the current name, and a new playlist starts from an empty field.
        input.setText(current ?: "")
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(getString(R.string.videoplaylist_name))
            .setView(input)
            .setPositiveButton(getString(R.string.general_ok)) { _, _ ->
                val name = input.text.toString().trim()
                // Names of only spaces trim to empty and are dropped, though the dialog still
                // closes.
                if (name.isNotEmpty()) done(name)
            }
            .setNegativeButton(getString(R.string.general_cancel), null)
            .show()
    }

    override fun onItemClick(pos: Int) {
        // The view model's empty flag decides the outcome. An empty playlist shows a toast and the
        // screen stays open.
        viewModel.loadPlaylistVideos(pos) { videos, empty ->
            if (empty) {
                showErrorToast(getString(R.string.general_nocontent))
                return@loadPlaylistVideos
            }
            val item = ShareItem()
            // The playlist's videos are wrapped as a single playlist share item for the caller.
            item.init(ShareItemType.CONTENT_VIDEO_PLAYLIST, videos)
            val result = Intent()
            result.putExtra("ShareItem", item)
            setResult(Activity.RESULT_OK, result)
            goBack()
        }
    }

    /** Opens the video library to pick the playlist's videos. */
    override fun onEditClick(pos: Int) {
        editedPosition = pos
        val intent = Intent(this, VideosActivity::class.java)
        // Asks the video library to let the user select videos and return them.
        intent.putExtra("isSelectable", true)
        startActivityForResult(intent, videosRequestCode)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun onRenameClick(pos: Int) {
        // Prefills the dialog with the playlist's current name.
        askName(viewModel.getPlaylist(pos).name) { name -> viewModel.renamePlaylist(pos, name) }
    }

    override fun onDeleteClick(pos: Int) {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setMessage(getString(R.string.videoplaylist_deleteconfirm))
            .setPositiveButton(getString(R.string.general_yes)) { _, _ -> viewModel.deletePlaylist(pos) }
            .setNegativeButton(getString(R.string.general_no), null)
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, cancelled picks, and results that arrive with no edit
        // started.
        if (requestCode != videosRequestCode || resultCode != Activity.RESULT_OK || editedPosition < 0) return
        // A missing extra, or one that is not an ArrayList, ends here. Entries that are not Video
        // are dropped.
        val selected = (data?.getSerializableExtra("SelectedVideos") as? ArrayList<*>)?.filterIsInstance<Video>() ?: return
        val playlist = viewModel.getPlaylist(editedPosition)
        // Videos with a null key are skipped. For example, three selected videos with one null key
        // leave two keys.
        playlist.videoKeys = ArrayList(selected.mapNotNull { it.videoKey })
        // Saving under its own name stores the new video keys too.
        viewModel.renamePlaylist(editedPosition, playlist.name ?: "")
    }
}
