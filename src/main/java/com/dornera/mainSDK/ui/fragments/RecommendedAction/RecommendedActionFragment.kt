/*
 * Shows one recommended step of a lead's action path and carries it out. onCreate reads the path
 * item and lead info from the arguments, onViewCreated fills and styles the view, and the action
 * button runs handleActionClick, which branches on the item's type to dial, send an SMS, share an
 * image, send or start emails, set a reminder or change a status. Most branches end in
 * completeActionPathItem: straight from a network callback, from onActivityResult when a launched
 * screen returns OK, or from onResume through the pendingRefresh flag after an SMS hand-off. Each
 * network call has clearFragmentSubtitle before it and resetFragmentActionBar in its callback.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedAction

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import ui.BaseFragment
import app.core.ContactFilterState
import app.core.LeadLogger
import app.core.StatReporter
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.WebHelper
import app.format.DateUtils
import app.format.ShareIntents
import app.ids.ViewIds
import app.network.WebApiClient
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.showFragmentErrorToast

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.ui.activities.CorporateEmails.CorporateEmailsActivity
import com.dornera.mainSDK.ui.activities.EmailCampaign.EmailCampaignActivity
import com.dornera.mainSDK.ui.activities.LeadReminder.LeadReminderActivity
import com.dornera.mainSDK.ui.activities.Optimisms.OptimismListActivity
import com.dornera.mainSDK.ui.activities.Videos.VideosActivity

import java.util.Date
import java.util.Locale

class RecommendedActionFragment : BaseFragment() {
    /**
     * Read from the "actionPathItem" argument in onCreate; stays null if that argument is absent,
     * in which case handleActionClick and completeActionPathItem return without doing anything.
     */
    private var actionPathItem: PelraTecPathItem? = null
    /**
     * Lead data (leadPK, phone, email, name, actionItems) read from the "pelraTecInfo" argument;
     * every action and the completion call take the lead id from here.
     */
    private var pelraTecInfo: PelraTecInfo? = null
    /**
     * Set by the SMS-based branches of handleActionClick and consumed once in onResume, so
     * returning from the messaging app marks the item complete.
     */
    private var pendingRefresh = false
    /**
     * The five request codes (45, 55, 65, 1, 2) are distinct, so onActivityResult can route each
     * returning screen to its own branch.
     */
    private var videoRequestCode = 45
    private var optimismRequestCode = 55
    private var leadReminderRequestCode = 65
    private val emailCampaignRequestCode = 1
    private val corporateEmailRequestCode = 2
    /**
     * Kept in a field because Picasso holds its Target only by a weak reference; a Target created
     * inline could be collected before the image arrives, and then no callback would fire.
     */
    private var target = object : Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            // Not Needed
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            // Pairs with the resetFragmentActionBar call in onBitmapLoaded, bracketing the image
            // download the same way as the network calls elsewhere.
            clearFragmentSubtitle(this@RecommendedActionFragment)
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            // Re-reads the item through the fragment on every load, so it sees an optimism that
            // onActivityResult set after the user picked one.
            val optimism: Optimism? = this@RecommendedActionFragment.getActionPathItem()?.getOptimismFromContent()
            // A non-empty contentInfo replaces the optimism's text and drops its author. For
            // example, contentInfo "Hi" gives the shared text "Hi\r\n"; with empty contentInfo,
            // text "T" and author "A" give "T\r\nA".
            if (this@RecommendedActionFragment.getActionPathItem()?.contentInfo?.isNotEmpty() == true) {
                if (optimism != null) {
                    optimism.text = this@RecommendedActionFragment.getActionPathItem()?.contentInfo ?: ""
                }
                if (optimism != null) {
                    optimism.author = null
                }
            }
            resetFragmentActionBar(this@RecommendedActionFragment)

            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // The lead's phone travels under the "address" extra so an SMS app picked in the
            // chooser can pre-fill the recipient.
            intent.putExtra("address", this@RecommendedActionFragment.getPelraTecInfo()?.phone)
            intent.putExtra(
                Intent.EXTRA_TEXT,
                StringBuilder().append(optimism?.text).append("\r\n").append(optimism?.author ?: "").toString()
            )
            // The bitmap is written out to a Uri; FLAG_GRANT_READ_URI_PERMISSION below lets the
            // chosen app read it.
            if (bitmap != null) {
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    WebHelper.getApplication().imageLoaderManager.saveBitmapToUri(bitmap)
                )
            }
            intent.setType("image/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            this@RecommendedActionFragment.startActivityForResult(
                Intent.createChooser(intent, getString(R.string.shareoptimism_share)),
                1
            )
        }
    }

    /**
     * The lead's primary key goes under "leadPK"; an OK result with leadReminderRequestCode
     * completes the item in onActivityResult.
     */
    private fun openLeadReminder(leadPK: Long) {
        val intent = Intent(activity, LeadReminderActivity::class.java)
        val b = Bundle()
        b.putLong("leadPK", leadPK)
        intent.putExtras(b)
        startActivityForResult(intent, leadReminderRequestCode)
    }

    /**
     * Sends the whole Contact to the server and completes the path item only if the save succeeds;
     * on failure it shows the server's user message and the item stays open.
     */
    private fun saveLead(currentLeadContract: Contact) {
        clearFragmentSubtitle(this)

        WebApiClient.addUpdateUserLead(currentLeadContract) { response: WebAPIResponse ->
            resetFragmentActionBar(this)

            if (response.success) {
                completeActionPathItem()
            } else {
                showFragmentErrorToast(this, response.userMessage)
            }
        }
    }

    /**
     * A null status id leaves the lead unsaved and the item not completed.
     */
    private fun saveLeadStatus(resultLead: Contact, leadStatusId: Int?) {
        if (leadStatusId != null) {
            resultLead.statusFK = leadStatusId
            // Save Contact
            saveLead(resultLead)
        }
    }

    /**
     * Fetches the lead fresh instead of using pelraTecInfo, because the save sends the whole
     * Contact and a stale copy could overwrite newer fields.
     */
    private fun changeLeadStatus(leadId: String, leadStatusId: Int) {
        // FetchLead for update
        fetchLeadAndDispatch(
            leadId = leadId,
            corporate = false,
            emailCampaign = false,
            changeStatus = true,
            statusId = leadStatusId
        )
    }

    /**
     * Skips the action and marks the item done straight away.
     */
    private fun onCompleteClicked() {
        completeActionPathItem()
    }

    /**
     * Needs the inflated view, so it runs only from onViewCreated or later; requireView throws
     * before that.
     */
    private fun setupButtons() {
        val styler = ThemeStyler
        styler.applyStandardTextBook(requireView().findViewById(ViewIds.actionName))
        styler.applyStandardTextBook(requireView().findViewById(ViewIds.leadName))
        styler.applyStandardTextColorBook(requireView().findViewById(ViewIds.upcomingActionNotice))
        styler.applyStandardTextColorBook(requireView().findViewById(ViewIds.splitWarning))
        styler.applyStandardTextColorBook(requireView().findViewById(ViewIds.actionDescription))
        styler.applyStandardTextColorBook(requireView().findViewById(ViewIds.actionLabel))
        styler.applyButtonTheme(requireView().findViewById(ViewIds.actionButton))
        styler.applyLinkButtonTheme(requireView().findViewById(ViewIds.completeButton))
    }

    private fun handleActionClick() {
        // Both arguments are needed by every branch below, so a missing one turns the button into
        // a no-op.
        if (actionPathItem == null || pelraTecInfo == null) {
            return
        }
        // The type is lower-cased before matching, so "Call" and "CALL" both reach the "call"
        // branch; a type not listed here does nothing.
        when (actionPathItem!!.type?.lowercase(Locale.getDefault())) {
            "call" -> {
                // Dialing does not set pendingRefresh or complete the item; the user finishes it
                // with the complete button.
                var phone: String? = pelraTecInfo!!.phone

                ShareIntents.dialPhone(activity, phone)
                StatReporter.incrementStat("Calls_Placed")
                LeadLogger.logLead(
                    pelraTecInfo!!.leadPK.toString(), 
                    LeadLogger.LeadLogType.LEAD_CALLED,
                    actionPathItem!!.contentKey
                )
            }

            "text" -> {
                // The SMS body is contentInfo with the user placeholders filled; pendingRefresh
                // then completes the item once the fragment resumes.
                val textBody = WebHelper.replaceUserPlaceholders(actionPathItem!!.contentInfo)
                ShareIntents.sendSmsFromFragment(
                    this,
                    pelraTecInfo!!.phone,
                    textBody,
                    ShareIntents.getSmsRequestCode()
                )
                pendingRefresh = true
                StatReporter.reportStatWithCulture(
                    "SMS_Messages_Sent",
                    1,
                    actionPathItem!!.contentKey
                )
                LeadLogger.logLead(
                    pelraTecInfo!!.leadPK.toString(), 
                    LeadLogger.LeadLogType.SMS_SENT,
                    actionPathItem!!.contentKey
                )
            }

            "url" -> {
                // Fills the user placeholders first, then the lead placeholder with leadPK, so the
                // link in the SMS is tied to this lead.
                val formattedInfo = WebHelper.replaceUserPlaceholders(actionPathItem!!.contentInfo)
                var urlBody = WebHelper.replaceLeadPlaceholder(
                    formattedInfo, 
                    pelraTecInfo!!.leadPK
                )
                ShareIntents.sendSmsFromFragment(
                    this,
                    pelraTecInfo!!.phone,
                    urlBody,
                    ShareIntents.getSmsRequestCode()
                )
                pendingRefresh = true
                StatReporter.reportStatWithCulture(
                    "SMS_Messages_Sent", 
                    1, 
                    actionPathItem!!.contentKey
                )
                LeadLogger.logLead(
                    pelraTecInfo!!.leadPK.toString(), 
                    LeadLogger.LeadLogType.SMS_SENT, 
                    actionPathItem!!.contentKey
                )
            }

            "optimisms" -> {
                // With an image link the share runs asynchronously through target.onBitmapLoaded.
                // Without one the user picks an optimism, and onActivityResult stores it and calls
                // this method again.
                val launchCampaign = actionPathItem!!.getOptimismFromContent()

                // The stats and lead log are written when the image load starts, not when the
                // share chooser returns.
                if (launchCampaign!= null && launchCampaign.imageLink?.isNotEmpty() == true) {
                    WebHelper.getApplication().imageLoaderManager.loadUrlToTarget(
                        launchCampaign.imageLink, target
                    )
                    StatReporter.reportStatWithCulture(
                        "Optimisms_Shared",
                        1,
                        actionPathItem!!.contentKey
                    )
                    LeadLogger.logLead(
                        pelraTecInfo!!.leadPK.toString(), 
                        LeadLogger.LeadLogType.OPTIMISM_SENT,
                        actionPathItem!!.contentKey
                    )
                } else {
                    openOptimismList()
                }
            }

            "videos" -> {
                // Null when no video is attached yet; openVideos lets the user choose one, and
                // onActivityResult stores it and calls this method again.
                val fullCampaign = actionPathItem!!.getVideoCampaignFromContent()

                if (fullCampaign != null) {
                    // Worked order: the standard video URL gets user placeholders, then
                    // buildVideoUrl with the campaign id, then the lead placeholder with leadPK,
                    // and finally "\n" plus contentInfo (or nothing) is appended.
                    var videoText = ThemeManager2.getUrls().standardVideo!!

                    videoText = WebHelper.buildVideoUrl(
                        WebHelper.replaceUserPlaceholders(videoText), 
                        fullCampaign!!.id.toString()
                    )
                    videoText = WebHelper.replaceLeadPlaceholder(
                        videoText, 
                        pelraTecInfo!!.leadPK
                    ) + "\n" + (actionPathItem!!.contentInfo ?: "")

                    ShareIntents.sendSmsFromFragment(
                        this,
                        pelraTecInfo!!.phone,
                        videoText,
                        ShareIntents.getSmsRequestCode()
                    )
                    pendingRefresh = true
                    // This branch reports and logs against the video's videoKey, unlike the
                    // others, which use the item's contentKey.
                    StatReporter.reportStatWithCulture(
                        "Videos_Sent", 
                        1, 
                        fullCampaign!!.videoKey
                    )
                    LeadLogger.logLead(
                        pelraTecInfo!!.leadPK.toString(), 
                        LeadLogger.LeadLogType.VIDEO_SENT, 
                        fullCampaign!!.videoKey
                    )
                } else {
                    openVideos()
                }
            }

            "singleemails" -> {
                // The feature flag must be exactly true; a null flag counts as disabled and shows
                // the generic error.
                if (ThemeManager2.getFeatures().sendCorporateEmail == true) {
                    // A preset email key sends that message directly and completes on success;
                    // otherwise the corporate email screen opens and completes on an OK result.
                    if (actionPathItem!!.contentKey?.isNotEmpty() == true) {
                        actionPathItem!!.contentKey?.let {
                            sendEmailMessage(pelraTecInfo!!.leadPK.toString(), it)
                        }
                    } else {
                        openCorporateEmails(pelraTecInfo!!.leadPK.toString())

                        // Recorded as soon as the email screen is launched, before the user sends
                        // anything.
                        StatReporter.reportStatWithCulture(
                            "Email_Messages_Sent",
                            1,
                            actionPathItem!!.contentKey
                        )
                        LeadLogger.logLead(
                            pelraTecInfo!!.leadPK.toString(), 
                            LeadLogger.LeadLogType.EMAIL_SENT, 
                            actionPathItem!!.contentKey
                        )
                    }
                } else {
                    showFragmentErrorToast(this, getString(R.string.general_unknownerror))
                }
            }

            "emailcampaigns" -> {
                // As with single emails, a null feature flag falls to the generic error toast.
                if (ThemeManager2.getFeatures().startEmailCampaign == true) {
                    if (actionPathItem!!.contentKey?.isNotEmpty() == true) {
                        // The lead is fetched here for its typeFK, and startEmailCampaign fetches
                        // it again for entityFK before calling the server.
                        fetchLead(
                            pelraTecInfo!!.leadPK.toString()
                        ) { lead ->
                            startEmailCampaign(
                                leadId = pelraTecInfo!!.leadPK.toString(),
                                typeId = lead.typeFK.toString(),
                                campaignId = actionPathItem!!.contentKey!!
                            )
                        }
                    } else {
                        openEmailCampaign(pelraTecInfo!!.leadPK.toString())

                        StatReporter.reportStatWithCulture(
                            "Email_Messages_Sent",
                            1,
                            actionPathItem!!.contentKey
                        )
                        LeadLogger.logLead(
                            pelraTecInfo!!.leadPK.toString(), 
                            LeadLogger.LeadLogType.EMAIL_SENT,
                            actionPathItem!!.contentKey
                        )
                    }
                } else {
                    showFragmentErrorToast(this, getString(R.string.general_unknownerror))
                }
            }

            "reminder" -> {
                // Completion waits for an OK result from the reminder screen in onActivityResult.
                openLeadReminder(pelraTecInfo!!.leadPK)
            }

            "meeting" -> {
                // The meeting is completed only if the user confirms in the dialog.
                showMeetingConfirm()
            }

            "changestatus" -> {
                // Every status whose key equals contentKey starts its own change; when no status
                // matches, nothing happens and no message is shown.
                if (actionPathItem!!.contentKey?.isNotEmpty() == true) {
                    for (item in ContactFilterState.getStatuses()) {
                        if (actionPathItem!!.contentKey == item.key) {
                            if (pelraTecInfo != null) {
                                changeLeadStatus(pelraTecInfo!!.leadPK.toString(), item.id)
                            }
                        }
                    }
                } else {
                    showStatusPicker()
                }
            }
        }
    }

    /**
     * A null leadId, a failed response, null data or any exception (including one thrown inside
     * onSuccess, which runs inside the try) all end quietly without calling onSuccess and without
     * a toast.
     */
    private fun fetchLead(leadId: String?, onSuccess: (Contact) -> Unit) {
        if (leadId != null) {
            clearFragmentSubtitle(this)

            WebApiClient.getUserLead(leadId, false) { response ->
                resetFragmentActionBar(this)
                if (response.success) {
                    try {
                        response.data?.let {
                            val resultLead =
                                Gson().fromJson(it.toString(), Contact::class.java)

                            if (resultLead != null) {
                                onSuccess(resultLead)
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }
    // Re-Fetch for possible updated and trigger desempeno of requested Activity
    private fun fetchLeadAndDispatch(
        leadId: String,
        corporate: Boolean,
        emailCampaign: Boolean,
        changeStatus: Boolean,
        statusId: Int? = null
    ) {
        // The flags are checked in order (corporate, then emailCampaign, then changeStatus), so
        // the first true one wins; with all false the fetched lead is dropped. Unlike fetchLead, a
        // failed fetch shows the server's message.
        clearFragmentSubtitle(this)
        WebApiClient.getUserLead(leadId, false) { response: WebAPIResponse ->
            resetFragmentActionBar(this)
            if (response.success) {
                response.data?.let {
                    val resultLead: Contact = Gson().fromJson(it.toString(), Contact::class.java)

                    if (corporate) {
                        // Both email screens need an address, so a lead without one gets a "no
                        // lead email" message instead of a launch.
                        if (!resultLead.email.isNullOrEmpty()) {
                            val intent = Intent(
                                activity,
                                CorporateEmailsActivity::class.java
                            )
                            val b = Bundle()
                            // The freshly fetched Contact is passed to the next screen as JSON
                            // under "lead".
                            b.putString("lead", Gson().toJson(resultLead))
                            intent.putExtras(b)
                            startActivityForResult(intent, corporateEmailRequestCode)
                        } else {
                            Toast.makeText(
                                activity,
                                getString(R.string.myleads_noleademail),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (emailCampaign) {
                        if (!resultLead.email.isNullOrEmpty()) {
                            val intent = Intent(
                                activity,
                                EmailCampaignActivity::class.java
                            )
                            val b = Bundle()
                            b.putString("lead", Gson().toJson(resultLead))
                            intent.putExtras(b)

                            intent.putExtras(b);
                            startActivityForResult(intent, emailCampaignRequestCode);
                        } else {
                            showFragmentErrorToast(this, getString(R.string.myleads_noleademail))
                        }
                    } else if (changeStatus) {
                        // Goes on to saveLead, which completes the item only after the status is
                        // saved.
                        saveLeadStatus(resultLead, statusId)
                    }
                }
            } else {
                showFragmentErrorToast(this, response.userMessage)
            }
        }
    }

    /**
     * On success the server's data decides what happens next. Boolean true shows the path-complete
     * dialog, false navigates up, and null or non-Boolean data leaves the screen as it is.
     */
    private fun markCompleted(actionPathItemPK: String, leadId: String) {
        clearFragmentSubtitle(this)

        WebApiClient.markActionPathItemCompleted(actionPathItemPK, leadId) { response: WebAPIResponse ->
            resetFragmentActionBar(this)
            if (response.success) {
                val data = response.data
                if (data != null && data is Boolean) {
                    if (data) {
                        showPathCompleteDialog()
                    } else {
                        navigateUp(this)
                    }
                }
            } else {
                showFragmentErrorToast(this, response.userMessage)
            }
        }
    }

    /**
     * Common end point for every action; it needs both arguments and sends the item's primary key
     * with the lead's primary key.
     */
    private fun completeActionPathItem() {
        if (actionPathItem == null || pelraTecInfo == null) return
        markCompleted(
            actionPathItem!!.pelraTecPathItemPK.toString(),
            pelraTecInfo!!.leadPK.toString()
        )
    }

    private fun openOptimismList() {
        // Optimisms are sent by text, so the picker is offered only when the lead has a phone
        // number.
        if (pelraTecInfo == null) return
        if (!pelraTecInfo!!.phone.isNullOrEmpty()) {
            val intent = Intent(activity, OptimismListActivity::class.java)
            startActivityForResult(intent, optimismRequestCode)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        } else {
            Toast.makeText(activity, activity!!.getString(R.string.myleads_noleadphone), Toast.LENGTH_SHORT).show()
        }
    }

    private fun openVideos() {
        if (pelraTecInfo == null) return
        if (!pelraTecInfo!!.phone.isNullOrEmpty()) {
            val intent = Intent(activity, VideosActivity::class.java)
            // Opens the video list with "isSelectable" set to false; the result comes back under
            // videoRequestCode.
            intent.putExtra("isSelectable", false)
            startActivityForResult(intent, videoRequestCode)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        } else {
            showFragmentErrorToast(this, getString(R.string.myleads_noleadphone))
        }
    }

    /**
     * The corporate email screen and the email campaign screen both go through
     * fetchLeadAndDispatch, so each gets a freshly fetched lead.
     */
    private fun openEmailCampaign(leadId: String) {
        // FetchLead for desempeno
        fetchLeadAndDispatch(
            leadId = leadId,
            corporate = false,
            emailCampaign = true,
            changeStatus = false
        )
    }

    /**
     * Runs two calls in a row: fetchLead supplies the Contact's entityFK and typeFK, then the
     * message is sent with no delay, and the item completes on success.
     */
    private fun sendEmailMessage(leadId: String, campaignId: String) {
        fetchLead(leadId) { resultLead ->
            clearFragmentSubtitle(this)

            WebApiClient.sendEmailMessageToContact(
                entityFK = resultLead.entityFK.toString(),
                contactTypeFK = resultLead.typeFK.toString(),
                emailMessageFK = campaignId,
                delayInMinutes = null
            ) { response: WebAPIResponse ->
                resetFragmentActionBar(this)

                if (response.success) {
                    completeActionPathItem()
                } else {
                    showFragmentErrorToast(this, response.userMessage)
                }
            }
        }
    }

    private fun openCorporateEmails(leadId: String) {
        // FetchLead for desempeno
        fetchLeadAndDispatch(
            leadId = leadId,
            corporate = true,
            emailCampaign = false,
            changeStatus = false
        )
    }

    private fun showStatusPicker() {
        // Dialog rows follow the order of ContactFilterState.getStatuses(), and the click handler
        // reads the same list by index. Both rely on that list staying in the same order while the
        // dialog is open.
        var statuses = arrayOfNulls<String>(ContactFilterState.getStatuses().size)

        for (i in statuses.indices) {
            statuses[i] = ContactFilterState.getStatuses()[i].text
        }

        AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
            .setTitle(activity!!.getString(R.string.myleads_changestatusto))
            .setItems(statuses, DialogInterface.OnClickListener { _, which ->
                if (pelraTecInfo != null) {
                    changeLeadStatus(pelraTecInfo!!.leadPK.toString(), ContactFilterState.getStatuses()[which].id)
                }
            })
            .setNegativeButton(getString(R.string.general_cancel), DialogInterface.OnClickListener { dialog, which ->})
            .show()
    }

    /**
     * Only a "yes" completes the item; "no" closes the dialog and leaves it open.
     */
    private fun showMeetingConfirm() {
        if (activity != null) {
            AlertDialog.Builder(activity!!, R.style.AlertDialogTheme).apply {
                    setTitle(getString(R.string.general_info))
                    setMessage(getString(R.string.actionitemdetail_meetingconfirm))
                    setPositiveButton(getString(R.string.general_yes)) { dialog, which ->
                        completeActionPathItem()
                    }
                    setNegativeButton(getString(R.string.general_no)) { dialog, which -> }
                    // Display Dialog
                    show()
            }
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which navigates up from this fragment.
     */
    private fun showPathCompleteDialog() {
        if (activity != null) {
            AlertDialog.Builder(activity!!, R.style.AlertDialogTheme).apply {
                    setTitle(getString(R.string.general_info))
                    setMessage(getString(R.string.actionitemdetail_pathcomplete))
                    setPositiveButton(getString(R.string.general_ok)) { dialog, which ->
                        navigateUp(this@RecommendedActionFragment)
                    }
                    setCancelable(false)
                    // Display Dialog
                    show()
            }
        }
    }

    /**
     * leadId is used only for the fetch; the server call gets the fetched Contact's entityFK, the
     * typeFK the caller passed and the campaign key as familyFK.
     */
    private fun startEmailCampaign(leadId: String, typeId: String, campaignId: String) {
        fetchLead(leadId) { resultLead ->
            clearFragmentSubtitle(this)

            WebApiClient.startEmailCampaignForContact(
                leadPK = resultLead.entityFK.toString(),
                contactTypeFK = typeId,
                familyFK = campaignId
            ) { response: WebAPIResponse ->
                resetFragmentActionBar(this)
                if (response.success) {
                    completeActionPathItem()
                } else {
                    showFragmentErrorToast(this, response.userMessage)
                }
            }
        }
    }

    /**
     * Fills the labels from the two arguments; each findViewById result is null-checked, so a view
     * missing from the layout is skipped.
     */
    private fun setupDetails() {
        // Title
        requireView().findViewById<TextView>(ViewIds.actionName)?.apply {
            setText(
                actionPathItem?.name ?: ""
            )
        }

        // Description
        requireView().findViewById<TextView>(ViewIds.actionDescription)?.apply {
            setText(
                actionPathItem?.description ?: getString(R.string.general_noadditionalinfo)
            )
        }

        // Full Name
        requireView().findViewById<TextView>(ViewIds.leadName)?.apply {
            setText(
                pelraTecInfo?.fullName ?: ""
            )
        }

        // Contact Info
        var contactInfo = ""
        //Phone
        if (pelraTecInfo != null && pelraTecInfo!!.phone != null) {
            // Phone and email are joined with a newline. Phone "555" and no email give "555"; no
            // phone and email "a@b" give "\na@b".
            contactInfo += pelraTecInfo!!.phone
        }
        //Email
        if (pelraTecInfo != null && pelraTecInfo!!.email != null) {
            contactInfo += "\n" + pelraTecInfo!!.email
        }
        requireView().findViewById<TextView>(ViewIds.leadContactInfo)?.apply {
            text = contactInfo
        }

        // ActionItems warning message
        if (pelraTecInfo != null) {
            Log.i("actions size = ", pelraTecInfo!!.actionItems.size.toString());
            Log.i("actions  = ", Gson().toJson(pelraTecInfo!!.actionItems).toString());

            // The split warning shows only when the lead has more than one action item; otherwise
            // it keeps its layout visibility.
            if (pelraTecInfo!!.actionItems.isNotEmpty() && pelraTecInfo!!.actionItems.size > 1) {
                requireView().findViewById<TextView>(ViewIds.splitWarning)?.apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.general_notice)
                        .uppercase(Locale.getDefault()) + ": " +
                            getString(R.string.actionitemdetail_splitwarning)
                }
            }
        }

        // Next ActionDate info
        if (actionPathItem != null && actionPathItem!!.actionDate != null && actionPathItem!!.actionDate!!.after(Date())) {
            val actionText =
                getString(R.string.general_notice).uppercase(Locale.getDefault()) + ": " +
                        getString(R.string.prospector_upcomingactionmessage) +
                        ": " +
                        DateUtils.formatDateTime(actionPathItem!!.actionDate)

            requireView().findViewById<TextView>(ViewIds.upcomingActionNotice)?.apply {
                visibility = View.VISIBLE
                text = actionText
            }

            requireView().findViewById<Button>(ViewIds.actionButton)?.apply {
                visibility = View.GONE
            }

            requireView().findViewById<LinearLayout>(ViewIds.actionButtonsLayout)?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Read by target.onBitmapLoaded so it uses the item's current content.
     */
    fun getActionPathItem(): PelraTecPathItem? {
        return actionPathItem;
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The video and optimism branches store the picked content on actionPathItem and call
        // handleActionClick again, which now takes its direct-send path.
        if (requestCode == videoRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val shareItem = data.getSerializableExtra("ShareItem");

                if (shareItem != null && actionPathItem != null) {
                    actionPathItem!!.setFullContentVideo((shareItem as ShareItem).shareObject as Video)
                    handleActionClick()
                }
            }
        } else if (requestCode == optimismRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val shareItem = data.getSerializableExtra("ShareItem");

                if (shareItem != null && actionPathItem != null) {
                    // The picker hands back one optimism in a CardItemObject, or a list when several were picked.
                    val picked = (shareItem as ShareItem).shareObject
                    // A CardItemObject gives its dataObject; any other shareObject is cast to a
                    // List and its first element is used; either result must be an Optimism.
                    actionPathItem!!.setFullContentOptimism(((picked as? CardItemObject)?.dataObject ?: (picked as List<*>).first()) as Optimism)
                    handleActionClick()
                }
            }
        } else if (requestCode == leadReminderRequestCode) {
            // A cancelled reminder, and likewise a cancelled email campaign, leaves the item open.
            if (resultCode == Activity.RESULT_OK) {
                completeActionPathItem()
            }
        } else if (requestCode == emailCampaignRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                completeActionPathItem()
            }
        } else if (requestCode == corporateEmailRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The corporate email result completes the item only after the user taps OK in
                // this non-cancelable success dialog.
                if (activity != null) {
                    AlertDialog.Builder(activity!!, R.style.AlertDialogTheme).apply {
                            setTitle(getString(R.string.general_success))
                            setMessage(getString(R.string.myleads_leademail))
                            setPositiveButton(getString(R.string.general_ok)) { dialog, which ->
                                completeActionPathItem()
                            }
                            setCancelable(false)
                            // Display Dialog
                            show()
                    }
                }
            }
        }
    }

    /**
     * Read by target.onBitmapLoaded for the phone that goes into the share intent.
     */
    fun getPelraTecInfo(): PelraTecInfo? {
        return pelraTecInfo;
    }

    fun getEmailCampaignRequestCode(): Int {
        return emailCampaignRequestCode
    }

    fun getCorporateEmailRequestCode(): Int {
        return corporateEmailRequestCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get Passed in Parameters
        val arguments = arguments

        // Without arguments, or without either key, the matching field stays null.
        if (arguments != null) {
            if (arguments.containsKey("actionPathItem")) {
                actionPathItem = arguments.getParcelable<PelraTecPathItem>("actionPathItem")
            }

            if (arguments.containsKey("pelraTecInfo")) {
                pelraTecInfo = arguments.getParcelable<PelraTecInfo>("pelraTecInfo")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_recommended_action,
            container, false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home resets the action bar and navigates up, and still falls through to the superclass.
        if (item.itemId == android.R.id.home) {
            resetFragmentActionBar(this)
            navigateUp(this)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared before completing, so the item is completed only once per SMS
        // hand-off even if onResume runs again.
        if (pendingRefresh) {
            pendingRefresh = false
            completeActionPathItem()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners go on first; setupDetails may then hide the action button when the action date
        // is still in the future.
        requireView().findViewById<Button>(ViewIds.actionButton)?.apply {
            setOnClickListener { handleActionClick() }
        }

        requireView().findViewById<Button>(ViewIds.completeButton)?.apply {
            setOnClickListener { onCompleteClicked() }
        }

        setupButtons()
        setupDetails()
    }

    companion object
}
