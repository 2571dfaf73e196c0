/*
 * Checks the message, blocks double sends with the sending flag, and posts the request through
 * WebApiClient with device and user details, handling the reply in a callback. The flag is set
 * before the call and cleared first thing in the callback, so after a failure the user can send
 * again.
 */
package com.dornera.mainSDK.ui.activities.SupportRequest

import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import app.core.LocaleManager
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.network.WebApiClient
import app.ui.clearActionBarSubtitle
import app.ui.hideKeyboard
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import app.ui.showErrorToast
import app.ui.showToast
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import ui.BaseActivity

/**
 * Form for a new support request: the user writes a message and sends it with the device model,
 * OS, language and app version. The activity closes once the server has taken the request.
 */
class SupportRequestActivity : BaseActivity() {

    /**
     * True while a request is waiting for its answer.
     */
    private var sending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_request)
        setActionBarTitle(getString(R.string.supportrequest_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.send, menu)
        ThemeStyler.applyMenuThemeCompat(this, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            R.id.send -> sendRequest()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun sendRequest() {
        val input = findViewById<EditText>(R.id.messageInput)
        // Trimmed, so a message of only spaces counts as empty.
        val message = input.text.toString().trim()
        val user = UserSessionManager.getCurrentUser()
        // The field error is shown only for an empty message, even when other conditions would
        // also stop the send.
        if (message.isEmpty()) input.error = getString(R.string.error_field_required)
        // A missing signed-in user, or a send already running, also stops here, with no message.
        if (message.isEmpty() || user == null || sending) return

        sending = true
        hideKeyboard()
        clearActionBarSubtitle()
        // The user is sent as mainPK in text form, and a null username is sent as an empty string.
        WebApiClient.addSupportRequest(user.mainPK.toString(), message, Build.MODEL, Build.VERSION.RELEASE,
            LocaleManager.getLocale(), SMApplication.instance.getVersionName(), user.username ?: "") { response ->
            sending = false
            resetActionBarIfAble()
            if (response.success) {
                // A non-empty server message is shown in place of the default confirmation.
                showToast(response.userMessage?.takeIf { it.isNotEmpty() } ?: getString(R.string.supportrequest_sent))
                goBack()
            } else {
                // On failure the screen stays open with the typed message, so the user can try
                // again.
                showErrorToast(response.userMessage)
            }
        }
    }
}
