/*
 * Lets the user create or edit a YouTube video page entry, preview the video in an embedded player
 * and send it to the server. The entry comes from the intent extras or starts blank, and its
 * fields fill the form. Each edit of the link text is parsed into a video id and embed URL, which
 * updateVideo cues once the player has finished its asynchronous initialization. Choosing save
 * runs a validation chain that copies each accepted field into the shared youTubeVideo, then posts
 * it through ApiClient. The response callback dismisses the progress dialog and either closes the
 * screen with RESULT_OK or shows a failure toast.
 */
package com.dornera.mainSDK.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.google.android.youtube.player.YouTubePlayerView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.models.sharable.YouTubeVideo
import com.dornera.mainSDK.network.ApiClient
import java.net.MalformedURLException
import java.util.StringTokenizer

/**
 * The player fragment reports back through the OnInitializedListener callbacks, which store the
 * player or show the text preview.
 */
class EditYouTubeActivity : SMActivity(), YouTubePlayer.OnInitializedListener {

    private var pageNameView: EditText? = null
    private var pageTitleView: EditText? = null
    private var videoNameView: EditText? = null
    private var videoDescriptionView: EditText? = null
    private var videoLink: EditText? = null
    private var progressDialog: ProgressDialog? = null

    private var videoFragment: YouTubePlayerSupportFragment? = null
    private var player: YouTubePlayer? = null
    private var embededView: TextView? = null
    /**
     * Set by the link watcher; null until link text is parsed or after a parse failure.
     */
    private var videoId: String? = null
    /**
     * Embed prefix plus videoId; this, not the typed text, is what gets saved as the link.
     */
    private var videoYTUrl: String? = null
    /**
     * Never null after onCreate, because it is loaded from extras or created blank.
     */
    private var youTubeVideo: YouTubeVideo? = null

    private var save: MenuItem? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_youtube_campaign)

        setActivityActionBar(findViewById(AppResources.ViewIds.toolbarYouTubeVideo), getString(R.string.youtubeeditor_title), true)

        embededView = findViewById<View>(R.id.embedpreview) as TextView

        // Initialization is asynchronous; the player only arrives later in
        // onInitializationSuccess, so updateVideo must tolerate a null player until then.
        val videoFragment = supportFragmentManager.findFragmentById(R.id.videoView)
                as YouTubePlayerSupportFragment

        videoFragment.initialize(resources.getString(R.string.youtube_api_key), this)

        videoLink = findViewById<View>(R.id.video_link) as EditText
        videoLink!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                try {
                    videoId = getYoutubeVideoId(s.toString())
                    videoYTUrl = YOUTUBE_EMBED_URL_TEMPLATE + videoId!!

                    updateVideo()
                } catch (mue: MalformedURLException) {
                    // Resetting the id makes saveCampaign reject the link, and the text preview
                    // replaces the video.
                    mue.printStackTrace()
                    videoId = null
                    videoYTUrl = YOUTUBE_EMBED_URL_TEMPLATE
                    embededView!!.visibility = TextView.VISIBLE
                }

            }
        })

        pageNameView = findViewById<View>(R.id.url_page_name) as EditText
        pageTitleView = findViewById<View>(R.id.page_title) as EditText
        videoNameView = findViewById<View>(R.id.video_name) as EditText
        videoDescriptionView = findViewById<View>(R.id.video_description) as EditText

        val i:Intent = intent

        val extras: Bundle? = i.extras

        if (extras != null) {
            // The entry being edited is passed as a Serializable under the key "YouTubeVideo"; a
            // missing key means a new entry.
            var temp = extras.getSerializable("YouTubeVideo")
            if(temp !=null) {
                youTubeVideo = temp as YouTubeVideo
            }
        }

        // Only for an existing entry are the header and footer preview labels shown and filled
        // from its values.
        if (youTubeVideo != null) {
            findViewById<TextView>(AppResources.ViewIds.tv_header_name)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(AppResources.ViewIds.footer_layout)?.visibility = View.VISIBLE
            findViewById<TextView>(AppResources.ViewIds.tv_header_name)?.text = youTubeVideo!!.pageTitle
            findViewById<TextView>(AppResources.ViewIds.tv_footer_name)?.text = youTubeVideo!!.name
            findViewById<TextView>(AppResources.ViewIds.tv_footer_description)?.text = youTubeVideo!!.description
        }

        if (youTubeVideo != null) {
            pageNameView!!.setText(youTubeVideo!!.pageName)
            pageTitleView!!.setText(youTubeVideo!!.pageTitle)
            videoNameView!!.setText(youTubeVideo!!.name)
            videoDescriptionView!!.setText(youTubeVideo!!.description)
            // The watcher is already attached, so this setText derives videoId and videoYTUrl from
            // the stored link before the player may be ready.
            videoLink!!.setText(youTubeVideo!!.link)
        } else
            youTubeVideo = YouTubeVideo()

        customizeView()
    }

    override fun onDestroy() {
        // Releasing before super frees the player, and the null lets updateVideo fall back to the
        // text preview.
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Any other request code is ignored.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(resources.getString(R.string.youtube_api_key), this)
        }
    }

    protected fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<View>(R.id.videoView) as YouTubePlayerView
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider,
                                         errorReason: YouTubeInitializationResult) {
        // Both branches show a toast, and the text preview becomes visible either way.
        if (errorReason.isUserRecoverableError) {
            Toast.makeText(this, "ERROR ", Toast.LENGTH_LONG).show()
        } else {
            val errorMessage = String.format("Player error %s", errorReason.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }

        embededView!!.visibility = TextView.VISIBLE
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider,
                                         youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
        player = youTubePlayer

        embededView!!.visibility = TextView.GONE

        // A restored player keeps its own video, so only a fresh player is cued with the current
        // id.
        if (!wasRestored) {
            updateVideo()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Styles the menu each time it is prepared and keeps super's return value.
        var sup = super.onPrepareOptionsMenu(menu)
        ViewStyler.styleMenu(menu)
        return sup
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save, menu)

        // Assumes the save item is the first entry of R.menu.save.
        save = menu.getItem(0)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                goBack()
                overridePendingTransition(R.anim.back, R.anim.back2)
            }
            R.id.save -> savePressed()
        }

        // Returning true marks every item as handled, including unmatched ones.
        return true
    }

    private fun savePressed() {
        saveCampaign()
    }

    private fun updateVideo() {
        // The player may not be ready yet, or may have been released in onDestroy. In either case, or
        // when there is no id, the text preview is shown instead of cueing a video.
        if (player != null && !TextUtils.isEmpty(videoId)) {
            // cueVideo loads the video without starting playback.
            player!!.cueVideo(videoId!!)
            embededView!!.visibility = TextView.GONE
        } else {
            embededView!!.visibility = TextView.VISIBLE
        }
    }

    /**
     * Each field is checked for maximum length first, then for emptiness, in a fixed order. The
     * limits are page name 100, title 50, name 25, description 150 and link 100. The first failure
     * shows a dialog and returns, so fields that passed earlier are already written into
     * youTubeVideo.
     */
    private fun saveCampaign() {

        // The length limit applies to the raw text, before normalization.
        if (pageNameView!!.text.toString().length > 100) {
            showMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_pagename), 100, pageNameView!!.text.toString().length)
            return
        }

        if (TextUtils.isEmpty(pageNameView!!.text.toString())) {
            showEmptyMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_pagename))
            return
        }

        // For example, "My page!" becomes "MY_PAGE_".
        youTubeVideo!!.pageName = getNormalizedPageName(pageNameView!!.text.toString())

        if (pageTitleView!!.text.toString().length > 50) {
            showMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_pagetitle), 50, pageTitleView!!.text.toString().length)
            return
        }

        if (TextUtils.isEmpty(pageTitleView!!.text.toString())) {
            showEmptyMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_pagetitle))
            return
        }

        youTubeVideo!!.pageTitle = pageTitleView!!.text.toString()

        if (videoNameView!!.text.toString().length > 25) {
            showMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_videoname), 25, videoNameView!!.text.toString().length)
            return
        }

        if (TextUtils.isEmpty(videoNameView!!.text.toString())) {
            showEmptyMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_videoname))
            return
        }

        youTubeVideo!!.name = videoNameView!!.text.toString()

        if (videoDescriptionView!!.text.toString().length > 150) {
            showMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_videodescription), 150, videoDescriptionView!!.text.toString().length)
            return
        }

        if (TextUtils.isEmpty(videoDescriptionView!!.text.toString())) {
            showEmptyMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_videodescription))
            return
        }

        youTubeVideo!!.description = videoDescriptionView!!.text.toString()

        // The limit counts the 26-character embed prefix, so an id of up to 74 characters passes.
        if (videoYTUrl != null && videoYTUrl!!.length > 100) {
            showMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_videolink), 100, videoYTUrl!!.length)
            return
        }

        // This fails if no link text has been entered since the screen opened, or if the link
        // gives no video id. After a typed link, videoYTUrl holds at least the embed prefix.
        if (TextUtils.isEmpty(videoYTUrl) || TextUtils.isEmpty(videoId)) {
            showEmptyMessage(getString(R.string.general_error), getString(R.string.youtubeeditor_videolink))
            return
        }

        youTubeVideo!!.link = videoYTUrl

        val userInfo = SessionManager.currentUser()
        youTubeVideo?.let {
            // With no current user the key falls back to 0.
            it.videoPK = userInfo?.mainPK ?: 0
        }

        // Shown before the asynchronous call and dismissed only in processSaveYouTuveVideo.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.general_loading), true)
        ApiClient.saveYouTubeVideo(youTubeVideo!!, { response -> processSaveYouTuveVideo(response) })
    }

    /**
     * For example, a 120-character page name gives "<page name label> - <too many text>: 120/100".
     */
    private fun showMessage(title: String, message: String, max: Int, current: Int) {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message + " - " + getString(R.string.youtubeeditor_manyvalidation) + ": " + current + "/" + max)
                .setPositiveButton(R.string.general_ok, null)
                .show()
    }

    private fun showEmptyMessage(title: String, message: String) {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message + " - " + getString(R.string.youtubeeditor_fewvalidation))
                .setPositiveButton(R.string.general_ok, null)
                .show()
    }

    /**
     * Success needs both the success flag and non-null data. On failure the screen stays open with
     * the entered values, so the user can retry.
     */
    fun processSaveYouTuveVideo(response: WebAPIResponse) {
        // Relies on saveCampaign having shown the dialog before the request.
        progressDialog!!.dismiss()

        if (response.success && response.data != null) {
            setResult(Activity.RESULT_OK, Intent())
            goBack()
        } else
            Toast.makeText(this@EditYouTubeActivity, R.string.youtubeeditor_savefailure, Toast.LENGTH_SHORT).show()

    }

    private fun getNormalizedPageName(pageName: String): String {
        // Upper-cases the text, then turns every run of non-alphanumeric characters into a single
        // underscore.
        val formatedStr = pageName.toUpperCase().replace("[^a-zA-Z0-9]+".toRegex(), "_")

        return formatedStr
    }

    @Throws(MalformedURLException::class)
    private fun getYoutubeVideoId(youtubeUrl: String): String {
        val lowerCaseUrl = youtubeUrl.toLowerCase()
        // Empty input yields no tokens, so the result stays "". updateVideo then shows the text
        // preview, and saving is rejected.
        var substring: String = youtubeUrl

        if (lowerCaseUrl.contains("v=")) {
            var index = youtubeUrl.indexOf("v=")
            index += 2

            substring = youtubeUrl.substring(index)

            if (substring.contains("&")) {
                val pieces = substring.split("&").dropLastWhile({ it.isEmpty() })
                substring = pieces[0]
            }
        } else if (lowerCaseUrl.contains("youtu.be/") || lowerCaseUrl.contains("youtube.com/embed")) {
            val parts = StringTokenizer(youtubeUrl, "/")

            // Only the last "/"-separated token survives the loop.
            while (parts.hasMoreTokens()) {
                substring = parts.nextToken()
            }

            val p2 = StringTokenizer(substring, "?")

            if (p2.hasMoreTokens()) {
                substring = p2.nextToken()
            }

        } else {
            val parts = StringTokenizer(youtubeUrl, "?")

            if (parts.hasMoreTokens()) {
                substring = parts.nextToken()
            }
        }

        return substring
    }

    private fun customizeView() {}

    /**
     * Shared by the link watcher and its failure branch.
     */
    private val YOUTUBE_EMBED_URL_TEMPLATE = "https://youtube.com/embed/"
    /**
     * The request code matched in onActivityResult to retry player initialization.
     */
    private val RECOVERY_DIALOG_REQUEST = 1
}
