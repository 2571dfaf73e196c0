/*
 * Lets the user write a message about one piece of content and send it to a list of receivers. It
 * can send by SMS or MMS, through an email chooser, as a server-sent email message or campaign, or
 * as a post to selected Facebook pages. The fragment arguments pick the channel ("SharableType")
 * and the content ("ShareItem"). initData fills the text, URL and image views from them. Receivers
 * come back from picker activities and are merged into contacts by validContacts. The share menu
 * item resets leadIndex to 0 and calls sharePressed. Sending then moves forward one receiver at a
 * time, resumed by onActivityResult or by the server callbacks, until leadIndex passes the last
 * contact.
 */
package com.dornera.mainSDK.fragments

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.CropImageActivity
import com.dornera.mainSDK.activities.EmailResultActivity
import com.dornera.mainSDK.activities.GroupsActivity
import com.dornera.mainSDK.activities.LocalContactsActivity
import com.dornera.mainSDK.activities.SelectContactsActivity
import com.dornera.mainSDK.adapters.ContactListAdapter
import com.dornera.mainSDK.adapters.FacebookPagesAdapter
import com.dornera.mainSDK.api.ApiClient
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.customElements.RefreshSwipeListView.RefreshSwipeListView
import com.dornera.mainSDK.managers.AnalyticsTracker
import com.dornera.mainSDK.managers.AppConfig
import com.dornera.mainSDK.managers.AppUtils
import com.dornera.mainSDK.managers.ContactTypeRepository
import com.dornera.mainSDK.managers.FacebookHelper
import com.dornera.mainSDK.managers.ImageLoader
import com.dornera.mainSDK.managers.SessionManager
import com.dornera.mainSDK.managers.ViewStyler
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.customcontrols.CardItemObject
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.messages.EmailMessage
import com.dornera.mainSDK.models.sharable.EmailCampaign
import com.dornera.mainSDK.models.sharable.FacebookPage
import com.dornera.mainSDK.models.sharable.ResultItem
import com.dornera.mainSDK.models.sharable.ShareItem
import com.dornera.mainSDK.models.sharable.ShareItemType
import com.dornera.mainSDK.models.sharable.ShareOptionsType
import com.dornera.mainSDK.models.sharable.Video
import com.dornera.mainSDK.models.sharable.YouTubeVideo
import com.dornera.mainSDK.utilities.DialerHelper
import com.dornera.mainSDK.utilities.WebViewConfigurator

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.Serializable
import java.util.ArrayList

import org.json.JSONException

/**
 * All send-loop state (contacts, leadIndex, counters, selected pages, chosen image) lives in
 * fields of this fragment, and most methods reach views through view!!, so they may only run while
 * the fragment's view exists.
 */
class EditMessageFragment : SMFragment() {

    /**
     * Caret position read by addNameModifirePressed just before it inserts the name tag; it is
     * then used to put the caret back after the inserted text.
     */
    private var cursor_position: Int = 0
    /**
     * The share menu item; it stays null until onCreateOptionsMenu runs, which is why every writer
     * checks it before toggling isEnabled.
     */
    private var share: MenuItem? = null
    /**
     * ShareItem taken from the "ShareItem" argument in initData; its contentType and shareObject
     * drive the rest of the setup.
     */
    private var shareItem: ShareItem? = null
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screen apart
     * by comparing with these and with the DialerHelper and ContactTypeRepository codes, in a
     * first-match chain, so each value has to stay distinct.
     */
    private val RESULT_GROUT = 21
    private val RESULT_CONTACT = 33
    /**
     * Request code for requestPermissions; onRequestPermissionsResult checks it before resuming
     * the pending image request.
     */
    private val STORAGE_PERMISSION_REQUEST = 12
    private val SELECT_PHOTO = 10
    private val CAMERA_PHOTO = 9
    private val CROP_PHOTO = 11
    /**
     * MIME types used by shareByEmail: the image wildcard when an attachment URI is present, plain
     * text otherwise.
     */
    private var SHARE_TYPE_TEXT = "text/plain"
    private var SHARE_TYPE_IMAGE = "image/*"
    private var SHARE_TYPE_MMS = "vnd.android-dir/mms-sms"
    /**
     * Request code for the email chooser, so that returning from it continues the per-contact send
     * loop in onActivityResult.
     */
    private val SEND_EMAIL = 45

    /**
     * Channel parsed from the "SharableType" argument; it stays null for a missing or unknown
     * value, and then share() sends nothing.
     */
    private var shareType: ShareOptionsType? = null
    /**
     * Receivers in send order; leadIndex indexes into this list, and the list is created empty in
     * onViewCreated before the adapter is built on it.
     */
    private var contacts: ArrayList<Contact>? = null
    private var lvContacts: RefreshSwipeListView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: ContactListAdapter? = null

    private var imageUrl: Uri? = null

    /**
     * Index of the receiver handled next. The share menu sets it to 0, and each per-contact send
     * or opt-out skip adds 1. Sending stops once it exceeds contacts.size - 1; with 3 contacts,
     * the loop ends when it reaches 3.
     */
    private var leadIndex: Int = 0

    /**
     * Outcome of server-side email sends and opt-out skips. Each entry pairs a display name with
     * success or failure, and is handed to EmailResultActivity by alertDetailsPressed.
     */
    private var emailResultList = ArrayList<ResultItem>()
    /**
     * Tallies shown by showProgressAlert; the success share of their sum sets the width of the
     * progress bar.
     */
    private var successCount: Int = 0
    private var failedCount: Int = 0
    // Contents properties
    private var emailKey: String? = null
    /**
     * Type of the shared content. sharePressed dispatches on it, and share() skips name
     * replacement and URL prefixing when it is CONTENT_OPTIMISM.
     */
    private var contentType: ShareItemType? = null
    /**
     * Key of the shared video or optimism item; it is passed to AnalyticsTracker.trackContent on
     * each send.
     */
    private var contentKey: String? = null

    /**
     * Drawable loaded for optimism content; the Facebook path of sendOptimism saves this drawable
     * to a file instead of reading the view's drawing cache.
     */
    private var itemImage: Drawable? = null

    /**
     * Facebook pages of the logged-in user. itemPressed reads them by list position, and each
     * page's isSelected flag marks the pages share() will post to.
     */
    private var facebookPages = ArrayList<FacebookPage>()
    /**
     * Built on facebookPages; after each change to that list the code calls notifyDataSetChanged
     * on this adapter so the list view refreshes.
     */
    private var facebookPagesAdapter = FacebookPagesAdapter(this.facebookPages)
    /**
     * Created in authenticateFacebookUser; onActivityResult forwards every result to it first, so
     * the Facebook login flow can complete.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * The image source the user picked (SELECT_PHOTO or CAMERA_PHOTO), kept so the choice can be
     * resumed after the storage permission prompt.
     */
    private var request: Int = 0

    /**
     * File URI the camera writes the photo into; the CAMERA_PHOTO result reads it back to start
     * cropping, because the photo is not taken from the result intent.
     */
    private var tempImageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; all view lookups and listeners are set up in onViewCreated,
        // once this.view is available.
        val view = inflater.inflate(R.layout.fragment_edit_message, container, false)
        return view
    }

    /**
     * Wiring order matters here. shareType is parsed before the ContactListAdapter is built,
     * because the adapter is given it. customizeView and initData run last, because they look up
     * views and may swap the list's adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Share option type
        val bundle = this.arguments
        // Matches the argument against each enum's toString; an unmatched string leaves shareType
        // null.
        if (bundle != null) {
            val shareOption = bundle.getString("SharableType")
            if (shareOption != null) {
                if (shareOption == ShareOptionsType.SHARE_BY_SMS.toString()) {
                    this.shareType = ShareOptionsType.SHARE_BY_SMS
                } else if (shareOption == ShareOptionsType.SHARE_BY_EMAIL.toString()) {
                    this.shareType = ShareOptionsType.SHARE_BY_EMAIL
                } else if (shareOption == ShareOptionsType.SHARE_BY_FACEBOOK.toString()) {
                    this.shareType = ShareOptionsType.SHARE_BY_FACEBOOK
                }
            }
        }

        // Load image
        ImageLoader.loadImage(
            AppConfig.placeholderCameraKey(),
            AppConfig.themeImages().placeholderCamera,
            ImageCachedType.APPTHEME
        ) { bitmap ->
            val imageView =
                this.view!!.findViewById<ImageView>(AppResources.ViewIds.img_message_sharable_object)
            // Shows the camera placeholder until content loading or a picked image replaces it;
            // the callback looks the view up again, so it needs the fragment view to still exist.
            if (imageView != null) {
                imageView.setImageDrawable(bitmap)
            }
        }

        // Pull-to-refresh ends in refresh(), which only reloads Facebook pages; initData disables
        // it for SMS and email.
        this.swipeRefreshLayout = view.findViewById(R.id.swipe_contacts)

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setOnRefreshListener { this@EditMessageFragment.refresh() }
        }

        // Starts with an empty receiver list; initData may add one lead from the "lead" argument,
        // and the pickers add more through validContacts.
        this.contacts = ArrayList()
        this.lvContacts = view.findViewById(R.id.message_groupContacts)
        // The adapter is given shareType, so the parsing above must come first; activity!! assumes
        // the fragment is attached.
        this.adapter = ContactListAdapter(this.activity!!, this.contacts!!, this.lvContacts!!, this.shareType)
        this.lvContacts?.adapter = this.adapter
        // A tapped row only matters in Facebook mode, where initData has swapped in the pages
        // adapter, so that position indexes facebookPages.
        this.lvContacts?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            this@EditMessageFragment.itemPressed(position)
        }

        // Opens the dialog for choosing leads, lead groups or device contacts.
        this.view!!.findViewById<TextView>(AppResources.ViewIds.tv_receivers_add).setOnClickListener {
            this@EditMessageFragment.addPressed()
        }

        // Clears every receiver and updates the hint and the share button.
        this.view!!.findViewById<TextView>(AppResources.ViewIds.tv_receivers_remove_all)
            .setOnClickListener {
                this@EditMessageFragment.removeAllPressed()
            }

        // The modifier icon inserts the name tag into the message; initData hides it for Facebook,
        // where there is no per-receiver name.
        val modifireImg = this.view!!.findViewById<ImageView>(AppResources.ViewIds.img_modifier)
        if (modifireImg != null) {
            modifireImg.setOnClickListener {
                this@EditMessageFragment.addNameModifirePressed()
            }
        }

        // Copies the suggested-message text to the clipboard.
        val copyButton = this.view!!.findViewById<Button>(AppResources.ViewIds.btn_copy)
        if (copyButton != null) {
            copyButton.setOnClickListener { this@EditMessageFragment.copyPressed() }
        }
        // Styles the headers and controls before initData fills them with content.
        customizeView()
        initData()
    }

    override fun onResume() {
        super.onResume()

        // Re-syncs the list, the empty hint and the share button after returning from a picker or
        // sender activity.
        refreshUI()
    }

    /**
     * Inserts the general_add_name_nodifier string at the caret. share() later replaces that
     * string with each contact's first name. With text "Hello" and caret 2, the result is "He",
     * then the tag, then "llo". With caret 5 (the end), the tag is appended.
     */
    private fun addNameModifirePressed() {
        var message = view!!.findViewById<EditText>(AppResources.ViewIds.message_text).text.toString()

        cursor_position =
            view!!.findViewById<EditText>(AppResources.ViewIds.message_text).selectionStart
        val content_length = message.toCharArray()

        // Three cases: caret at the start prepends, caret inside splices, and caret at or past the
        // end appends; content_length.size equals the message length.
        if (cursor_position == 0) {
            message = getString(R.string.general_add_name_nodifier) + message
        } else if (cursor_position < content_length.size) {
            message = message.substring(0, cursor_position) + getString(R.string.general_add_name_nodifier) + message.substring(
                cursor_position
            )
        } else {
            message = message + getString(R.string.general_add_name_nodifier)
        }
        view!!.findViewById<EditText>(AppResources.ViewIds.message_text).setText(message)
        // Moves the caret to just after the inserted tag. For example, with caret 2 and a
        // 6-character tag, the new caret is 8.
        view!!.findViewById<EditText>(AppResources.ViewIds.message_text).setSelection(
            cursor_position + getString(
                R.string.general_add_name_nodifier
            ).toCharArray().size
        )

    }

    /**
     * Each branch handles one request code; the Facebook callback manager sees every result first,
     * because its login uses this same callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this.callbackManager != null) {
            this.callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)

        // Group picker result: the chosen contacts arrive as a serializable "SelectedContacts"
        // extra, and validContacts drops those already listed.
        if (requestCode == this.RESULT_GROUT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selected = data.getSerializableExtra("SelectedContacts")
                if (selected != null) {
                    val selectedContacts = selected as ArrayList<Contact>?
                    this.validContacts(selectedContacts!!)
                }
            }
        } else if (requestCode == this.RESULT_CONTACT) {
            // Lead picker result: same "SelectedContacts" key, read from the extras bundle.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    val obj = bundle.get("SelectedContacts")
                    if (obj != null) {
                        val selectedContacts = obj as ArrayList<Contact>?
                        this.validContacts(selectedContacts!!)
                    }
                }
            }
        } else if (requestCode == DialerHelper.smsRequestCode()) {
            // The SMS app has returned, whatever its result code. The send method already advanced
            // leadIndex, so this compares the next index with the last position. With 3 contacts,
            // after the third send leadIndex is 3, and 3 <= 2 fails, so the loop ends.
            val flag = this.leadIndex
            if (flag <= this.contacts!!.size - 1) {
                this.sharePressed()
            } else {
                val activity = this.activity
                if (activity != null && activity is MainActivity) {
                    // Ends the loop by calling the main activity's share tab toggle; it only runs
                    // when the host is a MainActivity.
                    activity.toggleBottomNavigationShareTab()
                }
            }
        } else if (requestCode == DialerHelper.mmsRequestCode()) {
            // Same continuation rule as the SMS branch, for the MMS send that shareBySMS starts
            // when an image is attached.
            val flag = this.leadIndex
            if (flag <= this.contacts!!.size - 1) {
                this.sharePressed()
            } else {
                val activity = this.activity
                if (activity != null && activity is MainActivity) {
                    activity.toggleBottomNavigationShareTab()
                }
            }
        } else if (requestCode == this.SEND_EMAIL) {
            // Same continuation rule for the email chooser started by shareByEmail with
            // SEND_EMAIL.
            val flag = this.leadIndex
            if (flag <= this.contacts!!.size - 1) {
                this.sharePressed()
            } else {
                val activity = this.activity
                if (activity != null && activity is MainActivity) {
                    activity.toggleBottomNavigationShareTab()
                }
            }
        } else if (requestCode == this.SELECT_PHOTO) {
            // Gallery pick: only a URI whose resolved content type contains "image" goes on to
            // CropImageActivity; any other type gets a toast and nothing changes.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.data != null) {
                    val imageUri = data.data
                    if (imageUri != null) {
                        val cR = this.activity!!.contentResolver
                        val mime = MimeTypeMap.getSingleton()
                        mime.getExtensionFromMimeType(cR.getType(imageUri))
                        val fileType = cR.getType(imageUri)
                        if (fileType!!.contains("image")) {
                            val intent = Intent(this.activity, CropImageActivity::class.java)
                            intent.putExtra("URI", imageUri)
                            startActivityForResult(intent, this.CROP_PHOTO)
                        } else {
                            Toast.makeText(this.activity, "Wrong file type", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        } else if (requestCode == this.CROP_PHOTO) {
            // Crop result: the cropped image URI comes back in the "image" extra and is loaded
            // into the preview by updateImage.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val extras = data.extras
                    val imageUri = (if (extras != null) extras.get("image") else null) as Uri
                    if (imageUri != null) {
                        this.updateImage(imageUri)
                    }
                }

            }
        } else if (requestCode == this.CAMERA_PHOTO) {
            // Camera result: the photo was written to tempImageUri through EXTRA_OUTPUT, so
            // cropping starts from that URI rather than from the result intent.
            if (resultCode == Activity.RESULT_OK) {
                if (this.tempImageUri != null) {
                    val intent = Intent(this.activity, CropImageActivity::class.java)
                    intent.putExtra("URI", this.tempImageUri)
                    startActivityForResult(intent, this.CROP_PHOTO)
                }
            }
        } else if (requestCode == ContactTypeRepository.localContactsRequestCode()) {
            // Device contacts result: the picker returns a JSON array under "leads". Any parse or
            // cast exception is swallowed, which leaves the receiver list unchanged.
            if (data != null) {
                val bundle = data.extras
                try {
                    if (bundle != null) {
                        val selectedContactsString = bundle.getString("leads")
                        val gson = Gson()
                        // A TypeToken keeps the generic element type, so Gson builds Contact
                        // objects instead of generic maps.
                        val contactListType = object : TypeToken<ArrayList<Contact>>() {}.type
                        val o = gson.fromJson<ArrayList<Contact>>(selectedContactsString, contactListType)
                        val selectedContacts = o
                        if (selectedContacts != null) {
                            this.validContacts(selectedContacts)
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Runs whenever the menu is prepared, so the share item's enabled state is recomputed from
     * contacts each time.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        if (menu != null) {
            ViewStyler.styleMenu(this.activity, menu)
            this.shareEnabling()
        }

        super.onPrepareOptionsMenu(menu)
    }

    /**
     * The share item starts disabled; shareEnabling or facebookPagePressed turns it on once there
     * is someone to send to.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.edit_message_menu, menu)
        this.share = menu?.findItem(R.id.share)
        this.share!!.isEnabled = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                val fragmentActivity = this.activity
                if (fragmentActivity != null) {
                    // The cast assumes the host activity is MainActivity.
                    val mainActivity = fragmentActivity as MainActivity
                    mainActivity.supportFragmentManager
                        .c()
                }
            }
            // Resets leadIndex so the loop starts at the first receiver. When opt-in is enabled,
            // receivers who opted out may first trigger a confirmation alert.
            R.id.share -> {
                this.leadIndex = 0
                // Opt In
                if (AppConfig.settings().communicationOptIn) {
                    this.attemptToShowOptInAlert()
                } else {
                    this.sharePressed()
                }
            }
        }

        // Both handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The pending image action resumes only if the first requested permission was granted; a
        // denial just leaves the dialog closed.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.STORAGE_PERMISSION_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.request == this.SELECT_PHOTO) {
                    this.photoLibraryPressed()
                } else if (this.request == this.CAMERA_PHOTO) {
                    this.takePicturePressed()
                }
            }
        }
    }

    //
    // Private functions
    //

    private fun alertDetailsPressed() {
        // Passes the per-receiver result list to the details screen as a Serializable extra.
        val intent = Intent(this.activity, EmailResultActivity::class.java)
        intent.putExtra("ResultList", emailResultList as Serializable)
        startActivity(intent)
    }

    /**
     * Simple list adapter for the image-source dialog. It shows the "remove image" option in red
     * and every other option in black.
     */
    class SourceOptionAdapter(context: Context?, resource: Int) : ArrayAdapter<String>(context, resource) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = super.getView(position, convertView, parent)
            val itemTextView = view.findViewById<TextView>(android.R.id.text1)
            if (itemTextView != null) {
                if (itemTextView.text == context.getString(R.string.general_removeimage)) {
                    itemTextView.setTextColor(Color.RED)
                } else {
                    itemTextView.setTextColor(Color.BLACK)
                }
                // Pads the parent list on every getView call; the values are raw pixels.
                parent?.setPadding(24, 8, 24, 16)
            }
            return view

        }
    }

    private fun addPressed() {

        // Adding receivers always goes through the source choice dialog.
        this.showLeadDialog()
    }

    private fun removeAllPressed() {
        // Empties the receiver list through the adapter, then shows the empty hint; shareEnabling
        // reads contacts to set the menu state.
        adapter!!.removeAll()

        val hintTextView = view!!.findViewById<TextView>(AppResources.ViewIds.tv_list_hint)
        hintTextView!!.visibility = View.VISIBLE

        this.shareEnabling()

    }

    private fun itemPressed(position: Int) {
        // Reads the channel from the arguments again instead of shareType; only Facebook rows do
        // anything when tapped.
        val bundle = this.arguments
        if (bundle != null) {
            val shareOption = bundle.getString("SharableType")
            if (shareOption != null) {
                if (shareOption == ShareOptionsType.SHARE_BY_FACEBOOK.toString()) {
                    val page = facebookPages[position]
                    this.facebookPagePressed(page)
                }
            }
        }
    }

    /**
     * Keeps exactly one page selected by clearing every flag before setting the tapped one. It
     * enables share directly, because in Facebook mode contacts stays empty.
     */
    private fun facebookPagePressed(page: FacebookPage) {
        for (it in facebookPages) {
            it.isSelected = false
        }

        page.isSelected = true
        facebookPagesAdapter.notifyDataSetChanged()

        if (this.share != null)
            this.share!!.isEnabled = true
    }

    private fun copyPressed() {
        // Copies whatever is currently in the suggested-message field, including any user edits,
        // and confirms with a toast.
        val contentView = view!!.findViewById<EditText>(AppResources.ViewIds.et_suggested_message)

        if (contentView != null) {
            val content = contentView.text
            if (content != null) {
                WebViewConfigurator.copyToClipboard(this.activity, content.toString())
                Toast.makeText(
                    this.activity, getString(
                        R.string.general_done
                    ), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Builds the URL text for the current receiver and dispatches by content type. Each share/send
     * path advances leadIndex, and this method is re-entered for the next receiver by
     * onActivityResult, the server callbacks or the opt-out skips.
     */
    private fun sharePressed() {
        var receiverContact: Contact? = null
        val urlTextView = view!!.findViewById<TextView>(AppResources.ViewIds.message_url)

        var shareContent: String? = null
        if (urlTextView != null) {
            val shareUrl = urlTextView.text
            if (shareUrl != null) {
                shareContent = shareUrl.toString()
            }
        }


        // Get receiver contact
        if (this.contacts != null && this.contacts!!.isNotEmpty()) {
            if (shareContent != null) {
                // Replaces every "[[lead]]" placeholder, ignoring case, with the current contact's
                // leadPK. For example, "x[[lead]]y" with leadPK 42 becomes "x42y".
                shareContent = shareContent.replace("[[lead]]", (this.contacts!![this.leadIndex].leadPK.toString()), true)
            }
            // getOrNull yields null when leadIndex is out of range; the share methods then skip
            // the opt-out checks that need a lead.
            receiverContact = this.contacts!!.getOrNull(this.leadIndex)
        }

        // With no content type from the arguments, pressing share does nothing.
        val contentType = this.contentType
        if (contentType != null) {
            when (contentType) {
                ShareItemType.CONTENT_BASIC_MESSAGE -> {
                    this.shareBasicMessage(receiverContact, shareContent)
                }
                ShareItemType.CONTENT_VIDEO -> {
                    this.shareVideo(receiverContact, shareContent)
                }
                ShareItemType.CONTENT_VIDEO_PLAYLIST -> {
                    this.shareVideoPlaylist(receiverContact, shareContent)
                }
                ShareItemType.CONTENT_YOUTUBE -> {
                    this.shareYoutube(receiverContact, shareContent)
                }
                ShareItemType.CONTENT_OPTIMISM -> {
                    this.shareOptimism(receiverContact, shareContent)
                }
                // Email messages and campaigns are sent by the server, so they take only the
                // receiver and not the URL text.
                ShareItemType.CONTENT_EMAIL_MESSAGE -> {
                    this.shareEmailMessage(receiverContact)
                }
                ShareItemType.CONTENT_EMAIL_CAMPAIGN -> {
                    this.shareEmailCampaign(receiverContact)
                }
            }
        }
    }

    /**
     * Sends one campaign email per call through the server. When the callback returns, it records
     * the outcome, then either re-enters sharePressed for the next receiver or shows the summary
     * and removes the progress dialog.
     */
    private fun sendEmailCampaign(contact: Contact) {
        val emailKey = this.emailKey
        if (emailKey != null) {
            // leadIndex is advanced before the asynchronous call, so the callback's check below
            // already sees the next receiver.
            leadIndex++
            ApiClient.sendEmailCampaign(contact.leadPK.toString(), contact.typeFK.toString(), emailKey) { webAPIResponse ->
                if (webAPIResponse.success) {
                    this@EditMessageFragment.successCount = this@EditMessageFragment.successCount + 1
                } else {
                    failedCount = failedCount + 1
                }

                emailResultList.add(ResultItem(contact.displayName, webAPIResponse.success))
                // Same end rule as the other loops: with 2 contacts, after the second reply
                // leadIndex is 2 and the summary is shown.
                if (this@EditMessageFragment.leadIndex <= this@EditMessageFragment.contacts!!.size - 1) {
                    this@EditMessageFragment.sharePressed()
                } else {
                    this@EditMessageFragment.showProgressAlert()
                    (activity as SMActivity).removeMainProgressDialog()
                }
            }
        }
    }

    /**
     * Same loop as sendEmailCampaign, but keyed by the contact's entityFK, and it records an
     * analytics event for each successful send.
     */
    private fun sendEmailMessage(contact: Contact) {
        val emailKey = this.emailKey
        if (emailKey != null) {
            leadIndex++
            ApiClient.sendEmailMessage(contact.entityFK.toString(), contact.typeFK.toString(), emailKey, null) { webAPIResponse ->
                if (webAPIResponse.success) {
                    this@EditMessageFragment.successCount = this@EditMessageFragment.successCount + 1
                    AnalyticsTracker.track(AnalyticsTracker.emailMessageEvent())
                } else {
                    failedCount = failedCount + 1
                }

                emailResultList.add(ResultItem(contact.displayName, webAPIResponse.success))
                if (leadIndex <= contacts!!.size - 1) {
                    this@EditMessageFragment.sharePressed()
                } else {
                    this@EditMessageFragment.showProgressAlert()
                    (activity as SMActivity).removeMainProgressDialog()
                }
            }
        }
    }

    //
    // Facebook Auth
    //

    private fun authenticateFacebookUser() {
        // Load page data after 1 second
        Handler().postDelayed({
            // Start progress loader
            this.callbackManager = CallbackManager.Factory.create()
            // Runs one second after initData. It creates the callback manager that
            // onActivityResult forwards to, and shows the refresh spinner while pages load.
            this.swipeRefreshLayout?.setRefreshing(true)

            // An existing login goes straight to loading pages; otherwise the Facebook login flow
            // runs first.
            if (FacebookHelper.isLoggedIn()) { // if user already logged in

                this.getFacebookUserPages()
            } else {
                if (this.callbackManager == null) {
                    return@postDelayed
                }

                // Login
                FacebookHelper.login(
                    this,
                    this.callbackManager!!,
                    object : FacebookCallback<LoginResult> {
                        // Successful login loads the user's pages, which also stops the spinner.
                        override fun onSuccess(result: LoginResult?) {
                            this@EditMessageFragment.getFacebookUserPages()
                        }

                        // A cancelled login only stops the spinner, leaving the page list empty.
                        override fun onCancel() {
                            this@EditMessageFragment.swipeRefreshLayout?.setRefreshing(false)
                        }

                        // A failed login stops the spinner and toasts the SDK's message, or a
                        // generic error if none is given.
                        override fun onError(error: FacebookException?) {
                            this@EditMessageFragment.swipeRefreshLayout?.setRefreshing(false)
                            val message = error?.localizedMessage
                                ?: this@EditMessageFragment.getString(R.string.general_error)
                            Toast.makeText(this@EditMessageFragment.activity, message, Toast.LENGTH_SHORT).show()
                        }

                    })
            }
        }, (1 * 1000).toLong())
    }

    /**
     * Reloads the page list from scratch. Each entry of the response's "data" array becomes a
     * FacebookPage with name, category, id and access token. A JSONException stops parsing but
     * keeps the pages already added.
     */
    private fun getFacebookUserPages() {
        facebookPages.clear()
        FacebookHelper.getUserPages(object : GraphRequest.Callback {
            override fun onCompleted(response: GraphResponse?) {
                this@EditMessageFragment.swipeRefreshLayout?.setRefreshing(false)
                if (response != null) {
                    val jsonObject = response.b()
                    try {
                        if (jsonObject != null) {
                            // The entry count is read once; each field then re-reads the "data"
                            // array by index.
                            val count = jsonObject.getJSONArray("data").length()
                            var i = 0
                            while (i < count) {
                                if (jsonObject.getJSONArray("data") != null) {
                                    val obj = FacebookPage()
                                    obj.name = jsonObject.getJSONArray("data").getJSONObject(i).getString("name")
                                    obj.category = jsonObject.getJSONArray("data").getJSONObject(i).getString("category")
                                    obj.id = jsonObject.getJSONArray("data").getJSONObject(i).getString("id")
                                    obj.accessToken =
                                        jsonObject.getJSONArray("data").getJSONObject(i).getString("access_token")

                                    facebookPages.add(obj)
                                    // Notifies the adapter after each page is added, so rows
                                    // appear as they are parsed.
                                    facebookPagesAdapter.notifyDataSetChanged()
                                }
                                i++
                            }

                            // Load page icons
                            if (facebookPages.isNotEmpty()) {
                                // Page icons are fetched with one extra request per page, and only
                                // once at least one page exists.
                                this@EditMessageFragment.getFacebookUserPagesIcon()
                            }
                        }
                    } catch (e: JSONException) {
                    }
                }

                // Hide Hint
                if (facebookPages.isNotEmpty())
                    // The empty hint is shown only when no pages were loaded, including after a
                    // failed or empty response.
                    this@EditMessageFragment.view!!.findViewById<TextView>(AppResources.ViewIds.tv_list_hint)?.visibility =
                        View.GONE
                else
                    this@EditMessageFragment.view!!.findViewById<TextView>(AppResources.ViewIds.tv_list_hint)?.visibility =
                        View.VISIBLE
            }
        })
    }

    /**
     * Fetches the picture for each page. A response with a "data" object holding "url" sets
     * page.icon and refreshes the list; any missing key is swallowed and leaves that icon unset.
     */
    private fun getFacebookUserPagesIcon() {
        for (page in facebookPages) {
            FacebookHelper.getPageIcon(page, object : GraphRequest.Callback {
                override fun onCompleted(response: GraphResponse?) {
                    if (response != null) {
                        val jsonObject = response.b()
                        try {
                            if (jsonObject != null) {
                                val image = jsonObject.getJSONObject("data")
                                if (image != null) {
                                    val icon = image.getString("url")
                                    if (icon != null) {
                                        page.icon = icon
                                        facebookPagesAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                        }
                    }
                }
            })
        }
    }

    /**
     * Posts text to one page; when both message and name are null there is nothing to post. The
     * progress dialog shown here is removed in the callback.
     */
    private fun postMessageFacebookUserPage(page: FacebookPage, message: String?, name: String?) {
        if (message == null && name == null) {
            return
        }

        (activity as SMActivity).showMainProgressDialog()
        FacebookHelper.postMessage(this.activity, page, message, name, object : GraphRequest.Callback {
            override fun onCompleted(response: GraphResponse?) {
                (activity as SMActivity).removeMainProgressDialog()
                // The success dialog appears only when a response arrives and a() returns null;
                // anything else shows the failure toast.
                if (response != null && response.a() == null) {
                    // Show success message
                    val builder = AlertDialog.Builder(this@EditMessageFragment.activity!!, R.style.AlertDialogTheme)
                    builder.setTitle(this@EditMessageFragment.getString(R.string.general_success))
                    builder.setMessage(this@EditMessageFragment.getString(R.string.facebookpages_publishsuccess))
                    builder.setPositiveButton(this@EditMessageFragment.getString(R.string.general_ok)) { dialog, which ->
                        val intent = Intent(this@EditMessageFragment.activity!!.applicationContext, MainActivity::class.java)
                        // CLEAR_TOP brings MainActivity forward and closes any activities above it
                        // in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        this@EditMessageFragment.startActivity(intent)
                    }
                    builder.show()
                } else {
                    Toast.makeText(
                        this@EditMessageFragment.activity,
                        this@EditMessageFragment.getString(R.string.facebookpages_publishfailed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Posts an image to one page, with the text as its caption. It uses the same progress dialog,
     * success dialog and failure toast as the text post.
     */
    private fun postImageFacebookUserPage(page: FacebookPage, imageData: ByteArray, name: String?) {

        (activity as SMActivity).showMainProgressDialog()
        FacebookHelper.postImage(this.activity, page, imageData, name, object : GraphRequest.Callback {
            override fun onCompleted(response: GraphResponse?) {
                (activity as SMActivity).removeMainProgressDialog()
                if (response != null && response.a() == null) {
                    // Show success message
                    val builder = AlertDialog.Builder(this@EditMessageFragment.activity!!, R.style.AlertDialogTheme)
                    builder.setTitle(this@EditMessageFragment.getString(R.string.general_success))
                    builder.setMessage(this@EditMessageFragment.getString(R.string.facebookpages_publishsuccess))
                    builder.setPositiveButton(this@EditMessageFragment.getString(R.string.general_ok)) { dialog, which ->
                        val intent = Intent(this@EditMessageFragment.activity!!.applicationContext, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        this@EditMessageFragment.startActivity(intent)
                    }
                    builder.show()
                } else {
                    Toast.makeText(
                        this@EditMessageFragment.activity,
                        this@EditMessageFragment.getString(R.string.facebookpages_publishfailed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    //
    // View properties
    //

    private fun initData() {
        // Loads the personalize icon first, then configures the screen for the channel, then for
        // the content type.
        ImageLoader.loadImage(
            AppConfig.sharePersonalizeMessageKey(),
            AppConfig.themeImages().sharePersonalizeMessage,
            ImageCachedType.APPTHEME
        ) { bitmap ->
            val modifierIcon =
                view!!.findViewById<ImageView>(AppResources.ViewIds.img_modifier)
            if (modifierIcon != null) {
                modifierIcon.setImageDrawable(bitmap)
            }
        }


        // Recorded here so the content section below can decide whether to show the
        // suggested-message card and whether to prefill message_text.
        var isFacebookOption = false
        val bundle = this.arguments
        if (bundle != null) {
            val shareOption = bundle.getString("SharableType")
            if (shareOption != null) {
                // SMS and email share the same layout: receiver hint and header texts, and
                // pull-to-refresh disabled because there is nothing to reload.
                if (shareOption == ShareOptionsType.SHARE_BY_SMS.toString()) {
                    this.shareType = ShareOptionsType.SHARE_BY_SMS
                    this.setActionBar(this.getString(R.string.bysms_title), true, true)

                    val tv_list_hint = view!!.findViewById<TextView>(AppResources.ViewIds.tv_list_hint)
                    if (tv_list_hint != null)
                        tv_list_hint.text = this.getString(R.string.share_noreceiversfound)

                    val tv_header_receivers = view!!.findViewById<TextView>(AppResources.ViewIds.tv_header_receivers)
                    if (tv_header_receivers != null)
                        tv_header_receivers.text = this.getString(R.string.share_receivers)

                    // Disable swipe to refresh
                    this.swipeRefreshLayout!!.isEnabled = false
                } else if (shareOption == ShareOptionsType.SHARE_BY_EMAIL.toString()) {
                    this.shareType = ShareOptionsType.SHARE_BY_EMAIL
                    this.setActionBar(this.getString(R.string.byemail_title), true, true)

                    val tv_list_hint = view!!.findViewById<TextView>(AppResources.ViewIds.tv_list_hint)
                    if (tv_list_hint != null)
                        tv_list_hint.text = this.getString(R.string.share_noreceiversfound)

                    val tv_header_receivers = view!!.findViewById<TextView>(AppResources.ViewIds.tv_header_receivers)
                    if (tv_header_receivers != null)
                        tv_header_receivers.text = this.getString(R.string.share_receivers)

                    // Disable swipe to refresh
                    this.swipeRefreshLayout!!.isEnabled = false
                } else if (shareOption == ShareOptionsType.SHARE_BY_FACEBOOK.toString()) {
                    // Facebook mode: no per-receiver name tag, no add or remove receiver actions,
                    // and the list shows pages instead of contacts.
                    isFacebookOption = true
                    val img_modifier = view!!.findViewById<ImageView>(AppResources.ViewIds.img_modifier)
                    if (img_modifier != null) {
                        img_modifier.visibility = View.GONE
                    }

                    this.shareType = ShareOptionsType.SHARE_BY_FACEBOOK
                    this.setActionBar(this.getString(R.string.facebookpages_title), true, true)

                    val tv_list_hint = view!!.findViewById<TextView>(AppResources.ViewIds.tv_list_hint)
                    if (tv_list_hint != null)
                        tv_list_hint.text = this.getString(R.string.edit_message_text_hint_pages)

                    val tv_header_receivers = view!!.findViewById<TextView>(AppResources.ViewIds.tv_header_receivers)
                    if (tv_header_receivers != null)
                        tv_header_receivers.text = this.getString(R.string.facebookpages_title)

                    // Enable swipe to refresh
                    this.swipeRefreshLayout!!.isEnabled = true

                    // Default page source
                    val tv_receivers_add = view!!.findViewById<TextView>(AppResources.ViewIds.tv_receivers_add)
                    if (tv_receivers_add != null)
                        tv_receivers_add.visibility = View.GONE

                    val tv_receivers_remove_all = view!!.findViewById<TextView>(AppResources.ViewIds.tv_receivers_remove_all)
                    if (tv_receivers_remove_all != null)
                        tv_receivers_remove_all.visibility = View.GONE

                    // Swapping the adapter makes list positions map to facebookPages, which
                    // itemPressed relies on.
                    this.lvContacts?.adapter = this.facebookPagesAdapter
                    this.lvContacts?.setSwipeMode(0)

                    // Starts the delayed login and page load.
                    this.authenticateFacebookUser()
                }
            }
        }

        if (bundle != null) {
            // The content section runs only when a ShareItem argument exists. The
            // suggested-message card starts hidden, and only the Facebook video, YouTube and
            // optimism cases show it again.
            val serializedShareItem = bundle.getSerializable("ShareItem")
            if (serializedShareItem != null) {
                val shareItem = serializedShareItem as ShareItem
                this.shareItem = shareItem
                this.contentType = shareItem.contentType

                val cvSuggestedMessage = view!!.findViewById<CardView>(AppResources.ViewIds.cv_suggested_message)
                if (cvSuggestedMessage != null)
                    cvSuggestedMessage.visibility = View.GONE

                when (this.contentType) {
                    ShareItemType.CONTENT_BASIC_MESSAGE -> {
                        // A basic message with no shareObject hides the URL view; otherwise the
                        // shareObject is the URL string shown there.
                        if (shareItem.shareObject == null) {
                            val urlTextView = view!!.findViewById<TextView>(AppResources.ViewIds.message_url)
                            if (urlTextView != null)
                                urlTextView.visibility = View.GONE
                        } else {
                            val urlString = shareItem.shareObject as String
                            val urlTextView = view!!.findViewById<TextView>(AppResources.ViewIds.message_url)
                            if (urlTextView != null)
                                urlTextView.text = urlString

                            // Add lead
                            val bundle = this.arguments
                            if (bundle != null) {
                                // An optional "lead" argument holds one Contact as JSON; it is
                                // added as a receiver, and onResume's refreshUI then hides the
                                // hint and enables share.
                                val leadString = bundle.getString("lead")
                                if (leadString != null) {
                                    val lead = Gson().fromJson<Contact>(
                                        leadString,
                                        object : TypeToken<Contact>() {}.type
                                    )
                                    if (this.contacts != null) {
                                        this.contacts!!.add(lead)
                                    }
                                    if (this.adapter != null) {
                                        this.adapter!!.notifyDataSetChanged()
                                    }
                                }
                            }
                        }

                        // Only basic messages let the user tap the image to attach a picture from
                        // the gallery or camera.
                        val imgImage = view!!.findViewById<ImageView>(AppResources.ViewIds.img_message_sharable_object)
                        if (imgImage != null) {
                            imgImage.setOnClickListener { this@EditMessageFragment.imagePressed() }
                        }
                    }
                    ShareItemType.CONTENT_YOUTUBE -> {
                        // YouTube content: the description fills the suggested-message field, and
                        // also fills message_text except in Facebook mode, where message_text is
                        // left for the user's own post text.
                        if (isFacebookOption) {

                            val cvSuggestedMessage = view!!.findViewById<CardView>(AppResources.ViewIds.cv_suggested_message)
                            if (cvSuggestedMessage != null)
                                cvSuggestedMessage.visibility = View.VISIBLE

                        }

                        val youtubeObject = shareItem.shareObject as YouTubeVideo?
                        val et_message_description = view!!.findViewById<EditText>(AppResources.ViewIds.et_suggested_message)
                        if (et_message_description != null)
                            et_message_description.setText(youtubeObject!!.description)

                        if (!isFacebookOption) {
                            val message_text = view!!.findViewById<EditText>(AppResources.ViewIds.message_text)
                            if (message_text != null)
                                message_text.setText(youtubeObject!!.description)
                        }

                        // Builds the share URL from the video's page name; sharePressed later
                        // sends it as the URL text.
                        this.setUrlYouTubeVideo(youtubeObject!!.pageName.toString())
                    }
                    ShareItemType.CONTENT_VIDEO -> {
                        if (isFacebookOption) {
                            val cvSuggestedMessage = view!!.findViewById<CardView>(AppResources.ViewIds.cv_suggested_message)
                            if (cvSuggestedMessage != null)
                                cvSuggestedMessage.visibility = View.VISIBLE
                        }

                        // If it's standard video set url
                        val videoObject = shareItem.shareObject as Video?
                        this.setUrlVideo(videoObject!!.videoPK.toString(), videoObject.cultureName!!.toString())

                        // Loads the video thumbnail into the preview; the drawing cache is turned
                        // on so the rendered bitmap can be read from the view later.
                        ImageLoader.loadImage(
                            videoObject.videoKey,
                            videoObject.thumbImageUrl,
                            ImageCachedType.VIDEO
                        ) { bitmap ->

                            val imgImage = view!!.findViewById<ImageView>(AppResources.ViewIds.img_message_sharable_object)
                            imgImage?.isDrawingCacheEnabled = true
                            imgImage?.setImageDrawable(bitmap)
                        }

                        val videoDescriptionEditText =
                            view!!.findViewById<EditText>(AppResources.ViewIds.et_suggested_message)
                        if (videoDescriptionEditText != null)
                            videoDescriptionEditText.setText(videoObject.description)

                        if (!isFacebookOption) {
                            val et_message_description = view!!.findViewById<EditText>(AppResources.ViewIds.message_text)
                            if (et_message_description != null)
                                et_message_description.setText(videoObject.description)
                        }

                        // Add lead
                        val bundle = this.arguments
                        // Same optional "lead" handling as for basic messages.
                        if (bundle != null) {
                            val leadString = bundle.getString("lead")
                            if (leadString != null) {
                                val lead = Gson().fromJson<Contact>(
                                    leadString,
                                    object : TypeToken<Contact>() {}.type
                                )
                                if (this.contacts != null) {
                                    this.contacts!!.add(lead)
                                }
                                if (this.adapter != null) {
                                    this.adapter!!.notifyDataSetChanged()
                                }
                            }
                        }

                        // Kept for the analytics event that sendVideo records on each send.
                        this.contentKey = videoObject.videoKey
                    }
                    ShareItemType.CONTENT_VIDEO_PLAYLIST -> {
                        // A playlist only sets the playlist URL; there is no image or description
                        // to fill.
                        this.setUrlVideoPlayList()
                    }
                    ShareItemType.CONTENT_OPTIMISM -> {
                        if (isFacebookOption) {
                            val cvSuggestedMessage = view!!.findViewById<CardView>(AppResources.ViewIds.cv_suggested_message)
                            if (cvSuggestedMessage != null)
                                cvSuggestedMessage.visibility = View.VISIBLE
                        }

                        // The URL view is hidden but still gets the image URL as its text, and
                        // sharePressed reads that text whether or not the view is visible.
                        val imgMessageSharableObject = view!!.findViewById<TextView>(AppResources.ViewIds.message_url)
                        if (imgMessageSharableObject != null)
                            imgMessageSharableObject.visibility = View.GONE

                        val optimismObject = shareItem.shareObject as CardItemObject?
                        val message_url = view!!.findViewById<TextView>(AppResources.ViewIds.message_url)
                        if (message_url != null)
                            message_url.text = optimismObject!!.imageUrl

                        ImageLoader.loadImage(
                            optimismObject!!.itemKey,
                            optimismObject.imageUrl,
                            ImageCachedType.OPTIMISM
                        ) { bitmap ->

                            val imgImage = view!!.findViewById<ImageView>(AppResources.ViewIds.img_message_sharable_object)
                            imgImage?.isDrawingCacheEnabled = true
                            imgImage?.setImageDrawable(bitmap)
                            // Also kept as a drawable, because the Facebook path of sendOptimism
                            // saves this drawable rather than the view's drawing cache.
                            this.itemImage = bitmap
                        }

                        if (!isFacebookOption) {
                            val et_message_description = view!!.findViewById<EditText>(AppResources.ViewIds.message_text)
                            if (et_message_description != null)
                                et_message_description.setText(optimismObject.description)
                        }

                        val optimismDescriptionEditText =
                            view!!.findViewById<EditText>(AppResources.ViewIds.et_suggested_message)
                        if (optimismDescriptionEditText != null)
                            optimismDescriptionEditText.setText(optimismObject.description)

                        // Kept for the analytics event that sendOptimism records.
                        this.contentKey = optimismObject.itemKey
                    }
                    ShareItemType.CONTENT_EMAIL_MESSAGE -> {
                        // Server-sent email message: the personalize card is hidden, because the
                        // server sends the body; only the message key is stored.
                        val cardView = view!!.findViewById<CardView>(AppResources.ViewIds.card_personalize_message)
                        if (cardView != null)
                            cardView.visibility = View.GONE

                        val shareObject = shareItem.shareObject as EmailMessage?
                        this.emailKey = shareObject!!.emailMessagePK
                    }
                    // Server-sent campaign: same setup as an email message, keyed by the
                    // campaign's key.
                    ShareItemType.CONTENT_EMAIL_CAMPAIGN -> {
                        val cardView = view!!.findViewById<CardView>(AppResources.ViewIds.card_personalize_message)
                        if (cardView != null)
                            cardView.visibility = View.GONE

                        val shareObject = shareItem.shareObject as EmailCampaign?
                        this.emailKey = shareObject!!.emailCampaignPK
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh reloads pages only in Facebook mode; other channels have it disabled in
     * initData.
     */
    private fun refresh() {
        //  If it's facebook page reload
        val bundle = this.arguments
        if (bundle != null) {
            val shareOption = bundle.getString("SharableType")
            if (shareOption != null) {
                if (shareOption == ShareOptionsType.SHARE_BY_FACEBOOK.toString()) {
                    this.getFacebookUserPages()
                }
            }
        }
    }

    /**
     * Re-syncs the list and hint with contacts: the hint is hidden when there are receivers and
     * shown when there are none, and the share item's state is updated too.
     */
    private fun refreshUI() {
        if (this.adapter != null) {
            adapter!!.notifyDataSetChanged()
        }

        if (this.contacts != null) {
            if (this.contacts!!.isNotEmpty()) {
                val tv_list_hint = view!!.findViewById<TextView>(AppResources.ViewIds.tv_list_hint)

                if (tv_list_hint != null)
                    tv_list_hint.visibility = View.GONE

            } else {
                val tv_list_hint = view!!.findViewById<TextView>(AppResources.ViewIds.tv_list_hint)
                if (tv_list_hint != null)
                    tv_list_hint.visibility = View.VISIBLE
            }
            this.shareEnabling()
        }
    }

    /**
     * Shows the standard video URL: the environment's base URL with the culture name added, then
     * the video key. Without a base URL the view keeps its current text.
     */
    private fun setUrlVideo(videoKey: String, cultureName: String) {
        val apiEnvironment = AppConfig.apiEnvironment()

        val standardVideo = apiEnvironment.standardVideo
        if (standardVideo == null) {
            return
        }

        // Full url = base url + culture name
        val baseUrlCulture = AppUtils.withCultureName(standardVideo, cultureName)
        // Full url = full url + video key
        val fullUrl = AppUtils.withKey(baseUrlCulture, videoKey)

        val messageUrlTextView = view!!.findViewById<TextView>(AppResources.ViewIds.message_url)
        if (messageUrlTextView != null)
            messageUrlTextView.text = fullUrl
    }

    private fun getUrlVideo(videoKey: String, cultureName: String): String? {
        val apiEnvironment = AppConfig.apiEnvironment()

        val standardVideo = apiEnvironment.standardVideo
        if (standardVideo == null) {
            return null
        }

        // Full url = base url + culture name
        val baseUrlCulture = AppUtils.withCultureName(standardVideo, cultureName)

        // Full url = full url + video key
        val fullUrl = AppUtils.withKey(baseUrlCulture, videoKey)

        return fullUrl
    }

    /**
     * The playlist URL comes entirely from AppUtils and has no per-item key.
     */
    private fun setUrlVideoPlayList() {
        val messageUrlTextView = view!!.findViewById<TextView>(AppResources.ViewIds.message_url)
        if (messageUrlTextView != null)
            messageUrlTextView.text = AppUtils.videoPlaylistUrl()
    }

    private fun setUrlYouTubeVideo(youtubeKey: String) {
        var ownerKey: String? = null

        val user = SessionManager.currentUser()
        if (user != null) {
            val entityIdKey = user.username
            if (entityIdKey != null) {
                ownerKey = entityIdKey.toString()
            }
        }

        val apiEnvironment = AppConfig.apiEnvironment()

        // Set culture name in url
        var baseUrl = apiEnvironment.youtubeVideo.toString()
        // Replaces the culture placeholder, ignoring case, with the fixed culture "en-US", then
        // adds the YouTube key through AppUtils.withKey.
        baseUrl = baseUrl.replace("[[culturename]]", "en-US", true)
        val fullUrl = AppUtils.withKey(baseUrl, youtubeKey)

        val messageUrlTextView = view!!.findViewById<TextView>(AppResources.ViewIds.message_url)
        if (messageUrlTextView != null)
            messageUrlTextView.text = fullUrl

    }

    /**
     * Share is enabled only while contacts has at least one entry; in Facebook mode,
     * facebookPagePressed enables it instead.
     */
    private fun shareEnabling() {
        if (this.share != null) {
            this.share!!.isEnabled = (this.contacts != null && contacts!!.isNotEmpty())
        }
    }

    private fun showLeadDialog() {
        // The option order must match the indexes below: 0 opens leads, 1 opens lead groups, 2
        // opens device contacts.
        val options = arrayOf(this.getString(R.string.general_leads), this.getString(R.string.general_leadgroups), this.getString(R.string.general_contacts))

        val builder = AlertDialog.Builder(this.activity!!, R.style.AlertDialogTheme)
        builder.setTitle(this.getString(R.string.item_message_dialog))
        builder.setItems(options) { dialog, which ->
            when (which) {
                0 -> {
                    openLeads()
                }

                1 -> {
                    openLeadGroups()
                }

                2 -> {
                    showContactsAlert()
                }
            }

        }
        builder.setNegativeButton(this.getString(R.string.general_cancel)) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Explains that device contacts will be imported as leads, and opens the device contact picker
     * only after OK.
     */
    private fun showContactsAlert() {
        val fragmentActivity = this.activity
        if (fragmentActivity != null) {
            val builder =
                AlertDialog.Builder(fragmentActivity as Context, R.style.AlertDialogTheme)
            builder.setTitle(this.getString(R.string.general_info))
            builder.setMessage(this.getString(R.string.general_leadsfromcontacts))
            builder.setPositiveButton(this.getString(R.string.general_ok)) { dialogInterface, i ->
                val intent =
                    Intent(this@EditMessageFragment.activity, LocalContactsActivity::class.java)
                startActivityForResult(intent, ContactTypeRepository.localContactsRequestCode())
            }
            builder.setNegativeButton(this.getString(R.string.general_cancel)) { dialog, _ -> dialog.dismiss() }
            builder.show()
        }
    }

    /**
     * Merges picked contacts into the receiver list, dropping any whose leadPK already appears
     * among the current receivers. With existing leadPKs 1 and 2 and picked 2 and 3, only 3 is
     * added. If nothing new remains, the UI is left untouched.
     */
    private fun validContacts(contactList: ArrayList<Contact>) {
        var validContactList = ArrayList<Contact>()
        for (contact in contactList) {
            var hasDuplicate = false
            for (realContact in this.contacts!!) {
                if (contact.leadPK == realContact.leadPK) {
                    hasDuplicate = true
                }
            }

            if (!hasDuplicate) {
                validContactList.add(contact)
            }
        }

        // Only an actual addition refreshes the list, hides the hint and re-enables share.
        if (!validContactList.isEmpty()) {
            this.contacts?.addAll(validContactList)
            this.adapter?.notifyDataSetChanged()

            view!!.findViewById<TextView>(AppResources.ViewIds.tv_list_hint)?.visibility = View.GONE
            this.shareEnabling()
        }
    }

    /**
     * Builds the final text and sends it on the chosen channel. content is the user's
     * message_text, and postMessage is the URL text from sharePressed. content must not be null.
     */
    private fun share(content: String?, postMessage: String?, phoneNumber: String?, email: String?, image: Uri?, personalizedName: String?) {

        var shareContent: String? = content!!

        if (this.contentType != ShareItemType.CONTENT_OPTIMISM) {
            // Except for optimism, every name tag is replaced with the receiver's first name and
            // the URL is put on its own first line. With content "Hi " plus the tag, name "Ann"
            // and URL "U", the result is "U", a newline, then "Hi Ann".
            if (personalizedName != null && shareContent!!.contains(getString(R.string.general_add_name_nodifier))) {
                shareContent = shareContent.replace(getString(R.string.general_add_name_nodifier), personalizedName, false)
            }
            if (postMessage != null) {
                shareContent = postMessage + "\n" + shareContent
            }

        }


        if (this.shareType != null) {
            when (this.shareType) {
                ShareOptionsType.SHARE_BY_SMS -> {
                    // SMS needs a phone number; without one nothing is sent, and no activity
                    // returns to continue the loop.
                    if (phoneNumber != null) {
                        this.shareBySMS(shareContent, phoneNumber, image)
                    }
                }
                ShareOptionsType.SHARE_BY_EMAIL -> {
                    // Email always goes through the chooser, even when the address is null, so the
                    // user can pick one there.
                    this.shareByEmail(shareContent, email, image, this.SEND_EMAIL)
                }
                ShareOptionsType.SHARE_BY_FACEBOOK -> {
                    // Facebook asks for confirmation once, then posts to every selected page; the
                    // analytics event is recorded on Yes, whether or not any page was selected.
                    val builder = AlertDialog.Builder(this.activity!!, R.style.AlertDialogTheme)
                    builder.setTitle(this.getString(R.string.general_notice))
                    builder.setMessage(this.getString(R.string.facebookpages_publishconfirm))
                    builder.setPositiveButton(this.getString(R.string.general_yes)) { dialog, which ->
                        for (page in this@EditMessageFragment.facebookPages) {
                            if (page.isSelected) {
                                if (image == null) {
                                    // Without an image, the built text is the post message and the
                                    // URL text is passed as the name.
                                    postMessageFacebookUserPage(page, shareContent, postMessage)
                                } else {
                                    val bitmap =
                                        MediaStore.Images.Media.getBitmap(this@EditMessageFragment.activity!!.contentResolver, image)
                                    if (bitmap != null) {
                                        val stream = ByteArrayOutputStream()
                                        // PNG is lossless, so the quality value of 100 has no
                                        // effect; the bytes are posted with the built text as
                                        // caption.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                                        val bytes = stream.toByteArray()
                                        postImageFacebookUserPage(page, bytes, shareContent)

                                    }
                                }
                            }
                        }
                        AnalyticsTracker.track(AnalyticsTracker.facebookPagePostEvent())
                    }
                    builder.setNegativeButton(this.getString(R.string.general_no)) { dialog, _ -> dialog.dismiss() }
                    builder.show()
                }
            }
        }
    }

    /**
     * With an image attached, an MMS is sent, but only if there is text; otherwise an SMS is sent.
     * Each uses its own request code, so onActivityResult can continue the loop.
     */
    private fun shareBySMS(content: String?, phoneNumber: String, image: Uri?) {

        if (image != null) {
            if (content != null) {
                DialerHelper.sendMms(
                    this,
                    phoneNumber,
                    content,
                    image,
                    DialerHelper.mmsRequestCode()
                )
            }
        } else {
            DialerHelper.sendSms(this, phoneNumber, content, DialerHelper.smsRequestCode())
        }
    }

    /**
     * Builds an ACTION_SEND intent with the receiver, text and optional image stream. The
     * chooser's result comes back under requestCode, which lets the loop continue.
     */
    private fun shareByEmail(content: String?, emailAddress: String?, image: Uri?, requestCode: Int) {
        // Share emails
        val i = Intent()

        // Set action
        i.action = Intent.ACTION_SEND

        // Set send type
        if (image != null) {
            i.type = this.SHARE_TYPE_IMAGE
        } else {
            i.type = this.SHARE_TYPE_TEXT
        }

        // Add receipant
        if (emailAddress != null) {
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
        }

        // Add extra text
        if (content != null) {
            i.putExtra(Intent.EXTRA_TEXT, content)
        }

        // Add image
        if (image != null) {
            i.putExtra(Intent.EXTRA_STREAM, image)
        }

        // Show share chooser
        startActivityForResult(Intent.createChooser(i, this.activity!!.title), requestCode)
    }

    /**
     * Opens the lead picker; its result arrives under RESULT_CONTACT.
     */
    private fun openLeads() {
        val intent = Intent(this.activity, SelectContactsActivity::class.java)
        startActivityForResult(intent, RESULT_CONTACT)
        val activity = this.activity
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Opens groups in selection mode and passes the current receivers as JSON under "leads"; the
     * result arrives under RESULT_GROUT.
     */
    private fun openLeadGroups() {
        val intent = Intent(this.activity, GroupsActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("isSelect", true)

        if (this.contacts != null && this.contacts!!.isNotEmpty()) {
            bundle.putString("leads", Gson().toJson(this.contacts))
        }

        intent.putExtras(bundle)
        startActivityForResult(intent, RESULT_GROUT)
        val activity = this.activity
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Applies theme styling to the headers, action labels and icons; the last three views are
     * passed without a null check.
     */
    private fun customizeView() {
        val tv_header_message = view!!.findViewById<TextView>(AppResources.ViewIds.tv_header_message)
        if (tv_header_message != null)
            ViewStyler.styleHeader(tv_header_message)
        val tv_header_receivers = view!!.findViewById<TextView>(AppResources.ViewIds.tv_header_receivers)
        if (tv_header_receivers != null)
            ViewStyler.styleHeader(tv_header_receivers)
        val tv_receivers_add = view!!.findViewById<TextView>(AppResources.ViewIds.tv_receivers_add)
        if (tv_receivers_add != null)
            ViewStyler.styleActionLabel(tv_receivers_add)
        val tv_receivers_remove_all = view!!.findViewById<TextView>(AppResources.ViewIds.tv_receivers_remove_all)
        if (tv_receivers_remove_all != null)
            ViewStyler.styleActionLabel(tv_receivers_remove_all)
        val img_modifier = view!!.findViewById<ImageView>(AppResources.ViewIds.img_modifier)
        if (img_modifier != null)
            ViewStyler.styleIcon(img_modifier)

        ViewStyler.styleHeader(view!!.findViewById<TextView>(AppResources.ViewIds.tv_suggested_title))
        ViewStyler.styleEditText(view!!.findViewById<EditText>(AppResources.ViewIds.et_suggested_message))
        ViewStyler.styleActionButton(view!!.findViewById<Button>(AppResources.ViewIds.btn_copy))
    }

    /**
     * Shows the end-of-loop summary with success and failure counts. The details button is offered
     * only when at least one send failed, and Done closes the dialog and pops back through
     * MainActivity.
     */
    private fun showProgressAlert() {
        val builder = AlertDialog.Builder(this.activity!!)
        val inflater = this.activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.alert_message_progress, null)
        builder.setView(dialogView)

        val viewProgress = dialogView.findViewById<View>(R.id.view_progress)
        val viewProgressBar = dialogView.findViewById<View>(R.id.view_progress_bar)

        val tvSuccessful = dialogView.findViewById<TextView>(R.id.tv_successful)
        val tvFailed = dialogView.findViewById<TextView>(R.id.tv_failed)

        val btnDetails = dialogView.findViewById<Button>(R.id.button_details)
        val doneButton = dialogView.findViewById<Button>(R.id.button_done)

        tvSuccessful.text = this.successCount.toString()
        tvFailed.text = this.failedCount.toString()

        // Customize View
        ViewStyler.styleHeader(btnDetails)
        ViewStyler.styleButton(doneButton)

        val alert = builder.create()

        if (failedCount == 0) {
            btnDetails.visibility = View.GONE
        } else {
            btnDetails.setOnClickListener { this@EditMessageFragment.alertDetailsPressed() }
        }

        doneButton.setOnClickListener {
            alert.dismiss()
            val fragmentActivity = this@EditMessageFragment.activity
            if (fragmentActivity != null) {
                val mainActivity = fragmentActivity as MainActivity
                mainActivity.popBack()
            }
        }

        // Success percentage of all counted sends; for example, 3 successes and 1 failure give 3 /
        // 4 * 100 = 75.0.
        val value = this.successCount.toDouble() / (this.failedCount + this.successCount) * 100.0
        // The animation starts on show, once the dialog views have been laid out and have a width.
        alert.setOnShowListener { dialog -> this@EditMessageFragment.animatePercentageBar(value, viewProgress, viewProgressBar) }
        alert.show()
    }

    /**
     * Animates the layout width of the second view to value percent of the third view's width. For
     * example, a third view 400 px wide at 75.0 gives Math.round(300.0) = 300 px, reached over
     * 1500 ms.
     */
    private fun animatePercentageBar(value: Double, barView: View, parentView: View) {
        val viewWidth = Math.round(parentView.width * value / 100).toInt()

        val animator = ValueAnimator.ofInt(viewWidth)
        // Grow the bar to the animated width
        animator.addUpdateListener { animation ->
            val layoutParams = barView.layoutParams
            layoutParams.width = animation.animatedValue as Int
            barView.layoutParams = layoutParams
        }
        animator.duration = 1500
        animator.start()
    }

    // Opt In functionality

    /**
     * Show an alert to user if lead opted out,
     * either by email or sms
     */
    private fun attemptToShowOptInAlert() {
        // Shows one warning if any receiver opted out of the chosen channel, and continues after
        // OK. Otherwise, and for Facebook, sharing starts at once; if contacts is null nothing
        // happens.
        if (AppConfig.settings().communicationOptIn) {
            when (shareType) {
                ShareOptionsType.SHARE_BY_EMAIL -> {
                    var optedOut = false
                    if (contacts != null) {
                        for (contact: Contact in contacts!!) {
                            if (contact.isEmailOptedOut) {
                                optedOut = true
                            }
                        }

                        if (optedOut) {
                            showCommunicationOptInAlert(getString(R.string.share_someemailoptedout))
                        } else {
                            sharePressed()
                        }
                    }

                }
                ShareOptionsType.SHARE_BY_SMS -> {
                    var optedOut = false
                    if (contacts != null) {
                        for (contact: Contact in contacts!!) {
                            if (contact.isSMSOptedOut) {
                                optedOut = true
                            }
                        }

                        if (optedOut) {
                            showCommunicationOptInAlert(getString(R.string.share_somesmsoptedout))
                        } else {
                            sharePressed()
                        }
                    }
                }
                else -> {
                    sharePressed()
                }
            }
        }
    }

    /**
     * Show opt in alert and continue sharing on confirmation
     */
    private fun showCommunicationOptInAlert(message: String) {
        // Confirming the alert starts the normal send loop; the per-type share methods then skip
        // each opted-out receiver.
        if (activity != null) {
            AlertDialog.Builder(activity as Context, R.style.AlertDialogTheme)
                .setTitle(resources.getString(R.string.general_info))
                .setMessage(message)
                .setPositiveButton(
                    resources.getString(R.string.general_ok),
                    DialogInterface.OnClickListener { dialog, _ ->
                        run {
                            dialog.dismiss()
                            sharePressed()
                        }
                    }).show()
        }

    }

    // Methods to send messages

    /**
     * Basic message send starts here
     * @param lead - current lead to send message
     * @param message - current message body
     */
    private fun shareBasicMessage(lead: Contact?, message: String?) {
        //
        // For Facebook share option
        //
        if (shareType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            // Facebook posts once to the selected pages, so there is no per-receiver opt-out
            // check.
            sendBasicMessage(message)
        } else {
            // Opt In
            if (AppConfig.settings().communicationOptIn) {
                // With opt-in enabled, an opted-out receiver is skipped: leadIndex advances and
                // sharePressed re-enters while receivers remain. If the skipped one was last, the
                // loop just stops.
                when (shareType) {
                    ShareOptionsType.SHARE_BY_EMAIL -> {
                        if (lead != null) {
                            if (lead.isEmailOptedOut) {
                                leadIndex++

                                if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                    sharePressed()
                                }
                            } else {
                                sendBasicMessage(message)
                            }
                        }
                    }

                    ShareOptionsType.SHARE_BY_SMS -> {
                        if (lead != null) {
                            if (lead.isSMSOptedOut) {
                                leadIndex++

                                if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                    sharePressed()
                                }
                            } else {
                                sendBasicMessage(message)
                            }
                        }
                    }
                }
            } else {
                // Without opt-in, every receiver is sent to.
                sendBasicMessage(message)
            }
        }
    }

    /**
     * Send basic message request
     */
    private fun sendBasicMessage(message: String?) {
        //
        // For Facebook share option
        //

        if (shareType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            // Facebook: message_text becomes the post, the URL text goes with it, and any picked
            // image is attached. leadIndex is not advanced, because there is a single post.
            var postMessage = view!!.findViewById<EditText>(AppResources.ViewIds.message_text)?.text?.toString()

            this.share(postMessage, message, null, null, this.imageUrl, null)
        } else {
            // Sends to the receiver at leadIndex with its phone, email and first name, and
            // attaches any picked image. The external activity is launched before leadIndex
            // advances, so its result sees the next index.
            var postMessage = view!!.findViewById<EditText>(AppResources.ViewIds.message_text).text.toString()
            val phone = this.contacts!![leadIndex].phone1.toString()
            val email = contacts!![leadIndex].email.toString()

            this.share(postMessage, message, phone, email, imageUrl, this.contacts!![leadIndex].firstName)

            // Advanced right after launching the sender, before its result arrives, which is what
            // the onActivityResult end check expects.
            leadIndex++
        }
    }

    /**
     * Email message share
     */
    private fun shareEmailMessage(lead: Contact?) {
        // Opt In
        if (AppConfig.settings().communicationOptIn) {
            // An opted-out receiver counts as a failure, with the opt-out reason in the result
            // list, and is skipped. At the end of the list the progress dialog is removed and the
            // summary is shown.
            if (lead != null && lead.isEmailOptedOut) {
                emailResultList.add(
                    ResultItem(
                        lead.displayName,
                        getString(R.string.leaddetails_emailoptedout),
                        false
                    )
                )
                failedCount += 1
                leadIndex += 1

                if (contacts != null) {
                    if (leadIndex <= contacts!!.size - 1) {
                        sharePressed()
                    } else {
                        activity?.let {
                            (it as SMActivity).removeMainProgressDialog()
                        }

                        showProgressAlert()
                    }
                }

            } else {
                // Receivers who have not opted out get the server-sent email message.
                sendEmailMessage()
            }
        } else {
            sendEmailMessage()
        }
    }

    /**
     * Email message share
     */
    private fun sendEmailMessage() {
        // Shows the progress dialog, which stays up until the last server reply removes it.
        activity?.let {
            (it as SMActivity).showMainProgressDialog()
        }

        // Sends to the receiver at leadIndex; the overload advances the index before its request.
        val lead = contacts!![leadIndex]
        sendEmailMessage(lead)
    }

    /**
     * Email campaign share
     */
    private fun shareEmailCampaign(lead: Contact?) {
        if (AppConfig.settings().communicationOptIn) {
            // Same opt-out handling as shareEmailMessage, for campaigns.
            if (lead != null && lead.isEmailOptedOut) {
                emailResultList.add(
                    ResultItem(
                        lead.displayName,
                        getString(R.string.leaddetails_emailoptedout),
                        false
                    )
                )
                failedCount += 1
                leadIndex += 1

                if (contacts != null) {
                    if (leadIndex <= contacts!!.size - 1) {
                        sharePressed()
                    } else {
                        activity?.let {
                            (it as SMActivity).removeMainProgressDialog()
                        }

                        showProgressAlert()
                    }
                }

            } else {
                sendEmailCampaign()
            }
        } else {
            sendEmailCampaign()
        }
    }

    /**
     * Email campaign share
     */
    private fun sendEmailCampaign() {
        // Progress dialog for the campaign request, removed after the last reply.
        activity?.let {
            (it as SMActivity).showMainProgressDialog()
        }

        val lead = contacts!![leadIndex]
        sendEmailCampaign(lead)
    }

    /**
     * Video share starts here
     */
    private fun shareVideo(lead: Contact?, message: String?) {
        // Opt In
        if (AppConfig.settings().communicationOptIn) {
            // With opt-in, opted-out email or SMS receivers are skipped as in shareBasicMessage;
            // other channels send directly.
            when (shareType) {
                ShareOptionsType.SHARE_BY_EMAIL -> {
                    if (lead != null) {
                        if (lead.isEmailOptedOut) {
                            leadIndex++

                            if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                sharePressed()
                            }
                        } else {
                            sendVideo(message)
                        }
                    }
                }

                ShareOptionsType.SHARE_BY_SMS -> {
                    if (lead != null) {
                        if (lead.isSMSOptedOut) {
                            leadIndex++

                            if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                sharePressed()
                            }
                        } else {
                            sendVideo(message)
                        }
                    }
                }

                else -> {
                    sendVideo(message)
                }
            }
        } else {
            sendVideo(message)
        }

    }

    /**
     * Send video request
     */
    private fun sendVideo(message: String?) {

        // Video sends carry no image: Facebook posts once, and other channels send once per
        // receiver, advancing leadIndex.
        if (shareType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            var postMessage = view!!.findViewById<EditText>(AppResources.ViewIds.message_text)?.text?.toString()

            this.share(postMessage, message, null, null, null, null)
        } else {
            var postMessage = view!!.findViewById<EditText>(AppResources.ViewIds.message_text).text.toString()
            val phone = this.contacts!![leadIndex].phone1.toString()
            val email = contacts!![leadIndex].email.toString()
            this.share(postMessage, message, phone, email, null, this.contacts!![leadIndex].firstName)

            leadIndex++
        }

        // Track
        AnalyticsTracker.trackContent(AnalyticsTracker.videoShareEvent(), 1, this.contentKey)
    }

    /**
     * Video playlist share starts here
     */
    private fun shareVideoPlaylist(lead: Contact?, message: String?) {
        // Opt In
        if (AppConfig.settings().communicationOptIn) {
            // Same opt-out skipping as shareVideo, for playlists.
            when (shareType) {
                ShareOptionsType.SHARE_BY_EMAIL -> {
                    if (lead != null) {
                        if (lead.isEmailOptedOut) {
                            leadIndex++

                            if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                sharePressed()
                            }
                        } else {
                            sendVideoPlaylist(message)
                        }
                    }
                }

                ShareOptionsType.SHARE_BY_SMS -> {
                    if (lead != null) {
                        if (lead.isSMSOptedOut) {
                            leadIndex++

                            if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                sharePressed()
                            }
                        } else {
                            sendVideoPlaylist(message)
                        }
                    }
                }

                else -> {
                    sendVideoPlaylist(message)
                }
            }
        } else {
            sendVideoPlaylist(message)
        }
    }

    /**
     * Send video playlist request
     */
    private fun sendVideoPlaylist(message: String?) {
        //
        // For Facebook share option
        //
        if (shareType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            // Same shape as sendVideo, with no attachment.
            var postMessage = view!!.findViewById<EditText>(AppResources.ViewIds.message_text)?.text?.toString()

            this.share(postMessage, message, null, null, null, null)
        } else {
            var postMessage = view!!.findViewById<EditText>(AppResources.ViewIds.message_text).text.toString()
            val phone = this.contacts!![leadIndex].phone1.toString()
            val email = contacts!![leadIndex].email.toString()
            this.share(postMessage, message, phone, email, null, this.contacts!![leadIndex].firstName)
            leadIndex++
        }

        // Track
        AnalyticsTracker.track(AnalyticsTracker.videoPlaylistShareEvent())
    }

    /**
     * YouTube message share starts here
     */
    private fun shareYoutube(lead: Contact?, message: String?) {
        // Opt In
        if (AppConfig.settings().communicationOptIn) {
            // Same opt-out skipping, for YouTube links.
            when (shareType) {
                ShareOptionsType.SHARE_BY_EMAIL -> {
                    if (lead != null) {
                        if (lead.isEmailOptedOut) {
                            leadIndex++

                            if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                sharePressed()
                            }
                        } else {
                            sendYoutube(message)
                        }
                    }
                }

                ShareOptionsType.SHARE_BY_SMS -> {
                    if (lead != null) {
                        if (lead.isSMSOptedOut) {
                            leadIndex++

                            if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                sharePressed()
                            }
                        } else {
                            sendYoutube(message)
                        }
                    }
                }

                else -> {
                    sendYoutube(message)
                }
            }
        } else {
            sendYoutube(message)
        }
    }

    /**
     * Send youtube request
     */
    private fun sendYoutube(message: String?) {
        //
        // For Facebook share option
        //
        if (shareType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            // Same shape as sendVideo, with no attachment.
            var postMessage = view!!.findViewById<EditText>(AppResources.ViewIds.message_text)?.text?.toString()

            this.share(postMessage, message, null, null, null, null)
        } else {
            var postMessage = view!!.findViewById<EditText>(AppResources.ViewIds.message_text).text.toString()
            val phone = this.contacts!![leadIndex].phone1.toString()
            val email = contacts!![leadIndex].email.toString()
            this.share(postMessage, message, phone, email, null, this.contacts!![leadIndex].firstName)
            leadIndex++
        }

        // Track
        AnalyticsTracker.track(AnalyticsTracker.youtubeShareEvent())
    }

    /**
     * Optimism share starts here
     */
    private fun shareOptimism(lead: Contact?, message: String?) {
        // Opt In
        if (AppConfig.settings().communicationOptIn) {
            // Same opt-out skipping, for optimism items.
            when (shareType) {
                ShareOptionsType.SHARE_BY_EMAIL -> {
                    if (lead != null) {
                        if (lead.isEmailOptedOut) {
                            leadIndex++

                            if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                sharePressed()
                            }
                        } else {
                            sendOptimism(message)
                        }
                    }
                }

                ShareOptionsType.SHARE_BY_SMS -> {
                    if (lead != null) {
                        if (lead.isSMSOptedOut) {
                            leadIndex++

                            if (contacts != null && leadIndex <= contacts!!.size - 1) {
                                sharePressed()
                            }
                        } else {
                            sendOptimism(message)
                        }
                    }
                }

                else -> {
                    sendOptimism(message)
                }
            }
        } else {
            sendOptimism(message)
        }

    }

    /**
     * Send Optimism request
     */
    private fun sendOptimism(message: String?) {
        //
        // For Facebook share option
        //

        var attachedImageUri: Uri? = null
        // For SMS and email, the preview image's drawing cache is saved to a file for each
        // receiver and attached; share() sends optimism text without the URL line or name
        // replacement.
        if (shareType != ShareOptionsType.SHARE_BY_FACEBOOK) {
            var sharableImage = view!!.findViewById<ImageView>(AppResources.ViewIds.img_message_sharable_object)
            attachedImageUri =
                AppUtils.instance().fileHelper().saveBitmap(sharableImage?.drawingCache)
            var postMessage = view!!.findViewById<EditText>(AppResources.ViewIds.message_text).text.toString()
            val phone = this.contacts!![leadIndex].phone1.toString()
            val email = contacts!![leadIndex].email.toString()
            this.share(postMessage, message, phone, email, attachedImageUri, this.contacts!![leadIndex].firstName)
            leadIndex++
        } else {
            // Facebook posts only when the loaded drawable is a BitmapDrawable; otherwise nothing
            // is posted, but the analytics event below is still recorded.
            if (itemImage != null && itemImage is BitmapDrawable) {
                attachedImageUri =
                    AppUtils.instance().fileHelper().saveBitmap((itemImage as BitmapDrawable).bitmap)
                var postMessage:String? = view!!.findViewById<EditText>(AppResources.ViewIds.message_text)?.text?.toString()
                this.share(postMessage, message, null, null, attachedImageUri, null)
            }
        }

        // Track
        AnalyticsTracker.trackContent(AnalyticsTracker.optimismShareEvent(), 1, this.contentKey)
    }

    /**
     * Show the picture source options for the shared image
     */
    private fun imagePressed() {
        // Offers the gallery and the camera, plus "remove image" when one is attached; the
        // SourceOptionAdapter colours the remove row red.
        val builder = AlertDialog.Builder(this.activity!!, R.style.AlertDialogTheme)
        builder.setTitle(R.string.general_selectpicturefrom)
        val arrayAdapter = SourceOptionAdapter(this.activity, android.R.layout.simple_list_item_1)
        arrayAdapter.add(this.getString(R.string.general_photolibrary))
        arrayAdapter.add(this.getString(R.string.general_takepicture))

        if (this.imageUrl != null) {
            arrayAdapter.add(this.getString(R.string.general_removeimage))
        }

        builder.setNegativeButton(R.string.general_cancel) { dialog, _ -> dialog.dismiss() }

        // A choice is identified by its text, not its position. The first two branches compare
        // with the leaddetails_ strings, and the third with general_removeimage.
        builder.setAdapter(arrayAdapter) { dialog, which ->
            Log.i("Index = ", which.toString())
            Log.i("Item with index = ", arrayAdapter.getItem(which)?.toString())
            val selectedItem = arrayAdapter.getItem(which)
            if (selectedItem == this.getString(R.string.leaddetails_photolibrary)) {
                // Remembers the source before the permission check, so the permission callback can
                // resume the same action.
                this.request = this.SELECT_PHOTO
                this.requestImageStoragePermission()
            } else if (selectedItem == this.getString(R.string.leaddetails_takepicture)) {
                this.request = this.CAMERA_PHOTO
                this.requestImageStoragePermission()
            } else if (selectedItem == this.getString(R.string.general_removeimage)) {
                Log.i("Array item = ", " Remove")
                // Removing the image clears the attachment and restores the camera placeholder.
                this.imageUrl = null
                ImageLoader.loadImage(
                    AppConfig.placeholderCameraKey(),
                    AppConfig.themeImages().placeholderCamera,
                    ImageCachedType.APPTHEME
                ) { image ->
                    val imgMessageSharableObject =
                        view!!.findViewById<ImageView>(AppResources.ViewIds.img_message_sharable_object)
                    if (imgMessageSharableObject != null)
                        imgMessageSharableObject.setImageDrawable(image)
                    Log.i("Basic image uri = ", image?.toString())
                }

            }

        }
        builder.setCancelable(true)
        builder.show()
    }

    /**
     * Update requested image
     */
    private fun updateImage(imageUri: Uri?) {
        // Decodes the cropped image and shows it. If the file cannot be opened, the previous image
        // and imageUrl stay as they were.
        if (imageUri == null) {
            return
        }

        var image: Bitmap? = null
        try {
            var inputStream: InputStream? = null
            if (this.activity != null) {
                if (this.activity!!.contentResolver != null) {
                    inputStream = this.activity!!.contentResolver.openInputStream(imageUri)
                }
            }
            // With no activity, the stream stays null and is still passed to the decoder.
            image = BitmapFactory.decodeStream(inputStream)
        } catch (e: FileNotFoundException) {
            return
        }

        // Update UI
        this.imageUrl = imageUri
        val imageView = view!!.findViewById<ImageView>(AppResources.ViewIds.img_message_sharable_object)
        imageView.setImageBitmap(image)
    }

    /**
     * Creates a file for the camera to write into and starts the capture under CAMERA_PHOTO; if no
     * file can be created, nothing happens.
     */
    private fun takePicturePressed() {
        // Create image file
        val fileUtil = AppUtils.instance().fileHelper()

        val imageFile = fileUtil?.createImageFile()
        this.tempImageUri = null
        if (imageFile != null) {
            // Below API 23 a plain file URI is used; from 23 on, a FileProvider content URI is
            // used, so the camera app can be given access to the file.
            if (Build.VERSION.SDK_INT < 23) {
                this.tempImageUri = Uri.fromFile(imageFile)
            } else {
                this.tempImageUri = FileProvider.getUriForFile(this.activity!!, "com.example.app.file_provider", imageFile)
            }

            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            // EXTRA_OUTPUT makes the camera save the full-size photo to tempImageUri, which the
            // CAMERA_PHOTO result reads.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, this.tempImageUri)
            startActivityForResult(intent, this.CAMERA_PHOTO)
        }
    }

    private fun photoLibraryPressed() {
        // Lets the user pick any image through the system content picker; the result arrives under
        // SELECT_PHOTO.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, this.SELECT_PHOTO)
    }

    private fun requestImageStoragePermission() {
        // Only the write permission is checked, but both storage permissions are requested. When
        // it is already granted, the remembered source runs at once.
        if (ContextCompat.checkSelfPermission(this.activity as SMActivity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)
        } else {
            if (this.request == this.SELECT_PHOTO) {
                this.photoLibraryPressed()
            } else if (this.request == this.CAMERA_PHOTO) {
                this.takePicturePressed()
            }
        }
    }
}
