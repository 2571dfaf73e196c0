/*
 * Lists email campaigns and handles a tap on a campaign in one of two ways, chosen once in
 * onCreate by whether the "lead" extra parses into a Contact. EmailCampaignViewModel owns the
 * campaign list. The activity gives it the raw lead JSON and the chosen categories, and redraws
 * the adapter each time its LiveData emits. The filter round trip goes through FilterActivity and
 * back into onActivityResult, tagged by filterRequestCode. Sending a campaign and getting its
 * outcome happen in the view model; this screen only asks for confirmation, reports the result and
 * closes.
 */
package com.dornera.mainSDK.ui.activities.EmailCampaign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ThemeStyler
import app.email.EmailCampaignAdapter
import app.email.EmailCampaignListener
import app.email.EmailCampaignViewModel
import app.ui.setActionBarTitle
import app.ui.showErrorToast
import app.ui.showToast
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.messages.EmailMessage
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.EmailCampaign
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.ui.activities.Filter.FilterActivity
import ui.BaseActivity

/**
 * The email campaigns, filtered by category. Opened for a lead (extra "lead", the lead as JSON),
 * a tapped campaign's button starts it for that lead; opened without one, the campaign goes back
 * to the caller as "ShareItem" to be sent from the edit-message screen. Tapping a message of a
 * campaign shows it.
 */
class EmailCampaignActivity : BaseActivity(), EmailCampaignListener {

    private lateinit var viewModel: EmailCampaignViewModel
    private lateinit var adapter: EmailCampaignAdapter
    /**
     * Null when no lead extra came or its JSON failed to parse. onCampaignClicked reads it to
     * choose between returning the campaign and sending it.
     */
    private var lead: Contact? = null
    /**
     * Only tags the filter request, so onActivityResult can ignore results from other requests.
     */
    private val filterRequestCode = 85

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_campaign)
        setActionBarTitle(this, getString(R.string.emailcampaign_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val leadJson = intent.extras?.getString("lead")
        // Gson yields null for a missing string, and the catch turns malformed JSON into null too.
        // Either case puts the screen in campaign-return mode.
        lead = try { Gson().fromJson(leadJson, Contact::class.java) } catch (e: Exception) { null }

        viewModel = ViewModelProviders.of(this).get(EmailCampaignViewModel::class.java)
        // The view model receives the same raw string, not the Contact parsed above.
        viewModel.setContactFromJson(leadJson)

        // Starts empty; rows arrive only through the LiveData observer below.
        adapter = EmailCampaignAdapter(this, ArrayList(), this)
        findViewById<ListView>(R.id.emailCampaignList).adapter = adapter

        findViewById<SwipeRefreshLayout>(R.id.emailCampaignSwipe).setOnRefreshListener {
            viewModel.refreshContactCampaigns()
        }
        findViewById<Button>(R.id.emailCampaignFilterButton).setOnClickListener { openFilter() }
        ThemeStyler.applyLinkButtonTheme(findViewById(R.id.emailCampaignFilterButton))

        // Each emission ends any pull-to-refresh spinner and copies the list into the adapter. The
        // empty label shows only when there are no campaigns.
        viewModel.getCampaignsLiveData().observe(this) { campaigns ->
            findViewById<SwipeRefreshLayout>(R.id.emailCampaignSwipe).isRefreshing = false
            adapter.replaceCampaigns(ArrayList(campaigns))
            findViewById<TextView>(R.id.emailCampaignEmpty).visibility = if (campaigns.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) goBack()
        return super.onOptionsItemSelected(item)
    }

    private fun openFilter() {
        val intent = Intent(this, FilterActivity::class.java)
        intent.putExtra("Categories", viewModel.getCategoryItems())
        startActivityForResult(intent, filterRequestCode)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful filter result that carries data is handled. Cancelling the filter
        // leaves the current list and categories untouched.
        if (requestCode != filterRequestCode || resultCode != Activity.RESULT_OK || data == null) return
        (data.getSerializableExtra("SelectedCategories") as? ArrayList<*>)?.let { list ->
            viewModel.setCategoryItems(ArrayList(list.filterIsInstance<CategoryItem>()))
        }
        // A new language means the content must be fetched again, so the spinner is shown and a
        // refresh requested. Otherwise the new categories are only applied through
        // applyCategoryFilter, with no fetch and no spinner.
        if (data.getBooleanExtra("languageChanged", false)) {
            findViewById<SwipeRefreshLayout>(R.id.emailCampaignSwipe).isRefreshing = true
            viewModel.refreshContactCampaigns()
        } else {
            viewModel.applyCategoryFilter()
        }
    }

    override fun onCampaignClicked(campaign: EmailCampaign) {
        // Copied to a local so the null check smart-casts, since lead is a mutable property.
        val contact = lead
        // Without a lead, the campaign is wrapped as a ShareItem of type CONTENT_EMAIL_CAMPAIGN
        // and handed back with RESULT_OK; nothing is sent from here.
        if (contact == null) {
            val item = ShareItem()
            item.init(ShareItemType.CONTENT_EMAIL_CAMPAIGN, campaign)
            val result = Intent()
            result.putExtra("ShareItem", item)
            setResult(Activity.RESULT_OK, result)
            goBack()
            return
        }
        // With a lead, the user confirms first, and only the yes button calls sendCampaignEmail.
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(campaign.name ?: "")
            .setMessage(getString(R.string.emailcampaign_startconfirm, contact.displayName))
            .setPositiveButton(getString(R.string.general_yes)) { _, _ ->
                viewModel.sendCampaignEmail(campaign) { success, message ->
                    if (success) {
                        showToast(getString(R.string.general_success))
                        // Success returns RESULT_OK with no data intent, unlike the no-lead path,
                        // which carries the ShareItem.
                        setResult(Activity.RESULT_OK)
                        goBack()
                    } else {
                        // On failure the screen stays open and shows the view model's message, or
                        // a generic error when it gives none.
                        showErrorToast(message ?: getString(R.string.general_error))
                    }
                }
            }
            .setNegativeButton(getString(R.string.general_no), null)
            .show()
    }

    override fun onMessageClicked(message: EmailMessage) {
        // The message is shown in a WebView inside a dialog. The HTML body is preferred, then the
        // plain description, then an empty page. With a null base URL, relative links have no base
        // to resolve against.
        val web = WebView(this)
        web.loadDataWithBaseURL(null, message.htmlBody ?: message.description ?: "", "text/html; charset=utf-8", "UTF-8", null)
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(message.subject ?: message.name ?: "")
            .setView(web)
            .setPositiveButton(getString(R.string.general_ok), null)
            .show()
    }
}
