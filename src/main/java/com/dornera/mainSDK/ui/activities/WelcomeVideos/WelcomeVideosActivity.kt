/*
 * Shows the videos held by the view model in a plain text list. They come first from the launching
 * intent; only if that leaves none does one server request fill the list, and its parsed answer
 * replaces the list. A row tap stores that position in the view model and opens the chosen video's
 * URL. The button posts the preference and closes the screen only after the server accepts it.
 */
package com.dornera.mainSDK.ui.activities.WelcomeVideos

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.network.WebApiClient
import app.ui.openCustomTab
import app.ui.showErrorToast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.user.WelcomeVideo
import ui.BaseActivity
import welcome.WelcomeVideoViewModel

/**
 * Lists the welcome videos the dashboard passes in the "welcomeVideos" extra (or, without it, the
 * ones the server gives); tapping one opens its file URL in a custom tab. "Don't show again" tells
 * the server not to offer the videos at the next sign-in and closes the screen.
 */
class WelcomeVideosActivity : BaseActivity() {

    private lateinit var viewModel: WelcomeVideoViewModel
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_videos)
        setTitle(R.string.welcomevideos_title)

        viewModel = ViewModelProviders.of(this).get(WelcomeVideoViewModel::class.java)
        // The view model is fetched before anything reads it; setVideos receives null when the
        // intent has no such extra.
        viewModel.setVideos(intent?.extras?.getParcelableArrayList<WelcomeVideo>("welcomeVideos"))

        // Starts empty and is filled only by showVideos, so it must exist before the first
        // showVideos call below.
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        val list = findViewById<ListView>(R.id.welcomeVideoList)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            viewModel.videoIndex = position
            // The tapped position goes into the view model before dispatchCurrent is asked for the
            // video to open.
            viewModel.dispatchCurrent { video, _ -> openCustomTab(video?.url) }
        }

        val dontShow = findViewById<Button>(R.id.welcomeVideoDontShow)
        ThemeStyler.applyButtonTheme(dontShow)
        dontShow.setOnClickListener { dontShowAgain() }

        showVideos()
        // The intent's videos are shown at once; the server is asked only when they leave the list
        // empty, and a failed response leaves it empty.
        if (viewModel.videos.isEmpty()) {
            WebApiClient.getWelcomeVideos { response ->
                if (response.success && response.data != null) {
                    try {
                        viewModel.setVideos(Gson().fromJson<ArrayList<WelcomeVideo>>(response.data.toString(),
                            object : TypeToken<ArrayList<WelcomeVideo>>() {}.type))
                    } catch (e: Exception) {
                        // An answer that does not parse is printed and dropped; the list below is
                        // then redrawn from whatever the view model already held.
                        e.printStackTrace()
                    }
                    showVideos()
                }
            }
        }
    }

    private fun showVideos() {
        adapter.clear()
        // Each row shows the title, else the file name, else an empty string, so every video still
        // takes a row and row positions stay aligned with viewModel.videos for the click handler.
        adapter.addAll(viewModel.videos.map { it.title ?: it.fileName ?: "" })
        adapter.notifyDataSetChanged()
    }

    private fun dontShowAgain() {
        WebApiClient.updateShouldShowWelcomeVideos(false) { response ->
            if (response.success) {
                // The cached user is updated too, so the session agrees with the server without
                // reloading; on failure the screen stays open with the server's message.
                UserSessionManager.getCurrentUser()?.shouldShowWelcomeVideos = false
                goBack()
            } else {
                showErrorToast(this, response.userMessage)
            }
        }
    }
}
