package com.dornera.mainSDK.ui.activities.EditYoutube

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeStyler
import app.ids.ViewIds
import app.ui.setActionBarTitle
import app.ui.showErrorToast
import app.ui.showToast
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.google.android.youtube.player.YouTubePlayerView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.YouTubeVideo
import java.net.MalformedURLException
import youtube.YouTubeViewModel
import ui.BaseActivity

/**
 * Acts as its own player initialization listener, so the fragment and the recovery path both
 * deliver the player here.
 */
class EditYouTubeActivity : BaseActivity(), YouTubePlayer.OnInitializedListener {

    /**
     * Holds the edited video plus the derived videoId and title; obtained through
     * ViewModelProviders, so it survives configuration changes while this activity's views are
     * rebuilt.
     */
    private lateinit var editYoutbeVideoModel: YouTubeViewModel
    /**
     * Stays null until onInitializationSuccess and is cleared again in onDestroy;
     * updatePlayerVisibility checks it before cueing.
     */
    private var youTubePlayer: YouTubePlayer? = null
    private var saveMenuItem: MenuItem? = null
    private var progressDialog: ProgressDialog? = null
    private var urlPageNameInput: EditText? = null
    private var pageTitleInput: EditText? = null
    private var videoNameInput: EditText? = null
    private var videoDescriptionInput: EditText? = null
    private var videoLinkInput: EditText? = null
    private var embedPreview: TextView? = null
    /**
     * Compared against the request code in onActivityResult to decide whether the player should be
     * initialized again.
     */
    private val recoveryRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_youtube_campaign)
        setActionBarTitle(this, getString(R.string.youtubeeditor_title))
        editYoutbeVideoModel = ViewModelProviders.of(this).get(YouTubeViewModel::class.java)

        // Text preview shown in place of the player whenever no video can be cued.
        embedPreview = findViewById<View>(R.id.embedpreview) as TextView

        (supportFragmentManager.findFragmentById(R.id.videoView) as YouTubePlayerSupportFragment).initialize(getApiKey(), this)

        // The link field must be found before the other inputs because the watcher attached below
        // reads it on every change.
        videoLinkInput = findViewById<View>(R.id.video_link) as EditText

        // Runs on every character typed and also on the programmatic setText used when an existing
        // entry is loaded.
        videoLinkInput!!.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                try {
                    // extractVideoId signals unparseable input by throwing MalformedURLException,
                    // which the catch below handles.
                    editYoutbeVideoModel.videoId = editYoutbeVideoModel.extractVideoId(s.toString())
                    // The title is the embed prefix followed by the id, and saveVideo stores this
                    // string as the link instead of the raw text. For an id of abc, the link
                    // becomes embedPrefix + "abc".
                    editYoutbeVideoModel.title = editYoutbeVideoModel.embedPrefix + editYoutbeVideoModel.videoId!!
                    updatePlayerVisibility()
                } catch (exception: MalformedURLException) {
                    exception.printStackTrace()
                    editYoutbeVideoModel.videoId = null
                    // When the input cannot be parsed, the id and the title are cleared, so a
                    // stale id from earlier input never reaches the save.
                    editYoutbeVideoModel.title = ""
                    // The text preview is shown directly here; updatePlayerVisibility is not
                    // called on this path.
                    embedPreview?.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { /* ignore */
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { /* ignore */
            }

        })

        urlPageNameInput = findViewById<View>(R.id.url_page_name) as EditText
        pageTitleInput = findViewById<View>(R.id.page_title) as EditText
        videoNameInput = findViewById<View>(R.id.video_name) as EditText
        videoDescriptionInput = findViewById<View>(R.id.video_description) as EditText

        val intent = intent
        val extras = intent.extras

        if (extras != null) {
            // An extra that is missing or null leaves the view model's current video in place,
            // which keeps an entry already held across a rotation.
            val video = extras.getSerializable("YouTubeVideo") as YouTubeVideo?

            if (video != null) {
                editYoutbeVideoModel.video = video
            }
        }

        // A nonzero videoPK is treated as an existing entry, and only then are the read-only
        // preview views revealed and filled.
        if (editYoutbeVideoModel.video.videoPK != 0L) {
            val pageTitle = findViewById<TextView>(ViewIds.pageTitle)

            if (pageTitle != null) {
                pageTitle.visibility = View.VISIBLE
            }

            val previewLayout = findViewById<RelativeLayout>(ViewIds.previewLayout)

            if (previewLayout != null) {
                previewLayout.visibility = View.VISIBLE
            }

            val pageTitleText = findViewById<TextView>(ViewIds.pageTitle)

            if (pageTitleText != null) {
                pageTitleText.text = editYoutbeVideoModel.video.pageTitle
            }

            val videoName = findViewById<TextView>(ViewIds.videoNameText)
            if (videoName != null) {
                videoName.text = editYoutbeVideoModel.video.name
            }

            val videoDescriptionText = findViewById<TextView>(ViewIds.videoDescriptionText)
            if (videoDescriptionText != null) {
                videoDescriptionText.text = editYoutbeVideoModel.video.description
            }
        }

        // Copies the stored values into the editable inputs for an existing entry, so a new entry
        // starts with empty fields.
        if (editYoutbeVideoModel.video.videoPK != 0L) {
            if (urlPageNameInput != null) {
                urlPageNameInput!!.setText(editYoutbeVideoModel.video.pageName)
            }

            if (pageTitleInput != null) {
                pageTitleInput!!.setText(editYoutbeVideoModel.video.pageTitle)
            }

            if (videoNameInput != null) {
                videoNameInput!!.setText(editYoutbeVideoModel.video.name)
            }

            if (videoDescriptionInput != null) {
                videoDescriptionInput!!.setText(editYoutbeVideoModel.video.description)
            }

            if (videoLinkInput != null) {
                // Setting the stored link fires the watcher, so videoId and title are rebuilt from
                // it before the user edits anything.
                videoLinkInput!!.setText(editYoutbeVideoModel.video.link)
            }
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.save, menu)
        // Keeps the first item of the inflated save menu.
        saveMenuItem = menu.getItem(0)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                onSaveClicked()
                return true
            }

            // The up button goes back with a custom transition. Every other item id is reported as
            // handled without reaching super.
            android.R.id.home -> {
                goBack()
                overridePendingTransition(R.anim.back, R.anim.back2)
                return true
            }

            else -> return true
        }

    }

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val result = super.onPrepareOptionsMenu(menu)
        ThemeStyler.tintMenuItems(menu)
        return result
    }

    private fun onSaveClicked() {
        saveVideo()
    }

    private fun saveVideo() {
        // Each field is checked for length before emptiness, and the first failure returns at
        // once. Fields that passed have already been written into the model's video and stay
        // changed.
        if (urlPageNameInput!!.text.toString().length > 100) {
            showTooLongError(getString(R.string.general_error), getString(R.string.youtubeeditor_pagename), 100, urlPageNameInput!!.text.toString().length)
            return
        } else {
            if (TextUtils.isEmpty(urlPageNameInput!!.text.toString())) {
                showEmptyFieldError(getString(R.string.general_error), getString(R.string.youtubeeditor_pagename))
                return
            }
            // The page name is stored after conversion by toConstantName, not as typed.
            editYoutbeVideoModel.video.pageName = editYoutbeVideoModel.toConstantName(urlPageNameInput!!.text.toString())
        }
        if (pageTitleInput!!.text.toString().length > 50) {
            showTooLongError(getString(R.string.general_error), getString(R.string.youtubeeditor_pagetitle), 50, pageTitleInput!!.text.toString().length)
            return
        } else {
            if (TextUtils.isEmpty(pageTitleInput!!.text.toString())) {
                showEmptyFieldError(getString(R.string.general_error), getString(R.string.youtubeeditor_pagetitle))
                return
            }
            editYoutbeVideoModel.video.pageTitle = pageTitleInput!!.text.toString()
        }
        if (videoNameInput!!.text.toString().length > 25) {
            showTooLongError(getString(R.string.general_error), getString(R.string.youtubeeditor_videoname), 25, videoNameInput!!.text.toString().length)
            return
        } else {
            if (TextUtils.isEmpty(videoNameInput!!.text.toString())) {
                showEmptyFieldError(getString(R.string.general_error), getString(R.string.youtubeeditor_videoname))
                return
            }
            editYoutbeVideoModel.video.name = videoNameInput!!.text.toString()
        }
        if (videoDescriptionInput!!.text.toString().length > 150) {
            showTooLongError(getString(R.string.general_error), getString(R.string.youtubeeditor_videodescription), 150, videoDescriptionInput!!.text.toString().length)
            return
        } else {
            if (TextUtils.isEmpty(videoDescriptionInput!!.text.toString())) {
                showEmptyFieldError(getString(R.string.general_error), getString(R.string.youtubeeditor_videodescription))
                return
            }
            editYoutbeVideoModel.video.description = videoDescriptionInput!!.text.toString()
        }

        // The link is validated through the derived title rather than the text in the input, with
        // a maximum of 100 characters.
        val title = editYoutbeVideoModel.title

        // A null title skips the length check and is then rejected by the emptiness check below.
        if (title != null && title.length > 100) {
            showTooLongError(getString(R.string.general_error), getString(R.string.youtubeeditor_videolink), 100, title.length)
            return
        } else {
            // Both values are cleared when the link cannot be parsed, so unparseable input ends
            // here with the empty-field message.
            if (TextUtils.isEmpty(editYoutbeVideoModel.title) || TextUtils.isEmpty(editYoutbeVideoModel.videoId)) {
                showEmptyFieldError(getString(R.string.general_error), getString(R.string.youtubeeditor_videolink))
                return
            }
            editYoutbeVideoModel.video.link = editYoutbeVideoModel.title
        }

        // The indeterminate dialog stays up until showSaveResult dismisses it from the
        // validateVideo callback.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.general_loading), true)
        // The callback receives only a Boolean, and showSaveResult turns it into a success or
        // failure toast. The activity stays open in both cases.
        editYoutbeVideoModel.validateVideo { success -> showSaveResult(success) }
    }

    private fun showSaveResult(success: Boolean) {
        // Safe-call because the dialog is null if a result arrives without a preceding save.
        progressDialog?.dismiss()

        if (success) {
            showToast(getString(R.string.general_success))
        } else {
            showErrorToast(this, getString(R.string.youtubeeditor_savefailure))
        }
    }

    private fun showEmptyFieldError(errorString: String, fieldName: String) {
        AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle(errorString).setMessage("$fieldName - ${getString(R.string.youtubeeditor_fewvalidation)}").setPositiveButton(R.string.general_ok, null).show()
    }

    private fun showTooLongError(errorString: String, fieldName: String, maxLength: Int, length: Int) {
        // Reports the current and allowed lengths. For a 120-character page name the message ends
        // in ": 120/100".
        AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle(errorString).setMessage("$fieldName - ${getString(R.string.youtubeeditor_manyvalidation)}: $length/$maxLength").setPositiveButton(R.string.general_ok, null).show()
    }

    override fun onDestroy() {
        // The player is released when the screen is destroyed and the reference is cleared, so
        // updatePlayerVisibility shows the text preview until a new player is delivered.
        youTubePlayer?.release()
        youTubePlayer = null
        super.onDestroy()
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
        // Keeps the player so later link edits can cue videos into it.
        this.youTubePlayer = youTubePlayer
        embedPreview?.visibility = View.GONE
        // A restored player keeps its own state, so the video is cued only on a fresh
        // initialization.
        if (!wasRestored) {
            updatePlayerVisibility()
        }
    }

    private fun updatePlayerVisibility() {
        // Both a player and a non-empty id are required. cueVideo loads the video without starting
        // playback.
        if (youTubePlayer != null && !TextUtils.isEmpty(editYoutbeVideoModel.videoId)) {
            youTubePlayer?.cueVideo(editYoutbeVideoModel.videoId)

            if (embedPreview == null) {
                return
            }

            embedPreview!!.visibility = View.GONE

        } else {
            if (embedPreview == null) {
                return
            }

            embedPreview!!.visibility = View.VISIBLE
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, errorReason: YouTubeInitializationResult) {
        // A user-recoverable error shows a generic toast, and any other error shows the reason's
        // text. The text preview is shown in both cases.
        if (errorReason.isUserRecoverableError) {
            showErrorToast()
        } else {
            val errorMessage = String.format("Player error %s", errorReason.toString())
            showErrorToast(this, errorMessage)
        }
        embedPreview?.visibility = View.VISIBLE
    }

    protected fun getPlayerView(): YouTubePlayer.Provider {
        return findViewById<View>(R.id.videoView) as YouTubePlayerView
    }

    /**
     * Reads youtube_api_key from the application's manifest meta-data. If the package manager, the
     * application info, the bundle or the key is missing, it returns null.
     */
    private fun getApiKey(): String? {
        // Get the API Key from the manifest meta data.
        val packageManager = packageManager
        if (packageManager != null) {
            val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (applicationInfo != null) {
                val bundle = applicationInfo.metaData
                if (bundle != null) {
                    val apiKeyObj = bundle["youtube_api_key"]
                    if (apiKeyObj != null) {
                        return apiKeyObj.toString()
                    }
                }
            }
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == recoveryRequestCode) {
            // Initializes the player again whenever this request code returns, whatever the result
            // code was.
            getPlayerView().initialize(getApiKey(), this)
        }
    }
}
