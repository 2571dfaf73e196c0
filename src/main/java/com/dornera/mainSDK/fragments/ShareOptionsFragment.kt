/*
 * Shows one shareable item (single video, video playlist, optimism card, basic message or YouTube
 * link) and lets the user send it by SMS, email, Facebook or another app. onViewCreated reads the
 * arguments into shareItem, fromLead and lead, labels and wires the four share rows, then calls
 * initData to fill the preview by content type and customizeView to style the rows. SMS, email and
 * Facebook pass the same ShareItem to EditMessageFragment through MainActivity.present. The
 * other-apps path builds an ACTION_SEND chooser intent itself. shareImage is set by the preview
 * image callbacks and read by shareByOtherApp, which falls back to the ImageView's drawable while
 * it is still null.
 */
package com.dornera.mainSDK.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.widget.ContentLoadingProgressBar
import androidx.appcompat.app.AlertDialog
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.StackView
import android.widget.TextView

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.activities.OptimismItemActivity
import com.dornera.mainSDK.activities.WebViewActivity
import com.dornera.mainSDK.adapters.ThumbnailStackAdapter
import com.dornera.mainSDK.helpers.AnalyticsTracker
import com.dornera.mainSDK.helpers.AppConfig
import com.dornera.mainSDK.helpers.AppUtils
import com.dornera.mainSDK.helpers.BitmapScaler
import com.dornera.mainSDK.helpers.ImageLoader
import com.dornera.mainSDK.helpers.SessionManager
import com.dornera.mainSDK.helpers.ViewStyler
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.customcontrols.CardItemObject
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.sharable.ShareItem
import com.dornera.mainSDK.models.sharable.ShareItemType
import com.dornera.mainSDK.models.sharable.ShareOptionsType
import com.dornera.mainSDK.models.sharable.Video
import com.dornera.mainSDK.models.sharable.YouTubeVideo

class ShareOptionsFragment : SMFragment() {

    /**
     * Read from the "ShareItem" argument. When the argument is absent it stays null and initData
     * draws no preview, but copyData, the press handlers and shareByOtherApp all expect it to be
     * set.
     */
    private var shareItem: ShareItem? = null
    /**
     * Last drawable delivered by a preview image load, set even if the view is already gone.
     * shareByOtherApp converts it into the bitmap that an optimism share attaches.
     */
    private var shareImage: Drawable? = null
    /**
     * Contact parsed from the "lead" JSON argument. shareBySMS and shareByEmail serialize it back
     * to JSON under the same key, so EditMessageFragment receives it as well.
     */
    var lead: Contact? = null
    /**
     * True when the "FromLead" argument is set. It hides the other-apps row, which leaves only SMS
     * and email visible.
     */
    private var fromLead: Boolean = false
    /**
     * Becomes true only at the end of onViewCreated. customizeView does nothing until then, so
     * styling never runs before the rows have been labelled.
     */
    var isFragmentCreted = false

    /**
     * Only inflates the layout. All lookups and wiring happen in onViewCreated, once the view
     * exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_share_item, container, false)
    }

    /**
     * Setup runs in a fixed order. Arguments come first because initData and the click handlers
     * read shareItem and fromLead. Icons, labels and listeners for the four rows follow, then
     * initData, and last the flag that lets customizeView style everything.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.shareoptions_title), true, true)

        val arguments = this.arguments
        if (arguments != null) {
            // Each key is checked before it is read, so a missing key leaves the field at its
            // default.
            if (arguments.containsKey("FromLead")) {
                fromLead = arguments.getBoolean("FromLead", false)
            }
            if (arguments.containsKey("ShareItem")) {
                // The cast is unchecked, so the stored value must be a non-null ShareItem or this
                // line throws.
                this.shareItem = arguments.getSerializable("ShareItem") as ShareItem
            }
            if (arguments.containsKey("lead") && arguments.getString("lead") != null) {
                // LeadTypeToken supplies the target type to Gson. The null check above means Gson
                // is never handed a missing string.
                lead = Gson().fromJson(arguments.getString("lead"), LeadTypeToken().type)
            }
        }

        //configure item data
        ImageLoader.load(AppConfig.smsIconKey(), AppConfig.shareConfig().shareBySms, ImageCachedType.APPTHEME) {
            //sms
            val view = this.view?.findViewById<View>(ViewIds.item_sms)
            // The callback may run after the view is torn down, and then view is null and nothing
            // is set.
            if (view != null) {
                view.findViewById<ImageView>(ViewIds.progress_image_header_icon)?.setImageDrawable(it)
            }
        }

        // Email icon, loaded in the same way as the SMS icon but under its own cache key and
        // configured URL.
        ImageLoader.load(AppConfig.emailIconKey(), AppConfig.shareConfig().shareByEmail, ImageCachedType.APPTHEME) {
            //email
            val view = this.view?.findViewById<View>(ViewIds.item_email)
            if (view != null) {
                view.findViewById<ImageView>(ViewIds.progress_image_header_icon)?.setImageDrawable(it)
            }
        }

        // The Facebook icon is still loaded although that row is hidden further down.
        ImageLoader.load(AppConfig.facebookIconKey(), AppConfig.shareConfig().shareFacebookPages, ImageCachedType.APPTHEME) {
            //facebook
            val view = this.view?.findViewById<View>(ViewIds.item_facebook)
            if (view != null) {
                view.findViewById<ImageView>(ViewIds.progress_image_header_icon)?.setImageDrawable(it)
            }
        }

        // Icon for the other-apps row, with the same null check on the view.
        ImageLoader.load(AppConfig.otherIconKey(), AppConfig.shareConfig().shareOtherApps, ImageCachedType.APPTHEME) {
            //otherapps
            val view = this.view?.findViewById<View>(ViewIds.item_other)
            if (view != null) {
                view.findViewById<ImageView>(ViewIds.progress_image_header_icon)?.setImageDrawable(it)
            }
        }

        // The four rows share the same child ids (tv_header, tv_instruction,
        // progress_image_header_icon), so each child is looked up inside its row rather than on
        // the root view.
        val itemSms = this.view!!.findViewById<View>(ViewIds.item_sms)
        itemSms.findViewById<TextView>(ViewIds.tv_header).text = getString(R.string.bysms_title)

        val itemEmail = this.view!!.findViewById<View>(ViewIds.item_email)
        itemEmail.findViewById<TextView>(ViewIds.tv_header).text = getString(R.string.byemail_title)

        val itemFacebook = this.view!!.findViewById<View>(ViewIds.item_facebook)
        itemFacebook.findViewById<TextView>(ViewIds.tv_header).text = getString(R.string.facebookpages_title)

        val itemOther = this.view!!.findViewById<View>(ViewIds.item_other)
        itemOther.findViewById<TextView>(ViewIds.tv_header).text = getString(R.string.otherapps_title)

        itemSms.findViewById<TextView>(ViewIds.tv_instruction).text = getString(R.string.share_sms_instruction)
        itemEmail.findViewById<TextView>(ViewIds.tv_instruction).text = getString(R.string.share_email_instruction)
        itemFacebook.findViewById<TextView>(ViewIds.tv_instruction).text = getString(R.string.share_facebook_instruction)
        itemOther.findViewById<TextView>(ViewIds.tv_instruction).text = getString(R.string.share_other_instruction)

        // SMS, email and Facebook all open EditMessageFragment straight away. Only the other-apps
        // row shows a dialog first.
        itemSms.setOnClickListener {
            this.shareBySMS()
        }

        itemEmail.setOnClickListener {
            this.shareByEmail()
        }

        itemFacebook.setOnClickListener {
            this.shareByFaceboock()
        }

        // showNoticeAlert opens the chooser whichever button is pressed. The choice only decides
        // whether the clipboard is filled first.
        itemOther.setOnClickListener {
            this.showNoticeAlert()
        }

        // The Facebook row is hidden in every case. fromLead additionally hides the other-apps
        // row, so a lead sees only SMS and email.
        itemFacebook.visibility = View.GONE
        if (this.fromLead) {
            itemFacebook.visibility = View.GONE
            itemOther.visibility = View.GONE
        }

        // Must come after the arguments are read. With a null shareItem it returns at once, and
        // the preview area keeps its layout defaults.
        initData()

        val imageView = this.view!!.findViewById<ImageView>(ViewIds.img_sharable_object)

        // Tapping the image opens a full preview only for single videos and optimism cards. Other
        // content types ignore the tap.
        if (imageView != null) {
            imageView.setOnClickListener {
                val sItem = shareItem

                if (sItem != null) {
                    when (sItem.contentType) {
                        ShareItemType.CONTENT_VIDEO -> this.videoPressed()
                        ShareItemType.CONTENT_OPTIMISM -> this.optimismPressed()
                    }
                }

            }
        }

        val stackView = this.view!!.findViewById<StackView>(ViewIds.stack_view)
        if (stackView != null) {
            // Tapping any thumbnail opens the first video of the playlist, whatever position was
            // tapped. Other content types ignore the tap.
            stackView.setOnItemClickListener { adapterView, view, position, id ->
                val sItem = shareItem
                if (sItem != null) {

                    when (sItem.contentType) {
                        ShareItemType.CONTENT_VIDEO_PLAYLIST -> this.videoPlaylistPressed()
                    }
                }
            }
        }

        // Set before customizeView is called, because its guard would otherwise skip all styling.
        isFragmentCreted = true
        customizeView()

    }

    /**
     * Yes copies the item's text to the clipboard and then opens the chooser. No opens the chooser
     * directly. For example, for a playlist, Yes puts the playlist link on the clipboard before
     * the chooser appears.
     */
    private fun showNoticeAlert() {
        AlertDialog.Builder(this.requireActivity(), R.style.AlertDialogTheme)
                .setTitle(this.resources.getString(R.string.general_notice))
                .setMessage(this.resources.getString(R.string.otherapps_copypastemessage))
                .setPositiveButton(this.resources.getString(R.string.general_yes)) { dialog, _ ->
                    copyData()
                    // The copy runs before the chooser is started, so the clipboard is already
                    // filled when the target app opens.
                    shareByOtherApp()
                    dialog.dismiss()
                }
                .setNegativeButton(this.resources.getString(R.string.general_no)) { dialog, _ ->
                    shareByOtherApp()
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Picks the clipboard text by content type: the description of a video or card, the playlist
     * link, or the YouTube link. CONTENT_BASIC_MESSAGE has no branch, so it ends up as an empty
     * string, as does a null description.
     */
    private fun copyData() {

        var data: String? = null
        when (shareItem!!.contentType) {
            ShareItemType.CONTENT_VIDEO -> {
                // The nullable cast lets a null shareObject through, in which case data stays
                // null.
                data = (shareItem?.shareObject as Video?)?.description
            }

            ShareItemType.CONTENT_OPTIMISM -> {
                val optimism = this.shareItem?.shareObject as CardItemObject
                data = optimism.description
            }

            ShareItemType.CONTENT_VIDEO_PLAYLIST -> {
                data = AppUtils.playlistLink()
            }

            ShareItemType.CONTENT_YOUTUBE -> {
                data = (this.shareItem?.shareObject as YouTubeVideo).link

            }
        }

        // Null becomes "", so the clipboard is always overwritten, even when nothing was found.
        if (data == null) {
            data = ""
        }

        val clipboard = this.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label only describes the clip. What gets pasted is the data string.
        val clip = ClipData.newPlainText("simple text", data)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Reached only for CONTENT_VIDEO, where shareObject holds a single Video.
     */
    private fun videoPressed() {
        this.openVideo(this.shareItem!!.shareObject as Video)
    }

    private fun videoPlaylistPressed() {
        // For playlists shareObject is an ArrayList of Video. An empty list opens nothing.
        val list = this.shareItem!!.shareObject as ArrayList<Video>
        if (list.isNotEmpty()) {
            this.openVideo(list[0])
        }
    }

    /**
     * Builds the preview URL from the configured standard video address by adding the video's
     * culture name and then its id. It opens that URL in WebViewActivity under a generic preview
     * title.
     */
    private fun openVideo(video: Video) {
        val i = Intent(this.activity, WebViewActivity::class.java)
        var bundle = Bundle()
        val videoConfig = AppConfig.videoConfig()
        var url = AppUtils.withCulture(videoConfig.standardVideo, video.cultureName.toString())
        url = AppUtils.withId(url, video.videoPK.toString())
        bundle.putString("url", url)
        bundle.putString("name", this.getString(R.string.general_preview))
        i.putExtras(bundle)
        this.activity?.startActivity(i)
        // Replaces the default transition of the activity just started, which is why it follows
        // startActivity.
        this.activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /**
     * Opens the card in OptimismItemActivity, passing its image URL and item key rather than the
     * object itself.
     */
    private fun optimismPressed() {
        val card = this.shareItem!!.shareObject as CardItemObject
        val i = Intent(this.activity, OptimismItemActivity::class.java)
        val bundle = Bundle()
        bundle.putString("url", card.imageUrl)
        bundle.putString("key", card.itemKey)
        bundle.putString("name", this.getString(R.string.general_preview))
        i.putExtras(bundle)
        this.activity?.startActivity(i)
        this.activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /**
     * Fills the preview by content type. A single video or an optimism card loads one image. A
     * playlist swaps the image for a StackView of thumbnails. Basic message and YouTube hide the
     * image container and only set the content-type label.
     */
    private fun initData() {

        if (shareItem == null) {
            return
        }

        this.view!!.findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)?.b()

        val imageView = this.view!!.findViewById<ImageView>(ViewIds.img_sharable_object)
        // CENTER_INSIDE is the default here. Only single videos switch to CENTER_CROP below.
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE

        when (shareItem!!.contentType) {

            ShareItemType.CONTENT_VIDEO -> {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                val video = this.shareItem?.shareObject as Video

                // The callback finds views again through this.view?. A load that finishes after
                // the view is destroyed therefore changes nothing on screen, but it still records
                // shareImage.
                ImageLoader.load(video.videoKey, video.thumbImageUrl, ImageCachedType.NEWS) {
                    this.view?.findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)?.a()
                    shareImage = it
                    val imageView = this.view?.findViewById<ImageView>(ViewIds.img_sharable_object)
                    if (imageView != null) {
                        imageView.isDrawingCacheEnabled = true
                        imageView.setImageDrawable(it)
                    }
                }
                this.view!!.findViewById<TextView>(ViewIds.tv_sharable_desc)?.text = video.description.toString()
                // The label reads as the general content-type string, a colon and a space, then
                // the type name. For example "<general_contenttype>: <sharetype_video>".
                this.view!!.findViewById<TextView>(ViewIds.tv_content_type).text = this.getString(R.string.general_contenttype) + ": " + this.getString(R.string.sharetype_video)
            }

            ShareItemType.CONTENT_VIDEO_PLAYLIST -> {
                val stackView = this.view!!.findViewById<StackView>(ViewIds.stack_view)
                // The StackView takes the place of the single image and the description, which are
                // both hidden.
                stackView.visibility = View.VISIBLE

                imageView.visibility = View.GONE

                val description = this.view!!.findViewById<TextView>(ViewIds.tv_sharable_desc)
                description.visibility = View.GONE

                val videoList = this.shareItem?.shareObject as ArrayList<Video>

                // Only the first video's thumbnail is loaded, into shareImage and the hidden image
                // view. An empty list skips the load.
                if (videoList.isNotEmpty()) {
                    val imageUrl = videoList[0].thumbImageUrl

                    // Cached as VIDEO, whereas a single video above is cached as NEWS.
                    ImageLoader.load(videoList[0].videoKey, imageUrl, ImageCachedType.VIDEO) {
                        this.view?.findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)?.a()
                        shareImage = it
                        val imageView = this.view?.findViewById<ImageView>(ViewIds.img_sharable_object)
                        if (imageView != null) {
                            imageView.isDrawingCacheEnabled = true
                            imageView.setImageDrawable(it)
                        }
                    }
                } else {
                    this.view!!.findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)?.a()
                }

                val urlList = ArrayList<String>()

                for (video in videoList) {
                    val url = video.thumbImageUrl
                    // Every video needs a thumbnail URL here, because one null URL throws before
                    // the adapter is set.
                    urlList.add(url!!)
                }

                // The URLs keep playlist order, so position 0 in the stack is the first video.
                stackView.adapter = ThumbnailStackAdapter(this.requireActivity(), urlList)

                this.view!!.findViewById<TextView>(ViewIds.tv_content_type).text = this.getString(R.string.general_contenttype) + ": " + this.getString(R.string.sharetype_videoplaylist)
            }

            ShareItemType.CONTENT_OPTIMISM -> {
                val optimism = this.shareItem?.shareObject as CardItemObject

                // Cached as OPTIMISM under the card's item key. The drawable stored in shareImage
                // becomes the image attached when sharing to other apps.
                ImageLoader.load(optimism.itemKey, optimism.imageUrl, ImageCachedType.OPTIMISM) {
                    this.view?.findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)?.a()
                    shareImage = it
                    val imageView = this.view?.findViewById<ImageView>(ViewIds.img_sharable_object)
                    if (imageView != null) {
                        imageView.isDrawingCacheEnabled = true
                        imageView.setImageDrawable(it)
                    }
                }

                this.view!!.findViewById<TextView>(ViewIds.tv_sharable_desc).text = optimism.description.toString()
                this.view!!.findViewById<TextView>(ViewIds.tv_content_type).text = this.getString(R.string.general_contenttype) + ": " + this.getString(R.string.sharetype_optimism)
            }

            ShareItemType.CONTENT_BASIC_MESSAGE -> {
                // There is no image for this type. The whole container is hidden, which leaves
                // only the content-type label.
                val imageContainer = this.view!!.findViewById<RelativeLayout>(ViewIds.image_container)
                imageContainer.visibility = View.GONE
                this.view!!.findViewById<TextView>(ViewIds.tv_content_type).text = this.getString(R.string.general_contenttype) + ": " + this.getString(R.string.sharetype_basicmessage)

            }

            ShareItemType.CONTENT_YOUTUBE -> {
                // A YouTube item is also shown as text only. Its link is built in shareByOtherApp
                // or copied by copyData.
                val imageContainer = this.view!!.findViewById<RelativeLayout>(ViewIds.image_container)
                imageContainer.visibility = View.GONE
                this.view!!.findViewById<TextView>(ViewIds.tv_content_type).text = this.getString(R.string.general_contenttype) + ": " + this.getString(R.string.sharetype_youtubevideo)
            }
        }
    }

    /**
     * Bundles the item, the string form of SHARE_BY_SMS as SharableType, and the lead as JSON when
     * one is set, and hands them to EditMessageFragment.
     */
    private fun shareBySMS() {

        var bundle = Bundle()
        bundle.putSerializable("ShareItem", this.shareItem)
        bundle.putString("SharableType", ShareOptionsType.SHARE_BY_SMS.toString())
        if (lead != null) {
            val json: String = Gson().toJson(lead)
            bundle.putString("lead", json)
        }

        // The cast requires the host activity to be MainActivity.
        val fragment = EditMessageFragment()
        (this.activity as MainActivity).present(fragment, bundle)
    }

    /**
     * Same as shareBySMS except that SharableType is SHARE_BY_EMAIL.
     */
    private fun shareByEmail() {

        var bundle = Bundle()
        bundle.putSerializable("ShareItem", this.shareItem)
        bundle.putString("SharableType", ShareOptionsType.SHARE_BY_EMAIL.toString())
        if (lead != null) {
            val json: String = Gson().toJson(lead)
            bundle.putString("lead", json)
        }

        val fragment = EditMessageFragment()
        (this.activity as MainActivity).present(fragment, bundle)
    }

    /**
     * Unlike SMS and email, no lead is forwarded here.
     */
    private fun shareByFaceboock() {

        var bundle = Bundle()
        bundle.putSerializable("ShareItem", this.shareItem)
        bundle.putString("SharableType", ShareOptionsType.SHARE_BY_FACEBOOK.toString())

        val fragment = EditMessageFragment()
        (this.activity as MainActivity).present(fragment, bundle)
    }

    /**
     * Builds one ACTION_SEND intent whose extras and MIME type depend on the content type, then
     * shows the system chooser. Text goes in both EXTRA_TEXT and the sms_body extra.
     */
    private fun shareByOtherApp() {

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        var bmp: Bitmap? = null

        // The bitmap comes from shareImage once a load has finished, otherwise from whatever the
        // preview ImageView currently draws. It stays null if neither exists.
        if (shareImage != null) {
            bmp = BitmapScaler.toBitmap(shareImage!!)

        } else {

            val imageView = this.view!!.findViewById<ImageView>(ViewIds.img_sharable_object)
            if (imageView?.drawable != null) {
                bmp = BitmapScaler.toBitmap(imageView.drawable)
            }
        }


        // Only the CONTENT_OPTIMISM branch attaches the bitmap. The other branches send text
        // alone.
        when (shareItem!!.contentType) {
            ShareItemType.CONTENT_VIDEO -> {
                val video = shareItem?.shareObject as Video

                val videoConfig = AppConfig.videoConfig()
                // As in openVideo, the culture is applied first, then the id.
                var url = AppUtils.withId(AppUtils.withCulture(videoConfig.standardVideo, video.cultureName.toString()), video.videoPK.toString())

                sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                sendIntent.putExtra("sms_body", url)
                sendIntent.type = "text/plain"

                // Each branch that tracks analytics does so before the chooser is shown, so the
                // event is recorded even if the user cancels.
                AnalyticsTracker.track(AnalyticsTracker.videoCategory(), 1, video.videoKey)
            }

            ShareItemType.CONTENT_OPTIMISM -> {
                val optimism = shareItem!!.shareObject as CardItemObject

                if (bmp != null) {
                    // The bitmap is written to the app's file store, and the returned URI is sent
                    // as EXTRA_STREAM for the receiving app to read.
                    val imageUri = AppUtils.fileManager().fileStore().writeBitmap(bmp)
                    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                }

                sendIntent.putExtra(Intent.EXTRA_TEXT, optimism.description)
                sendIntent.putExtra("sms_body", optimism.description)
                sendIntent.type = "image/*"

                AnalyticsTracker.track(AnalyticsTracker.optimismCategory(), 1, optimism.itemKey)
            }

            ShareItemType.CONTENT_VIDEO_PLAYLIST -> {
                // Every video in a playlist shares one playlist link, so no per-video data is
                // sent.
                AnalyticsTracker.trackEvent(AnalyticsTracker.playlistCategory())

                val url = AppUtils.playlistLink()

                sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                sendIntent.putExtra("sms_body", url)
                sendIntent.type = "text/plain"
            }

            ShareItemType.CONTENT_BASIC_MESSAGE -> {
                // A basic message sets only the MIME type and puts no text extras on the intent.
                sendIntent.type = "text/plain"
            }

            ShareItemType.CONTENT_YOUTUBE -> {
                AnalyticsTracker.trackEvent(AnalyticsTracker.youtubeCategory())

                val youtube = shareItem!!.shareObject as YouTubeVideo

                val user = SessionManager.currentUser()
                user?.username?.toString()

                // An empty configured YouTube URL is sent as it is. Otherwise withParam is
                // applied, and the video's page name is added as the id when it is not null.
                var url = AppConfig.videoConfig().youtubeVideo.toString()

                if (url.isNotEmpty()) {
                    url = AppUtils.withParam(url)
                    if (youtube.pageName != null) {
                        url = AppUtils.withId(url, youtube.pageName.toString())
                    }
                }

                sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                sendIntent.putExtra("sms_body", url)
                sendIntent.type = "text/plain"
            }
        }

        // The chooser is started from the fragment, with share_other as its title.
        this.startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.share_other)))
    }

    /**
     * Home goes to the host activity's support fragment manager. Every item, handled or not, is
     * reported as consumed by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {

                (this.activity as MainActivity).supportFragmentManager.c()
            }
        }

        return true
    }


    /**
     * Applies ViewStyler text styling to each row's header and instruction, image styling to each
     * row's icon, and text styling to the content-type label. Does nothing before onViewCreated
     * has set isFragmentCreted.
     */
    private fun customizeView() {

        if (this.isFragmentCreted) {

            val viewStyler = ViewStyler

            // The SMS row is looked up again before each child, while the other rows reuse a
            // single lookup. Both ways find the same view.
            var view = this.view!!.findViewById<View>(ViewIds.item_sms)
            viewStyler.styleText(view?.findViewById<TextView>(ViewIds.tv_header))
            view = this.view!!.findViewById<View>(ViewIds.item_sms)
            viewStyler.styleText(view?.findViewById<TextView>(ViewIds.tv_instruction))
            view = this.view!!.findViewById<View>(ViewIds.item_sms)
            viewStyler.styleImage(view?.findViewById<ImageView>(ViewIds.progress_image_header_icon))

            val emailView = this.view!!.findViewById<View>(ViewIds.item_email)
            viewStyler.styleText(emailView?.findViewById<TextView>(ViewIds.tv_header))
            viewStyler.styleText(emailView?.findViewById<TextView>(ViewIds.tv_instruction))
            viewStyler.styleImage(emailView?.findViewById<ImageView>(ViewIds.progress_image_header_icon))

            // The Facebook row is styled even though it is hidden.
            val facebookView = this.view!!.findViewById<View>(ViewIds.item_facebook)
            viewStyler.styleText(facebookView?.findViewById<TextView>(ViewIds.tv_header))
            viewStyler.styleText(facebookView?.findViewById<TextView>(ViewIds.tv_instruction))
            viewStyler.styleImage(facebookView?.findViewById<ImageView>(ViewIds.progress_image_header_icon))

            val otherView = this.view!!.findViewById<View>(ViewIds.item_other)
            viewStyler.styleText(otherView?.findViewById<TextView>(ViewIds.tv_header))
            viewStyler.styleText(otherView?.findViewById<TextView>(ViewIds.tv_instruction))
            viewStyler.styleImage(otherView?.findViewById<ImageView>(ViewIds.progress_image_header_icon))

            // The content-type label lies outside the rows and is styled last.
            viewStyler.styleText(this.view!!.findViewById<TextView>(ViewIds.tv_content_type))
        }
    }
}
