/*
 * Shows one lead's details and runs the actions a user can take on it: contacting the lead,
 * changing its status, sending opt-in and signup links, and managing its action path and
 * configurable action rows. leadViewModel owns the lead. onViewCreated wires the click handlers
 * and draws placeholder state, then observes leadData. Each non-null lead redraws the detail
 * section and starts fetchActionPath, whose callback redraws the path card. The lead arrives as
 * JSON under the "lead" argument, and most screens opened from here receive it again through
 * leadToJson. Activities started for a result report back through onActivityResult, matched by
 * request code, which reloads the lead, refreshes the path or forwards a chosen ShareItem to
 * ShareOptionsFragment.
 */
package com.dornera.mainSDK.fragments

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.CorporateEmailsActivity
import com.dornera.mainSDK.activities.EmailCampaignActivity
import com.dornera.mainSDK.activities.PelraTecPathDetailActivity
import com.dornera.mainSDK.activities.PelraTecPathsActivity
import com.dornera.mainSDK.activities.LeadReminderActivity
import com.dornera.mainSDK.activities.VideosActivity
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.customElements.ImageWithLoader
import com.dornera.mainSDK.customElements.RoundedProgressImage
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppUtils
import com.dornera.mainSDK.data.ContactTypeRepository
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.actionpath.PelraTecPath
import com.dornera.mainSDK.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.models.apptheme.PelraTecType
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.messages.EmailMessage
import com.dornera.mainSDK.models.sharable.ShareItem
import com.dornera.mainSDK.models.sharable.ShareItemType
import com.dornera.mainSDK.network.EventApi
import com.dornera.mainSDK.util.DialerHelper
import com.dornera.mainSDK.viewmodels.contacts.LeadViewModel

import java.util.ArrayList
import java.util.Date

/**
 * A fragment with no state of its own beyond the fields below; everything about the lead is read
 * through leadViewModel at the moment a handler runs, so handlers always act on the latest lead
 * value rather than a captured copy.
 */
class LeadDetailFragment : SMFragment() {
    /**
     * Starts at 0 and is set to ContactTypeRepository.leadUpdatedCode() in three cases: an edit
     * result carrying no data, an edit result carrying the lead JSON, and a successful deleteLead.
     */
    var leadUpdated = 0
    /**
     * Flipped only by actionsExpandPressed; true means every row in ll_rentatra is visible and the
     * expand button reads "see less".
     */
    var actionsExpanded = false

    var actions = ArrayList<Int>()

    /**
     * Request code for VideosActivity. onActivityResult tests leadUpdatedCode and
     * RESULT_CORPORATE_EMAIL before this one, so if this value equalled either of them, that
     * earlier branch would take the result instead.
     */
    var RESULT_VIDEO = 45
    /**
     * Request code for CorporateEmailsActivity. It is compared after leadUpdatedCode and before
     * RESULT_VIDEO and actionPathRequestCode, so its value has to stay distinct from those codes
     * for its branch to be reached.
     */
    var RESULT_CORPORATE_EMAIL = 65
    /**
     * Assigned at the start of onViewCreated, before any listener or observer that reads it is
     * registered, so the click handlers and observer callbacks never see it uninitialised.
     */
    private lateinit var leadViewModel : LeadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.leaddetails_title), true, true)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the lead it holds
        // outlives view recreation and configuration changes within the same fragment instance.
        leadViewModel = ViewModelProviders.of(this).get(LeadViewModel::class.java)

        // Consume touches on the avatar circle
        view.findViewById<View?>(ViewIds.view_circle)?.setOnTouchListener { _, _ -> true }

        // Every lookup below uses a nullable type with a safe call, so a layout that lacks one of
        // these ids simply leaves that control without a listener instead of throwing.
        view.findViewById<ImageWithLoader?>(ViewIds.imgld_status)?.setOnClickListener {
            statusPressed()
        }
        view.findViewById<LinearLayout?>(ViewIds.btn_call)?.setOnClickListener {
            callPressed()
        }
        view.findViewById<LinearLayout?>(ViewIds.btn_sms)?.setOnClickListener {
            smsPressed()
        }
        view.findViewById<LinearLayout?>(ViewIds.btn_email)?.setOnClickListener {
            emailPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_email_optin)?.setOnClickListener {
            emailOptInPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_sms_optin)?.setOnClickListener {
            smsOptInPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_edit)?.setOnClickListener {
            editPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_stats)?.setOnClickListener {
            statsPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_log)?.setOnClickListener {
            logPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_orders)?.setOnClickListener {
            ordersPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_notes)?.setOnClickListener {
            notesPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_ongoing_actions)?.setOnClickListener {
            ongoingActionsPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_delete)?.setOnClickListener {
            deletePressed()
        }
        view.findViewById<Button?>(ViewIds.btn_assign_path)?.setOnClickListener {
            assignPathPressed()
        }
        view.findViewById<Button?>(ViewIds.btn_actions_expand)?.setOnClickListener {
            actionsExpandPressed()
        }


        // Initial setup
        view.findViewById<TextView?>(ViewIds.tv_action_path_value)?.text = "..."
        // Placeholder values shown until the first action path arrives; updateActionPathUI
        // overwrites both fields once a path is known.
        view.findViewById<TextView?>(ViewIds.tv_completion_progress_value)?.text = "0%"
        // Styles the static labels and buttons once, before any lead data exists.
        // updateLeadDetailUI restyles the views whose look depends on the lead.
        customizeUI()
        // Passing null draws the "no action path" state, or hides the path card when the
        // prospector feature is off, until fetchActionPath calls back with real data.
        updateActionPathUI(null, null)

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // callbacks stop touching views that no longer exist. Null values are ignored, so the
        // screen keeps its last drawn lead.
        leadViewModel.leadData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                updateUI(it)
                // The path is fetched again after every lead update, so the path card and its
                // recommended actions follow whichever lead is currently shown.
                leadViewModel.fetchActionPath { path,actions ->
                    updateActionPathUI(path, actions)
                }
            }
        })


        // The observer is registered above before the argument is applied, so the lead parsed from
        // the "lead" JSON reaches updateUI through the observer. If the key is missing, nothing is
        // drawn beyond the placeholders.
        arguments?.let { args ->
            if(args.containsKey("lead")) {
                leadViewModel.setLeadFromJson(args.getString("lead"))
            }

        }
    }

    /**
     * FragmentLifecycle
     */
    override fun onResume() {
        super.onResume()
    }
    override fun onStart() { super.onStart() }

    /**
     * Callback from external activities
     */
    override fun onActivityResult (requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are tested in this order: lead edit, corporate email, video, action path, then
        // the final branch. A code that matched two branches would be handled only by the first.
        if(requestCode == ContactTypeRepository.leadUpdatedCode()) {
            // No result intent: the lead is reloaded through fetchLeadDetails instead of taken
            // from extras, and leadUpdated is still set so the edit is recorded.
            if (data == null) {
                leadViewModel.fetchLeadDetails()
                leadUpdated = ContactTypeRepository.leadUpdatedCode()
                return
            }
            val lead = data.extras
            // The returned JSON replaces the lead directly, with no fetch. If the extras lack
            // "lead", the lead is left as it was and leadUpdated is not changed.
            if(lead != null && lead.containsKey("lead")) {
                leadViewModel.setLeadFromJson(lead.getString("lead"))
                leadUpdated = ContactTypeRepository.leadUpdatedCode()
            }
        } else if(requestCode == RESULT_CORPORATE_EMAIL) {
            // Only an OK result with data proceeds. The chosen item's shareObject is read as an
            // EmailMessage, and its primary key is handed to sendCorporateEmail.
            if(resultCode == Activity.RESULT_OK && data != null) {
                val serializedShare = data.getSerializableExtra("ShareItem")
                serializedShare?.let { sItem ->
                    sendCorporateEmail(((sItem as ShareItem).shareObject as EmailMessage).emailMessagePK)
                }
             }
        } else if(requestCode == RESULT_VIDEO) {
            // The chosen video is forwarded to ShareOptionsFragment in the same argument shape
            // pelraTecCustomPressed builds: the ShareItem, FromLead = true and the lead JSON.
            if(resultCode == Activity.RESULT_OK && data != null) {
                val serializedShare = data.getSerializableExtra("ShareItem")
                serializedShare?.let { sItem ->
                    val args = Bundle()
                    args.putSerializable("ShareItem",sItem as ShareItem)
                    args.putBoolean("FromLead", true)
                    args.putString("lead", leadViewModel.leadToJson())
                    val share =  ShareOptionsFragment()

                    (activity as MainActivity).present(share, args)
                }
            }
        } else if (requestCode == ContactTypeRepository.actionPathRequestCode()) {
            // resultCode is not checked, so even a cancelled path picker triggers a fresh fetch
            // and redraw of the path card.
            leadViewModel.fetchActionPath { path,actions ->
                updateActionPathUI(path, actions)
            }

        } else {
            DialerHelper.smsRequestCode()
        }
    }

    /**
     * OptionMenu
     */
    override fun onCreateOptionsMenu (menu : Menu, inflater : MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onOptionsItemSelected (item : MenuItem?) : Boolean {
        // The Up button is passed to c() on the hosting activity's fragment manager. super's
        // result is returned in every case, so this method does not report the item as consumed by
        // itself.
        when (item?.itemId) {
            android.R.id.home -> {
                activity?.let {
                    (it as MainActivity).supportFragmentManager.c()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Button Actions
     */
    private fun callPressed() {
        // A null phone and an empty phone take the same branch and show the "no phone" toast.
        // Otherwise the call event is logged with an empty callback, so its outcome is ignored,
        // and the dialer opens right after.
        leadViewModel.applyToLead {
            if (it.phone1 == null || it.phone1?.isEmpty()!!) {
                Toast.makeText(activity, getString(R.string.myleads_noleadphone), Toast.LENGTH_SHORT).show()
            } else {
                EventApi.logLeadEvent(it.leadPK.toString(),  ContactTypeRepository.callEventType().toString(), null, { })
                DialerHelper.call(activity, it.phone1)
            }
        }
    }
    private fun smsPressed() {
        // Same phone check as callPressed. The SMS is started from this fragment with
        // DialerHelper.smsRequestCode(), so any result returns to onActivityResult and falls into
        // its last branch.
        leadViewModel.applyToLead {
            if (it.phone1 == null || it.phone1?.isEmpty()!!) {
                Toast.makeText(activity, getString(R.string.myleads_noleadphone), Toast.LENGTH_SHORT).show()
            } else {
                EventApi.logLeadEvent(it.leadPK.toString(),  ContactTypeRepository.smsEventType().toString(), null, { })
                DialerHelper.sendSms(this, it.phone1, null, DialerHelper.smsRequestCode())
            }
        }
    }
    private fun emailPressed() {
        leadViewModel.applyToLead {
            // Unlike call and SMS, opening the email composer logs no lead event. Subject, body
            // and extra fields are all passed as null.
            if (it.email == null || it.email?.isEmpty()!!) {
                Toast.makeText(activity, getString(R.string.myleads_noleademail), Toast.LENGTH_SHORT).show()
            } else {
                it.email?.let { email ->
                    DialerHelper.sendEmail(activity, email, null, null, null)
                }
            }
        }
    }
    /**
     * The progress dialog is shown before addNote and removed first thing in its callback, so it
     * is cleared on both success and failure.
     */
    private fun sendCorporateEmail(pk : String) {
        (activity as SMActivity?)?.showMainProgressDialog()
        leadViewModel.addNote(pk) { success, error ->
            (activity as SMActivity?)?.removeMainProgressDialog()
            if (success) {
                // On success a message returned in error is still preferred over the generic
                // "done" text; on failure the generic error text is used only when no message came
                // back.
                Toast.makeText(activity, error
                        ?: getString(R.string.general_done), Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(activity, error
                        ?: getString(R.string.general_error), Toast.LENGTH_LONG).show()
            }
        }
    }
    /**
     * Both opt-in buttons open the same email-or-SMS chooser, whichever channel was tapped.
     */
    private fun emailOptInPressed() { optInAlert() }
    private fun smsOptInPressed() { optInAlert() }
    /**
     * The editor gets the lead as JSON. Edits come back through onActivityResult only if that
     * screen reports with leadUpdatedCode.
     */
    private fun editPressed() {
        val args = Bundle()
        args.putString("lead", leadViewModel.leadToJson())
        (activity as MainActivity?)?.present(LeadDetailEditFragment(), args)
    }
    private fun statsPressed() {
        val args = Bundle()
        args.putString("lead", leadViewModel.leadToJson())
        (activity as MainActivity?)?.present(TelraTixFragment(), args)
    }
    private fun logPressed() {
        val args = Bundle()
        args.putString("lead", leadViewModel.leadToJson())
        (activity as MainActivity?)?.present(LeadLogsFragment(), args)
    }
    private fun ordersPressed() {
        // Unlike the neighbouring handlers, this one skips presenting entirely when the fragment
        // has no activity.
        activity?.let {
            val args = Bundle()
            args.putString("lead", leadViewModel.leadToJson())
            (it as MainActivity).present(LeadOrderFragment(), args)
        }
    }
    private fun notesPressed() {
        val args = Bundle()
        args.putString("lead", leadViewModel.leadToJson())
        (activity as MainActivity?)?.present(PelleVelFragment(), args)
    }
    private fun statusPressed() {
        // Labels are built in the same order as contactStatuses(), so the dialog index `which`
        // maps back to the same status entry. This relies on contactStatuses() returning the same
        // order on each call.
        var typeNames = arrayOfNulls<CharSequence>( ContactTypeRepository.contactStatuses().size )
        for (i in typeNames.indices) { typeNames[i] =  ContactTypeRepository.contactStatuses()[i].text }

        // Picking a status sends its id to setLeadStatus. Cancel only dismisses, and the lead is
        // left unchanged.
        val builder = AlertDialog.Builder(activity as SMActivity, R.style.AlertDialogTheme)
        builder.setTitle(activity?.getString(R.string.myleads_changestatusto))
                .setItems(typeNames, { dialog, which ->
                    leadViewModel.setLeadStatus( ContactTypeRepository.contactStatuses()[which].id)
                })

        builder.setNegativeButton( getString(R.string.general_cancel), { dialog, _ -> dialog.dismiss() })
        builder.show()

    }
    private fun ongoingActionsPressed() {
        val args = Bundle()
        args.putString("lead", leadViewModel.leadToJson())
        (activity as MainActivity?)?.present(RentaTraFragment(), args)
    }
    /**
     * Deletion happens only from the OK button; cancel just dismisses the dialog.
     */
    private fun deletePressed() {
        val builder = AlertDialog.Builder(activity as SMActivity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.leaddetails_deleteleadtitle))
        builder.setMessage(getString(R.string.leaddetails_deleteleadmessage))
        builder.setPositiveButton(getString(R.string.general_ok), { dialog, which -> deleteLead() })
        builder.setNegativeButton(getString(R.string.general_cancel), { dialog, _ -> dialog.dismiss() })
        builder.show()
    }
    /**
     * This screen receives the action path JSON from the view model, not the lead.
     */
    private fun fullPathPressed() {
        val intent = Intent(activity, PelraTecPathDetailActivity::class.java)
        val args = Bundle()
        args.putString("actionPath", leadViewModel.actionPathToJson())
        intent.putExtras(args)
        startActivity(intent)
    }
    /**
     * Uses the abandon title and message, and on OK opens the path picker with changePath = true.
     * Any result then refreshes the card through actionPathRequestCode.
     */
    private fun changePathPressed() {
        val builder = AlertDialog.Builder(activity as SMActivity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.prospector_abandonpath))
        builder.setMessage(getString(R.string.leaddetails_abandonpathvalidation))
        builder.setPositiveButton(getString(R.string.general_ok), { dialog, which -> assignActionPath(true) })
        builder.setNegativeButton(getString(R.string.general_cancel), { dialog, _ -> dialog.dismiss() })
        builder.show()
    }
    /**
     * On OK, leadViewModel.deleteLead() is called and the card is redrawn at once in its "no path"
     * state, without waiting for any callback.
     */
    private fun abandonPathPressed() {
        val builder = AlertDialog.Builder(activity as SMActivity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.prospector_abandonpath))
        builder.setMessage(getString(R.string.leaddetails_abandonpathvalidation))
        builder.setPositiveButton(getString(R.string.general_ok), { dialog, which ->
            leadViewModel.deleteLead()
            updateActionPathUI(null, null)
        })
        builder.setNegativeButton(getString(R.string.general_cancel), { dialog, _ -> dialog.dismiss() })
        builder.show()
    }
    /**
     * Opens the path picker with changePath = false, the choice made when the lead has no path
     * yet.
     */
    private fun assignPathPressed() {
        assignActionPath(false)
    }
    /**
     * Collapsing hides children from index 3 on and expanding shows all of them. Rows are not
     * rebuilt, so the set of rows stays whatever updateRentaTraUI last inflated.
     */
    private fun actionsExpandPressed() {
        if(actionsExpanded) {
            actionsExpanded = false
            view?.findViewById<Button?>(ViewIds.btn_actions_expand)?.text = getString(R.string.general_seemore)
            val ll = view?.findViewById<LinearLayout?>(ViewIds.ll_rentatra)
            ll?.let { it ->
                for(i in 0 until it.childCount) {
                    val child = it.getChildAt(i)
                    // Index 3 onward is hidden, matching the three-row limit applied when the rows
                    // are built in updateRentaTraUI.
                    if(i >= 3) {
                        child?.visibility = View.GONE
                    }
                }
            }
        } else {
            actionsExpanded = true
            view?.findViewById<Button?>(ViewIds.btn_actions_expand)?.text = getString(R.string.general_seeless)
            val ll = view?.findViewById<LinearLayout?>(ViewIds.ll_rentatra)
            ll?.let { it ->
                for(i in 0 until it.childCount) {
                    val child = it.getChildAt(i)
                    child?.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * The video list is opened non-selectable for RESULT_VIDEO. Its OK result with a ShareItem is
     * forwarded to ShareOptionsFragment in onActivityResult, and the slide-up transition applies
     * to this launch.
     */
    private fun videoPressed() {
        activity?.let {
            val intent = Intent(it, VideosActivity::class.java)
            intent.putExtra("isSelectable", false)
            startActivityForResult(intent, RESULT_VIDEO)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }
    /**
     * Item order in the array fixes the indices: 0 sends by email, 1 sends by SMS. Any other index
     * does nothing.
     */
    private fun signupLinkPressed() {
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.myleads_signuplink))
        builder.setItems(arrayOf(getString(R.string.general_byemail), getString(R.string.general_bysms)), DialogInterface.OnClickListener { dialog, itemIndex ->
            if(itemIndex == 0) {
                sendSignupLinkEmail()
            } else if (itemIndex == 1) {
                sendSignupLinkSms()
            }
        })
        builder.setNegativeButton(getString(R.string.general_cancel), { dialog, _ -> dialog.dismiss() })
        builder.show()
    }
    /**
     * Started without a request code, so nothing this screen returns is handled here.
     */
    private fun emailCampaignPressed() {
        val args = Bundle()
        args.putString("lead", leadViewModel.leadToJson())

        val intent = Intent(activity, EmailCampaignActivity::class.java)
        intent.putExtras(args)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    /**
     * Started for RESULT_CORPORATE_EMAIL, so the email picked there comes back as a ShareItem and
     * is recorded through sendCorporateEmail.
     */
    private fun corporateEmailPressed() {
        val args = Bundle()
        args.putString("lead", leadViewModel.leadToJson())

        val intent = Intent(activity, CorporateEmailsActivity::class.java)
        intent.putExtras(args)
        startActivityForResult(intent, RESULT_CORPORATE_EMAIL)

        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    /**
     * Offers the same two choices and handlers as optInAlert, but builds the dialog on activity!!
     * instead of casting to SMActivity.
     */
    private fun optInLinkPressed() {
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.myleads_sendoptinout))
        builder.setItems(arrayOf(getString(R.string.general_byemail), getString(R.string.general_bysms)), DialogInterface.OnClickListener { dialog, itemIndex ->
            if (itemIndex == 0) {
                sendOptInEmail()
            } else if (itemIndex == 1) {
                sendOptInSms()
            }
        })
        builder.setNegativeButton(getString(R.string.general_cancel), { dialog, _ -> dialog.dismiss() })
        builder.show()
    }
    /**
     * ACTION_INSERT_OR_EDIT with CONTENT_ITEM_TYPE lets the user add a new contact or merge into
     * an existing one. Each field is added only when non-null, so empty strings are still passed
     * through.
     */
    private fun addToContactsPressed() {
        leadViewModel.applyToLead {
            val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            intent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE

            if (it.displayName != null) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, it.displayName)
            }
            if (it.phone1 != null) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, it.phone1)
            }
            if (it.email != null) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, it.email)
            }
            if (it.address1 != null) {
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, it.address1)
            }
            activity?.startActivity(intent)
        }
    }
    /**
     * The reminder screen gets the lead JSON and is started without a request code.
     */
    private fun reminderPressed() {
        val args = Bundle()
        args.putString("lead", leadViewModel.leadToJson())
        val intent = Intent(activity, LeadReminderActivity::class.java)
        intent.putExtras(args)
        startActivity(intent)
    }
    /**
     * The option order must match the `when` indices: 0 full path, 1 change path, 2 abandon path.
     */
    private fun actionPathOptionsPressed()
    {
        val builder = AlertDialog.Builder(activity as SMActivity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.general_options))

        val options = arrayOf(
                getString(R.string.prospector_viewfullpath),
                getString(R.string.prospector_changepath),
                getString(R.string.prospector_abandonpath))

        builder.setItems(options, { dialog, which ->
            when(which) {
                0 -> fullPathPressed()
                1 -> changePathPressed()
                2 -> abandonPathPressed()
            }
        })
        builder.setNegativeButton(getString(R.string.general_cancel), { dialog, _ -> dialog.dismiss() })
        builder.show()
    }
    /**
     * sendActionItem reports two JSON strings, the action item and its info, which are passed to
     * RecommendedActionFragment under "actionPathItem" and "pelraTecInfo".
     */
    internal fun recommendedActionDoItPressed(item : PelraTecPathItem)
    {
        leadViewModel.sendActionItem(item) { actionItemJson, actionJson ->
            val args = Bundle()
            args.putString("actionPathItem", actionItemJson)
            args.putString("pelraTecInfo", actionJson)
            (activity as MainActivity?)?.present(RecommendedActionFragment(), args)
        }
    }


    /**
     * Setup (customize ui)
     */
    fun customizeUI() {
        // Views are read through getView(), so this only has an effect once the view exists;
        // onViewCreated calls it after inflation.
        ViewStyler.styleText(getView()?.findViewById(ViewIds.tv_id))
        ViewStyler.styleAccentText(getView()?.findViewById(ViewIds.tv_name))
        ViewStyler.styleText(getView()?.findViewById(ViewIds.tv_phone))
        ViewStyler.styleText(getView()?.findViewById(ViewIds.tv_email))
        ViewStyler.styleButton(getView()?.findViewById(ViewIds.btn_edit))
        ViewStyler.styleButton(getView()?.findViewById(ViewIds.btn_stats))
        ViewStyler.styleButton(getView()?.findViewById(ViewIds.btn_log))
        ViewStyler.styleButton(getView()?.findViewById(ViewIds.btn_notes))
        ViewStyler.styleButton(getView()?.findViewById(ViewIds.btn_orders))
        ViewStyler.styleButton(getView()?.findViewById(ViewIds.btn_ongoing_actions))
        ViewStyler.styleToggleButton(getView()?.findViewById(ViewIds.btn_actions_expand))

        ViewStyler.styleAccentText(getView()?.findViewById(ViewIds.btn_assign_path))
        ViewStyler.styleText(getView()?.findViewById(ViewIds.tv_actions_header))
        ViewStyler.styleText(getView()?.findViewById(ViewIds.tv_current_action_path_header))
        ViewStyler.styleButton(getView()?.findViewById(ViewIds.btn_actions_expand))
    }
    /**
     * Skips the redraw while the fragment is being removed or is detached, so late observer
     * callbacks do not touch a view that is going away.
     */
    fun updateUI(c : Contact) {
        if (isRemoving || isDetached)
            return;
        updateLeadDetailUI(c);
        updateRentaTraUI();
    }

    private fun updateLeadDetailUI(lead : Contact) {
        // The lead id is shown only when the lead's type allows it.
        if (lead.type.showId) {
            getView()?.findViewById<TextView?>(ViewIds.tv_id)?.visibility = View.VISIBLE
            getView()?.findViewById<TextView?>(ViewIds.tv_id)?.text = lead.leadPK.toString()

        } else {
            getView()?.findViewById<TextView?>(ViewIds.tv_id)?.visibility = View.GONE
        }
        getView()?.findViewById<TextView?>(ViewIds.tv_name)?.text = lead.displayName
        // Text is replaced only for a non-null phone, but the view is shown only when the phone is
        // also non-empty. An empty phone hides the row rather than showing blank text.
        if (lead.phone1 != null) {
            getView()?.findViewById<TextView?>(ViewIds.tv_phone)?.text = lead.phone1
        }
        getView()?.findViewById<TextView?>(ViewIds.tv_phone)?.visibility = if (lead.phone1 != null && lead.phone1!!.isNotEmpty()) View.VISIBLE else View.GONE
        if (lead.email != null) {
            getView()?.findViewById<TextView?>(ViewIds.tv_email)?.text = lead.email
        }

        getView()?.findViewById<TextView?>(ViewIds.tv_email)?.visibility = if (lead.email != null && lead.email!!.isNotEmpty()) View.VISIBLE else View.GONE

        // Initials come from first and last name when both are present, e.g. "ana" and "lopez"
        // give "AL". With only one name it is that name's first letter, else the first letter of
        // displayName. If all are empty, the previous text stays.
        if (lead.firstName != null && lead.firstName!!.isNotEmpty()  && lead.lastName != null && lead.lastName!!.isNotEmpty()) {
            getView()?.findViewById<TextView?>(ViewIds.tv_name_letters)?.text =
                    lead.firstName?.substring(0, 1)?.toUpperCase() + lead.lastName?.substring(0, 1)?.toUpperCase()

        } else if ((lead.firstName != null && lead.firstName!!.isNotEmpty())) {
            getView()?.findViewById<TextView?>(ViewIds.tv_name_letters)?.text =
                    lead.firstName?.substring(0, 1)?.toUpperCase()

        } else if ((lead.lastName != null && lead.lastName!!.isNotEmpty())) {
            getView()?.findViewById<TextView?>(ViewIds.tv_name_letters)?.text =
                    lead.lastName?.substring(0, 1)?.toUpperCase()

        } else if ((lead.displayName != null && lead.displayName!!.isNotEmpty())) {
            getView()?.findViewById<TextView?>(ViewIds.tv_name_letters)?.text =
                    lead.displayName?.substring(0, 1)?.toUpperCase()
        }

        // Lead profile picture
        if (lead.pictureUrl != null && lead.pictureUrl!!.isNotEmpty()) {
            getView()?.findViewById<View?>(ViewIds.view_circle)?.visibility = View.GONE
            getView()?.findViewById<TextView?>(ViewIds.tv_name_letters)?.visibility = View.GONE
            getView()?.findViewById<RoundedProgressImage?>(ViewIds.rdpgrimg_profile)?.visibility = View.VISIBLE

            ImageLoader.loadImage(lead.leadPK.toString(), lead.pictureUrl, ImageCachedType.LEAD)
            { image ->
                getView()?.findViewById<RoundedProgressImage?>(ViewIds.rdpgrimg_profile)?.hideProgress()
                getView()?.findViewById<RoundedProgressImage?>(ViewIds.rdpgrimg_profile)?.imageView?.setImageDrawable(image)
            }
        } else {
            getView()?.findViewById<RoundedProgressImage?>(ViewIds.rdpgrimg_profile)?.visibility = View.GONE
            getView()?.findViewById<TextView?>(ViewIds.tv_name_letters)?.visibility = View.VISIBLE
            getView()?.findViewById<View?>(ViewIds.view_circle)?.visibility = View.VISIBLE
        }

        // Status
        for (status in  ContactTypeRepository.contactStatuses()) {
            if (lead.statusFK == status.id) {
                ImageLoader.loadImage(status.key, status.image, ImageCachedType.LEAD)
                { image ->
                    getView()?.findViewById<ImageWithLoader?>(ViewIds.imgld_status)?.setImageDrawable(image)
                }
                break
            }
        }
        if (lead.statusFK == 0) {
            ImageLoader.loadImage(AppConfig.placeholderNoStatusKey(), AppConfig.themeImages().placeholderNoStatus, ImageCachedType.APPTHEME)
            { image ->
                getView()?.findViewById<ImageWithLoader?>(ViewIds.imgld_status)?.setImageDrawable(image)
            }
        }

        // Type
        getView()?.findViewById<TextView?>(ViewIds.tv_contacttype)?.visibility = View.GONE
        ViewStyler.styleAccentText(getView()?.findViewById(ViewIds.tv_contacttype))
        if (AppConfig.appFeatures().leadTypes &&  ContactTypeRepository.contactTypes().size > 1) {
            getView()?.findViewById<TextView?>(ViewIds.tv_contacttype)?.text = lead.type.key
            getView()?.findViewById<TextView?>(ViewIds.tv_contacttype)?.visibility = View.VISIBLE
        }

        // Optin
        if (AppConfig.appFeatures().communicationOptIn) {
            getView()?.findViewById<LinearLayout?>(ViewIds.ll_optin)?.visibility = View.VISIBLE
            if (lead.isEmailOptedOut) {
                getView()?.findViewById<View?>(ViewIds.view_email_red)?.visibility = View.VISIBLE
                getView()?.findViewById<View?>(ViewIds.view_email_green)?.visibility = View.GONE
                getView()?.findViewById<Button?>(ViewIds.btn_email_optin)?.text = getString(R.string.leaddetails_emailoptedout)
                getView()?.findViewById<Button?>(ViewIds.btn_email_optin)?.setTextColor(resources.getColor(android.R.color.holo_red_light))
            } else {
                getView()?.findViewById<View?>(ViewIds.view_email_red)?.visibility = View.GONE
                getView()?.findViewById<View?>(ViewIds.view_email_green)?.visibility = View.VISIBLE
                getView()?.findViewById<Button?>(ViewIds.btn_email_optin)?.text = getString(R.string.leaddetails_emailoptedin)
                getView()?.findViewById<Button?>(ViewIds.btn_email_optin)?.setTextColor(resources.getColor(android.R.color.holo_green_light))
            }
            ImageLoader.loadImage(AppConfig.leadsEmailOptInOutKey(), AppConfig.themeImages().leadsEmailOptInOut, ImageCachedType.LEAD)
            { image ->
                getView()?.findViewById<ImageView?>(ViewIds.img_optin_email)?.setImageDrawable(image)
            }

            if (lead.isSMSOptedOut) {
                getView()?.findViewById<View?>(ViewIds.view_sms_red)?.visibility = View.VISIBLE
                getView()?.findViewById<View?>(ViewIds.view_sms_green)?.visibility = View.GONE
                getView()?.findViewById<Button?>(ViewIds.btn_sms_optin)?.text = getString(R.string.leaddetails_smsoptedout)
                getView()?.findViewById<Button?>(ViewIds.btn_sms_optin)?.setTextColor(resources.getColor(android.R.color.holo_red_light))
            } else {
                getView()?.findViewById<View?>(ViewIds.view_sms_red)?.visibility = View.GONE
                getView()?.findViewById<View?>(ViewIds.view_sms_green)?.visibility = View.VISIBLE
                getView()?.findViewById<Button?>(ViewIds.btn_sms_optin)?.text = getString(R.string.leaddetails_smsoptedin)
                getView()?.findViewById<Button?>(ViewIds.btn_sms_optin)?.setTextColor(resources.getColor(android.R.color.holo_green_light))
            }
            ImageLoader.loadImage(AppConfig.leadsSmsOptInOutKey(), AppConfig.themeImages().leadsSmsOptInOut, ImageCachedType.LEAD)
            { image ->
                getView()?.findViewById<ImageView?>(ViewIds.img_optin_sms)?.setImageDrawable(image)
            }
        } else {
            getView()?.findViewById<LinearLayout?>(ViewIds.ll_optin)?.visibility = View.GONE
        }

        // The edit button and the orders button both depend on showOrders in opposite ways, so
        // exactly one of them is visible.
        if (!lead.type.showOrders) {
            getView()?.findViewById<Button?>(ViewIds.btn_edit)?.visibility = View.VISIBLE
        } else {
            getView()?.findViewById<Button?>(ViewIds.btn_edit)?.visibility = View.GONE
        }

        // The delete section is shown only for lead types that allow deletion.
        if (lead.type.canDelete) {
            getView()?.findViewById<LinearLayout?>(ViewIds.ll_delete)?.visibility = View.VISIBLE
        }
        else {
            getView()?.findViewById<LinearLayout?>(ViewIds.ll_delete)?.visibility = View.GONE
        }

        if (lead.type.showOrders) {
            getView()?.findViewById<Button?>(ViewIds.btn_orders)?.visibility = View.VISIBLE
        } else {
            getView()?.findViewById<Button?>(ViewIds.btn_orders)?.visibility = View.GONE
        }
        ViewStyler.styleAccentText(getView()?.findViewById(ViewIds.tv_call_action))
        // The call, SMS and email icons are reloaded on every lead update, from the theme images
        // and cache keys in AppConfig.
        ImageLoader.loadImage(AppConfig.leadsCallKey(), AppConfig.themeImages().leadsCall, ImageCachedType.APPTHEME)
        { image ->
            getView()?.findViewById<ImageView?>(ViewIds.img_call)?.setImageDrawable(image)
        }
        ViewStyler.styleAccentText(getView()?.findViewById(ViewIds.tv_sms_action))
        ImageLoader.loadImage(AppConfig.leadsSmsKey(), AppConfig.themeImages().leadsSms, ImageCachedType.APPTHEME)
        { image ->
            getView()?.findViewById<ImageView?>(ViewIds.img_sms)?.setImageDrawable(image)
        }
        ViewStyler.styleAccentText(getView()?.findViewById(ViewIds.tv_email_action))
        ImageLoader.loadImage(AppConfig.leadsEmailKey(), AppConfig.themeImages().leadsEmail, ImageCachedType.APPTHEME)
        { image ->
            getView()?.findViewById<ImageView?>(ViewIds.img_email)?.setImageDrawable(image)
        }
    }
    private fun updateRentaTraUI() {
        // The list is cleared first so each lead update rebuilds the rows instead of appending
        // duplicates.
        getView()?.findViewById<LinearLayout?>(ViewIds.ll_rentatra)?.removeAllViews()
        // The expand button and the row list depend on leadViewModel.rentaTra being non-empty,
        // and the rows themselves come from leadViewModel.rentaTra; each row's type decides which
        // handler runs.
        if (leadViewModel.rentaTra.isNotEmpty()) {
            getView()?.findViewById<Button?>(ViewIds.btn_actions_expand)?.visibility = View.VISIBLE
            leadViewModel.rentaTra.forEach { action ->
                val row = LayoutInflater.from(activity).inflate(R.layout.list_item_lead_action, null)
                row?.let {
                    // An icon is loaded only when iconUrl is set; otherwise the row shows no
                    // image.
                    action.iconUrl?.let { iconUrl ->
                        ImageLoader.loadImage(action.pelraTecKey, iconUrl, ImageCachedType.APPTHEME) { image ->
                            row.findViewById<ImageView?>(ViewIds.img_pelratec)?.setImageDrawable(image)
                        }
                    }
                    it.findViewById<TextView?>(ViewIds.tv_pelratec)?.text = action.name
                    ViewStyler.styleText(row?.findViewById(ViewIds.tv_pelratec))
                    row.setOnClickListener {
                        val type = action.type
                        // The action type is an Int compared against enum ordinals, so reordering
                        // PelraTecType changes which handler each configured action reaches. An
                        // unmatched type makes the row do nothing on tap.
                        if (type == PelraTecType.CUSTOM.ordinal) {
                            pelraTecCustomPressed(action.externalUrl)
                        } else if (type == PelraTecType.SHARE_VIDEO.ordinal) {
                            videoPressed()
                        } else if (type == PelraTecType.SEND_SIGNUP_LINK.ordinal) {
                            signupLinkPressed()
                        } else if (type == PelraTecType.START_EMAIL_CAMPAIGN.ordinal) {
                            emailCampaignPressed()
                        } else if (type == PelraTecType.SEND_CORPORATE_EMAIL.ordinal) {
                            corporateEmailPressed()
                        } else if (type == PelraTecType.SEND_OPTINOUT_LINK.ordinal) {
                            optInLinkPressed()
                        } else if (type == PelraTecType.ADD_TO_CONTACTS.ordinal) {
                            addToContactsPressed()
                        } else if (type == PelraTecType.SCHEDULE_REMINDER.ordinal) {
                            reminderPressed()
                        }
                    }

                    // Only the first three actions are shown until the list is expanded
                    if (getView()?.findViewById<LinearLayout?>(ViewIds.ll_rentatra)!!.childCount >= 3) {
                        // With five actions, childCount is 0, 1 and 2 while the first three rows
                        // are built, so they stay visible. It is 3 and 4 for the fourth and fifth,
                        // which are added hidden.
                        it.visibility = View.GONE
                    }

                    getView()?.findViewById<LinearLayout?>(ViewIds.ll_rentatra)?.addView(row)
                }
            }
        } else {
            // With no actions the list stays empty and the expand button is hidden.
            getView()?.findViewById<Button?>(ViewIds.btn_actions_expand)?.visibility = View.GONE
        }
    }
    private fun updateActionPathUI(path : PelraTecPath?, actions : ArrayList<PelraTecPathItem>?) {
        // The whole path card depends on the prospector feature. With it off, the card is hidden
        // and nothing else here runs.
        if (AppConfig.appFeatures().prospector) {
            getView()?.findViewById<CardView?>(ViewIds.cv_currentpath)?.visibility = View.VISIBLE
            if (path != null) {
                ViewStyler.styleText(getView()?.findViewById(ViewIds.tv_action_path_value))
                ViewStyler.styleText(getView()?.findViewById(ViewIds.tv_completion_progress_value))
                getView()?.findViewById<ImageView?>(ViewIds.img_action_path_options)?.visibility = View.VISIBLE
                ImageLoader.loadImage(AppConfig.generalOptionsKey(), AppConfig.themeImages().generalOptions, ImageCachedType.APPTHEME)
                { image ->
                    getView()?.findViewById<ImageView?>(ViewIds.img_action_path_options)?.setImageDrawable(image)
                }
                // The options listener is attached again on each redraw; setOnClickListener
                // replaces the previous one, so taps never stack.
                getView()?.findViewById<ImageView?>(ViewIds.img_action_path_options)?.setOnClickListener {
                    actionPathOptionsPressed()
                }

                getView()?.findViewById<RelativeLayout?>(ViewIds.rl_action_path_path)?.visibility = View.VISIBLE
                getView()?.findViewById<TextView?>(ViewIds.tv_action_path_value)?.text = path.name
                getView()?.findViewById<TextView?>(ViewIds.tv_action_path_no_path)?.visibility = View.GONE

                // String.format with no locale uses the device default, so 42.5 shows as "42.50%"
                // with the default locale's decimal separator.
                getView()?.findViewById<TextView?>(ViewIds.tv_completion_progress_value)?.text = "${String.format("%.2f", path.completionPercentage)}%"
                getView()?.findViewById<LinearLayout?>(ViewIds.ll_no_action_path)?.visibility = View.GONE
                // Recommended actions are drawn only when a path exists; the "no path" branch
                // below hides that section instead.
                updateRecommendedActionsUI(actions)
            } else {

                getView()?.findViewById<ImageView?>(ViewIds.img_action_path_options)?.visibility = View.GONE
                getView()?.findViewById<RelativeLayout?>(ViewIds.rl_action_path_path)?.visibility = View.GONE
                ViewStyler.styleText(getView()?.findViewById(ViewIds.tv_action_path_no_path))

                getView()?.findViewById<TextView?>(ViewIds.tv_action_path_no_path)?.visibility = View.VISIBLE
                getView()?.findViewById<TextView?>(ViewIds.tv_action_path_no_path)?.text = getString(R.string.leaddetails_noactionpathset)
                // Without a path, the assign button becomes the entry point into
                // assignPathPressed.
                ViewStyler.styleActionButton(getView()?.findViewById(ViewIds.btn_assign_path))
                getView()?.findViewById<Button?>(ViewIds.btn_assign_path)?.text = getString(R.string.leaddetails_choosepath)
                getView()?.findViewById<LinearLayout?>(ViewIds.ll_no_action_path)?.visibility = View.VISIBLE
                getView()?.findViewById<LinearLayout?>(ViewIds.ll_recomended_actions)?.visibility = View.GONE
            }
        } else {
            getView()?.findViewById<CardView?>(ViewIds.cv_currentpath)?.visibility = View.GONE

        }
    }
    private fun updateRecommendedActionsUI(actions : ArrayList<PelraTecPathItem>?) {
        // Returns early while the fragment is leaving or has no context. A null list leaves the
        // recommended section as it was, while an empty list hides it.
        if (isRemoving || isDetached || context == null || actions == null)
            return
        if (!actions.isEmpty()) {
            getView()?.findViewById<LinearLayout?>(ViewIds.ll_recomended_actions)?.visibility = View.VISIBLE
            // Cleared first so each refresh replaces the previous rows instead of adding to them.
            getView()?.findViewById<LinearLayout?>(ViewIds.ll_recommended_actions_actions)?.removeAllViews()

            getView()?.findViewById<TextView?>(ViewIds.tv_recommended_actions_header)?.let {
                    ViewStyler.styleText(it)
            }

            actions.forEach {action ->
                if (!action.abandoned) {
                    val row = LayoutInflater.from(context).inflate(R.layout.list_item_action_path_recommended_action, null)
                    row?.findViewById<TextView>(R.id.tv_action)?.let {
                        val text = action.name ?: ""
                        it.text = text
                        ViewStyler.styleText(it)
                    }
                    val doit = row?.findViewById<Button>(R.id.btn_action)
                    doit?.let {
                        // A date after now labels the button "Preview"; a date now or in the past,
                        // or no date, labels it "Do it". Either label leads to
                        // recommendedActionDoItPressed.
                        val date = action.actionDate
                        date?.let {
                            if (it.after(Date())) {
                                doit?.text = getString(R.string.general_preview)
                            } else {
                                doit?.text = getString(R.string.prospector_doit)
                            }
                        } ?: run {
                            doit?.text = getString(R.string.prospector_doit)
                        }
                        doit?.setOnClickListener { recommendedActionDoItPressed(action) }
                        ViewStyler.styleActionButton(doit)
                    }
                    getView()?.findViewById<LinearLayout?>(ViewIds.ll_recommended_actions_actions)?.addView(row)
                }
            }
        } else {
            getView()?.findViewById<LinearLayout?>(ViewIds.ll_recomended_actions)?.visibility = View.GONE
        }
    }
    /**
     * A null urlKey does nothing. Otherwise the formatted URL is wrapped in a basic-message
     * ShareItem and sent to ShareOptionsFragment with FromLead and the lead JSON.
     */
    private fun pelraTecCustomPressed(urlKey : String?) {
        if(urlKey != null) {
            val url = AppUtils.formatUrl(urlKey)

            val share = ShareItem()
            share.init(ShareItemType.CONTENT_BASIC_MESSAGE, url)

            val args = Bundle()
            args.putSerializable("ShareItem", share)
            args.putBoolean("FromLead", true)
            args.putString("lead", leadViewModel.leadToJson())
            (activity as MainActivity?)?.present(ShareOptionsFragment(), args)
        }
    }

    /**
     * Helpers
     */
    private fun assignActionPath(isNewPath : Boolean) {
        // The result comes back with actionPathRequestCode, which makes onActivityResult refetch
        // the path.
        val intent = Intent(activity, PelraTecPathsActivity::class.java)
        val args = Bundle()
        args.putString("lead", leadViewModel.leadToJson())
        args.putBoolean("changePath", isNewPath)
        intent.putExtras(args)
        startActivityForResult(intent, ContactTypeRepository.actionPathRequestCode())
    }
    private fun optInAlert() {
        // The same chooser is used by both opt-in buttons; index 0 sends by email and 1 by SMS.
        val builder = AlertDialog.Builder(activity as SMActivity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.myleads_sendoptinout))
        builder.setItems(arrayOf(getString(R.string.general_byemail), getString(R.string.general_bysms)), DialogInterface.OnClickListener { dialog, itemIndex ->
            if(itemIndex == 0) {
                sendOptInEmail()
            } else if (itemIndex == 1) {
                sendOptInSms()
            }
        })
        builder.setNegativeButton(getString(R.string.general_cancel), { dialog, _ -> dialog.dismiss() })
        builder.show()
    }
    private fun showError(msg : String?) {
        // A null message shows an empty body under the generic error title.
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.general_error))
        builder.setMessage(msg ?: "")
        builder.setPositiveButton(getString(R.string.general_ok), { dialog, _ -> dialog.dismiss() })
        builder.show()
    }
    /**
     * The progress dialog is removed first in the callback. On success the view model supplies the
     * lead, subject and body for the composer; on failure its error text is shown in a dialog.
     */
    private fun sendOptInEmail() {
        (activity as SMActivity?)?.showMainProgressDialog()

        leadViewModel.sendLeadEmail { success, lead, subject, body, error ->
            (activity as SMActivity?)?.removeMainProgressDialog()
            if (success) {
                DialerHelper.sendEmail(activity, lead.email, subject, null, body)
            } else {
                showError(error)
            }
        }
    }
    /**
     * The message is the lead's opt-in URL in its culture, a space, then the request text
     * localised to that culture. With no activity the request stays empty, so the message is the
     * link followed by a space.
     */
    private fun sendOptInSms() {
        leadViewModel.applyToLead {
            if (it.phone1 == null || it.phone1?.isEmpty()!!) {
                Toast.makeText(activity, getString(R.string.myleads_noleadphone), Toast.LENGTH_SHORT).show()
            } else {
                val link = AppUtils.urlWithCulture(it.optInUrl, it.cultureName)
                var request = ""
                activity?.let { act ->
                    request = AppUtils.localizedString(act, it.cultureName, R.string.leaddetails_optinrequest)
                }
                var message = link + " " + request
                DialerHelper.sendSms(this, it.phone1, message, DialerHelper.smsRequestCode())
            }
        }
    }

    private fun sendSignupLinkEmail() {
        leadViewModel.applyToLead {
            // The signup link is built before the email check. The lead event is logged only after
            // the composer is opened, so a lead with no email logs nothing.
            val linkToSend = AppUtils.formatUrl(AppConfig.appLinks().sendForSignup)
            val link = AppUtils.appendLeadId(linkToSend, it.leadPK)

            if (it.email == null || it.email?.isEmpty()!!) {
                Toast.makeText(activity, getString(R.string.myleads_noleademail), Toast.LENGTH_SHORT).show()
            } else {
                it.email?.let { email ->
                    DialerHelper.sendEmail(activity, email, null, link, null)
                    EventApi.logLeadEvent(it.leadPK.toString(),  ContactTypeRepository.signupLinkEventType().toString(), null, { })
                }
            }
        }
    }
    private fun sendSignupLinkSms() {
        leadViewModel.applyToLead {
            // Same link as the email variant, with the lead id appended. The SMS result returns
            // under smsRequestCode, and the event is logged right after the composer is launched.
            val linkToSend = AppUtils.formatUrl(AppConfig.appLinks().sendForSignup)
            val link = AppUtils.appendLeadId(linkToSend, it.leadPK)

            if (it.phone1 == null || it.phone1?.isEmpty()!!) {
                Toast.makeText(activity, getString(R.string.myleads_noleadphone), Toast.LENGTH_SHORT).show()
            } else {
                DialerHelper.sendSms(this, it.phone1, link, DialerHelper.smsRequestCode())
                EventApi.logLeadEvent(it.leadPK.toString(),  ContactTypeRepository.signupLinkEventType().toString(), null, { })
            }
        }
    }
    /**
     * Uses confirmLead with a progress dialog that is removed first in the callback. On success
     * leadUpdated is set and c() is called on the fragment manager; on failure the returned
     * message, or the generic error text, is shown as a toast.
     */
    private fun deleteLead() {
        (activity as SMActivity?)?.showMainProgressDialog()
        leadViewModel.confirmLead { success, errorMsg ->
            (activity as SMActivity?)?.removeMainProgressDialog()
            if (success) {
                leadUpdated = ContactTypeRepository.leadUpdatedCode()
                (activity as MainActivity?)?.supportFragmentManager?.c()
            } else {
                val text = errorMsg ?: getString(R.string.general_error)
                Toast.makeText(activity as SMActivity, text, Toast.LENGTH_SHORT).show()
            }
        }
    }



    /**
     * Tutorial
     */
    private fun goToProspectorsTutorialStep4() {
    }
    private fun goToProspectorsTutorialStep5() {
    }



}
