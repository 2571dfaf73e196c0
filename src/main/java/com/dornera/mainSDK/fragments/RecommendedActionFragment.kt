/*
 * Shows one recommended action for a lead and carries it out when the user presses the do button.
 * Both models arrive as JSON strings in the fragment arguments. doActionPressed matches the item's
 * lower-cased type to a call, an SMS, a picture share, a video or optimism picker, email sends, a
 * status change, a meeting dialog or a reminder screen. Many branches fetch the lead from the
 * server first and end in markCompleted, which reports the item done and then shows a
 * path-completed dialog or pops back. Each network step shows the host's progress dialog before
 * its call and removes it in the callback.
 */
package com.dornera.mainSDK.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.CorporateEmailsActivity
import com.dornera.mainSDK.activities.EmailCampaignActivity
import com.dornera.mainSDK.activities.LeadReminderActivity
import com.dornera.mainSDK.activities.OptimismListActivity
import com.dornera.mainSDK.activities.VideosActivity
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.models.sharable.Optimism
import com.dornera.mainSDK.models.sharable.ShareItem
import com.dornera.mainSDK.models.sharable.Video
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppStyler
import com.dornera.mainSDK.data.AppUtils
import com.dornera.mainSDK.data.ContactTypeRepository
import com.dornera.mainSDK.network.ApiClient
import com.dornera.mainSDK.util.DateUtils
import com.dornera.mainSDK.util.PushRouter

import java.util.Date

/**
 * The host activity is cast to SMActivity for progress dialogs and to MainActivity for back
 * navigation. The action entry points check that both models are present and return early when
 * they are not.
 */
class RecommendedActionFragment : SMFragment() {

    /**
     * The action to perform. Its type string picks the branch in doActionPressed, and
     * onActivityResult stores a picked video or optimism on it before running the action again.
     */
    var actionPathItem: PelraTecPathItem? = null
    /**
     * The lead the action targets. leadPK goes into every server call, phone is used for calls and
     * SMS, and the size of actionItems decides whether the split warning shows.
     */
    var pelraTecInfo: PelraTecInfo? = null
    /**
     * Set after an SMS is handed off to another app, so that onResume reports the item completed
     * when the user comes back to this screen.
     */
    var postActionMarkCompleted = false

    /**
     * Request codes matched in onActivityResult: 45 for the video picker, 55 for the optimism list
     * and 65 for the reminder screen.
     */
    var RESULT_VIDEO= 45
    var RESULT_OPTIMISM= 55
    var RESULT_REMINDER= 65

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A model is read only when its key is present. Each creation parses fresh objects from
        // the argument strings, so in-memory changes to the previous objects do not carry over.
        if (arguments != null) {
            if (arguments!!.containsKey("actionPathItem"))
                actionPathItem = Gson().fromJson(arguments!!.getString("actionPathItem"), PelraTecPathItem::class.java)

            if (arguments!!.containsKey("pelraTecInfo"))
                pelraTecInfo = Gson().fromJson(arguments!!.getString("pelraTecInfo"), PelraTecInfo::class.java)
        }
    }

    /**
     * Only inflates the layout. Listeners, styling and texts are set in onViewCreated once the
     * view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommended_action, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.actionitemdetail_title), true, true)

        // btn_do runs the type-specific action. btn_completed_action only reports the item done
        // without performing it.
        val btnDo = this.view!!.findViewById<Button>(AppResources.ViewIds.btn_do)
        btnDo?.setOnClickListener {
            doActionPressed()
        }

        val btnCompletedAction = this.view!!.findViewById<Button>(AppResources.ViewIds.btn_completed_action)
        btnCompletedAction?.setOnClickListener {
            completedActionPressed()
        }

        // Styling runs before updateUI, which may then hide btn_do and the completed container for
        // an action dated in the future.
        customizeUI()
        updateUI()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The home arrow pops the host's back stack, and the event still goes on to super
            // afterwards.
            android.R.id.home -> {
                activity?.let { (it as MainActivity).popBack() }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The video and optimism pickers return a ShareItem. Its shareObject is stored on the action
     * item and the action runs again with that content. A RESULT_OK from the reminder screen marks
     * the item completed. Any other result code, a missing ShareItem or a null action item does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RESULT_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val shareItem = data.getSerializableExtra("ShareItem")
                if (shareItem != null && actionPathItem != null) {
                    // The picker result must carry a Video in shareObject for this cast to hold.
                    actionPathItem!!.fullContentVideo = (shareItem as ShareItem).shareObject as Video
                    doActionPressed()
                }
            }
        } else if (requestCode == RESULT_OPTIMISM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val shareItem = data.getSerializableExtra("ShareItem")
                if (shareItem != null && actionPathItem != null) {
                    // Likewise, the optimism list must return an Optimism as the shareObject.
                    actionPathItem!!.fullContentOptimism= (shareItem as ShareItem).shareObject as Optimism
                    doActionPressed()
                }
            }
        } else if (requestCode == RESULT_REMINDER) {
            if (resultCode == Activity.RESULT_OK) {
                markCompleted()
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, including the return from the SMS app. The flag is cleared
        // first, so a later resume does not report the same item again.
        if (postActionMarkCompleted) {
            postActionMarkCompleted = false
            markCompleted()
        }
    }

    /**
     * Branches are tested in order and only the first match runs. A null type, or one that matches
     * no branch, does nothing. Every comparison lower-cases the type, so "SingleEmails" and
     * "singleemails" take the same branch.
     */
    private fun doActionPressed() {
        if (actionPathItem == null || pelraTecInfo == null) {
            return
        }

        when {
            actionPathItem!!.type?.toLowerCase() == "call" -> {
                // A call only opens the dialer and does not mark the item completed; the user does
                // that with the completed button.
                PushRouter.DialerHelper.call(activity, pelraTecInfo!!.phone)
            }

            actionPathItem!!.type?.toLowerCase() == "text" -> {
                // The text type sends the prepared content as an SMS to the lead's phone. The flag
                // makes onResume report completion after the user returns.
                val textContent = AppUtils.prepareContent(actionPathItem!!.contentInfo)
                PushRouter.DialerHelper.sendSms(this, pelraTecInfo!!.phone, textContent, PushRouter.DialerHelper.getSmsRequestCode())
                postActionMarkCompleted = true

            }

            actionPathItem!!.type?.toLowerCase() == "url" -> {
                val url = AppUtils.prepareContent(actionPathItem!!.contentInfo)
                // The url type sends the prepared link, with the lead key appended, by the same
                // SMS path as the text type.
                val html = AppUtils.appendLeadPK(url, pelraTecInfo!!.leadPK)
                PushRouter.DialerHelper.sendSms(this, pelraTecInfo!!.phone, html, PushRouter.DialerHelper.getSmsRequestCode())
                postActionMarkCompleted = true

            }

            actionPathItem!!.type?.toLowerCase() == "optimisms" -> {
                val optimism = actionPathItem!!.optimismFromContent

                // With a non-empty image link, Picasso loads the image into
                // sharePictureTextExecutor, which opens a share chooser once the bitmap arrives.
                // With no optimism, or an empty link, the optimism list opens instead.
                if (optimism?.imageLink != null && optimism.imageLink?.isNotEmpty()!!) {
                    AppUtils.getInstance().picasso().load(optimism.imageLink!!, sharePictureTextExecutor)
                }
                else {
                    openOptimisms()
                }

            }

            // the full content is read for every type checked from here on
            actionPathItem!!.run { fullContent; type?.toLowerCase() == "videos" } -> {
                // A video campaign in the content is sent as an SMS link. The standard video URL
                // is prepared, the campaign id and the lead key are appended, and then a newline
                // and the content info are added (empty text if the info is null, leaving a
                // trailing newline). Without a campaign the video picker opens, and its result
                // runs this action again.
                if (actionPathItem!!.videoCampaignFromContent != null) {
                    var url = AppConfig.getUrls().standardVideo!!
                    url = AppUtils.prepareContent(url)
                    url = AppUtils.appendCampaignId(url, actionPathItem!!.videoCampaignFromContent!!.id.toString())
                    url = AppUtils.appendLeadPK(url, pelraTecInfo!!.leadPK)
                    url += "\n" + (actionPathItem!!.contentInfo ?: "")
                    PushRouter.DialerHelper.sendSms(this, pelraTecInfo!!.phone, url, PushRouter.DialerHelper.getSmsRequestCode())
                    postActionMarkCompleted = true
                }
                else {
                    openVideos()
                }

            }

            // Both email types first check their own permission: sendCorporateEmail for
            // singleemails and startEmailCampaign for emailcampaigns. Without it, only a warning
            // is logged and a generic error toast is shown.
            actionPathItem!!.type?.toLowerCase() == "singleemails" ||
                    actionPathItem!!.type?.toLowerCase() == "emailcampaigns" -> {
                val sendEmails = if (actionPathItem!!.type?.toLowerCase() == "singleemails") AppConfig.getPermissions().sendCorporateEmail else AppConfig.getPermissions().startEmailCampaign
                if (sendEmails) {
                    // With no contentKey, the user picks the email or campaign on a separate
                    // screen opened after the lead is fetched. With a key, the email or campaign
                    // is sent directly.
                    if (actionPathItem!!.contentKey == null || actionPathItem!!.contentKey?.isEmpty()!!) {
                        if (actionPathItem!!.type?.toLowerCase() == "singleemails") {
                            sendSingleEmail(pelraTecInfo!!.leadPK.toString())
                        }
                        else {
                            sendEmailCampaign(pelraTecInfo!!.leadPK.toString())
                        }
                    }
                    else {
                        if (actionPathItem!!.type?.toLowerCase() == "singleemails") {
                            sendEmailMessageForLead(pelraTecInfo!!.leadPK.toString(), actionPathItem!!.contentKey!!)
                        }
                        else {
                            // This shows the dialog that ContactEmailCampaignCallback removes. The
                            // campaign start needs the lead's typeFK, so the lead is fetched first
                            // and the callback then calls startEmailCampaignForLead.
                            val activity = activity
                            if (activity != null) {
                                (activity as SMActivity).showMainProgressDialog()
                            }

                            ApiClient.EventApi.getUser(pelraTecInfo!!.leadPK.toString(), false, ContactEmailCampaignCallback(actionPathItem!!.contentKey!!, pelraTecInfo!!, actionPathItem!!, this))
                        }
                    }
                }
                else {
                    Log.w("EMAIL", "SmartEmail not allowed")

                    Toast.makeText(activity, R.string.general_unknownerror, LENGTH_SHORT).show()
                }

            }

            // A meeting only asks for confirmation, and answering yes marks the item completed.
            actionPathItem!!.type?.toLowerCase() == "meeting" -> {
                showMeetingConfirmationDialog()
            }

            actionPathItem!!.type?.toLowerCase() == "changestatus" -> {
                // Without a contentKey, the user picks a status from a list. Otherwise the key is
                // compared with each known status key, and changeStatus runs for every match. An
                // unknown key therefore changes nothing.
                if (actionPathItem!!.contentKey == null || actionPathItem!!.contentKey!!.isEmpty()) {
                    showLeadStatusPicker()
                }
                else {
                    val statusContent = actionPathItem!!.contentKey!!
                    for (contactStatus in ContactTypeRepository.getContactStatuses()) {
                        if (statusContent == contactStatus.key) {
                            if (pelraTecInfo != null) {
                                changeStatus(pelraTecInfo!!.leadPK.toString(), contactStatus.id)
                            }
                        }
                    }
                }
            }

            actionPathItem!!.type?.toLowerCase() == "reminder" -> {
                // A RESULT_OK from the reminder screen comes back under RESULT_REMINDER and marks
                // the item completed.
                addReminder(pelraTecInfo!!.leadPK)
            }

        }

    }

    private fun addReminder(leadPK: Long) {
        val intent = Intent(activity, LeadReminderActivity::class.java)
        val bundle = Bundle()
        // The lead key travels to the reminder screen as a long extra named leadPK.
        bundle.putLong("leadPK", leadPK)
        intent.putExtras(bundle)
        startActivityForResult(intent, RESULT_REMINDER)
    }

    private fun openVideos() {
        if (pelraTecInfo == null) {
            return
        }
        // A null phone, or a phone whose text is empty, shows a toast instead of opening the
        // picker.
        if (pelraTecInfo!!.phone == null || pelraTecInfo!!.phone.toString().isEmpty()) {
            Toast.makeText(activity, activity!!.getString(R.string.myleads_noleadphone), LENGTH_SHORT).show()
        }
        else {
            val videosIntent = Intent(activity, VideosActivity::class.java)
            videosIntent.putExtra("isSelectable", false)
            // The picked video comes back under RESULT_VIDEO, and the screen slides up over this
            // one.
            startActivityForResult(videosIntent, RESULT_VIDEO)

            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }

    private fun openOptimisms() {
        if (pelraTecInfo == null) {
            return
        }
        // This is the same phone check as in openVideos. The optimism list then returns its pick
        // under RESULT_OPTIMISM.
        if (pelraTecInfo!!.phone == null || pelraTecInfo!!.phone.toString().isEmpty()) {
            Toast.makeText(activity, activity!!.getString(R.string.myleads_noleadphone), LENGTH_SHORT).show()
        }
        else {
            val videosIntent = Intent(activity, OptimismListActivity::class.java)
            startActivityForResult(videosIntent, RESULT_OPTIMISM)

            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }

    private fun completedActionPressed() {
        // The completed button skips the action itself and only reports the item done.
        markCompleted()
    }

    /**
     * This overload fetches the lead by key and hands the parsed Contact to callback. A null key
     * does nothing at all. A failed response, null data, a null parse result or a parse exception
     * only closes the progress dialog, with no message.
     */
    private fun getUserLead(leadPK: String?, callback: (lead: Contact) -> Unit) {
        if (leadPK != null) {
            val activity = activity
            if (activity != null) {
                (activity as SMActivity).showMainProgressDialog()
            }

            class ContactLookupCallback : (WebAPIResponse) -> Unit {
                override fun invoke(webAPIResponse: WebAPIResponse) {
                    val activity = this@RecommendedActionFragment.activity
                    if (activity != null) {
                        (activity as SMActivity).removeMainProgressDialog()
                    }

                    if (webAPIResponse.success) {
                        val jsonData = webAPIResponse.data

                        if (jsonData != null) {
                            try {
                                val lead = Gson().fromJson(jsonData.toString(), Contact::class.java)
                                if (lead != null) {
                                    callback(lead)
                                }
                            }
                            catch (e: Exception) {
                                //do nothing
                            }
                        }
                    }
                }
            }

            ApiClient.EventApi.getUser(leadPK, false, ContactLookupCallback())
        }
    }

    /**
     * Chains two requests. getUserLead fetches the lead for its typeFK, and EmailContactCallback
     * then sends the email named by sendEmailPK. A successful send marks the item completed.
     */
    private fun sendEmailMessageForLead(leadPK: String, sendEmailPK: String) {
        class EmailContactCallback : (Contact) -> Unit {
            override fun invoke(lead: Contact) {
                val activity = activity
                if (activity != null) {
                    (activity as SMActivity).showMainProgressDialog()
                }

                class EmailSendCallback : (WebAPIResponse) -> Unit {
                    override fun invoke(webAPIResponse: WebAPIResponse) {
                        val activity = this@RecommendedActionFragment.activity
                        if (activity != null) {
                            (activity as SMActivity).removeMainProgressDialog()
                        }

                        if (webAPIResponse.success) {
                            markCompleted()
                        }
                        else if (activity != null) {
                            var errorMessage = webAPIResponse.userMessage
                            if (errorMessage == null) {
                                errorMessage = activity.getString(R.string.general_error)
                            }
                            Toast.makeText(activity, errorMessage, LENGTH_SHORT).show()
                        }

                    }
                }

                ApiClient.EventApi.sendEmail(leadPK, lead.typeFK.toString(), sendEmailPK, null, EmailSendCallback())
            }
        }

        getUserLead(leadPK, EmailContactCallback())
    }

    /**
     * Internal so that ContactEmailCampaignCallback can call it once the lead's type is known.
     * Success marks the item completed, and failure shows the server message or a generic error.
     */
    internal fun startEmailCampaignForLead(leadPK: String, contactTypeString: String, contentKey: String) {
        val activity = activity
        if (activity != null) {
            (activity as SMActivity).showMainProgressDialog()
        }

        class CampaignStartCallback : (WebAPIResponse) -> Unit {
            override fun invoke(webAPIResponse: WebAPIResponse) {
                val activity = this@RecommendedActionFragment.activity
                if (activity != null) {
                    (activity as SMActivity).removeMainProgressDialog()
                }

                if (webAPIResponse.success) {
                    markCompleted()
                }
                else {
                    var errorMessage = webAPIResponse.userMessage
                    if (errorMessage == null) {
                        errorMessage = getString(R.string.general_error)
                    }
                    Toast.makeText(activity, errorMessage, LENGTH_SHORT).show()
                }

            }
        }

        ApiClient.EventApi.startCampaign(leadPK, contactTypeString, contentKey, CampaignStartCallback())
    }

    /**
     * Reports the path item done for this lead. The callback then decides whether the whole path
     * is finished: if so it shows the completion dialog, otherwise it pops back. A success with
     * null data does neither.
     */
    private fun markActionPathItemCompleted(pelraTecPathItemPK: String, leadPK: String) {
        val activity = activity
        if (activity != null) {
            (activity as SMActivity).showMainProgressDialog()
        }

        class PathCompletedCallback : (WebAPIResponse) -> Unit {
            override fun invoke(webAPIResponse: WebAPIResponse) {
                val activity = this@RecommendedActionFragment.activity
                if (activity != null) {
                    (activity as SMActivity).removeMainProgressDialog()
                }

                if (webAPIResponse.success) {
                    val data = webAPIResponse.data

                    if (data != null) {
                        var pathCompleted = false
                        val dataString = data.toString()
                        if (dataString.isNotEmpty()) {
                            // The data is read as a loose boolean. "1", "1.0", or "Y", "TRUE" or
                            // "ON" in any letter case count as finished. For example, "true"
                            // upper-cases to "TRUE" and shows the dialog, while "0" or "no" pops
                            // back.
                            pathCompleted = dataString == "1" || dataString == "1.0" || dataString.toUpperCase() == "Y" || dataString.toUpperCase() == "TRUE" || dataString.toUpperCase() == "ON"
                        }

                        if (pathCompleted) {
                            showPathCompletedDialog()
                        }
                        else {
                            activity?.let { (it as MainActivity).popBack() }
                        }
                    }
                }
                else {
                    var errorMessage = webAPIResponse.userMessage
                    if (errorMessage == null) {
                        errorMessage = getString(R.string.general_error)
                    }
                    Toast.makeText(activity, errorMessage, LENGTH_SHORT).show()
                }

            }
        }

        ApiClient.EventApi.markActionPathItemCompleted(pelraTecPathItemPK, leadPK, PathCompletedCallback())
    }

    /**
     * Each of the three wrappers sets exactly one flag of the flag-based getUserLead overload.
     */
    private fun sendSingleEmail(leadPK: String) {
        getUserLead(leadPK, true, false, false, null)
    }

    private fun sendEmailCampaign(leadPK: String) {
        getUserLead(leadPK, false, true, false, null)
    }

    private fun changeStatus(leadPK: String, statusPK: Int) {
        getUserLead(leadPK, false, false, true, statusPK)
    }

    /**
     * A null status does nothing. Otherwise the status is set on the fetched lead and the whole
     * contact is saved, and a successful save marks the item completed.
     */
    private fun changeLeadStatus(lead: Contact, statusPK: Int?) {
        if (statusPK != null) {
            lead.statusFK = statusPK
            addUpdateUserLead(lead)
        }
    }

    /**
     * This overload fetches the lead and runs the first true flag, checked in the order sendEmail,
     * startEmailCampaign, changeStatus. Both email branches need a non-empty lead email, or they
     * show a long toast. Each opens its screen with the lead as JSON under the key lead.
     */
    private fun getUserLead(leadPK: String, sendEmail: Boolean, startEmailCampaign: Boolean, changeStatus: Boolean, statusPK: Int?) {
        val activity = activity
        if (activity != null) {
            (activity as SMActivity).showMainProgressDialog()
        }

        class ContactActionCallback : (WebAPIResponse) -> Unit {
            override fun invoke(webAPIResponse: WebAPIResponse) {
                val activity = this@RecommendedActionFragment.activity
                if (activity != null) {
                    (activity as SMActivity).removeMainProgressDialog()
                }

                if (webAPIResponse.success) {
                    val jsonData = webAPIResponse.data

                    if (jsonData != null) {
                        val lead: Contact = Gson().fromJson(jsonData.toString(), Contact::class.java)

                        when {
                            sendEmail -> when {
                                lead.email != null && lead.email!!.isNotEmpty() -> {
                                    val emailIntent = Intent(activity, CorporateEmailsActivity::class.java)

                                    val b = Bundle()
                                    b.putString("lead", Gson().toJson(lead))
                                    emailIntent.putExtras(b)

                                    // Started from the activity rather than the fragment, so the
                                    // result goes to the host activity and not to this fragment's
                                    // onActivityResult.
                                    activity?.startActivityForResult(emailIntent, 1)
                                }
                                else -> Toast.makeText(activity, getString(R.string.myleads_noleademail), Toast.LENGTH_LONG).show()
                            }
                            startEmailCampaign -> when {
                                lead.email != null && lead.email!!.isNotEmpty() -> {
                                    val emailIntent = Intent(activity, EmailCampaignActivity::class.java)

                                    val b = Bundle()
                                    b.putString("lead", Gson().toJson(lead))
                                    emailIntent.putExtras(b)
                                    emailIntent.putExtras(b)

                                    activity?.startActivityForResult(emailIntent, 1)
                                }
                                else -> Toast.makeText(activity, getString(R.string.myleads_noleademail), Toast.LENGTH_LONG).show()
                            }
                            changeStatus -> {
                                changeLeadStatus(lead, statusPK)
                            }
                        }

                    }
                }
                else {
                    var errorMessage = webAPIResponse.userMessage
                    if (errorMessage == null) {
                        errorMessage = getString(R.string.general_error)
                    }
                    Toast.makeText(activity, errorMessage, LENGTH_SHORT).show()
                }

            }
        }

        ApiClient.EventApi.getUser(leadPK, false, ContactActionCallback())
    }

    /**
     * Saves the edited lead. Success marks the item completed, and failure shows the server
     * message or a generic error.
     */
    private fun addUpdateUserLead(lead: Contact) {
        val activity = activity
        if (activity != null) {
            (activity as SMActivity).showMainProgressDialog()
        }

        class AddUpdateLeadCallback : (WebAPIResponse) -> Unit {
            override fun invoke(webAPIResponse: WebAPIResponse) {
                val activity = this@RecommendedActionFragment.activity
                if (activity != null) {
                    (activity as SMActivity).removeMainProgressDialog()
                }

                if (webAPIResponse.success) {
                    markCompleted()
                }
                else {
                    var errorMessage = webAPIResponse.userMessage
                    if (errorMessage == null) {
                        errorMessage = getString(R.string.general_error)
                    }
                    Toast.makeText(activity, errorMessage, LENGTH_SHORT).show()
                }

            }
        }

        ApiClient.EventApi.addUpdateContact(lead, AddUpdateLeadCallback())
    }

    private fun customizeUI() {
        // Needs the fragment view, so it is called only from onViewCreated.
        AppStyler.styleTitle(view!!.findViewById(AppResources.ViewIds.tv_action_name))
        AppStyler.styleTitle(view!!.findViewById(AppResources.ViewIds.tv_lead_name))
        AppStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_action_upcoming))
        AppStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_action_split))
        AppStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_action_details))
        AppStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_already_completed))
        AppStyler.stylePrimaryButton(view!!.findViewById(AppResources.ViewIds.btn_do))
        AppStyler.styleSecondaryButton(view!!.findViewById(AppResources.ViewIds.btn_completed_action))
    }

    private fun updateUI() {
        val tvActionName = view!!.findViewById<TextView>(AppResources.ViewIds.tv_action_name)
        // Null fields fall back to empty text, except the details, which fall back to the
        // no-additional-info string.
        tvActionName?.text = actionPathItem?.name ?: ""

        val tvActionDetails = view!!.findViewById<TextView>(AppResources.ViewIds.tv_action_details)
        tvActionDetails?.text = actionPathItem?.description ?: getString(R.string.general_noadditionalinfo)

        val tvLeadName = view!!.findViewById<TextView>(AppResources.ViewIds.tv_lead_name)
        tvLeadName?.text = pelraTecInfo?.fullName ?: ""

        // Shows the phone, then the email on a new line. With only an email the text starts with a
        // newline, and with neither it is empty.
        var tvString = ""

        if (pelraTecInfo?.phone != null) {
            tvString += pelraTecInfo?.phone
        }

        if (pelraTecInfo?.email != null) {
            tvString += "\n" + pelraTecInfo?.email
        }

        val tvLeadDetails = view!!.findViewById<TextView>(AppResources.ViewIds.tv_lead_details)
        tvLeadDetails?.text = tvString

        if (pelraTecInfo != null) {
            Log.i("actions size = ", pelraTecInfo!!.actionItems.size.toString())
            Log.i("actions  = ", Gson().toJson(pelraTecInfo!!.actionItems).toString())
            // The split warning appears only when the lead has more than one action item.
            if (pelraTecInfo!!.actionItems.isNotEmpty() && pelraTecInfo!!.actionItems.size > 1) {
                val notice = getString(R.string.general_notice).toUpperCase() + ": " + getString(R.string.actionitemdetail_splitwarning)

                val tvActionSplit = view!!.findViewById<TextView>(AppResources.ViewIds.tv_action_split)
                tvActionSplit.visibility = View.VISIBLE
                tvActionSplit.text = notice
            }
        }

        val actionDate = actionPathItem?.actionDate
        // An action dated later than now is not yet due. The upcoming notice shows its formatted
        // date, and both btn_do and the completed container are hidden, so the action cannot be
        // done or marked from this screen.
        if (actionDate != null && actionDate.after(Date())) {
            val notice = getString(R.string.general_notice).toUpperCase() + ": " + getString(R.string.prospector_upcomingactionmessage) + ": " + DateUtils.formatDate(actionDate)

            val tvActionSplit = view!!.findViewById<TextView>(AppResources.ViewIds.tv_action_upcoming)
            tvActionSplit?.visibility = View.VISIBLE
            tvActionSplit?.text = notice

            val btnDoLater = view!!.findViewById<Button>(AppResources.ViewIds.btn_do)
            btnDoLater?.visibility = View.GONE

            val llCompletedContainer = view!!.findViewById<LinearLayout>(AppResources.ViewIds.ll_completed_container)
            llCompletedContainer?.visibility = View.GONE
        }
    }

    private fun markCompleted() {
        // Does nothing unless both models are present, and both keys are sent as strings.
        if (actionPathItem != null && pelraTecInfo != null) {
            markActionPathItemCompleted(actionPathItem!!.pelraTecPathItemPK.toString(), pelraTecInfo!!.leadPK.toString())
        }
    }

    private fun showMeetingConfirmationDialog() {
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.general_info))
        builder.setMessage(getString(R.string.actionitemdetail_meetingconfirm))
        // Yes marks the item completed, and No uses the shared no-op listener.
        builder.setPositiveButton(getString(R.string.general_yes)) { di: DialogInterface, i: Int -> markCompleted() }
        builder.setNegativeButton(getString(R.string.general_no), NoOpDeclineListener)
        builder.show()

    }

    private fun showPathCompletedDialog() {
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.general_info))
        builder.setMessage(getString(R.string.actionitemdetail_pathcomplete))
        // OK pops back to the previous screen, and the dialog has no negative button.
        builder.setPositiveButton(getString(R.string.general_ok)) { di: DialogInterface, i: Int ->
            activity?.let { (it as MainActivity).popBack() }
        }
        builder.show()

    }

    private fun showLeadStatusPicker() {
        // The labels follow the repository's order, so the tapped index looks up the same status
        // again for its id. This assumes the list keeps its order until the tap.
        val leadStatuses = arrayOfNulls<String>(ContactTypeRepository.getContactStatuses().size)
        for (i in leadStatuses.indices) {
            leadStatuses[i] = ContactTypeRepository.getContactStatuses()[i].text
        }

        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(activity!!.getString(R.string.myleads_changestatusto))
                .setItems(leadStatuses) { dialog, which ->
                    val pelraTecInfo = pelraTecInfo
                    if (pelraTecInfo != null) {
                        changeStatus(pelraTecInfo.leadPK.toString(), ContactTypeRepository.getContactStatuses()[which].id)
                    }
                }
        builder.setNegativeButton(getString(R.string.general_cancel), NoOpCancelListener)
        builder.show()

    }

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target. onPrepareLoad shows
     * the progress dialog, a failed load only removes it, and a loaded bitmap is shared through a
     * chooser.
     */
    private val sharePictureTextExecutor = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            val optimism = actionPathItem?.optimismFromContent

            // Non-empty contentInfo replaces the optimism's text and clears its author, so the
            // shared text is the action's own content. This changes the optimism object held by
            // the action item.
            if (actionPathItem?.contentInfo != null) {
                val contentInfo = actionPathItem?.contentInfo
                if (contentInfo != null && contentInfo.isNotEmpty()) {
                    if (optimism != null) {
                        optimism.text = actionPathItem?.contentInfo
                        optimism.author = null
                    }
                }
            }

            (activity as SMActivity?)?.removeMainProgressDialog()

            val share = Intent(Intent.ACTION_SEND)
            share.action = Intent.ACTION_SEND
            share.putExtra("address", pelraTecInfo?.phone)
            // The optimism text and the author are joined by CRLF, and a cleared author leaves a
            // trailing CRLF.
            share.putExtra(Intent.EXTRA_TEXT, optimism?.text + "\r\n" + (optimism?.author ?: ""))
            if (bitmap != null) {
                share.putExtra(Intent.EXTRA_STREAM, AppUtils.getInstance().picasso().toParcelable(bitmap))
            }
            share.type = "image/*"
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Request code 1 matches none of the RESULT_ codes, so onActivityResult ignores what
            // the chooser returns.
            startActivityForResult(Intent.createChooser(share, getString(R.string.shareoptimism_share)), 1)
        }

        // A failed load removes the progress dialog from onPrepareLoad and shares nothing.
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            (activity as SMActivity?)?.removeMainProgressDialog()
        }

        // Runs before the download starts, so the dialog covers it until onBitmapLoaded or
        // onBitmapFailed removes it.
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            (activity as SMActivity?)?.showMainProgressDialog()
        }
    }
}
