/*
 * Composes one shared item, such as a text message, an email, a video link, an image or a sample
 * page, and sends it to a list of recipients by SMS or email, or posts it to a Facebook page the
 * user picks. onViewCreated copies the fragment arguments into a ShareViewModel scoped to this
 * fragment. It fills the preview views according to the item's content type and switches the
 * receiver list between a contacts adapter and a Facebook page adapter. Recipients arrive through
 * onActivityResult from picker activities, are merged in the view model, and are copied into the
 * adapter. Pressing share resets attemptCount to 0 and calls sendToNextRecipient, which dispatches
 * by content type; the per-type handlers read contacts[attemptCount], launch a share and usually
 * advance attemptCount, and the share activity's result re-enters sendToNextRecipient until the
 * index passes the last contact.
 */
package com.dornera.mainSDK.ui.fragments.EditMessage

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.messages.EmailMessage
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.EmailCampaign
import com.dornera.mainSDK.data.models.sharable.FacebookPage
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.ResultItem
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.sharable.ShareOptionsType
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.data.models.sharable.YouTubeVideo
import com.dornera.mainSDK.data.models.user.User
import com.dornera.mainSDK.ui.activities.EmailResult.EmailResultActivity
import com.dornera.mainSDK.ui.activities.GroupSelect.GroupsSelectActivity
import com.dornera.mainSDK.ui.activities.LocalContacts.LocalContactsActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.activities.SelectContacts.SelectContactsActivity
import ui.BaseFragment
import ui.BaseActivity
import com.dornera.mainSDK.ui.components.ImageStackView
import com.dornera.mainSDK.customElements.RefreshSwipeListView.RefreshSwipeListView

import app.share.ShareContactAdapter
import app.share.FacebookPageAdapter
import app.share.ShareViewModel

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.ArrayList
import java.util.LinkedHashMap

import app.format.ProgressListener
import app.format.OptimismImages
import app.format.ShareIntents

import app.core.ImageLoader
import app.core.LeadLogger
import app.core.ContactFilterState
import app.core.ThemeManager2
import app.core.FacebookPublisher
import app.core.StatReporter
import app.core.ImageCache
import app.core.UserSessionManager
import app.core.ThemeStyler
import app.core.WebHelper

import app.ui.copyFragmentText
import app.ui.resetFragmentActionBar
import app.ui.navigateUp
import app.ui.setFragmentTitle
import app.ui.clearFragmentSubtitle
import app.ui.showFragmentErrorToast
import app.ui.showFragmentToast
import crop.ImageCropper
import app.ids.ViewIds

import org.json.JSONObject

/**
 * Holds almost no send state of its own. Recipients, the current index attemptCount, success and
 * failure counts, the picked image and the Facebook pages all live in editMessageViewModel, so
 * they outlast a configuration change while the views and listeners here are rebuilt. Views are
 * looked up through findViewCached, whose cache is emptied in onDestroyView.
 */
class EditMessageFragment : BaseFragment() {
    /**
     * Maps a view id to the view found under this fragment's root. findViewCached fills it lazily
     * and clearViewCache empties it when the view is destroyed, so a recreated layout is searched
     * again instead of handing out views from the old hierarchy.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Request codes tell results apart in onActivityResult, which tests them in a fixed order and
     * takes the first match. Each must therefore differ from the others and from ShareIntents'
     * codes, ImageCropper.REQUEST_CROP and ContactFilterState.leadTypeId. pickImageRequestCode and
     * cameraRequestCode also serve as the value stored in extraCount, which records the image
     * source to open once storage permission is granted.
     */
    private val groupSelectRequestCode: Int = 21
    private val contactsRequestCode: Int = 33
    private val permissionRequestCode: Int = 12
    private val pickImageRequestCode: Int = 10
    private val cameraRequestCode: Int = 9

    /**
     * Set when the options menu is inflated and null before that, which is why
     * updateShareMenuState checks it. Its enabled state is the only gate on starting a send from
     * the menu.
     */
    private var shareMenuItem: MenuItem? = null

    /**
     * Created anew by each loadFacebookPages call and null until Facebook mode loads pages.
     * onActivityResult hands every result to it first, so a Facebook login started from this
     * fragment can complete; the ?. call makes that step a no-op in the other modes.
     */
    private var facebookCallbackManager: CallbackManager? = null
    private val shareRequestCode: Int = 11
    /**
     * Request code for the email chooser started by sendEmailIntent and sendMultipleIntent; its
     * result makes onActivityResult move on to the next recipient.
     */
    private val shareIntentRequestCode: Int = 45

    /**
     * Assigned at the start of onViewCreated. Because it is lateinit, any member that reads it
     * earlier throws UninitializedPropertyAccessException, so onActivityResult and the menu
     * callbacks rely on the view having been created first.
     */
    private lateinit var editMessageViewModel: ShareViewModel

    private var mimeTypeText: String = "text/plain"
    private var mimeTypeImage: String = "image/*"
    @Suppress("unused")
    private var mimeTypeSms: String = "vnd.android-dir/mms-sms"

    /**
     * Listener for the optimism-list image downloads, created in setupProgressBarListener. It is
     * kept so that onResume can register it with OptimismImages again when the fragment returns to
     * the foreground.
     */
    private var progressListener: ProgressListener? = null

    /**
     * The receiver list shows contactsAdapter in SMS and email mode. onViewCreated sets that
     * adapter first and swaps in facebookPagesAdapter when the arguments ask for Facebook.
     */
    private var contactsListView: RefreshSwipeListView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var contactsAdapter: ShareContactAdapter? = null
    /**
     * Created eagerly with an empty list, so refreshFacebookPageList always has an adapter to hand
     * the page copy to, even before Facebook mode is set up.
     */
    private var facebookPagesAdapter: FacebookPageAdapter = FacebookPageAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_message, container, false)
    }

    /**
     * Share starts disabled. updateShareMenuState enables it once recipients exist, and
     * selectFacebookPage enables it once a page is picked. The inflated item is kept for those
     * later calls.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.edit_message_menu, menu)
        shareMenuItem = menu.findItem(R.id.share)
        shareMenuItem!!.isEnabled = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Every result is first passed to the Facebook callback manager and is then matched by request
     * code. The recipient pickers add contacts only on RESULT_OK with data. The three share codes
     * continue the send loop whatever the resultCode is: while attemptCount still indexes a
     * contact, the next one is sent; otherwise the host switches to its share tab. Example: with
     * three contacts, after the third share attemptCount is 3, and 3 <= 2 fails, so the loop ends.
     * Image results flow from gallery to crop, from camera to crop, and from crop to
     * loadImageFromUri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == groupSelectRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Group selection returns the chosen contacts as a serializable list under
                    // SelectedContacts. The unchecked cast assumes that the elements are Contact
                    // objects.
                    val selectedContacts = data.getSerializableExtra("SelectedContacts")
                    if (selectedContacts != null) {
                        addSelectedContacts(selectedContacts as ArrayList<Contact>)
                    }
                }
            }
        } else if (requestCode == contactsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        // The contact picker returns the same key, read here through the extras
                        // bundle. A missing bundle or key adds nothing.
                        val obj = extras["SelectedContacts"]
                        if (obj != null) {
                            addSelectedContacts(obj as ArrayList<Contact>)
                        }
                    }
                }
            }
        } else if (requestCode == ShareIntents.smsRequestCode) {
            // attemptCount <= size - 1 is the same test as attemptCount < size. With an empty
            // list, size - 1 is -1, so 0 <= -1 fails and the loop ends at once.
            if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                sendToNextRecipient()
            } else {
                val activity = activity
                // The share tab is selected only when the host is a MainNavActivity; any other
                // host stays on this screen.
                if (activity != null && activity is MainNavActivity) {
                    activity.selectShareTab()
                }
            }
        } else if (requestCode == ShareIntents.shareRequestCode) {
            if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                sendToNextRecipient()
            } else {
                val activity = activity
                if (activity != null && activity is MainNavActivity) {
                    activity.selectShareTab()
                }
            }
        } else if (requestCode == shareIntentRequestCode) {
            if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                sendToNextRecipient()
            } else {
                val activity = activity
                if (activity != null && activity is MainNavActivity) {
                    activity.selectShareTab()
                }
            }
        } else if (requestCode == this.pickImageRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A picked image is not used directly. The view model derives a source URI and a
                // destination URI from the returned data and hands both to cropImageFor, so the
                // cropped result becomes the message image. A null data value is passed on to the
                // view model as it is.
                editMessageViewModel.prepareImageUri(data?.data) { sourceUri: Uri, destinationUri: Uri ->
                    cropImageFor(sourceUri, destinationUri)
                }
            }
        } else if (requestCode == ImageCropper.REQUEST_CROP) {
            // result of the image cropper
            if (resultCode == Activity.RESULT_OK) {
                // The cropper output is read only from a non-null intent. A missing URI leaves the
                // current image in place.
                var resultUri: Uri? = null
                if (data != null) {
                    resultUri = ImageCropper.getOutput(data)
                }
                if (resultUri != null) {
                    loadImageFromUri(resultUri)
                }
            }
        } else if (requestCode == this.cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera branch crops the file named by the view model's fileUrl and uses the
                // same URI as source and destination, so the crop replaces the captured photo.
                // Nothing happens when fileUrl is null.
                val uriString: String? = editMessageViewModel.fileUrl
                if (uriString != null) {
                    val uri: Uri = Uri.parse(uriString)
                    cropImageFor(uri, uri)
                }
            }
        } else if (requestCode == ContactFilterState.leadTypeId && data != null) {
            val extras = data.extras
            if (extras != null) {
                try {
                    val json: String? = extras.getString("leads")
                    // The anonymous TypeToken subclass keeps the generic type ArrayList<Contact>
                    // at runtime, so Gson builds Contact objects rather than generic maps.
                    val type = object : TypeToken<ArrayList<Contact>>() {}.type
                    val contacts = Gson().fromJson<ArrayList<Contact>>(json, type)
                    if (contacts != null) {
                        addSelectedContacts(contacts)
                    }
                } catch (exception: Exception) {
                }
            }
        }
    }

    /**
     * Order matters here. The view model must exist before anything writes to it, and
     * shareOptionsType is set from SharableType before ShareContactAdapter is built, because the
     * adapter receives the channel at construction. SharableType is read a second time further
     * down to set titles and per-channel views. The ShareItem argument is read last, because the
     * Facebook flag set in the second pass decides parts of the preview.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) scopes the model to this fragment. Contacts, attemptCount
        // and the counts therefore survive configuration changes, and every method here shares
        // them.
        editMessageViewModel = ViewModelProviders.of(this).get(ShareViewModel::class.java)
        val bundle = arguments
        if (bundle != null) {
            // A missing or unknown SharableType value leaves shareOptionsType at whatever the view
            // model already holds.
            val sharableType: String? = bundle.getString("SharableType")
            if (sharableType != null) {
                if (sharableType == ShareOptionsType.SHARE_BY_SMS.toString()) {
                    editMessageViewModel.shareOptionsType = ShareOptionsType.SHARE_BY_SMS
                } else if (sharableType == ShareOptionsType.SHARE_BY_EMAIL.toString()) {
                    editMessageViewModel.shareOptionsType = ShareOptionsType.SHARE_BY_EMAIL
                } else if (sharableType == ShareOptionsType.SHARE_BY_FACEBOOK.toString()) {
                    editMessageViewModel.shareOptionsType = ShareOptionsType.SHARE_BY_FACEBOOK
                }
            }
        }
        // The placeholder camera image loads through the image cache. The callback looks the view
        // up again when it fires, so an image view that is gone by then is skipped.
        ImageCache.loadImage("image_placeholder_camera", ThemeManager2.images.placeholderCamera, ImageCachedType.APPTHEME) { drawable: Drawable? ->
            (findViewCached(ViewIds.messageImage) as ImageView?)?.setImageDrawable(drawable)
        }
        // Pull-to-refresh only ever reloads Facebook pages. onContactsRefresh ignores it in the
        // other modes, and the SMS and email branches below turn it off.
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_contacts)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setOnRefreshListener { onContactsRefresh() }
        }
        // The list view is cast without a check, so the layout's message_groupContacts view must
        // be a RefreshSwipeListView, or this throws ClassCastException.
        val findViewById: RefreshSwipeListView = view.findViewById<View>(R.id.message_groupContacts) as RefreshSwipeListView
        contactsListView = findViewById
        // The host must be a MainNavActivity. The cast throws for any other activity, and also
        // when the fragment has no activity.
        val mainNavActivity = activity as MainNavActivity
        val contacts: ArrayList<Contact> = ArrayList()
        val adapter = ShareContactAdapter(mainNavActivity, contacts, findViewById, editMessageViewModel.shareOptionsType)
        contactsAdapter = adapter
        contactsListView?.setAdapter(adapter)
        // Item taps always go to onFacebookPageSelected, which acts only in Facebook mode. In SMS
        // or email mode a tap does nothing here.
        contactsListView?.setOnItemClickListener { _, _, position, _ ->
            onFacebookPageSelected(position)
        }
        val extras = arguments
        if (extras != null) {
            // Leads passed in the arguments as JSON go to the view model, and
            // syncContactsToAdapter then copies the result into the adapter. Both keys can be
            // present, and they are applied one after the other.
            if (extras.containsKey("lead")) {
                editMessageViewModel.setLeadJson(extras.getString("lead"))
                syncContactsToAdapter()
            }
            if (extras.containsKey("leads")) {
                editMessageViewModel.setLeadsJson(extras.getString("leads"))
                syncContactsToAdapter()
            }
        }
        // The recipient links and the personalise and copy controls are wired through
        // findViewCached. Each one is optional, so a layout without one of these views simply gets
        // no handler for it.
        val addReceiversText = findViewCached(ViewIds.addReceiversText) as TextView?
        addReceiversText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showRecipientSourceMenu()
            }
        })
        // The clear link removes every recipient through showSmsDone; it sends nothing.
        val clearReceiversText = findViewCached(ViewIds.clearReceiversText) as TextView?
        clearReceiversText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showSmsDone()
            }
        })
        val personalizeImage = findViewCached(ViewIds.personalizeImage) as ImageView?
        personalizeImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                insertNameModifier()
            }
        })
        // Copy puts the description text on the clipboard, not the editable message.
        val copyButton = findViewCached(ViewIds.copyButton) as Button?
        copyButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                copyDescriptionToClipboard()
            }
        })
        // isFacebook is set only by the second SharableType pass below. The ShareItem switch reads
        // it to show the description card and to leave the message box empty for Facebook posts.
        var isFacebook: Boolean = false
        val themeStyler = ThemeStyler
        (findViewCached(ViewIds.messageTitle) as TextView?)?.let { themeStyler.applyStandardTextColorBook(it) }
        (findViewCached(ViewIds.receiversTitle) as TextView?)?.let { themeStyler.applyStandardTextColorBook(it) }
        (findViewCached(ViewIds.addReceiversText) as TextView?)?.let { themeStyler.applyLinkColor(it) }
        (findViewCached(ViewIds.clearReceiversText) as TextView?)?.let { themeStyler.applyLinkColor(it) }
        (findViewCached(ViewIds.personalizeImage) as ImageView?)?.let { themeStyler.setFitCenterScale(it) }
        // These three views are cast without ?, so the layout must contain descriptionTitle,
        // descriptionText and copyButton.
        themeStyler.applyStandardTextColorBook(findViewCached(ViewIds.descriptionTitle) as TextView)
        themeStyler.applyStandardEditTextColor(findViewCached(ViewIds.descriptionText) as EditText)
        themeStyler.applySecondaryButtonTextColor(findViewCached(ViewIds.copyButton) as Button)
        ImageCache.loadImage("image_share_personalizemessage", ThemeManager2.images.sharePersonalizeMessage, ImageCachedType.APPTHEME) { drawable: Drawable? ->
            (findViewCached(ViewIds.personalizeImage) as ImageView?)?.setImageDrawable(drawable)
        }
        val args = arguments
        if (args != null) {
            val sharableType: String? = args.getString("SharableType")
            if (sharableType != null) {
                // SMS and email differ only in their title. Both turn off pull-to-refresh, which
                // is only used for Facebook pages. swipeRefreshLayout is forced with !!, so the
                // layout must contain swipe_contacts.
                if (sharableType == ShareOptionsType.SHARE_BY_SMS.toString()) {
                    editMessageViewModel.shareOptionsType = ShareOptionsType.SHARE_BY_SMS
                    setFragmentTitle(this, getString(R.string.bysms_title))
                    (findViewCached(ViewIds.emptyReceiversText) as TextView?)?.setText(getString(R.string.share_noreceiversfound))
                    (findViewCached(ViewIds.receiversTitle) as TextView).setText(getString(R.string.share_receivers))
                    swipeRefreshLayout!!.setEnabled(false)
                    isFacebook = false
                } else if (sharableType == ShareOptionsType.SHARE_BY_EMAIL.toString()) {
                    editMessageViewModel.shareOptionsType = ShareOptionsType.SHARE_BY_EMAIL
                    setFragmentTitle(this, getString(R.string.byemail_title))
                    (findViewCached(ViewIds.emptyReceiversText) as TextView?)?.setText(getString(R.string.share_noreceiversfound))
                    (findViewCached(ViewIds.receiversTitle) as TextView).setText(getString(R.string.share_receivers))
                    swipeRefreshLayout!!.setEnabled(false)
                    isFacebook = false
                } else if (sharableType == ShareOptionsType.SHARE_BY_FACEBOOK.toString()) {
                    (findViewCached(ViewIds.personalizeImage) as ImageView?)?.visibility = View.GONE
                    // Facebook mode hides the personalise button and the add and clear links,
                    // because the recipients here are the pages shown by facebookPagesAdapter,
                    // which replaces the contacts adapter on the list. It then schedules
                    // loadFacebookPages.
                    editMessageViewModel.shareOptionsType = ShareOptionsType.SHARE_BY_FACEBOOK
                    setFragmentTitle(this, getString(R.string.facebookpages_title))
                    (findViewCached(ViewIds.emptyReceiversText) as TextView?)?.setText(getString(R.string.edit_message_text_hint_pages))
                    (findViewCached(ViewIds.receiversTitle) as TextView).setText(getString(R.string.facebookpages_title))
                    isFacebook = true
                    swipeRefreshLayout!!.setEnabled(true)
                    (findViewCached(ViewIds.addReceiversText) as TextView).visibility = View.GONE
                    (findViewCached(ViewIds.clearReceiversText) as TextView).visibility = View.GONE
                    contactsListView?.setAdapter(facebookPagesAdapter)
                    contactsListView?.setSwipeMode(0)
                    // Handler() binds to the looper of the current thread, the main thread in
                    // onViewCreated, and runs loadFacebookPages 1000 ms later.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            loadFacebookPages()
                        }
                    }, 1000)
                }
            }
        }
        val shareArgs = arguments
        if (shareArgs != null) {
            // The ShareItem argument decides the preview. Its contentType is copied to the view
            // model, where sendToNextRecipient later dispatches on it. The description card starts
            // hidden; only the video, YouTube, optimism and optimism list branches show it again,
            // and only in Facebook mode. Any other type falls to the empty else branch and keeps
            // the default views.
            val shareItemObject = shareArgs.getSerializable("ShareItem")
            if (shareItemObject != null) {
                editMessageViewModel.shareItem = shareItemObject as ShareItem
                editMessageViewModel.shareItemType = shareItemObject.contentType
                val container = findViewCached(ViewIds.descriptionCard) as CardView?
                container?.visibility = View.GONE
                when (editMessageViewModel.shareItemType) {
                    ShareItemType.CONTENT_BASIC_MESSAGE -> {
                        // A null shareObject hides the link line. Otherwise the object must be a
                        // String, or the cast throws. Only the basic message and signup link
                        // branches make the image tappable, so only they let the user attach a
                        // picture.
                        if (shareItemObject.shareObject == null) {
                            (findViewCached(ViewIds.linkText) as TextView?)?.visibility = View.GONE
                        } else {
                            val basicMessage: String = shareItemObject.shareObject as String
                            (findViewCached(ViewIds.linkText) as TextView?)?.setText(basicMessage)
                        }
                        (findViewCached(ViewIds.messageImage) as ImageView?)?.setOnClickListener {
                            selectImageSource()
                        }
                    }
                    ShareItemType.CONTENT_EMAIL_MESSAGE -> {
                        (findViewCached(ViewIds.imageCard) as CardView).visibility = View.GONE
                        // Email items hide the image card. Contacts carried on the item are added
                        // in the same way as picked ones, and the message key goes to emailPK for
                        // the view model's send.
                        val emailMessage = shareItemObject.shareObject as EmailMessage
                        if (shareItemObject.hasContacts) {
                            addSelectedContacts(shareItemObject.shareContacts)
                        }
                        editMessageViewModel.emailPK = emailMessage.emailMessagePK
                    }
                    ShareItemType.CONTENT_EMAIL_CAMPAIGN -> {
                        (findViewCached(ViewIds.imageCard) as CardView).visibility = View.GONE
                        // A campaign keeps only its key. Unlike an email message, it brings no
                        // preselected contacts.
                        val emailCampaign = shareItemObject.shareObject as EmailCampaign
                        editMessageViewModel.emailPK = emailCampaign.emailCampaignPK
                    }
                    ShareItemType.CONTENT_VIDEO -> {
                        if (isFacebook) {
                            (findViewCached(ViewIds.descriptionCard) as CardView?)?.visibility = View.VISIBLE
                        }
                        // cultureName is forced with !!, so a video without one throws here. The
                        // link line shows the video URL built from videoPK and the culture,
                        // provided a standard video URL is configured.
                        val video = shareItemObject.shareObject as Video
                        showVideoDescription(video.videoPK.toString(), video.cultureName!!.toString())
                        // The thumbnail is cached under videoKey with the VIDEO type. The drawing
                        // cache is turned on for the image view when the drawable arrives.
                        ImageCache.loadImage(video.videoKey, video.thumbImageUrl, ImageCachedType.VIDEO) { drawable: Drawable? ->
                            (findViewCached(ViewIds.messageImage) as ImageView?)?.setDrawingCacheEnabled(true)
                            (findViewCached(ViewIds.messageImage) as ImageView?)?.setImageDrawable(drawable)
                        }
                        (findViewCached(ViewIds.descriptionText) as EditText?)?.setText(video.description)
                        // Outside Facebook mode, the description also seeds the editable message,
                        // whose text getDescriptionWithName later personalises and sends.
                        if (!isFacebook) {
                            (findViewCached(ViewIds.messageText) as EditText).setText(video.description)
                        }
                        if (arguments?.getString("lead") != null) {
                            contactsAdapter?.notifyDataSetChanged()
                        }
                        // videoKey identifies the shared content to the view model. The optimism
                        // branch stores its itemKey in the same field.
                        editMessageViewModel.videoKey = video.videoKey
                    }
                    ShareItemType.CONTENT_VIDEO_PLAYLIST -> {
                        // A playlist only gets a link text; the image and the message stay as the
                        // layout defines them.
                        showVideoPlaylistText()
                    }
                    ShareItemType.CONTENT_YOUTUBE -> {
                        if (isFacebook) {
                            (findViewCached(ViewIds.descriptionCard) as CardView?)?.visibility = View.VISIBLE
                        }
                        // A YouTube preview shows the description and a link built from pageName.
                        // No thumbnail is loaded.
                        val youTubeVideo = shareItemObject.shareObject as YouTubeVideo
                        (findViewCached(ViewIds.descriptionText) as EditText?)?.setText(youTubeVideo.description)
                        if (!isFacebook) {
                            (findViewCached(ViewIds.messageText) as EditText).setText(youTubeVideo.description)
                        }
                        showYouTubeDescription(youTubeVideo.pageName.toString())
                    }
                    ShareItemType.CONTENT_OPTIMISM -> {
                        if (isFacebook) {
                            (findViewCached(ViewIds.descriptionCard) as CardView?)?.visibility = View.VISIBLE
                        }
                        (findViewCached(ViewIds.linkText) as TextView).visibility = View.GONE
                        // The link line is hidden, but it still receives the image URL. The loaded
                        // drawable is saved as thumbnail because sendOptimismToChannel posts it to
                        // Facebook, and that method uses it only when it is a BitmapDrawable.
                        val cardItem = shareItemObject.shareObject as CardItemObject
                        (findViewCached(ViewIds.linkText) as TextView).setText(cardItem.imageUrl)
                        ImageCache.loadImage(cardItem.itemKey, cardItem.imageUrl, ImageCachedType.OPTIMISM) { drawable: Drawable? ->
                            (findViewCached(ViewIds.messageImage) as ImageView?)?.setDrawingCacheEnabled(true)
                            (findViewCached(ViewIds.messageImage) as ImageView?)?.setImageDrawable(drawable)
                            editMessageViewModel.thumbnail = drawable
                        }
                        if (!isFacebook) {
                            (findViewCached(ViewIds.messageText) as EditText).setText(cardItem.description)
                        }
                        (findViewCached(ViewIds.descriptionText) as EditText?)?.setText(cardItem.description)
                        editMessageViewModel.videoKey = cardItem.itemKey
                    }
                    ShareItemType.CONTENT_OPTIMISM_LIST -> {
                        if (isFacebook) {
                            (findViewCached(ViewIds.descriptionCard) as CardView?)?.visibility = View.VISIBLE
                        }
                        (findViewCached(ViewIds.linkText) as TextView?)?.visibility = View.GONE
                        (findViewCached(ViewIds.messageImage) as ImageView?)?.visibility = View.GONE
                        (findViewCached(ViewIds.imageStack) as ImageStackView?)?.visibility = View.VISIBLE
                        // The list replaces the single image with a small square stack of
                        // thumbnails. Each imageLinkThumbnail is forced with !!, so a single null
                        // entry throws. setupProgressBarListener then tracks OptimismImages, whose
                        // uploaded URIs are what sendOptimismListToRecipients shares.
                        val optimisms = shareItemObject.shareObject as ArrayList<Optimism>
                        val urls: ArrayList<String> = ArrayList()
                        for (optimism in optimisms) {
                            urls.add(optimism.imageLinkThumbnail!!)
                        }
                        (findViewCached(ViewIds.imageStack) as ImageStackView).setSizeType(ImageStackView.SizeType.SMALL_SQUARE)
                        (findViewCached(ViewIds.imageStack) as ImageStackView).setItems(urls)
                        setupProgressBarListener()
                    }
                    ShareItemType.CONTENT_SAMPLE_PAGE -> {
                        // Any failure while building the sample page preview is printed and leaves
                        // the preview partly filled. WebHelper builds the link from the page.
                        try {
                            val samplePage = shareItemObject.shareObject as SamplePage
                            (findViewCached(ViewIds.linkText) as TextView?)?.setText(WebHelper.buildSamplePageUrl(samplePage))
                            ImageCache.loadImage(samplePage.name, samplePage.imageUrl, ImageCachedType.SAMPLE_PAGE) { drawable: Drawable? ->
                                (findViewCached(ViewIds.messageImage) as ImageView?)?.setImageDrawable(drawable)
                                editMessageViewModel.thumbnail = drawable
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                    ShareItemType.CONTENT_SIGNUP_LINK -> {
                        // Signup links follow the basic message rules: a null object hides the
                        // link, a String is shown, and the user can replace the image.
                        if (shareItemObject.shareObject == null) {
                            (findViewCached(ViewIds.linkText) as TextView?)?.visibility = View.GONE
                        } else {
                            val signupLink: String = shareItemObject.shareObject as String
                            (findViewCached(ViewIds.linkText) as TextView?)?.setText(signupLink)
                        }
                        (findViewCached(ViewIds.messageImage) as ImageView?)?.setOnClickListener {
                            selectImageSource()
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Runs each time the menu is prepared, so after theming, the share item's enabled state is
     * recomputed from the current recipients.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        ThemeStyler.applyMenuTheme(activity, menu)
        updateShareMenuState()
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Resumes the image pick that asked for storage permission, using the source saved in
     * extraCount. Only the first grant result is checked, and it must equal 0. Any other value, or
     * an empty array, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.permissionRequestCode && grantResults.size > 0 && grantResults[0] == 0) {
            pickImageOrCamera(editMessageViewModel.extraCount)
        }
    }

    /**
     * Recipients may change while another activity is on top. The adapter, the empty-state text
     * and the share item are therefore refreshed, and the download listener is registered again if
     * one exists.
     */
    override fun onResume() {
        super.onResume()
        refreshAdapterAndEmptyState()
        val listener: ProgressListener? = progressListener
        if (listener != null) {
            OptimismImages.setListener(listener)
        }
    }

    /**
     * Share restarts the loop at the first recipient by setting attemptCount to 0. With the
     * communication opt-in feature on, opted-out contacts are checked first. Home navigates up.
     * The result of the base class is returned in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id != android.R.id.home) {
            if (id == R.id.share) {
                editMessageViewModel.attemptCount = 0
                if (ThemeManager2.features.communicationOptIn) {
                    confirmOptOutAndShare()
                } else {
                    sendToNextRecipient()
                }
            }
        } else {
            navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The cached views belong to the destroyed hierarchy, so they are dropped once the base class
     * has finished.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Pull-to-refresh reloads pages only when the arguments ask for Facebook. In any other mode, a
     * refresh leaves the page list alone.
     */
    private fun onContactsRefresh() {
        val extras = arguments
        if (extras != null) {
            val sharableType = extras.getString("SharableType")
            if (sharableType != null && sharableType == ShareOptionsType.SHARE_BY_FACEBOOK.toString()) {
                reloadFacebookPages()
            }
        }
    }

    /**
     * Shows the refresh spinner. It then fetches pages directly when the user is already logged
     * in, or starts a login for page access first. A successful login goes on to
     * reloadFacebookPages. An error shows its message, and a cancel just stops the spinner. On the
     * fetch path, onFacebookPagesLoaded stops the spinner.
     */
    private fun loadFacebookPages() {
        // A fresh callback manager is created for each call, and onActivityResult forwards results
        // to the one created last.
        facebookCallbackManager = CallbackManager.Factory.create()
        swipeRefreshLayout?.isRefreshing = true
        if (FacebookPublisher.isLoggedIn()) {
            reloadFacebookPages()
        } else {
            val callbackManager = facebookCallbackManager
            if (callbackManager != null) {
                FacebookPublisher.logInForPages(this, callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onError(error: FacebookException?) {
                        swipeRefreshLayout?.isRefreshing = false
                        showFragmentErrorToast(this@EditMessageFragment, error?.localizedMessage)
                    }

                    override fun onSuccess(result: LoginResult?) {
                        reloadFacebookPages()
                    }

                    override fun onCancel() {
                        swipeRefreshLayout?.isRefreshing = false
                    }
                })
            }
        }
    }

    /**
     * The page list is emptied before the asynchronous fetch, so a refresh replaces the pages
     * instead of adding to the previous load.
     */
    private fun reloadFacebookPages() {
        editMessageViewModel.facebookPages.clear()
        FacebookPublisher.fetchAccounts { response: GraphResponse? ->
            onFacebookPagesLoaded(response)
        }
    }

    /**
     * Stops the spinner, then reads each entry of the response's data array into a FacebookPage
     * with name, category, id and access token. The adapter gets a new copy after every page, so
     * rows appear one by one. A missing key or array throws a JSON exception, which is printed and
     * ends parsing, keeping the pages read so far. Page icons are fetched only when at least one
     * page was read, and the empty text reflects the final count.
     */
    private fun onFacebookPagesLoaded(response: GraphResponse?) {
        swipeRefreshLayout?.isRefreshing = false
        if (response != null) {
            val jsonObject: JSONObject? = response.jsonObject
            if (jsonObject != null) {
                try {
                    // Example: a data array of two pages gives a length of 2 and the indexes 0 and
                    // 1. Each getJSONArray call reads the same array again.
                    val length = jsonObject.getJSONArray("data").length()
                    for (i in 0 until length) {
                        if (jsonObject.getJSONArray("data") != null) {
                            val page = FacebookPage()
                            page.name = jsonObject.getJSONArray("data").getJSONObject(i).getString("name")
                            page.category = jsonObject.getJSONArray("data").getJSONObject(i).getString("category")
                            page.id = jsonObject.getJSONArray("data").getJSONObject(i).getString("id")
                            page.accessToken = jsonObject.getJSONArray("data").getJSONObject(i).getString("access_token")
                            editMessageViewModel.facebookPages.add(page)
                            refreshFacebookPageList()
                        }
                    }
                    if (!editMessageViewModel.facebookPages.isEmpty()) {
                        fetchPageIcons()
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
        val emptyReceiversText = findViewCached(ViewIds.emptyReceiversText) as TextView?
        if (!editMessageViewModel.facebookPages.isEmpty()) {
            emptyReceiversText?.visibility = View.GONE
        } else {
            emptyReceiversText?.visibility = View.VISIBLE
        }
    }

    /**
     * Starts one picture request per page. Each callback writes the url from the data object into
     * its own FacebookPage, which is the same object held in the view model's list, and then
     * pushes a fresh copy of that list to the adapter. A failed or malformed response leaves that
     * page without an icon.
     */
    private fun fetchPageIcons() {
        for (page: FacebookPage in editMessageViewModel.facebookPages) {
            FacebookPublisher.fetchPagePicture(page) { response: GraphResponse? ->
                if (response != null) {
                    val json: JSONObject? = response.jsonObject
                    if (json != null) {
                        try {
                            val jsonData: JSONObject? = json.getJSONObject("data")
                            if (jsonData != null) {
                                val icon: String? = jsonData.getString("url")
                                if (icon != null) {
                                    page.icon = icon
                                    refreshFacebookPageList()
                                }
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the adapter a new list holding the view model's contacts, so the adapter and the view
     * model never share one list instance.
     */
    private fun syncContactsToAdapter() {
        val contacts: ArrayList<Contact> = ArrayList()
        contacts.addAll(editMessageViewModel.contacts)
        contactsAdapter?.replaceContacts(contacts)
    }

    /**
     * Opens group selection in select mode with group creation turned off. The existing recipients
     * are passed as leads only when there are any. The result comes back under
     * groupSelectRequestCode and is merged by addSelectedContacts.
     */
    private fun openGroupSelect() {
        val intent: Intent = Intent(activity, GroupsSelectActivity::class.java)
        val args: Bundle = Bundle()
        args.putBoolean("isSelect", true)
        args.putBoolean("isAddGroupEnabled", false)
        args.putBoolean("isLoadingReceivers", true)
        if (!editMessageViewModel.contacts.isEmpty()) {
            args.putSerializable("leads", editMessageViewModel.getContactsSerializable())
        }
        intent.putExtras(args)
        startActivityForResult(intent, this.groupSelectRequestCode)
        val activity: Activity? = activity
        // Calling overridePendingTransition right after starting the activity sets that activity's
        // slide-up enter and exit animations.
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun openContactSelect() {
        val intent: Intent = Intent(activity, SelectContactsActivity::class.java)
        startActivityForResult(intent, this.contactsRequestCode)
        val activity: Activity? = activity
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Shows an info dialog first. Only OK opens LocalContactsActivity, whose result returns under
     * ContactFilterState.leadTypeId and is parsed from JSON in onActivityResult.
     */
    private fun showLeadsFromContactsDialog() {
        val context = activity
        if (context != null) {
            val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            dialog.setTitle(getString(R.string.general_info))
            dialog.setMessage(getString(R.string.general_leadsfromcontacts))
            dialog.setPositiveButton(getString(R.string.general_ok), object : DialogInterface.OnClickListener {
                override fun onClick(param1DialogInterface: DialogInterface?, param1Int: Int) {
                    startActivityForResult(Intent(activity, LocalContactsActivity::class.java), ContactFilterState.leadTypeId)
                }
            })
            dialog.setNegativeButton(getString(R.string.general_cancel), object : DialogInterface.OnClickListener {
                override fun onClick(param1DialogInterface: DialogInterface?, param1Int: Int) {}
            })
            dialog.show()
        }
    }

    /**
     * Merging is left to the view model. Once it calls back, the adapter receives a fresh copy,
     * the empty text is hidden, and the share item is re-evaluated.
     */
    private fun addSelectedContacts(selectedContacts: ArrayList<Contact>) {
        editMessageViewModel.addSelectedContacts(selectedContacts) {
            syncContactsToAdapter()
            val groupEmptyText = findViewCached(ViewIds.emptyReceiversText) as TextView?
            groupEmptyText?.visibility = View.GONE
            updateShareMenuState()
        }
    }

    /**
     * Offers the photo library and the camera, and adds a remove option only when an image is set.
     * The chosen row is identified by comparing its label with string resources, not by its index,
     * so a row acts only when its label equals one of the compared strings. Both the library and
     * the camera go through requestImagePermission after saving the source in extraCount.
     */
    private fun selectImageSource() {
        val dialog = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        dialog.setTitle(R.string.general_selectpicturefrom)
        val context: Context = requireContext()

        val adapter = ColorizedOptionsAdapter(context, android.R.layout.simple_list_item_1)

        adapter.add(getString(R.string.general_photolibrary))
        adapter.add(getString(R.string.general_takepicture))

        if (editMessageViewModel.imageUri != null) {
            adapter.add(getString(R.string.general_removeimage))
        }

        // Cancel only dismisses the dialog and leaves the image as it is.
        dialog.setNegativeButton(R.string.general_cancel) { dialogInterface, _ -> dialogInterface.dismiss() }

        dialog.setAdapter(adapter) { _, which ->
            Log.i("Index = ", which.toString())
            val item = adapter.getItem(which)
            Log.i("Item with index = ", item ?: "")
            val selected = adapter.getItem(which)
            if (selected == getString(R.string.leaddetails_photolibrary)) {
                editMessageViewModel.extraCount = pickImageRequestCode
                requestImagePermission()
            } else if (selected == getString(R.string.leaddetails_takepicture)) {
                editMessageViewModel.extraCount = cameraRequestCode
                requestImagePermission()
            } else if (selected == getString(R.string.general_removeimage)) {
                Log.i("Array item = ", " Remove")
                // Removing clears imageUri, so later shares carry no picture, and puts the camera
                // placeholder back.
                editMessageViewModel.imageUri = null
                ImageCache.loadImage("image_placeholder_camera", ThemeManager2.images.placeholderCamera, ImageCachedType.APPTHEME) { drawable: Drawable? ->
                    (findViewCached(ViewIds.messageImage) as ImageView?)?.setImageDrawable(drawable)
                    Log.i("Basic image uri = ", drawable?.toString() ?: "")
                }
            }
        }

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. When it is not granted, both storage permissions are
     * requested, and onRequestPermissionsResult continues with the saved source. The cast requires
     * the host to be a BaseActivity.
     */
    private fun requestImagePermission() {
        val smActivity = activity as BaseActivity
        if (ContextCompat.checkSelfPermission(smActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"), permissionRequestCode)
        } else {
            pickImageOrCamera(editMessageViewModel.extraCount)
        }
    }

    /**
     * Any value other than the two request codes does nothing, so extraCount must hold one of
     * them.
     */
    private fun pickImageOrCamera(value: Int) {
        if (value == pickImageRequestCode) {
            pickImageFromGallery()
        } else if (value == cameraRequestCode) {
            launchCamera()
        }
    }

    private fun pickImageFromGallery() {
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(galleryIntent, pickImageRequestCode)
    }

    /**
     * The view model prepares the capture target first. Only then is the camera started with
     * destinationUri under the output extra, which tells the camera app where to write the photo.
     */
    private fun launchCamera() {
        editMessageViewModel.prepareCameraImage {
            val captureIntent = Intent("android.media.action.IMAGE_CAPTURE")
            captureIntent.putExtra("output", editMessageViewModel.destinationUri)
            startActivityForResult(captureIntent, cameraRequestCode)
        }
    }

    /**
     * Decodes the cropped image and shows it. imageUri is stored only after the stream has been
     * opened, so a FileNotFoundException returns early and keeps the previous image and URI.
     */
    private fun loadImageFromUri(imageUri: Uri?) {
        if (imageUri == null) return
        var bitmap: Bitmap? = null
        try {
            val inputStream: InputStream? =
                activity?.contentResolver?.openInputStream(imageUri)
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (exception: FileNotFoundException) {
            return
        }
        editMessageViewModel.imageUri = imageUri
        val imageView = findViewCached(ViewIds.messageImage) as ImageView
        imageView.setImageBitmap(bitmap)
    }

    /**
     * Crops to at most 300 by 300 pixels with a 5:5 ratio, which is square. The cropper reports
     * back through onActivityResult under ImageCropper.REQUEST_CROP. Without an activity, no crop
     * starts.
     */
    private fun cropImageFor(uri: Uri, destinationUri: Uri) {
        val context = activity
        if (context != null) {
            ImageCropper.of(uri, destinationUri)
                .withMaxResultSize(300, 300)
                .withAspectRatio(5f, 5f)
                .start(context, this)
        }
    }

    /**
     * Returns the cached view when there is one. Otherwise it searches the fragment's root and
     * caches only a non-null hit. Before onCreateView, or after the view is gone, the root is null
     * and so is the result, which is why most callers use ?. casts. Example: the first call for
     * messageImage searches the tree, and the next call returns the map entry.
     */
    fun findViewCached(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            val root = this.view
            if (root != null) {
                view = root.findViewById(viewId)
                if (view != null) {
                    viewCache.put(viewId, view)
                }
            }
        }
        return view
    }

    /**
     * With opt-in on, scans every recipient for an opt-out on the current channel. Any match shows
     * a notice, and the send starts only after OK; the per-type handlers then skip those contacts
     * one by one. Any other channel, or the feature being off, starts the send at once.
     */
    private fun confirmOptOutAndShare() {
        if (ThemeManager2.features.communicationOptIn) {
            var hasOptedOut: Boolean = false
            if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
                for (contact: Contact in editMessageViewModel.contacts) {
                    if (contact.isSMSOptedOut) {
                        hasOptedOut = true
                    }
                }
                if (hasOptedOut) {
                    showSomeOptedOutDialog(getString(R.string.share_somesmsoptedout))
                } else {
                    sendToNextRecipient()
                }
            } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
                for (contact: Contact in editMessageViewModel.contacts) {
                    if (contact.isEmailOptedOut) {
                        hasOptedOut = true
                    }
                }
                if (hasOptedOut) {
                    showSomeOptedOutDialog(getString(R.string.share_someemailoptedout))
                } else {
                    sendToNextRecipient()
                }
            } else {
                sendToNextRecipient()
            }
        } else {
            sendToNextRecipient()
        }
    }

    /**
     * Builds the link text for the current recipient and dispatches on the content type. [[lead]]
     * in the link is replaced, ignoring case, with the leadPK of contacts[attemptCount]. Example:
     * with attemptCount 1 and a leadPK of 42 for that contact, id=[[lead]] becomes id=42. With no
     * contacts, as in Facebook mode, contact stays null and the link is used unchanged. The
     * handlers decide whether this contact is sent to or skipped.
     */
    private fun sendToNextRecipient() {
        var description: String? = (findViewCached(ViewIds.linkText) as TextView?)?.text?.toString()
        var contact: Contact? = null
        if (!editMessageViewModel.contacts.isEmpty()) {
            if (description != null) {
                // get requires attemptCount to be below the contact count. The loop's callers test
                // attemptCount <= size - 1 before re-entering.
                description = description.replace("[[lead]]", editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).leadPK.toString() + "", true)
            }
            // getOrNull returns null instead of throwing, and the handlers treat null as no
            // contact.
            contact = editMessageViewModel.contacts.getOrNull(editMessageViewModel.attemptCount)
        }
        // Signup links reuse the basic message path; any type not listed sends nothing.
        when (editMessageViewModel.shareItemType) {
            ShareItemType.CONTENT_BASIC_MESSAGE -> {
                sendBasicToContact(contact, description)
                return
            }
            ShareItemType.CONTENT_EMAIL_MESSAGE -> {
                sendEmailMessageToContact(contact)
                return
            }
            ShareItemType.CONTENT_EMAIL_CAMPAIGN -> {
                sendEmailCampaignToContact(contact)
                return
            }
            ShareItemType.CONTENT_VIDEO -> {
                sendVideoToContact(contact, description)
                return
            }
            ShareItemType.CONTENT_VIDEO_PLAYLIST -> {
                sendVideoPlaylistToContact(contact, description)
                return
            }
            ShareItemType.CONTENT_YOUTUBE -> {
                sendYouTubeToContact(contact, description)
                return
            }
            ShareItemType.CONTENT_OPTIMISM -> {
                sendOptimismToContact(contact, description)
                return
            }
            ShareItemType.CONTENT_OPTIMISM_LIST -> {
                sendOptimismListToContact(contact, description)
                return
            }
            ShareItemType.CONTENT_SAMPLE_PAGE -> {
                sendSampleToContact(contact, description)
                return
            }
            ShareItemType.CONTENT_SIGNUP_LINK -> {
                sendBasicToContact(contact, description)
            }
            else -> {}
        }
    }

    /**
     * Facebook posts the basic message straight away. With opt-in on, an SMS or email recipient
     * who opted out on that channel is skipped by advancing attemptCount and recursing while
     * contacts remain, and a null contact sends nothing. Example: with three contacts and the
     * first opted out, attemptCount goes to 1, and since 1 <= 2 the second contact is tried at
     * once. With opt-in off, every contact is sent to.
     */
    private fun sendBasicToContact(contact: Contact?, formattedMessage: String?) {
        if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            sendShareToSelectedContact(formattedMessage)
        } else if (ThemeManager2.features.communicationOptIn) {
            if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
                if (contact != null) {
                    if (contact.isSMSOptedOut) {
                        // When the skipped contact was the last one, no further call happens and
                        // the loop stops here without a summary.
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendShareToSelectedContact(formattedMessage)
                    }
                }
            } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
                if (contact != null) {
                    if (contact.isEmailOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendShareToSelectedContact(formattedMessage)
                    }
                }
            }
        } else {
            sendShareToSelectedContact(formattedMessage)
        }
    }

    /**
     * An opted-out recipient becomes a failed ResultItem and raises failureCount, and then the
     * loop moves on. After the last recipient, the action bar is reset and the summary dialog
     * appears. Every other recipient goes through sendSmsToCurrentRecipient, which calls the view
     * model's sendLead.
     */
    private fun sendEmailCampaignToContact(contact: Contact?) {
        if (ThemeManager2.features.communicationOptIn) {
            if (contact != null && contact.isEmailOptedOut) {
                editMessageViewModel.results.add(ResultItem(contact.displayName, getString(R.string.leaddetails_emailoptedout), false))
                editMessageViewModel.failureCount = editMessageViewModel.failureCount + 1
                editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                    sendToNextRecipient()
                } else {
                    resetFragmentActionBar(this)
                    showProgressDialog()
                }
            } else {
                sendSmsToCurrentRecipient()
            }
        } else {
            sendSmsToCurrentRecipient()
        }
    }

    /**
     * Same skip-and-record rule as for campaigns, but recipients who may receive email go through
     * the view model's sendEmail.
     */
    private fun sendEmailMessageToContact(contact: Contact?) {
        if (ThemeManager2.features.communicationOptIn) {
            if (contact != null && contact.isEmailOptedOut) {
                editMessageViewModel.results.add(ResultItem(contact.displayName, getString(R.string.leaddetails_emailoptedout), false))
                editMessageViewModel.failureCount = editMessageViewModel.failureCount + 1
                editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                    sendToNextRecipient()
                } else {
                    resetFragmentActionBar(this)
                    showProgressDialog()
                }
            } else {
                sendEmailToCurrentRecipient()
            }
        } else {
            sendEmailToCurrentRecipient()
        }
    }

    /**
     * Clears the action bar subtitle, then sends to contacts[attemptCount]; the index must be
     * valid.
     */
    private fun sendEmailToCurrentRecipient() {
        clearFragmentSubtitle(this)
        sendEmailToContact(editMessageViewModel.contacts.get(editMessageViewModel.attemptCount))
    }

    /**
     * The view model sends and then calls back; this method does not change attemptCount itself.
     * The callback sends to the next contact while attemptCount <= size - 1. Otherwise it shows
     * the success and failure summary and resets the action bar.
     */
    private fun sendEmailToContact(contact: Contact) {
        editMessageViewModel.sendEmail(contact) {
            if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                sendToNextRecipient()
            } else {
                showProgressDialog()
                resetFragmentActionBar(this@EditMessageFragment)
            }
        }
    }

    /**
     * Videos follow the shared opt-in rule. Opted-out SMS or email recipients are skipped by
     * advancing attemptCount, and a null contact sends nothing. Every other case goes to
     * sendVideoViaChannel, including Facebook and the case where the feature is off.
     */
    private fun sendVideoToContact(contact: Contact?, formattedMessage: String?) {
        if (ThemeManager2.features.communicationOptIn) {
            if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
                if (contact != null) {
                    if (contact.isSMSOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendVideoViaChannel(formattedMessage)
                    }
                }
            } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
                if (contact != null) {
                    if (contact.isEmailOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendVideoViaChannel(formattedMessage)
                    }
                }
            } else {
                sendVideoViaChannel(formattedMessage)
            }
        } else {
            sendVideoViaChannel(formattedMessage)
        }
    }

    /**
     * Same gating as for videos, ending in sendVideoPlaylistViaChannel.
     */
    private fun sendVideoPlaylistToContact(contact: Contact?, formattedMessage: String?) {
        if (ThemeManager2.features.communicationOptIn) {
            if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
                if (contact != null) {
                    if (contact.isSMSOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendVideoPlaylistViaChannel(formattedMessage)
                    }
                }
            } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
                if (contact != null) {
                    if (contact.isEmailOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendVideoPlaylistViaChannel(formattedMessage)
                    }
                }
            } else {
                sendVideoPlaylistViaChannel(formattedMessage)
            }
        } else {
            sendVideoPlaylistViaChannel(formattedMessage)
        }
    }

    /**
     * Same gating, ending in sendYouTubeViaChannel.
     */
    private fun sendYouTubeToContact(contact: Contact?, formattedMessage: String?) {
        if (ThemeManager2.features.communicationOptIn) {
            if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
                if (contact != null) {
                    if (contact.isSMSOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendYouTubeViaChannel(formattedMessage)
                    }
                }
            } else if (this.editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
                if (contact != null) {
                    if (contact.isEmailOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendYouTubeViaChannel(formattedMessage)
                    }
                }
            } else {
                sendYouTubeViaChannel(formattedMessage)
            }
        } else {
            sendYouTubeViaChannel(formattedMessage)
        }
    }

    /**
     * Same gating, ending in sendOptimismToChannel, which also handles the Facebook case.
     */
    private fun sendOptimismToContact(contact: Contact?, formattedMessage: String?) {
        if (ThemeManager2.features.communicationOptIn) {
            if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
                if (contact != null) {
                    if (contact.isSMSOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendOptimismToChannel(formattedMessage)
                    }
                }
            } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
                if (contact != null) {
                    if (contact.isEmailOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendOptimismToChannel(formattedMessage)
                    }
                }
            } else {
                sendOptimismToChannel(formattedMessage)
            }
        } else {
            sendOptimismToChannel(formattedMessage)
        }
    }

    /**
     * Same gating, but the send goes through sendMessage, which first checks whether the optimism
     * images have finished downloading.
     */
    private fun sendOptimismListToContact(contact: Contact?, formattedMessage: String?) {
        if (ThemeManager2.features.communicationOptIn) {
            if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
                if (contact != null) {
                    if (contact.isSMSOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendMessage(formattedMessage)
                    }
                }
            } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
                if (contact != null) {
                    if (contact.isEmailOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                    } else {
                        sendMessage(formattedMessage)
                    }
                }
            } else {
                sendMessage(formattedMessage)
            }
        } else {
            sendMessage(formattedMessage)
        }
    }

    private fun sendSampleToContact(contact: Contact?, formattedMessage: String?) {
        // The opt-in check is folded into a flag. It is false when, with opt-in on, an SMS or
        // email contact is skipped or is null, and true otherwise. A skipped contact may already
        // have triggered the next recipient before this call returns.
        val send: Boolean = if (ThemeManager2.features.communicationOptIn) {
            if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
                if (contact != null) {
                    if (contact.isSMSOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                        false
                    } else {
                        true
                    }
                } else {
                    false
                }
            } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
                if (contact != null) {
                    if (contact.isEmailOptedOut) {
                        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
                        if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                            sendToNextRecipient()
                        }
                        false
                    } else {
                        true
                    }
                } else {
                    false
                }
            } else {
                true
            }
        } else {
            true
        }
        if (send) {
            // The handler runs later, with a SamplePage. It logs the contact being shared now.
            val recipient = contact
            // Set before the share launches. The stat name and the lead log type depend on whether
            // the page's samples are company fulfilled, and each report counts 1. A null
            // recipient, as in Facebook mode, still reports the stat but logs no lead.
            editMessageViewModel.sampleHandler = { samplePage: SamplePage ->
                val samplePageType: String = if (samplePage.isCompanyFulfilledSamples) "Corporate_Sample_Pages_Sent" else "Personal_Sample_Pages_Sent"
                StatReporter.reportStatWithContent(samplePageType, 1, samplePage.samplePageKey, samplePage.cultureName)
                val logType = if (samplePage.isCompanyFulfilledSamples) LeadLogger.LeadLogType.CORPORATE_SAMPLE_PAGE_SENT else LeadLogger.LeadLogType.PERSONAL_SAMPLE_PAGE_SENT
                if (recipient != null) {
                    LeadLogger.logLead(recipient.leadPK.toString() + "", logType, editMessageViewModel.culture)
                }
            }
            sendSamplePageViaChannel(formattedMessage)
        }
    }

    /**
     * Facebook gets only the texts. Otherwise the phone1 and email of contacts[attemptCount] go
     * along, converted with toString, so a null field becomes the text null. attemptCount advances
     * once the share is launched, and the share's result re-enters the loop for the next
     * recipient.
     */
    private fun sendSamplePageViaChannel(formattedMessage: String?) {
        if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            shareItem(getDescriptionWithName(), formattedMessage, null, null, null, null)
        } else {
            shareItem(getDescriptionWithName(), formattedMessage, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).phone1.toString() + "", editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).email.toString() + "", null, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).firstName)
            editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
        }
    }

    /**
     * Facebook posts the cached thumbnail after saving it to a URI, and only when it is a
     * BitmapDrawable; otherwise nothing is posted. SMS and email render whatever the message image
     * view shows into a bitmap, save it, share it with contacts[attemptCount], log the lead and
     * advance. The stat is reported once per call on both paths.
     */
    private fun sendOptimismToChannel(formattedMessage: String?) {
        if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            val drawable: Drawable? = editMessageViewModel.thumbnail
            if (drawable != null && drawable is BitmapDrawable) {
                val destinationUri = WebHelper.application.imageLoaderManager.saveBitmapToUri(drawable.bitmap)
                shareItem(getDescriptionWithName(), formattedMessage, null, null, destinationUri, null)
            }
        } else {
            val sourceImageView = findViewCached(ViewIds.messageImage) as ImageView?
            val sourceBitmap = ImageLoader.toBitmap(sourceImageView?.drawable)
            val destinationUri = WebHelper.application.imageLoaderManager.saveBitmapToUri(sourceBitmap)
            shareItem(getDescriptionWithName(), formattedMessage, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).phone1.toString() + "", editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).email.toString() + "", destinationUri, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).firstName)
            LeadLogger.logLead(editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).leadPK.toString() + "", LeadLogger.LeadLogType.OPTIMISM_SENT, editMessageViewModel.culture)
            editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
        }
        StatReporter.reportStatWithCulture("Optimisms_Shared", 1, editMessageViewModel.culture)
    }

    /**
     * Shares every image that OptimismImages has uploaded so far with contacts[attemptCount],
     * after copying the URIs into a new list. The stat counts images, not recipients, and uses an
     * empty culture: four uploaded images report 4. It always indexes contacts, so it needs at
     * least one recipient.
     */
    private fun sendOptimismListToRecipients(formattedMessage: String?) {
        val uris: ArrayList<Uri> = ArrayList()
        uris.addAll(OptimismImages.uploadedUris)
        shareMessageByType(getDescriptionWithName(), formattedMessage, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).phone1.toString() + "", editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).email.toString() + "", uris, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).firstName)
        LeadLogger.logLead(editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).leadPK.toString() + "", LeadLogger.LeadLogType.OPTIMISM_SENT, editMessageViewModel.culture)
        editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
        StatReporter.reportStatWithCulture("Optimisms_Shared", uris.size, "")
    }

    /**
     * Gates the optimism list send on the downloads. If downloads are incomplete and nobody has
     * confirmed yet, a progress of 0 shows a notice and sends nothing, and any other progress
     * shows a confirm dialog for a partial share. Once the user confirms, contactsSent stays true,
     * so later recipients skip this check and send whatever has been uploaded.
     */
    private fun sendMessage(formattedMessage: String?) {
        val imagesDownloadComplete: Boolean = OptimismImages.isComplete
        if (!imagesDownloadComplete && !editMessageViewModel.contactsSent) {
            val imageDownloadProgress: Int = OptimismImages.progress
            if (imageDownloadProgress == 0) {
                showNoImagesDownloadedDialog()
            } else {
                showIncompleteShareDialog(formattedMessage)
            }
        } else {
            sendOptimismListToRecipients(formattedMessage)
        }
    }

    /**
     * The progress bar is visible only while downloads are unfinished. The listener updates the
     * progress and hides the bar on completion, looking the bar up on every call so it always
     * finds the current view. The listener is kept in progressListener for onResume.
     */
    private fun setupProgressBarListener() {
        val progressBarDefaultImages: ProgressBar? = findViewCached(ViewIds.imagesProgress) as ProgressBar?
        if (progressBarDefaultImages != null) {
            progressBarDefaultImages.visibility = if (OptimismImages.isComplete) View.GONE else View.VISIBLE
        }
        val listener = object : ProgressListener {
            override fun onProgress(progress: Int, completed: Boolean) {
                val progressBarDefaultImages: ProgressBar? = findViewCached(ViewIds.imagesProgress) as ProgressBar?
                progressBarDefaultImages?.setProgress(progress)
                val progressBarDefaultImages2: ProgressBar? = findViewCached(ViewIds.imagesProgress) as ProgressBar?
                progressBarDefaultImages2?.visibility = if (completed) View.GONE else View.VISIBLE
            }
        }
        progressListener = listener
        OptimismImages.setListener(listener)
    }

    /**
     * Sends basic messages and signup links. Facebook posts with the picked imageUri, if there is
     * one. SMS and email share with contacts[attemptCount]; signup links also raise their own
     * stat. The lead is logged as SMS_SENT on both channels, and then attemptCount advances.
     */
    private fun sendShareToSelectedContact(formattedMessage: String?) {
        if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            shareItem(getDescriptionWithName(), formattedMessage, null, null, editMessageViewModel.imageUri, null)
        } else {
            shareItem(getDescriptionWithName(), formattedMessage, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).phone1.toString() + "", editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).email.toString() + "", editMessageViewModel.imageUri, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).firstName)
            if (editMessageViewModel.shareItemType === ShareItemType.CONTENT_SIGNUP_LINK) {
                StatReporter.incrementStat("Signup_Links_Sent")
            }
            LeadLogger.logLead(editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).leadPK.toString() + "", LeadLogger.LeadLogType.SMS_SENT, editMessageViewModel.culture)
            editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
        }
    }

    /**
     * Clears the subtitle and sends to contacts[attemptCount] through sendSmsToContact; the index
     * must be valid.
     */
    private fun sendSmsToCurrentRecipient() {
        clearFragmentSubtitle(this)
        sendSmsToContact(editMessageViewModel.contacts.get(editMessageViewModel.attemptCount))
    }

    /**
     * The view model's sendLead calls back when it is done. The callback continues with the next
     * contact while attemptCount <= size - 1; otherwise it shows the summary and resets the action
     * bar.
     */
    private fun sendSmsToContact(contact: Contact) {
        editMessageViewModel.sendLead(contact) {
            if (editMessageViewModel.attemptCount <= editMessageViewModel.contacts.size - 1) {
                sendToNextRecipient()
            } else {
                showProgressDialog()
                resetFragmentActionBar(this@EditMessageFragment)
            }
        }
    }

    /**
     * Facebook posts the text only. SMS and email send to contacts[attemptCount] without an image,
     * log VIDEO_SENT and advance. Videos_Sent is counted once per call on both paths.
     */
    private fun sendVideoViaChannel(formattedMessage: String?) {
        if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            shareItem(getDescriptionWithName(), formattedMessage, null, null, null, null)
        } else {
            shareItem(getDescriptionWithName(), formattedMessage, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).phone1.toString() + "", editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).email.toString() + "", null, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).firstName)
            LeadLogger.logLead(editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).leadPK.toString() + "", LeadLogger.LeadLogType.VIDEO_SENT, editMessageViewModel.culture)
            editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
        }
        StatReporter.reportStatWithCulture("Videos_Sent", 1, editMessageViewModel.culture)
    }

    /**
     * Same shape as sendVideoViaChannel with its own log type; the playlist stat is incremented
     * without a culture.
     */
    private fun sendVideoPlaylistViaChannel(formattedMessage: String?) {
        if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            shareItem(getDescriptionWithName(), formattedMessage, null, null, null, null)
        } else {
            shareItem(getDescriptionWithName(), formattedMessage, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).phone1.toString() + "", editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).email.toString() + "", null, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).firstName)
            LeadLogger.logLead(editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).leadPK.toString() + "", LeadLogger.LeadLogType.VIDEO_PLAYLIST_SENT, editMessageViewModel.culture)
            editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
        }
        StatReporter.incrementStat("Video_Playlists_Sent")
    }

    /**
     * Same shape again: it logs YOUTUBE_VIDEO_SENT and increments the YouTube stat.
     */
    private fun sendYouTubeViaChannel(formattedMessage: String?) {
        if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            shareItem(getDescriptionWithName(), formattedMessage, null, null, null, null)
        } else {
            shareItem(getDescriptionWithName(), formattedMessage, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).phone1.toString() + "", editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).email.toString() + "", null, editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).firstName)
            LeadLogger.logLead(editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).leadPK.toString() + "", LeadLogger.LeadLogType.YOUTUBE_VIDEO_SENT, editMessageViewModel.culture)
            editMessageViewModel.attemptCount = editMessageViewModel.attemptCount + 1
        }
        StatReporter.incrementStat("YouTube_Videos_Sent")
    }

    /**
     * OK dismisses the dialog and starts the send with sendToNextRecipient. Dismissing the dialog
     * any other way sends nothing.
     */
    private fun showSomeOptedOutDialog(message: String) {
        val context = activity
        if (context != null) {
            AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(resources.getString(R.string.general_info))
                    .setMessage(message)
                    .setPositiveButton(resources.getString(R.string.general_ok), object : DialogInterface.OnClickListener {
                        override fun onClick(d: DialogInterface, which: Int) {
                            d.dismiss()
                            sendToNextRecipient()
                        }
                    })
                    .show()
        }
    }

    /**
     * Personalises the editable message for contacts[attemptCount]. {name}, matched without regard
     * to case, becomes the contact's first name, or nothing if the first name is null. Example: Hi
     * {NAME} for the first name Lee becomes Hi Lee. An invalid index, as when there are no
     * contacts in Facebook mode, throws inside the try; the error is printed and the text is
     * returned with the placeholder still in it.
     */
    private fun getDescriptionWithName(): String {
        val messageTextBox = findViewCached(ViewIds.messageText) as EditText?
        var formattedMessage: String = messageTextBox?.text?.toString() ?: ""
        try {
            if (formattedMessage.contains("{name}", true)) {
                val firstName: String = editMessageViewModel.contacts.get(editMessageViewModel.attemptCount).firstName ?: ""
                formattedMessage = formattedMessage.replace("{name}", firstName, true)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return formattedMessage
    }

    /**
     * Builds the final text and hands it to the channel. Except for single optimism items, the
     * name-modifier string is replaced, case-sensitively, with contactName, and the link text goes
     * on the line before the message: link L and message Hi become L, a newline, then Hi. SMS
     * needs a phone number; email opens a chooser whose result continues the loop; Facebook asks
     * for confirmation and posts to each selected page.
     */
    private fun shareItem(nameAddedMessage: String?, formattedMessage: String?, destinationPhone: String?, destinationEmail: String?, destinationUri: Uri?, contactName: String?) {
        var message: String = nameAddedMessage ?: ""
        if (editMessageViewModel.shareItemType !== ShareItemType.CONTENT_OPTIMISM) {
            if (contactName != null && message.contains(getString(R.string.general_add_name_modifier), false)) {
                message = message.replace(getString(R.string.general_add_name_modifier), contactName, false)
            }
            if (formattedMessage != null) {
                message = formattedMessage + "\n" + message
            }
        }
        if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
            if (destinationPhone != null) {
                sendSmsIntent(message, destinationPhone, destinationUri)
            }
        } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
            sendEmailIntent(message, destinationEmail, destinationUri, this.shareIntentRequestCode)
        } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            // The activity is forced with !!, so this path needs the fragment to be attached.
            val context = activity!!
            val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            dialog.setTitle(getString(R.string.general_notice))
            dialog.setMessage(getString(R.string.facebookpages_publishconfirm))
            dialog.setPositiveButton(getString(R.string.general_yes), object : DialogInterface.OnClickListener {
                override fun onClick(param1DialogInterface: DialogInterface?, param1Int: Int) {
                    // A selected page gets a link post with the composed message and the link text
                    // when there is no image, or a photo post when there is one. The stat is
                    // incremented once per confirmation, whatever the number of pages or the
                    // outcome of the posts.
                    for (facebookPage in editMessageViewModel.facebookPages) {
                        if (facebookPage.isSelected) {
                            if (destinationUri == null) {
                                postLinkToFacebookPage(facebookPage, message, formattedMessage)
                                continue
                            }
                            // getBitmap decodes the whole image through the content resolver on
                            // the main thread, inside the click handler, before it is compressed.
                            val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, destinationUri)
                            if (bitmap != null) {
                                val stream = ByteArrayOutputStream()
                                // PNG is lossless, so the quality value of 100 has no effect on
                                // the bytes.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                                val bytes = stream.toByteArray()
                                postPhotoToFacebookPage(facebookPage, bytes, message)
                            }
                        }
                    }
                    StatReporter.incrementStat("Facebook_Page_Posts_Posted")
                }
            })
            dialog.setNegativeButton(getString(R.string.general_no), object : DialogInterface.OnClickListener {
                override fun onClick(param1DialogInterface: DialogInterface?, param1Int: Int) {}
            })
            dialog.show()
        }
    }

    /**
     * Applies the same text rules as shareItem, for a list of images. SMS and email hand over all
     * the URIs. Facebook decodes each image into PNG bytes and posts them together to every
     * selected page, and skips a page when no image could be decoded.
     */
    private fun shareMessageByType(nameAddedMessage: String?, formattedMessage: String?, destinationPhone: String?, destinationEmail: String?, imagesDownloaded: ArrayList<Uri>, contactName: String?) {
        var message: String = nameAddedMessage ?: ""
        if (editMessageViewModel.shareItemType !== ShareItemType.CONTENT_OPTIMISM) {
            if (contactName != null && message.contains(getString(R.string.general_add_name_modifier), false)) {
                message = message.replace(getString(R.string.general_add_name_modifier), contactName, false)
            }
            if (formattedMessage != null) {
                message = formattedMessage + "\n" + message
            }
        }
        if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_SMS) {
            if (destinationPhone != null) {
                sendSmsMultipleIntent(message, destinationPhone, imagesDownloaded)
            }
        } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_EMAIL) {
            sendMultipleIntent(message, destinationEmail, imagesDownloaded, this.shareIntentRequestCode)
        } else if (editMessageViewModel.shareOptionsType == ShareOptionsType.SHARE_BY_FACEBOOK) {
            val context = activity
            if (context != null) {
                val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                dialog.setTitle(getString(R.string.general_notice))
                dialog.setMessage(getString(R.string.facebookpages_publishconfirm))
                dialog.setPositiveButton(getString(R.string.general_yes), object : DialogInterface.OnClickListener {
                    override fun onClick(param1DialogInterface: DialogInterface?, param1Int: Int) {
                        val iterator = editMessageViewModel.facebookPages.iterator()
                        while (iterator.hasNext()) {
                            val facebookPage = iterator.next()
                            if (facebookPage.isSelected) {
                                val byteArrays = ArrayList<ByteArray>()
                                for (uri in imagesDownloaded) {
                                    val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                                    if (bitmap != null) {
                                        val stream = ByteArrayOutputStream()
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                                        byteArrays.add(stream.toByteArray())
                                    }
                                }
                                if (!byteArrays.isEmpty()) {
                                    postPhotosToFacebookPage(facebookPage, byteArrays, message)
                                }
                            }
                        }
                        StatReporter.incrementStat("Facebook_Page_Posts_Posted")
                    }
                })
                dialog.setNegativeButton(getString(R.string.general_no), object : DialogInterface.OnClickListener {
                    override fun onClick(param1DialogInterface: DialogInterface?, param1Int: Int) {}
                })
                dialog.show()
            }
        }
    }

    private fun sendMultipleIntent(str: String?, destinationEmail: String?, imagesDownloaded: ArrayList<Uri>?, imageRequestCode: Int) {
        val intent: Intent = Intent()
        intent.action = "android.intent.action.SEND_MULTIPLE"
        if (imagesDownloaded != null) {
            intent.setType(mimeTypeImage)
        } else {
            intent.setType(mimeTypeText)
        }
        if (destinationEmail != null) {
            intent.putExtra("android.intent.extra.EMAIL", arrayOf(destinationEmail))
        }
        if (str != null) {
            intent.putExtra("android.intent.extra.TEXT", str)
        }
        if (imagesDownloaded != null) {
            intent.putExtra("android.intent.extra.STREAM", imagesDownloaded)
        }
        startActivityForResult(Intent.createChooser(intent, activity!!.title), imageRequestCode)
    }

    /**
     * With images, the share happens only when there is text, under ShareIntents.shareRequestCode.
     * Without a list, a plain SMS is started under smsRequestCode. Both codes continue the loop in
     * onActivityResult. The SMS stat is reported on every call.
     */
    private fun sendSmsMultipleIntent(str: String?, phone1: String, imagesDownloaded: ArrayList<Uri>?) {
        if (imagesDownloaded != null) {
            if (str != null) {
                ShareIntents.shareImages(this, phone1, str, imagesDownloaded, ShareIntents.shareRequestCode)
            }
        } else {
            ShareIntents.sendSmsFromFragment(this, phone1, str, ShareIntents.smsRequestCode)
        }
        StatReporter.reportStatWithCulture("SMS_Messages_Sent", 1, editMessageViewModel.culture)
    }

    /**
     * Single-image version of sendSmsMultipleIntent, with the same request codes and the same stat
     * reported on every call.
     */
    private fun sendSmsIntent(str: String?, phone1: String, destinationUri: Uri?) {
        if (destinationUri != null) {
            if (str != null) {
                ShareIntents.shareImage(this, phone1, str, destinationUri, ShareIntents.shareRequestCode)
            }
        } else {
            ShareIntents.sendSmsFromFragment(this, phone1, str, ShareIntents.smsRequestCode)
        }
        StatReporter.reportStatWithCulture("SMS_Messages_Sent", 1, editMessageViewModel.culture)
    }

    private fun sendEmailIntent(str: String?, destinationEmail: String?, destinationUri: Uri?, imageRequestCode: Int) {
        val intent: Intent = Intent()
        intent.action = "android.intent.action.SEND"
        if (destinationUri != null) {
            intent.setType(mimeTypeImage)
        } else {
            intent.setType(mimeTypeText)
        }
        if (destinationEmail != null) {
            intent.putExtra("android.intent.extra.EMAIL", arrayOf(destinationEmail))
        }
        if (str != null) {
            intent.putExtra("android.intent.extra.TEXT", str)
        }
        if (destinationUri != null) {
            intent.putExtra("android.intent.extra.STREAM", destinationUri)
        }
        startActivityForResult(Intent.createChooser(intent, activity!!.title), imageRequestCode)
    }

    /**
     * Share is enabled exactly when there is at least one recipient. In Facebook mode,
     * selectFacebookPage enables it separately.
     */
    private fun updateShareMenuState() {
        if (shareMenuItem != null) {
            shareMenuItem!!.isEnabled = !editMessageViewModel.contacts.isEmpty()
        }
    }

    /**
     * Redraws the contacts list, shows the empty text when there are no recipients and hides it
     * otherwise, then re-evaluates the share item.
     */
    private fun refreshAdapterAndEmptyState() {
        contactsAdapter?.notifyDataSetChanged()
        if (!editMessageViewModel.contacts.isEmpty()) {
            val groupEmptyText = findViewCached(ViewIds.emptyReceiversText) as TextView?
            groupEmptyText?.visibility = View.GONE
        } else {
            val groupEmptyText = findViewCached(ViewIds.emptyReceiversText) as TextView?
            groupEmptyText?.visibility = View.VISIBLE
        }
        updateShareMenuState()
    }

    /**
     * Keeps a single selection: every page is cleared, then the tapped one is marked. shareItem
     * and shareMessageByType post to the pages that have isSelected set, so after this call only
     * one page receives the post.
     */
    private fun selectFacebookPage(page: FacebookPage) {
        for (sharePage: FacebookPage in editMessageViewModel.facebookPages) {
            sharePage.isSelected = false
        }
        page.isSelected = true
        refreshFacebookPageList()
        shareMenuItem?.isEnabled = true
    }

    /**
     * The adapter always gets a new copy of the list in view model order, so adapter positions
     * match the facebookPages indexes used by onFacebookPageSelected.
     */
    private fun refreshFacebookPageList() {
        val pages: ArrayList<FacebookPage> = ArrayList()
        pages.addAll(editMessageViewModel.facebookPages)
        facebookPagesAdapter.setPages(pages)
    }

    /**
     * Nothing is shown when no standard video URL is configured. Otherwise the culture is applied
     * to the base URL first and the video id second.
     */
    private fun showVideoDescription(videoPK: String, cultureName: String) {
        ThemeManager2.urls.standardVideo?.let { url1 ->
            val url2: String = WebHelper.buildCultureUrl(url1, cultureName);
            val combinedUrl: String = WebHelper.buildVideoUrl(url2, videoPK);
            (findViewCached(ViewIds.linkText) as TextView).setText(combinedUrl);
        }
    }

    /**
     * The YouTube URL's [[culturename]] placeholder is replaced, ignoring case, with en-US
     * whatever the user's culture is. buildVideoUrl then adds pageName, or an empty string when it
     * is null.
     */
    private fun showYouTubeDescription(pageName: String?) {
        val user: User? = UserSessionManager.currentUser
        user?.username
        ThemeManager2.urls.youtubeVideo.toString().let { url1 ->
            var url2: String = url1;
            url2 = url2.replace("[[culturename]]", "en-US", true);
            val combinedUrl: String = WebHelper.buildVideoUrl(url2, pageName ?: "");
            (findViewCached(ViewIds.linkText) as TextView).setText(combinedUrl);
        }
    }

    /**
     * The playlist link comes entirely from WebHelper; no item data is used.
     */
    private fun showVideoPlaylistText() {
        (findViewCached(ViewIds.linkText) as TextView).setText(WebHelper.buildVideoPlaylistUrl())
    }

    /**
     * OK records the confirmation in contactsSent and shares what has been uploaded so far. Cancel
     * sends nothing and leaves attemptCount where it is.
     */
    private fun showIncompleteShareDialog(formattedMessage: String?) {
        val context = activity
        if (context != null) {
            val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            dialog.setTitle(resources.getString(R.string.general_notice))
            dialog.setMessage(resources.getString(R.string.share_incompletesharecontent))
            dialog.setPositiveButton(resources.getString(R.string.general_ok), object : DialogInterface.OnClickListener {
                override fun onClick(d: DialogInterface, which: Int) {
                    editMessageViewModel.contactsSent = true
                    sendOptimismListToRecipients(formattedMessage)
                }
            })
            dialog.setNegativeButton(resources.getString(R.string.general_cancel), object : DialogInterface.OnClickListener {
                override fun onClick(d: DialogInterface, which: Int) {
                }
            })
            dialog.show()
        }
    }

    /**
     * Information only: there is nothing to share yet, so OK just closes the dialog.
     */
    private fun showNoImagesDownloadedDialog() {
        val context = activity
        if (context != null) {
            val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            dialog.setTitle(resources.getString(R.string.general_notice))
            dialog.setMessage(resources.getString(R.string.share_noimagesdownloaded))
            dialog.setPositiveButton(resources.getString(R.string.general_ok), object : DialogInterface.OnClickListener {
                override fun onClick(param1DialogInterface: DialogInterface?, param1Int: Int) {}
            })
            dialog.show()
        }
    }

    /**
     * Shows the end-of-send summary with the success and failure counts from the view model. A
     * details button appears only when something failed and opens the results list. Done closes
     * the dialog and navigates up. The bar animation starts when the dialog is shown.
     */
    private fun showProgressDialog() {
        val dialogBuilder = AlertDialog.Builder(activity!!)
        val inflater: LayoutInflater = activity!!.layoutInflater
        val layout: Int = R.layout.alert_message_progress
        val view: View = inflater.inflate(layout, null as ViewGroup?)
        dialogBuilder.setView(view)
        val viewProgress: View = view.findViewById(R.id.view_progress)
        val viewProgressBar: View = view.findViewById(R.id.view_progress_bar)
        val successfulText: TextView = view.findViewById(R.id.tv_successful) as TextView
        val failedText: TextView = view.findViewById(R.id.tv_failed) as TextView
        val retryButton: Button = view.findViewById(R.id.button_details) as Button
        val doneButton: Button = view.findViewById(R.id.button_done) as Button
        successfulText.text = editMessageViewModel.successCount.toString() + ""
        failedText.text = editMessageViewModel.failureCount.toString() + ""
        ThemeStyler.applySecondaryButtonTheme(retryButton)
        ThemeStyler.applyButtonTheme(doneButton)
        val dialog: AlertDialog = dialogBuilder.create()
        if (editMessageViewModel.failureCount == 0) {
            retryButton.visibility = View.GONE
        } else {
            retryButton.setOnClickListener { _ ->
                openSharedResults()
            }
        }
        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                if (activity != null) {
                    navigateUp(this@EditMessageFragment)
                }
            }
        })
        // share of successful sends, in percent
        val percentage: Double = editMessageViewModel.successCount.toDouble() / (editMessageViewModel.failureCount.toDouble() + editMessageViewModel.successCount) * 100.0
        // Example for the percentage: 3 successes and 1 failure give 3 / 4 * 100 = 75.0, which
        // animateProgress turns into a bar width once the dialog appears.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(param1DialogInterface: DialogInterface?) {
                animateProgress(percentage, viewProgress, viewProgressBar)
            }
        })
        dialog.show()
    }

    /**
     * Animates the inner view's width to maxValue percent of the outer bar's width at the time of
     * the call, rounded, over 1500 ms. Example: a 400-pixel bar and 75.0 give 300 pixels. Each
     * frame writes the animated value into the layout params and sets them back, so the view lays
     * itself out again.
     */
    private fun animateProgress(maxValue: Double, targetView: View, maxViewWidth: View) {
        val progressPercentage: Double = maxValue;
        val animation: ValueAnimator = ValueAnimator.ofInt(Math.round(maxViewWidth.width * progressPercentage / 100.0).toInt());
        animation.addUpdateListener {
            val progressPercentage: Int = it.animatedValue as Int;
            val layoutParams: ViewGroup.LayoutParams = targetView.layoutParams;
            layoutParams.width = progressPercentage
            targetView.layoutParams = layoutParams
        }
        animation.duration = 1500
        animation.start();
    }

    /**
     * Clears the receivers, both the adapter's and the view model's.
     */
    private fun showSmsDone() {
        // The adapter and the view model are cleared together, so the list on screen and the
        // recipients used by the send loop cannot disagree. Afterwards the empty text shows and
        // the share item is disabled. Both the adapter and the empty text view are forced with !!.
        val adapter = contactsAdapter
        adapter!!.clearContacts()
        editMessageViewModel.contacts.clear()
        (findViewCached(ViewIds.emptyReceiversText) as TextView?)!!.visibility = View.VISIBLE
        updateShareMenuState()
    }

    /**
     * The results are copied into a new ArrayList, so they go into the intent as a single
     * serializable extra under ResultList.
     */
    private fun openSharedResults() {
        val results: ArrayList<ResultItem> = ArrayList()
        results.addAll(editMessageViewModel.results)
        val intent: Intent = Intent(activity, EmailResultActivity::class.java)
        intent.putExtra("ResultList", results)
        startActivity(intent)
    }

    /**
     * Inserts the name-modifier string at the cursor and moves the cursor past it. Example: the
     * text Hi with the cursor at 2 and a four-character modifier puts the modifier after Hi and
     * the cursor at 6. shareItem later replaces that string with each recipient's first name.
     */
    private fun insertNameModifier() {
        val messageTextBox = findViewCached(ViewIds.messageText) as EditText?
        if (messageTextBox != null) {
            val nameModifierText = getString(R.string.general_add_name_modifier)
            val cursorPosition = messageTextBox.selectionStart
            val currentText = messageTextBox.text?.toString() ?: ""
            val updatedText = currentText.replaceRange(cursorPosition, cursorPosition, nameModifierText).toString()
            messageTextBox.setText(updatedText)
            messageTextBox.setSelection(cursorPosition + nameModifierText.length)
        }
    }

    /**
     * Copies the description field, not the message box, and confirms with a toast.
     */
    private fun copyDescriptionToClipboard() {
        val messageTextBox = findViewCached(ViewIds.descriptionText) as EditText?
        if (messageTextBox != null) {
            val msg = messageTextBox.text
            if (msg != null) {
                copyFragmentText(this, msg.toString())
                showFragmentToast(this, getString(R.string.general_copied))
            }
        }
    }

    private fun showRecipientSourceMenu() {
        showRecipientSourceDialog()
    }

    /**
     * The choice is matched by position, so the order of this array decides the action: 0 opens
     * the contact selector, 1 opens group selection, and 2 shows the local contacts notice.
     */
    private fun showRecipientSourceDialog() {
        val sources = arrayOf(
            getString(R.string.general_leads),
            getString(R.string.general_leadgroups),
            getString(R.string.general_contacts)
        )

        val dialog = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        dialog.setTitle(getString(R.string.item_message_dialog))
        dialog.setItems(sources) { _, which ->
            when (which) {
                0 -> openContactSelect()
                1 -> openGroupSelect()
                2 -> showLeadsFromContactsDialog()
            }
        }
        dialog.setNegativeButton(getString(R.string.general_cancel)) { _, _ -> }
        dialog.show()
    }

    /**
     * Acts only in Facebook mode. position indexes facebookPages directly, which works because the
     * page adapter shows a copy of that list in the same order.
     */
    private fun onFacebookPageSelected(position: Int) {
        val extras = arguments
        if (extras != null) {
            val sharableType = extras.getString("SharableType")
            if (sharableType != null && sharableType == ShareOptionsType.SHARE_BY_FACEBOOK.toString()) {
                selectFacebookPage(editMessageViewModel.facebookPages[position])
            }
        }
    }

    /**
     * Nothing is posted when both texts are null. The post goes to the page's feed with the
     * message and the link text. When the response arrives, the action bar is reset; a response
     * without an error shows a success dialog whose OK reopens the main screen, and anything else
     * shows a failure toast.
     */
    private fun postLinkToFacebookPage(page: FacebookPage, message: String?, link: String?) {
        if (link == null && message == null) {
            return
        }
        val context = activity
        if (context != null) {
            clearFragmentSubtitle(this)
            FacebookPublisher.postFeed(context, page, message, link) { response: GraphResponse? ->
                resetFragmentActionBar(this@EditMessageFragment)
                if (response != null && response.error == null) {
                    val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    dialog.setTitle(getString(R.string.general_success))
                    dialog.setMessage(getString(R.string.facebookpages_publishsuccess))
                    dialog.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
                        openMainAfterPublish(context)
                    }
                    dialog.show()
                } else {
                    showFragmentErrorToast(this@EditMessageFragment, getString(R.string.facebookpages_publishfailed))
                }
            }
        }
    }

    /**
     * Photo version of the feed post, with the same response handling: a success dialog leading to
     * the main screen, or a failure toast.
     */
    private fun postPhotoToFacebookPage(page: FacebookPage, imageBytes: ByteArray, message: String) {
        val context = activity
        if (context != null) {
            clearFragmentSubtitle(this)
            FacebookPublisher.postPhoto(context, page, imageBytes, message) { response: GraphResponse? ->
                resetFragmentActionBar(this@EditMessageFragment)
                if (response != null && response.error == null) {
                    val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    dialog.setTitle(getString(R.string.general_success))
                    dialog.setMessage(getString(R.string.facebookpages_publishsuccess))
                    dialog.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
                        openMainAfterPublish(context)
                    }
                    dialog.show()
                } else {
                    showFragmentErrorToast(this@EditMessageFragment, getString(R.string.facebookpages_publishfailed))
                }
            }
        }
    }

    /**
     * Multi-photo version with the same handling; a single response decides the outcome for all
     * the images.
     */
    private fun postPhotosToFacebookPage(page: FacebookPage, imageBytes: ArrayList<ByteArray>, message: String) {
        val context = activity
        if (context != null) {
            clearFragmentSubtitle(this)
            FacebookPublisher.postPhotos(context, page, imageBytes, message) { response: GraphResponse? ->
                resetFragmentActionBar(this@EditMessageFragment)
                if (response != null && response.error == null) {
                    val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    dialog.setTitle(getString(R.string.general_success))
                    dialog.setMessage(getString(R.string.facebookpages_publishsuccess))
                    dialog.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
                        openMainAfterPublish(context)
                    }
                    dialog.show()
                } else {
                    showFragmentErrorToast(this@EditMessageFragment, getString(R.string.facebookpages_publishfailed))
                }
            }
        }
    }

    /**
     * Starts MainNavActivity from the application context with one intent flag added. It runs only
     * after a successful Facebook post.
     */
    private fun openMainAfterPublish(activity: FragmentActivity) {
        val intent: Intent = Intent(activity.applicationContext, MainNavActivity::class.java)
        intent.addFlags(67108864)
        startActivity(intent)
    }

    /**
     * Array adapter for the image source dialog that paints the remove-image row red and every
     * other row black. The colors are set on every call because rows may be reused through
     * convertView, so a reused red row has to be reset to black. It also sets padding on the
     * parent list each time it builds a row.
     */
    class ColorizedOptionsAdapter(context: Context, resource: Int) : ArrayAdapter<String>(context, resource) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val textView = view.findViewById<TextView>(android.R.id.text1)
            if (textView != null) {
                if (textView.text.equals(context.getString(R.string.general_removeimage))) {
                    textView.setTextColor(Color.RED)
                } else {
                    textView.setTextColor(Color.BLACK)
                }
                parent.setPadding(24, 8, 24, 16) // left, top, right, bottom
            }
            return view
        }
    }
}
