/*
 * Shows one lead (a Contact held by LeadViewModel) and routes the user's actions on it to dialogs,
 * navigation destinations or other activities. onViewCreated puts the contact from the arguments
 * into the view model, wires the click listeners and observes contactLiveData. Each emission
 * rebinds the contact views, rebuilds the themed action list and refetches the action path, which
 * updateActionPathView and renderRecommendedActions draw. Activities started for a result report
 * back through onActivityResult, which matches request codes held in fields or in
 * ContactFilterState and mostly forwards a returned ShareItem to the share options destination. A
 * spotlight walk-through runs when the arguments carry isTutorial.
 */
package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProviders

import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.showFragmentErrorToast
import app.format.ShareIntents
import app.core.ContactFilterState
import app.core.ImageCache
import app.core.LeadLogger
import app.core.LocaleManager
import app.core.StatReporter
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.WebHelper

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.ThemePelraTec
import com.dornera.mainSDK.data.models.actionpath.PelraTecPath
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.theme.ThemePelraTecType
import com.dornera.mainSDK.ui.activities.CorporateEmails.CorporateEmailsActivity
import com.dornera.mainSDK.ui.activities.EmailCampaign.EmailCampaignActivity
import com.dornera.mainSDK.ui.activities.PelraTecPathDetails.PelraTecPathDetailActivity
import com.dornera.mainSDK.ui.activities.PelraTecPaths.PelraTecPathsActivity
import com.dornera.mainSDK.ui.activities.LeadReminder.LeadReminderActivity
import com.dornera.mainSDK.ui.activities.GaldeRex.GaldeRexActivity
import com.dornera.mainSDK.ui.activities.Videos.VideosActivity
import ui.BaseFragment
import ui.BaseActivity
import com.dornera.mainSDK.ui.components.RectOverlay

import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.target.SimpleTarget

import kotlinx.android.synthetic.main.fragment_lead_detail.*

import leads.LeadViewModel

import java.util.ArrayList
import java.util.Date

class LeadDetailFragment : BaseFragment() {

    /**
     * Request codes that onActivityResult compares against to decide which branch handles a
     * returned result. The action path picker does not use these; openActionPaths passes
     * ContactFilterState.companyTypeId instead, and edits are matched on
     * ContactFilterState.leadTypeId.
     */
    private var videoRequestCode = 45
    private var corporateEmailRequestCode = 65
    private val actionPathRequestCode = 66
    private val galdeRexRequestCode = 67

    /**
     * Assigned in onViewCreated, so every method that reads it must run after the view is created;
     * a call before that throws an UninitializedPropertyAccessException.
     */
    private lateinit var leadViewModel: LeadViewModel
    /**
     * Holds the code recorded after a successful delete or an edit result; deleteLead and
     * onActivityResult both set it to ContactFilterState.leadTypeId.
     */
    private var resultCode = 0
    /**
     * Tracks whether the action list in linearLayout_actions shows all entries or only the first
     * three; toggleActionsExpanded flips it and changes the button label to match.
     */
    private var actionsExpanded = false
    private val selectedIds = ArrayList<Int>()


    /**
     * Passes the contact as JSON, while the logs, groups, actions and edit destinations below
     * receive the Contact object itself as a Serializable under the same "lead" key, so each
     * destination must read the form it is given.
     */
    private fun openPelleVel() {
        val bundle = Bundle()
        bundle.putString("lead", leadViewModel.contactJson)
        navigateToDestination(this, R.id.navigation_lead_notes, bundle)
    }

    private fun openLeadLogs() {
        val bundle = Bundle()
        bundle.putSerializable("lead", leadViewModel.contactOrEmpty)
        navigateToDestination(this, R.id.navigation_lead_logs, bundle)
    }


    /**
     * The activity check skips navigation when the fragment is detached, so a late click does
     * nothing.
     */
    private fun openLeadOrder() {
        if(activity != null){
            val bundle = Bundle()
            bundle.putString("lead", leadViewModel.contactJson)
            navigateToDestination(this, R.id.navigation_lead_order, bundle)
        }
    }

    private fun openRentaTra() {
        val bundle = Bundle()
        bundle.putSerializable("lead", leadViewModel.contactOrEmpty)
        navigateToDestination(this, R.id.navigation_lead_actions, bundle)
    }

    private fun openLeadGroups() {
        val bundle = Bundle()
        bundle.putSerializable("lead", leadViewModel.contactOrEmpty)
        navigateToDestination(this, R.id.navigation_lead_groups, bundle)
    }

    /**
     * Opened from the options icon that updateActionPathView shows only while a path is set. The
     * item index maps to the action: 0 views the full path, 1 asks before changing it and 2 asks
     * before abandoning it.
     */
    private fun showLeadOptionsDialog() {
        val dialogBuilder = AlertDialog.Builder(activity as BaseActivity, R.style.AlertDialogTheme)

        dialogBuilder.setTitle(getString(R.string.general_options))

        val choiceList = arrayOf(getString(R.string.prospector_viewfullpath), getString(R.string.prospector_changepath), getString(R.string.prospector_abandonpath))

        dialogBuilder.setItems(choiceList) { dialog, which ->
            when (which) {
                0 -> openActionPathDetail()
                1 -> showChangePathDialog()
                2 -> showAbandonPathDialog()
            }
        }

        dialogBuilder.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->
            dialog.dismiss()
        }

        dialogBuilder.show()
    }


    private fun openTelraTix() {
        val bundle = Bundle()
        bundle.putString("lead", leadViewModel.contactJson)
        navigateToDestination(this, R.id.navigation_lead_stats, bundle)
    }

    /**
     * Builds the choice list in the order of ContactFilterState.statuses; the tapped index is
     * passed straight back to changeLeadStatus, which reads the same list, so the list must not
     * change between showing the dialog and the tap. Example: statuses with ids [4, 7, 9] and a
     * tap on the second row send id 7.
     */
    private fun showChangeStatusDialog() {
        var choiceList = arrayOfNulls<String>(ContactFilterState.statuses.size)
        for (index in 0 until ContactFilterState.statuses.size) {
            choiceList[index] = ContactFilterState.statuses[index].text
        }

        val builder = AlertDialog.Builder(activity as BaseActivity, R.style.AlertDialogTheme)
        builder.setTitle(activity?.getString(R.string.myleads_changestatusto)).setItems(choiceList) { dialogInterface: DialogInterface, i: Int ->
            changeLeadStatus(i)
        }
            // Set the cancel button click listener
            .setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->

            }.show()

    }

    /**
     * Sends only the status id; the view model is left to update the contact, and the new status
     * icon appears when contactLiveData emits again.
     */
    private fun changeLeadStatus(i: Int) {
        leadViewModel.updateStatus(ContactFilterState.statuses[i].id)
    }

    /**
     * Shown only while attached to an activity; a detached fragment skips the dialog entirely.
     * Index 0 sends by email, index 1 by SMS.
     */
    private fun showSignupLinkDialog() {
        activity?.let {

            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)

            // Set a title for alert dialog
            builder.setTitle(getString(R.string.myleads_signuplink))

            val choiceList = arrayOf(getString(R.string.general_byemail), getString(R.string.general_bysms))

            // Set the items list for alert dialog
            builder.setItems(choiceList) { dialog, which ->
                when (which) {
                    0 -> {
                        sendSignupLinkByEmail()
                    }
                    1 -> {
                        sendSignupLinkBySms()
                    }
                }
            }

            builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->
                dialog.dismiss()
            }

            builder.show()
        }
    }

    /**
     * Opened by both opt-in/out buttons. Index 0 fetches an opt-in email from the server, index 1
     * builds an opt-in SMS locally.
     */
    private fun showOptInOutDialog() {
        val builder = AlertDialog.Builder(activity as BaseActivity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.myleads_sendoptinout))
        val choiceList = arrayOf(getString(R.string.general_byemail), getString(R.string.general_bysms))
        builder.setItems(choiceList) { dialog, which ->
            when (which) {
                0 -> {
                    sendOptInEmail()
                }
                1 -> {
                    sendOptInSms()
                }
            }
        }
        builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->
            dialog.dismiss()
        }

        builder.show()
    }

    /**
     * Opened from the themed SEND_OPTINOUT_LINK action; it offers the same two channels and calls
     * the same senders as showOptInOutDialog.
     */
    private fun showOptInOutChannelDialog() {
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.myleads_sendoptinout))
        val choiceList = arrayOf(getString(R.string.general_byemail), getString(R.string.general_bysms))
        builder.setItems(choiceList) { dialog, which ->
            when (which) {
                0 -> {
                    sendOptInEmail()
                }
                1 -> {
                    sendOptInSms()
                }
            }
        }
        builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->
            dialog.dismiss()
        }

        builder.show()
    }

    /**
     * Only the OK button triggers deletion; cancel adds nothing beyond the dialog closing.
     */
    private fun showDeleteLeadDialog() {
        val builder = AlertDialog.Builder(activity as BaseActivity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.leaddetails_deleteleadtitle))
        builder.setMessage(getString(R.string.leaddetails_deleteleadmessage))

        builder.setPositiveButton(getString(R.string.general_ok)) { dialog, which ->
            deleteLead()
        }

        builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->

        }

        builder.show()
    }

    /**
     * The subtitle is cleared while the request runs, and resetFragmentActionBar restores the bar
     * in the callback whether it succeeds or fails. On success the result code is recorded before
     * leaving the screen; on failure a toast shows the returned message, or the generic error text
     * when that message is null.
     */
    private fun deleteLead() {
        clearFragmentSubtitle(this)
        leadViewModel.submitLead { success, errorMessage ->
            resetFragmentActionBar(this)
            if (success) {
                setResultCode(ContactFilterState.leadTypeId)
                navigateUp(this)
            } else {
                //Prompts user about the failed situation
                Toast.makeText(activity as BaseActivity, errorMessage ?: getString(R.string.general_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Started for a result: when the activity returns RESULT_OK with a "ShareItem" extra,
     * onActivityResult forwards that item to the share options destination.
     */
    private fun openCorporateEmails() {
        val bundle = Bundle()
        bundle.putString("lead", leadViewModel.contactJson)
        val intent = Intent(activity, CorporateEmailsActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, corporateEmailRequestCode)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Started without a result, so nothing comes back to this fragment from the campaign screen.
     */
    private fun openEmailCampaign() {

        var bundle = Bundle()
        bundle.putString("lead", leadViewModel.contactJson)

        val intent = Intent(activity, EmailCampaignActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }

    /**
     * Unlike the other child activities, this one opens with the default transition, since no
     * overridePendingTransition follows.
     */
    private fun openLeadReminder() {
        var bundle = Bundle()
        bundle.putString("lead", leadViewModel.contactJson)

        val intent = Intent(activity, LeadReminderActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * The returned intent is expected to carry a "samplePage" string, which onActivityResult hands
     * to the view model to build a ShareItem.
     */
    private fun openGaldeRex() {
        activity?.let {
            val intent = Intent(it, GaldeRexActivity::class.java)
            startActivityForResult(intent, galdeRexRequestCode)
            it.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    /**
     * withContact supplies the current contact to the block; a lead with a null or empty email
     * gets an error toast instead of an email intent.
     */
    private fun sendEmailToLead() {
        leadViewModel.withContact { lead ->
            if (lead.email.isNullOrEmpty()) {
                showFragmentErrorToast(this, getString(R.string.myleads_noleademail))
            } else {
                lead.email?.let { ShareIntents.sendEmail(activity, it, null, null, null) }
            }
        }
    }

    /**
     * The link is built by filling the user placeholders in the theme's signup URL first and then
     * the lead placeholder with leadPK. Stats and the EMAIL_SENT log entry are recorded only when
     * an email address exists.
     */
    private fun sendSignupLinkByEmail() {
        leadViewModel.withContact { lead ->
            val signupLink = WebHelper.replaceLeadPlaceholder(WebHelper.replaceUserPlaceholders(ThemeManager2.urls.sendForSignup), lead.leadPK)
            if (lead.email.isNullOrEmpty()) {
                showFragmentErrorToast(this, getString(R.string.myleads_noleademail))
            } else {
                lead.email?.let {
                    ShareIntents.sendEmail(activity, it, null, signupLink, null)
                    StatReporter.incrementStat("Signup_Links_Sent")
                    LeadLogger.logLead(lead.leadPK.toString(), LeadLogger.LeadLogType.EMAIL_SENT, null)
                }
            }
        }
    }

    /**
     * Same link as the email variant, sent by SMS to phone1. Two stats are incremented here and
     * the log entry type is SIGNUP_LINK_SENT; no entry is written when phone1 is null or empty.
     */
    private fun sendSignupLinkBySms() {
        leadViewModel.withContact { lead ->
            val signupLink = WebHelper.replaceLeadPlaceholder(WebHelper.replaceUserPlaceholders(ThemeManager2.urls.sendForSignup), lead.leadPK)
            if (lead.phone1.isNullOrEmpty()) {
                showFragmentErrorToast(this, getString(R.string.myleads_noleadphone))
            } else {
                ShareIntents.sendSmsFromFragment(this, lead.phone1, signupLink, ShareIntents.getSmsRequestCode())
                StatReporter.incrementStat("Signup_Links_Sent")
                StatReporter.incrementStat("SMS_Messages_Sent")
                LeadLogger.logLead(lead.leadPK.toString(), LeadLogger.LeadLogType.SIGNUP_LINK_SENT, null)
            }
        }
    }

    /**
     * The subject and body come from the view model's server fetch, not from local strings. The
     * error dialog appears when the fetch fails or returns no lead.
     */
    private fun sendOptInEmail() {
        clearFragmentSubtitle(this)
        leadViewModel.fetchOptIn { success, lead, subject, body, errorMessage ->
            resetFragmentActionBar(this)
            if (success && lead != null) {
                ShareIntents.sendEmail(activity, lead.email, subject, null, body)
                LeadLogger.logLead(lead.leadPK.toString(), LeadLogger.LeadLogType.EMAIL_SENT, null)
                StatReporter.reportStat("Email_Messages_Sent", 1)
            } else {
                showError(errorMessage)
            }
        }
    }

    /**
     * The message is the opt-in/out URL, a space, then the opt-in request text in the lead's own
     * cultureName. Example: URL "u" and text "t" give "u t"; with no activity the text is empty
     * and the message becomes "u " with a trailing space.
     */
    private fun sendOptInSms() {
        leadViewModel.withContact { lead ->
            if (lead.phone1.isNullOrEmpty()) {
                showFragmentErrorToast(this, getString(R.string.myleads_noleadphone))
            } else {
                val optInOutUrl = WebHelper.buildContactUrl(lead, ThemeManager2.urls.leadOptInOut)
                val textToSend = activity?.let { LocaleManager.getStringForLocale(it, lead.cultureName, R.string.leaddetails_optinrequest) } ?: ""

                val finalUrl = "$optInOutUrl $textToSend"

                ShareIntents.sendSmsFromFragment(this, lead.phone1, finalUrl, ShareIntents.getSmsRequestCode())
                LeadLogger.logLead(lead.leadPK.toString(), LeadLogger.LeadLogType.SMS_SENT, null)
                StatReporter.incrementStat("SMS_Messages_Sent")
            }
        }
    }

    /**
     * isSelectable false is passed to the videos screen; a RESULT_OK carrying a "ShareItem" extra
     * is forwarded to share options by onActivityResult.
     */
    private fun openVideos() {
        activity?.let {
            //Starts the activity to watch the videos
            val intent = Intent(it, VideosActivity::class.java)
            intent.putExtra("isSelectable", false)
            intent.putExtra("lead", leadViewModel.contactJson)
            startActivityForResult(intent, videoRequestCode)
            it.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }


    /**
     * The log entry and stat are recorded before the SMS app opens, so they count the attempt even
     * if the user never sends. No message body is prefilled.
     */
    private fun sendSms(leadPK: String, phone: String) {
        LeadLogger.logLead(leadPK, LeadLogger.LeadLogType.SMS_SENT, null)
        StatReporter.incrementStat("SMS_Messages_Sent")
        ShareIntents.sendSmsFromFragment(this, phone, null, ShareIntents.getSmsRequestCode())
    }

    /**
     * A null message does nothing. Otherwise the user placeholders are filled in and the text goes
     * to share options as a basic message, with FromLead true and the contact JSON, the same
     * bundle keys onActivityResult uses.
     */
    private fun shareCustomMessage(message: String?) {
        message?.let { messageText ->
            val rawMessage = WebHelper.replaceUserPlaceholders(messageText)

            val shareItem = ShareItem()
            shareItem.init(ShareItemType.CONTENT_BASIC_MESSAGE, rawMessage)

            val bundle = Bundle()
            bundle.putSerializable("ShareItem", shareItem)
            bundle.putBoolean("FromLead", true)
            bundle.putString("lead", leadViewModel.contactJson)

            navigateToDestination(this, R.id.navigation_share_options, bundle)
        }
    }

    /**
     * Used for both the distributor and the affiliate signup URLs from the view model; a null URL
     * does nothing.
     */
    private fun shareSignupLink(signupLink: String?) {
        signupLink?.let { signupLink ->
            val rawLink = WebHelper.replaceUserPlaceholders(signupLink)

            val shareItem = ShareItem()
            shareItem.init(ShareItemType.CONTENT_SIGNUP_LINK, rawLink)

            val bundle = Bundle()
            bundle.putSerializable("ShareItem", shareItem)
            bundle.putBoolean("FromLead", true)
            bundle.putString("lead", leadViewModel.contactJson)

            navigateToDestination(this, R.id.navigation_share_options, bundle)
        }
    }

    /**
     * ACTION_INSERT_OR_EDIT with the contact item type lets the system contacts app either create
     * a new contact or add to an existing one. Only non-null fields are added, so a lead without
     * email opens the editor with no email filled in.
     */
    private fun addToContacts() {
        leadViewModel.withContact { c ->
            val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            intent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE

            if (c.displayName != null) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, c.displayName)
            }

            if (c.phone1 != null) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, c.phone1)
            }
            if (c.email != null) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, c.email)
            }
            if (c.address1 != null) {
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, c.address1)
            }
            activity?.startActivity(intent)
        }
    }

    /**
     * Chosen in bindContact when lead.canEdit is true; otherwise openSeeMore is wired to the same
     * button.
     */
    private fun openEditLead() {
        val bundle = Bundle()
        bundle.putSerializable("lead", leadViewModel.contactOrEmpty)
        navigateToDestination(this, R.id.navigation_lead_details_edit, bundle)
    }

    private fun openSeeMore() {
        if(activity != null){
            var bundle = Bundle()
            bundle.putSerializable("lead", leadViewModel.contactOrEmpty)
            navigateToDestination(this, R.id.navigation_lead_details_see_more, bundle)
        }
    }

    /**
     * changePath tells the picker whether it is replacing an existing path (true, from the
     * change-path dialog) or setting the first one (false). Whatever the picker returns,
     * onActivityResult refetches the action paths for this request code.
     */
    private fun openActionPaths(changePath: Boolean) {
        val intent = Intent(activity, PelraTecPathsActivity::class.java)
        val bundle = Bundle()
        bundle.putString("lead", leadViewModel.contactJson)
        bundle.putBoolean("changePath", changePath)
        intent.putExtras(bundle)
        startActivityForResult(intent, ContactFilterState.companyTypeId)
    }

    /**
     * A null message shows an empty body under the generic error title.
     */
    private fun showError(it: String?) {
        val dialogBuilder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        dialogBuilder.setTitle(getString(R.string.general_error))
        dialogBuilder.setMessage(it ?: "");
        dialogBuilder.setPositiveButton(getString(R.string.general_ok)) { dialog, which ->

        }.show()
    }

    /**
     * Confirms before abandonPath; cancel leaves the path untouched.
     */
    private fun showAbandonPathDialog() {

        val builder = AlertDialog.Builder(activity as BaseActivity, R.style.AlertDialogTheme)

        builder.setTitle(getString(R.string.prospector_abandonpath))

        builder.setMessage(getString(R.string.leaddetails_abandonpathvalidation))

        builder.setPositiveButton(getString(R.string.general_ok)) { dialog, which ->
            abandonPath()
        }

        builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->

        }

        // Display the alert dialog on interface
        builder.show()
    }

    /**
     * Confirmation shown before opening the path picker in change mode; OK calls
     * openActionPaths(true).
     */
    private fun showChangePathDialog() {

        val builder = AlertDialog.Builder(activity as BaseActivity, R.style.AlertDialogTheme)

        builder.setTitle(getString(R.string.prospector_abandonpath))

        builder.setMessage(getString(R.string.leaddetails_abandonpathvalidation))

        builder.setPositiveButton(getString(R.string.general_ok)) { dialog, which ->
            openActionPaths(true)
        }

        builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->

        }

        // Display the alert dialog on interface
        builder.show()
    }

    /**
     * Abandoning asks the server to abandon the lead's path (the view model's deleteLead) and then
     * clears the path card locally, without waiting for a result.
     */
    private fun abandonPath() {
        //Remove action path
        leadViewModel.deleteLead()
        //Updates UI
        updateActionPathView(null, null)
    }

    /**
     * Builds an in-memory path with one named item and draws it as if it were real, so the
     * recommended-action panel exists for the next spotlight steps; nothing is sent to the view
     * model or the server.
     */
    private fun showSampleActionPath() {
        val path = PelraTecPath()
        path.name = getString(R.string.prospector_tutorialsamplepathname)
        val list = ArrayList<PelraTecPathItem>()
        val item = PelraTecPathItem()
        item.name = getString(R.string.prospector_tutorialsampleactionname)
        list.add(item)
        updateActionPathView(path, list)
    }

    /**
     * Public setter for the recorded result code.
     */
    fun setResultCode(resultCode: Int) {
        this.resultCode = resultCode
    }

    /**
     * Dispatches on request code in a fixed order, so the first matching branch wins and later
     * ones are skipped. Most branches act only on RESULT_OK with non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An edit returning no data makes the view model reload the contact. When data carries
        // "lead", that JSON is imported instead. In both cases the result code is recorded; data
        // without the key changes nothing.
        if (requestCode == ContactFilterState.leadTypeId) {
            if (data == null) {
                leadViewModel.refreshContact()
                this.resultCode = ContactFilterState.leadTypeId
            } else {
                val extras = data.extras
                if (extras != null && extras.containsKey("lead")) {
                    var leadJson = extras.getString("lead")
                    leadViewModel.importContactJson(leadJson)
                    this.resultCode = ContactFilterState.leadTypeId
                }
            }
        } else if (requestCode == corporateEmailRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val shareItemObject = data.getSerializableExtra("ShareItem")
                if (shareItemObject != null) {
                    val shareItem = shareItemObject as ShareItem
                    // withContact runs the navigation only when the view model has a contact to
                    // attach.
                    leadViewModel.withContact {
                        val bundle = Bundle()
                        bundle.putSerializable("ShareItem", shareItem)
                        bundle.putBoolean("FromLead", true)
                        bundle.putString("lead", leadViewModel.contactJson)
                        navigateToDestination(this, R.id.navigation_share_options, bundle)
                    }
                }
            }
        } else if (requestCode == videoRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val shareItemObject = data.getSerializableExtra("ShareItem")
                if (shareItemObject != null) {
                    val shareItem = shareItemObject as ShareItem
                    val bundle = Bundle()
                    bundle.putSerializable("ShareItem", shareItem)
                    bundle.putBoolean("FromLead", true)
                    bundle.putString("lead", leadViewModel.contactJson)
                    navigateToDestination(this, R.id.navigation_share_options, bundle)
                }
            }
        } else if (requestCode == ContactFilterState.companyTypeId) {
            // Runs regardless of resultCode, so cancelling the picker still refreshes the path
            // card.
            leadViewModel.fetchActionPaths { actionPath, actions ->
                updateActionPathView(actionPath, actions)
            }
        } else if (requestCode == ShareIntents.getSmsRequestCode()) {
        } else if (requestCode == actionPathRequestCode) {
            // A parsed path is drawn first; the scroll after 500 ms and the spotlight after 1000
            // ms give the new views time to lay out before showTutorial measures them.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val actionPathString = data.getStringExtra("actionPath")
                if (actionPathString != null) {
                    leadViewModel.parseActionPath(actionPathString) { actionPath, actions ->
                        updateActionPathView(actionPath, actions)

                        //scroll down
                        Handler().postDelayed( {
                            scrollView_leadDetails?.fullScroll(View.FOCUS_DOWN)
                        }, 500)

                        //show tutorial
                        Handler().postDelayed( {
                            showTutorial()
                        }, 1000)
                    }
                }
            }
        } else if (requestCode == galdeRexRequestCode) {
            // This share bundle sets no FromLead flag, unlike the corporate email and video
            // branches.
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.extras?.let { bundle ->
                    leadViewModel.shareSamplePage(bundle.getString("samplePage")) { shareItem ->
                        val shareBundle = Bundle()
                        shareBundle.putSerializable("ShareItem", shareItem)
                        shareBundle.putString("lead", leadViewModel.contactJson)
                        navigateToDestination(this, R.id.navigation_share_options, shareBundle)
                    }
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Inflates fragment_lead_detail, whose synthetic view properties the rest of the fragment
     * reads; they are null before this view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_detail, container, false)
    }

    /**
     * The home button navigates up, and the item is still passed to super, whose return value is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model lives as long as the fragment and survives
        // configuration changes while the fragment does.
        leadViewModel = ViewModelProviders.of(this).get(LeadViewModel::class.java)

        arguments?.let { bundle ->
            if (bundle.containsKey("lead")) {
                // The second argument is passed as true for a lead coming from the arguments; what
                // it controls depends on saveContact.
                leadViewModel.saveContact(bundle.getSerializable("lead"), true)
            }

            if (bundle.containsKey("isTutorial")) {
                // isTutorial is stored in the view model's isSelected flag, which decides below
                // whether the walk-through starts.
                leadViewModel.isSelected = bundle.getBoolean("isTutorial")
            }

        }

        // Returning false lets the touch pass on without being consumed.
        cardContactPicture?.setOnTouchListener { view, motionEvent -> false }

        image_leadicon?.setOnClickListener { showChangeStatusDialog() }
        layout_call?.setOnClickListener { showCallDialog() }
        layout_sms?.setOnClickListener { showSmsDialog() }
        layout_email?.setOnClickListener { sendEmailToLead() }

        btn_send_optinout?.setOnClickListener { onOptInOutButtonClick() }
        btn_change_optinout?.setOnClickListener { onSendOptInOutClick() }
        btn_stats?.setOnClickListener { openTelraTix() }
        btn_groups?.setOnClickListener { openLeadGroups() }
        btn_logs?.setOnClickListener { openLeadLogs() }
        btn_order?.setOnClickListener { openLeadOrder() }
        btn_notes?.setOnClickListener { openPelleVel() }
        btn_actions?.setOnClickListener { openRentaTra() }
        btn_delete?.setOnClickListener { showDeleteLeadDialog() }
        btn_addpath?.setOnClickListener { openActionPathSelection() }
        btn_toggle_actions?.setOnClickListener { toggleActionsExpanded() }

        // Placeholder text until the first action path is fetched.
        tv_actionpathname?.text = "..."
        tv_percentage?.text = "0%"

        styleViews()

        // Draws the no-path state first so the card is consistent before the first contact
        // emission and fetch return.
        updateActionPathView(null, null)
        // Observed with viewLifecycleOwner so updates stop when the view is destroyed. Each
        // non-null contact rebinds the views and triggers a new action path fetch; null emissions
        // are ignored.
        leadViewModel.contactLiveData.observe(viewLifecycleOwner) { contact ->
            contact?.let { c ->
                updateContactViews(c)
                leadViewModel.fetchActionPaths { path, actions ->
                    updateActionPathView(path, actions)
                }
            }
        }

        // The scroll runs at 500 ms and the spotlight at 1500 ms so the target button is laid out
        // and on screen before it is measured; isAdded skips the spotlight if the fragment left in
        // between.
        if (leadViewModel.isSelected) {
            Handler().postDelayed({
                scrollView_leadDetails?.fullScroll(View.FOCUS_DOWN)
            }, 500)
            Handler().postDelayed({
                if (isAdded) showTutorialForTargets()
            }, 1500)
        }
    }

    /**
     * Skips rebinding once the fragment is being removed or is detached, since the observer can
     * still fire in that window.
     */
    private fun updateContactViews(lead: Contact) {
        if (isRemoving || isDetached) return
        bindContact(lead)
        renderRentaTra()
    }

    private fun bindContact(lead: Contact) {
        // The id is shown only when the lead's type allows it.
        if (lead.type.showId) {
            tv_contactId?.visibility = View.VISIBLE
            tv_contactId?.text = lead.leadPK.toString()
        } else {
            tv_contactId?.visibility = View.GONE
        }

        tv_contactname?.text = lead.displayName
        // Text is set only for a non-null phone, while visibility depends on null-or-empty, so an
        // empty phone hides the view and a null one keeps whatever text it had.
        lead.phone1?.let { tv_contactphone?.text = it }
        tv_contactphone?.visibility = if (lead.phone1.isNullOrEmpty()) View.GONE else View.VISIBLE

        lead.email?.let { tv_contactemail?.text = it }
        tv_contactemail?.visibility = if (lead.email.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Initials use the first letters of first and last name when both exist, else one of them,
        // else the display name. Example: "ana" and "lee" give "AL"; only "lee" gives "L". With
        // all four empty, tv_initials keeps its earlier text.
        if (lead.firstName.isNullOrEmpty().not() && lead.lastName.isNullOrEmpty().not()) {
            tv_initials?.text = lead.firstName?.substring(0, 1)?.toUpperCase() + lead.lastName?.substring(0, 1)?.toUpperCase()
        } else if (lead.firstName.isNullOrEmpty().not()) {
            tv_initials?.text = lead.firstName?.substring(0, 1)?.toUpperCase()
        } else if (lead.lastName.isNullOrEmpty().not()) {
            tv_initials?.text = lead.lastName?.substring(0, 1)?.toUpperCase()
        } else if (lead.displayName.isNullOrEmpty().not()) {
            tv_initials?.text = lead.displayName?.substring(0, 1)?.toUpperCase()
        }

        // With a picture URL the loaded image replaces the initials card; the progress indicator
        // is hidden when the drawable arrives. Without one, the initials card is shown.
        if (lead.pictureUrl.isNullOrEmpty().not()) {
            cardContactPicture?.visibility = View.GONE
            tv_initials?.visibility = View.GONE
            image_contactpicture?.visibility = View.VISIBLE
            ImageCache.loadImage(lead.leadPK.toString(), lead.pictureUrl, ImageCachedType.LEAD) { drawable ->
                image_contactpicture?.hideProgress()
                image_contactpicture?.imageView?.setImageDrawable(drawable)
            }
        } else {
            image_contactpicture?.visibility = View.GONE
            tv_initials?.visibility = View.VISIBLE
            cardContactPicture?.visibility = View.VISIBLE
        }

        // Loads the icon of the first status whose id equals statusFK and stops there; a statusFK
        // with no matching status loads nothing here.
        for (status in ContactFilterState.statuses) {
            if (lead.statusFK == status.id) {
                ImageCache.loadImage(status.key, status.image, ImageCachedType.LEAD) { drawable ->
                    image_leadicon?.setImageDrawable(drawable)
                }
                break
            }
        }

        // A statusFK of 0 loads the theme's no-status placeholder into the same icon view.
        if (lead.statusFK == 0) {
            ImageCache.loadImage("image_placeholder_nostatus", ThemeManager2.images.placeholderNoStatus, ImageCachedType.APPTHEME) { drawable ->
                image_leadicon?.setImageDrawable(drawable)
            }
        }

        // The lead type label is hidden by default and shown only when the leadTypes feature is on
        // and more than one contact type exists.
        tv_leadtype?.visibility = View.GONE
        ThemeStyler.applyStandardTextBook(tv_leadtype)
        if (ThemeManager2.features.leadTypes && ContactFilterState.contactTypes.size > 1) {
            tv_leadtype?.text = lead.type.key
            tv_leadtype?.visibility = View.VISIBLE
        }

        // When the communicationOptIn feature is on, each channel shows exactly one of its
        // opted-in or opted-out cards, and its button text and colour follow the same flag: red
        // for opted out, green for opted in.
        if (ThemeManager2.features.communicationOptIn) {
            layout_optinout?.visibility = View.VISIBLE

            if (lead.isEmailOptedOut) {
                cardView_emailoptedout?.visibility = View.VISIBLE
                cardView_emailoptedin?.visibility = View.GONE
                btn_send_optinout?.text = getString(R.string.leaddetails_emailoptedout)
                btn_send_optinout?.setTextColor(resources.getColor(android.R.color.holo_red_light))
            } else {
                cardView_emailoptedout?.visibility = View.GONE
                cardView_emailoptedin?.visibility = View.VISIBLE
                btn_send_optinout?.text = getString(R.string.leaddetails_emailoptedin)
                btn_send_optinout?.setTextColor(resources.getColor(android.R.color.holo_green_light))
            }
            ImageCache.loadImage("image_leads_emailoptinout", ThemeManager2.images.leadsEmailOptInOut, ImageCachedType.LEAD) { drawable ->
                image_emailoptinout?.setImageDrawable(drawable)
            }

            if (lead.isSMSOptedOut) {
                cardView_smsoptedout?.visibility = View.VISIBLE
                cardView_smsoptedin?.visibility = View.GONE
                btn_change_optinout?.text = getString(R.string.leaddetails_smsoptedout)
                btn_change_optinout?.setTextColor(resources.getColor(android.R.color.holo_red_light))
            } else {
                cardView_smsoptedout?.visibility = View.GONE
                cardView_smsoptedin?.visibility = View.VISIBLE
                btn_change_optinout?.text = getString(R.string.leaddetails_smsoptedin)
                btn_change_optinout?.setTextColor(resources.getColor(android.R.color.holo_green_light))
            }

            ImageCache.loadImage("image_leads_smsoptinout", ThemeManager2.images.leadsSmsOptInOut, ImageCachedType.LEAD) { drawable ->
                image_smsoptinout?.setImageDrawable(drawable)
            }
        } else {
            layout_optinout?.visibility = View.GONE
        }

        // The same button edits when lead.canEdit is true and only shows details otherwise; its
        // listener is replaced on every bind.
        if (lead.canEdit) {
            btn_editseemore?.text = getString(R.string.general_edit)
            btn_editseemore?.setOnClickListener { openEditLead() }
        } else {
            btn_editseemore?.text = getString(R.string.general_seemore)
            btn_editseemore?.setOnClickListener { openSeeMore() }
        }
        layout_deletelead?.visibility = if (lead.type.canDelete) View.VISIBLE else View.GONE

        // Order access follows the lead's type; delete access is handled the same way above.
        btn_order?.visibility = if (lead.type.showOrders) View.VISIBLE else View.GONE
        ThemeStyler.applyStandardTextBook(tv_call)
        ImageCache.loadImage("image_leads_call", ThemeManager2.images.leadsCall, ImageCachedType.APPTHEME) { drawable ->
            image_call_lead?.setImageDrawable(drawable)
        }
        ThemeStyler.applyStandardTextBook(tv_sms)
        ImageCache.loadImage("image_leads_sms", ThemeManager2.images.leadsSms, ImageCachedType.APPTHEME) { drawable ->
            image_sms_lead?.setImageDrawable(drawable)
        }
        ThemeStyler.applyStandardTextBook(tv_email)
        ImageCache.loadImage("image_leads_email", ThemeManager2.images.leadsEmail, ImageCachedType.APPTHEME) { drawable ->
            image_email_lead?.setImageDrawable(drawable)
        }

    }


    /**
     * Collapsing hides children from index 3 up; expanding shows every child.
     */
    private fun toggleActionsExpanded() {
        if (this.actionsExpanded) {
            this.actionsExpanded = false
            btn_toggle_actions?.text = getString(R.string.general_seemore)
            val linearItems = linearLayout_actions
            if (linearItems != null) {
                val size = linearItems.childCount
                for (i in 0 until size) {
                    val item = linearItems.getChildAt(i)
                    // Children from index 3 up are hidden when collapsing, matching the
                    // three-visible rule in renderRentaTra; the first three never change.
                    if (i >= 3 && item != null) {
                        item.visibility = View.GONE
                    }
                }
            }
        } else {
            this.actionsExpanded = true
            btn_toggle_actions?.text = getString(R.string.general_seeless)
            val linearItems = linearLayout_actions
            if (linearItems != null) {
                val size = linearItems.childCount
                for (i in 0 until size) {
                    val item = linearItems.getChildAt(i)
                    item?.visibility = View.VISIBLE
                }
            }

        }
    }

    /**
     * Rebuilds the themed action list from scratch on every contact emission, so removeAllViews
     * stops entries from doubling. An action with a null iconUrl is not added at all. Entries
     * after the first three start hidden; with five actions, indexes 3 and 4 are GONE until the
     * toggle expands them.
     */
    private fun renderRentaTra() {
        linearLayout_actions?.removeAllViews()

        val actions = leadViewModel.getThemeRentaTra()
        btn_toggle_actions?.visibility = if (actions.isEmpty()) View.GONE else View.VISIBLE
        if (actions.isNotEmpty()) {
            for (action in actions) {
                val actionView = LayoutInflater.from(activity).inflate(R.layout.list_item_lead_action, null)
                if (actionView != null) {
                    action.iconUrl?.let { iconUrl ->
                        ImageCache.loadImage(action.pelraTecKey, iconUrl, ImageCachedType.APPTHEME) { drawable ->
                            actionView?.findViewById<AppCompatImageView>(R.id.image_icon)?.setImageDrawable(drawable)
                        }
                        actionView?.findViewById<TextView>(R.id.tv_text)?.text = action.name
                        ThemeStyler.applyStandardTextColorBook(actionView.findViewById<TextView>(R.id.tv_text))
                        actionView.setOnClickListener { onPelraTecClick(action, this@LeadDetailFragment) }

                        // childCount is read before this view is added, so it equals the index
                        // this view will take.
                        if (linearLayout_actions.childCount >= 3) {
                            actionView.visibility = View.GONE
                        }
                        linearLayout_actions?.addView(actionView)
                    }
                }
            }
        }
    }

    /**
     * Second walk-through stage: spotlights the recommended-actions panel, then the first action's
     * button, combined into one Spotlight run. If the first action has no btn_action, nothing is
     * shown.
     */
    private fun showTutorial() {
        showTutorialStep(ll_recomended_actions, getString(R.string.prospector_tutorialH)) { firstTargets ->
            val firstAction = ll_recommended_actions_actions?.getChildAt(0)
            val actionButton = firstAction?.findViewById<Button>(R.id.btn_action)
            if (actionButton != null) {
                showTutorialStep(actionButton, getString(R.string.prospector_tutorialI)) { secondTargets ->
                    val targets = ArrayList<SimpleTarget>(firstTargets)
                    targets.addAll(secondTargets)
                    Spotlight.with(activity as Activity)
                        .setOverlayColor(R.color.background)
                        .setAnimation(DecelerateInterpolator(2f))
                        .setTargets(*targets.toTypedArray())
                        .setClosedOnTouchedOutside(true)
                        .start()
                }
            }
        }
    }

    /**
     * First walk-through stage: spotlights the add-path button, and when the user closes it,
     * onEnded draws the sample path.
     */
    private fun showTutorialForTargets() {
        showTutorialStep(btn_addpath, getString(R.string.prospector_tutorialG)) { targets ->
            val targetArray = targets.toTypedArray()
            Spotlight.with(activity as Activity)
                .setOverlayColor(R.color.background)
                .setAnimation(DecelerateInterpolator(2f))
                .setTargets(*targetArray)
                .setClosedOnTouchedOutside(true)
                .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                    override fun onStarted() {
                    }

                    override fun onEnded() {
                        showSampleActionPath()
                    }
                })
                .start()
        }
    }

    /**
     * Applies theme text styles to the static views; called once from onViewCreated before any
     * contact is bound. btn_toggle_actions receives two styles, and the later call runs last.
     */
    fun styleViews() {
        ThemeStyler.applyStandardTextColorBook(tv_contactId)
        ThemeStyler.applyStandardTextBook(tv_contactname)
        ThemeStyler.applyStandardTextColorBook(tv_contactphone)
        ThemeStyler.applyStandardTextColorBook(tv_contactemail)

        ThemeStyler.applyStandardTextBook(btn_editseemore)
        ThemeStyler.applyStandardTextBook(btn_stats)
        ThemeStyler.applyStandardTextBook(btn_groups)
        ThemeStyler.applyStandardTextBook(btn_logs)
        ThemeStyler.applyStandardTextBook(btn_notes)
        ThemeStyler.applyStandardTextBook(btn_order)
        ThemeStyler.applyStandardTextBook(btn_actions)
        ThemeStyler.applyAccentButtonText(btn_toggle_actions)
        ThemeStyler.applySecondaryButtonTheme(btn_addpath)

        ThemeStyler.applyStandardTextColorBook(tv_title_actions)
        ThemeStyler.applyStandardTextColorBook(tv_title_status)
        ThemeStyler.applyStandardTextBook(btn_toggle_actions)
    }

    /**
     * The fragment is passed in explicitly and every branch calls through it.
     */
    private fun onPelraTecClick(themeAction: ThemePelraTec, fragment: LeadDetailFragment) {
        when (themeAction.type) {
            // ThemePelraTec.type is an Int compared with enum ordinals, so reordering
            // ThemePelraTecType changes which action runs. Unknown values do nothing.
            ThemePelraTecType.CUSTOM.ordinal -> fragment.shareCustomMessage(themeAction.externalUrl)
            ThemePelraTecType.SHARE_VIDEO.ordinal -> fragment.openVideos()
            ThemePelraTecType.SEND_SIGNUP_LINK.ordinal -> fragment.showSignupLinkDialog()
            ThemePelraTecType.START_EMAIL_CAMPAIGN.ordinal -> fragment.openEmailCampaign()
            ThemePelraTecType.SEND_CORPORATE_EMAIL.ordinal -> fragment.openCorporateEmails()
            ThemePelraTecType.SEND_OPTINOUT_LINK.ordinal -> fragment.showOptInOutChannelDialog()
            ThemePelraTecType.ADD_TO_CONTACTS.ordinal -> fragment.addToContacts()
            ThemePelraTecType.SCHEDULE_REMINDER.ordinal -> fragment.openLeadReminder()
            ThemePelraTecType.SEND_DISTRIBUTOR_SIGNUP_LINK.ordinal -> fragment.shareSignupLink(fragment.leadViewModel.distributorSignupUrl)
            ThemePelraTecType.SEND_AFFILIATE_SIGNUP_LINK.ordinal -> fragment.shareSignupLink(fragment.leadViewModel.affiliateSignupUrl)
            ThemePelraTecType.SAMPLE_PAGE.ordinal -> fragment.openGaldeRex()
        }
    }

    /**
     * With two phones the user picks one; with only phone1 it is dialed directly. A lead with
     * phone2 but no phone1 gets the no-phone toast, so phone2 alone is never used.
     */
    private fun showCallDialog() {
        leadViewModel.withContact { lead ->
            if (lead.phone1.isNullOrEmpty() == false && lead.phone2.isNullOrEmpty() == false) {
                val choiceList = arrayOf(lead.phone1, lead.phone2)
                AlertDialog.Builder(activity!!, R.style.AlertDialogTheme).setTitle(activity!!.getString(R.string.leaddetails_selectphone)).setItems(choiceList) { dialogInterface: DialogInterface, i: Int ->
                    logCall(lead.leadPK.toString(), choiceList[i].toString())
                }.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->

                }.show()
            } else if (lead.phone1.isNullOrEmpty() == false) {
                logCall(lead.leadPK.toString(), lead.phone1.toString())
            } else {
                showFragmentErrorToast(this, getString(R.string.myleads_noleadphone))
            }
        }
    }

    /**
     * The call is logged and counted before the dialer opens, so a call that is never placed is
     * still counted.
     */
    private fun logCall(leadPK: String, phone: String) {
        LeadLogger.logLead(leadPK, LeadLogger.LeadLogType.LEAD_CALLED, null)
        StatReporter.reportStat("Calls_Placed", 1)
        ShareIntents.dialPhone(activity, phone)
    }

    /**
     * Same phone choice rules as showCallDialog, ending in sendSms.
     */
    private fun showSmsDialog() {
        leadViewModel.withContact { lead ->
            if (lead.phone1.isNullOrEmpty() == false && lead.phone2.isNullOrEmpty() == false) {
                val choiceList = arrayOf(lead.phone1, lead.phone2)
                AlertDialog.Builder(activity!!, R.style.AlertDialogTheme).setTitle(activity!!.getString(R.string.leaddetails_selectphone)).setItems(choiceList) { dialogInterface: DialogInterface, i: Int ->
                    sendSms(lead.leadPK.toString(), choiceList[i].toString())
                }.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->

                }.show()
            } else if (lead.phone1.isNullOrEmpty() == false) {
                sendSms(lead.leadPK.toString(), lead.phone1.toString())
            } else {
                showFragmentErrorToast(this, getString(R.string.myleads_noleadphone))
            }
        }
    }

    /**
     * Both opt-in/out buttons open the same channel dialog.
     */
    private fun onOptInOutButtonClick() {
        showOptInOutDialog()
    }

    private fun onSendOptInOutClick() {
        showOptInOutDialog()
    }

    /**
     * Passes the view model's current path as JSON; started without a result, so nothing returns
     * here.
     */
    private fun openActionPathDetail() {
        val intent = Intent(activity, PelraTecPathDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString("actionPath", leadViewModel.getActionPathJson())
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * The whole card is hidden when the prospector feature is off. A non-null path shows its name,
     * percentage, options icon and recommended actions, and hides the add-path button. A null path
     * shows the no-path text and the choose-path button and hides recommended actions.
     */
    private fun updateActionPathView(actionPath: PelraTecPath?, recommendedActions: ArrayList<PelraTecPathItem>?) {
        if (ThemeManager2.features.prospector) {
            cardView_prospector?.visibility = View.VISIBLE

            if (actionPath != null) {
                ThemeStyler.applyStandardTextColorBook(tv_actionpathname)
                ThemeStyler.applyStandardTextColorBook(tv_percentage)

                iv_panelbutton?.visibility = View.VISIBLE
                ImageCache.loadImage("image_general_options", ThemeManager2.images.generalOptions, ImageCachedType.APPTHEME) { drawable ->
                    iv_panelbutton?.setImageDrawable(drawable)
                }
                iv_panelbutton?.setOnClickListener {
                    showLeadOptionsDialog()
                }

                layout_actionpathinfo?.visibility = View.VISIBLE

                tv_actionpathname?.text = actionPath.name
                tv_actionpathname_null?.visibility = View.GONE

                // Formatted with two decimals in the default locale. Example: 37.5 becomes
                // "37.50%", and in a locale with a decimal comma "37,50%".
                val completionPercentage = String.format("%.2f", actionPath.completionPercentage)
                tv_percentage?.text = "$completionPercentage%"
                layout_addpath?.visibility = View.GONE

                renderRecommendedActions(recommendedActions)
            } else {
                iv_panelbutton?.visibility = View.GONE
                layout_actionpathinfo?.visibility = View.GONE

                ThemeStyler.applyStandardTextColorBook(tv_actionpathname_null)
                tv_actionpathname_null?.visibility = View.VISIBLE
                tv_actionpathname_null?.text = getString(R.string.leaddetails_noactionpathset)

                ThemeStyler.applyButtonTheme(btn_addpath)
                btn_addpath?.text = getString(R.string.leaddetails_choosepath)
                layout_addpath?.visibility = View.VISIBLE

                ll_recomended_actions?.visibility = View.GONE
            }
        } else {
            cardView_prospector?.visibility = View.GONE
        }
    }

    private fun renderRecommendedActions(items: ArrayList<PelraTecPathItem>?) {
        // A null list returns early and leaves the panel as it was, while an empty list hides it.
        // The context check covers late callbacks after detach.
        if (isRemoving || isDetached || context == null || items == null) return
        if (items.isNotEmpty()) {
            ll_recomended_actions?.visibility = View.VISIBLE
            ll_recommended_actions_actions?.removeAllViews()

            tv_recommended_actions_header?.let { ThemeStyler.applyStandardTextColorBook(it) }
            for (action in items) {
                // abandoned is compared with false, so items where it is true or null are both
                // left out.
                if (action.abandoned == false) {
                    val actionView = LayoutInflater.from(context).inflate(R.layout.list_item_action_path_recommended_action, null)
                    val tvAction = actionView?.findViewById<TextView>(R.id.tv_action)
                    tvAction?.let {
                        val actionText = action.name ?: ""
                        it.text = actionText
                        ThemeStyler.applyStandardTextColorBook(tvAction)
                    }
                    val btnAction = actionView?.findViewById<Button>(R.id.btn_action)
                    btnAction?.let {
                        // A future actionDate labels the button as a preview; a past or missing
                        // date labels it as something to do now.
                        if (action.actionDate != null && (action.actionDate!!.after(Date()))) {
                            it.text = getString(R.string.general_preview)
                        } else {
                            it.text = getString(R.string.prospector_doit)
                        }
                        it.setOnClickListener { onRecommendedActionClick(this@LeadDetailFragment, action) }
                        ThemeStyler.applyButtonTheme(it)
                    }

                    ll_recommended_actions_actions?.addView(actionView)
                }
            }
        } else {
            ll_recomended_actions?.visibility = View.GONE
        }
    }

    private fun onRecommendedActionClick(fragment: LeadDetailFragment, themeAction: PelraTecPathItem) {
        fragment.openRecommendedAction(themeAction)
    }

    private fun openActionPathSelection() {
        openActionPaths(false)
    }

    /**
     * The view model builds two Parcelables from the item, and the navigation happens in its
     * callback, so nothing opens until that callback runs.
     */
    private fun openRecommendedAction(action: PelraTecPathItem) {
        leadViewModel.buildPelraTecInfo(action) { pathItem, actionInfo ->
            //Navigates to the recommended action screen
            val bundle = Bundle()
            bundle.putParcelable("actionPathItem", pathItem)
            bundle.putParcelable("pelraTecInfo", actionInfo)
            navigateToDestination(this, R.id.navigation_recommended_action, bundle)
        }
    }

    /**
     * Measures the view in window coordinates and centres the spotlight point on it. Example: a
     * 200x50 view at (100, 400) gives point (200.0, 425.0) and a rectangle from (100, 400) to
     * (300, 450). A null view measures as 0x0 at (0, 0). Any exception is printed and null
     * returned.
     */
    private fun createTutorialTarget(view: View?, text: String): SimpleTarget? {
        try {
            val location = IntArray(2)
            view?.getLocationInWindow(location)

            val w = view?.getWidth() ?: 0
            val h = view?.getHeight() ?: 0

            val x = location[0]
            val y = location[1]

            val x1 = x + w / 2.0f
            val y1 = y + h / 2.0f
            val x2 = x + w
            val y2 = y + h
            return SimpleTarget.Builder(activity as Activity)
                .setPoint(x1, y1)
                .setShape(RectOverlay(w, h, x, y, x2, y2))
                .setTitle(text)
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Hands step a list with zero or one target; a missing target still calls step with an empty
     * list. Exceptions from building the target or from step itself are caught and printed, so a
     * failed spotlight leaves the screen unchanged.
     */
    private fun showTutorialStep(view: View?, text: String?, step: (targets: List<SimpleTarget>) -> Unit) {
        //Showing tutorial steps
        var list = ArrayList<SimpleTarget>()
        try {
            val target = createTutorialTarget(view, text ?: "")
            if (target != null) list.add(target)
            step(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object

}
