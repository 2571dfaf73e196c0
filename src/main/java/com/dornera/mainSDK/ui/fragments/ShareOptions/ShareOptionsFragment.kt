/*
 * Shows a preview of one share item and lets the user send it by SMS, email, Facebook or a system
 * share chooser. onViewCreated copies the fragment arguments into a fragment-scoped
 * ShareViewModel, fills the four share tiles from theme images and strings, then calls
 * loadShareContent to draw the preview for the item's content type. Tile taps either navigate to
 * the edit-message destination with a Bundle built from the view model, or copy text to the
 * clipboard and open a chooser; a result from that chooser closes this screen. All view lookups go
 * through a per-view cache that onDestroyView clears, and the upload progress listener is kept so
 * onResume can register it again with OptimismImages.
 */
package com.dornera.mainSDK.ui.fragments.ShareOptions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.sharable.ShareOptionsType
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.data.models.sharable.YouTubeVideo
import com.dornera.mainSDK.ui.activities.OptimismItem.OptimismItemActivity
import com.dornera.mainSDK.ui.activities.WebView.WebViewActivity
import com.dornera.mainSDK.ui.components.ImageStackView

import java.util.ArrayList

import app.format.OptimismImages
import app.format.ProgressListener
import app.format.ShareIntents
import app.ids.ViewIds
import app.core.ThemeManager2
import app.core.ContactApi
import app.core.ImageCache
import app.core.StatReporter
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.core.WebHelper
import app.core.ImageLoader.toBitmap
import ui.BaseFragment
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.openFragmentCustomTab
import app.share2.ShareViewModel

class ShareOptionsFragment : BaseFragment() {
    /**
     * Maps view ids to views found under this fragment's current root, so repeated lookups skip
     * findViewById. The entries belong to one view hierarchy, which is why onDestroyView clears
     * the map before a new hierarchy can be created.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view when present, otherwise searches the current root view and caches a
     * hit. A miss, or a call made while there is no root view, returns null and caches nothing, so
     * a later call searches again.
     */
    fun getViewById(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Called from onDestroyView so that a recreated view hierarchy is never served views from the
     * previous one.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }


    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException, so every method below relies on the view having been
     * created.
     */
    private lateinit var shareOptionsViewModel: ShareViewModel
    /**
     * Becomes true only at the end of onViewCreated; until then bindShareTiles returns without
     * styling anything.
     */
    private var viewsReady = false
    /**
     * Null until loadOptimismImages runs; kept in a field so onResume can hand the same listener
     * back to the OptimismImages singleton.
     */
    private var progressListener: ProgressListener? = null
    /**
     * Request code used to start the text chooser; onActivityResult compares against it to decide
     * whether to navigate up.
     */
    private val shareRequestCode = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to container, because the fragment framework adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_share_item, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment, while the argument reads below run again each
        // time the view is created and overwrite its fields.
        shareOptionsViewModel = ViewModelProvider(this).get(ShareViewModel::class.java)
        val bundle = arguments
        // Every key is optional and a missing key leaves the view model's current value. Example:
        // arguments holding only "ShareItem" load no contacts and leave enabled unchanged.
        if (bundle != null) {
            if (bundle.containsKey("leads")) {
                shareOptionsViewModel.loadContacts(bundle.getString("leads"))
            }
            // enabled decides, further down, whether the other-apps tile stays visible.
            if (bundle.containsKey("FromLead")) {
                shareOptionsViewModel.enabled = bundle.getBoolean("FromLead", false)
            }
            if (bundle.containsKey("ShareItem")) {
                // Casting to the non-null ShareItem throws when the stored value is null or of
                // another type.
                shareOptionsViewModel.shareItem =
                    bundle.getSerializable("ShareItem") as ShareItem
            }

            // "lead" is passed to loadContact only when its value is non-null, whereas "leads" is
            // passed on whatever its value.
            if (bundle.containsKey("lead")) {
                if (bundle.getString("lead") != null) {
                    shareOptionsViewModel.loadContact(bundle.getString("lead"))
                }
            }
        }

        // Each tile icon is requested from the image cache under a fixed key in the APPTHEME
        // category; the callback reaches the tile and its icon view through safe calls, so a
        // missing view is skipped.
        val appSettings = ThemeManager2.images
        ImageCache.loadImage(
            "image_share_bysms",
            appSettings.shareBySms, ImageCachedType.APPTHEME
        ) { drawable: Drawable? ->
            getViewById(ViewIds.smsTile)?.apply {
                findViewById<ImageView>(ViewIds.iconImage)?.setImageDrawable(drawable)
            }
        }
        ImageCache.loadImage(
            "image_share_byemail",
            appSettings.shareByEmail, ImageCachedType.APPTHEME
        ) { drawable: Drawable? ->
            getViewById(ViewIds.emailTile)?.apply {
                findViewById<ImageView>(ViewIds.iconImage)?.setImageDrawable(drawable)
            }
        }
        ImageCache.loadImage(
            "image_share_facebookpages",
            appSettings.shareFacebookPages,
            ImageCachedType.APPTHEME
        ) { drawable: Drawable? ->
            getViewById(ViewIds.facebookTile)?.apply {
                findViewById<ImageView>(ViewIds.iconImage)?.setImageDrawable(drawable)
            }
        }
        ImageCache.loadImage(
            "image_share_otherapps",
            appSettings.shareOtherApps,
            ImageCachedType.APPTHEME
        ) { drawable: Drawable? ->
            getViewById(ViewIds.otherAppsTile)?.apply {
                findViewById<ImageView>(ViewIds.iconImage)?.setImageDrawable(drawable)
            }
        }

        // These lookups use !!, so a layout lacking any of the four tile ids fails here with a
        // NullPointerException; each tile must also contain the title and instruction text views.
        getViewById(ViewIds.smsTile)!!.findViewById<TextView>(ViewIds.titleText).text =
            getString(R.string.bysms_title);
        getViewById(ViewIds.emailTile)!!.findViewById<TextView>(ViewIds.titleText).text =
            getString(R.string.byemail_title);
        getViewById(ViewIds.facebookTile)!!.findViewById<TextView>(ViewIds.titleText).text =
            getString(R.string.facebookpages_title);
        getViewById(ViewIds.otherAppsTile)!!.findViewById<TextView>(ViewIds.titleText).text =
            getString(R.string.otherapps_title);

        getViewById(ViewIds.smsTile)!!.findViewById<TextView>(ViewIds.instructionText).text =
            getString(R.string.share_sms_instruction);
        getViewById(ViewIds.emailTile)!!.findViewById<TextView>(ViewIds.instructionText).text =
            getString(R.string.share_email_instruction);
        getViewById(ViewIds.facebookTile)!!.findViewById<TextView>(ViewIds.instructionText).text =
            getString(R.string.share_facebook_instruction);
        getViewById(ViewIds.otherAppsTile)!!.findViewById<TextView>(ViewIds.instructionText).text =
            getString(R.string.share_other_instruction);

        // Each handler forwards to a navigation or chooser method; the clicked view passed in is
        // not used by them.
        getViewById(ViewIds.smsTile)!!.setOnClickListener { v: View -> onSmsTileClick(v) }
        getViewById(ViewIds.emailTile)!!.setOnClickListener { v: View -> onEmailTileClick(v) }
        getViewById(ViewIds.facebookTile)!!.setOnClickListener { v: View -> onFacebookTileClick(v) }
        getViewById(ViewIds.otherAppsTile)!!.setOnClickListener { v: View -> onOtherAppsTileClick(v) }


        // The Facebook tile is hidden on every path, so the branches below only change whether the
        // other-apps tile is visible.
        getViewById(ViewIds.facebookTile)?.visibility = View.GONE


        // The other-apps tile stays visible only when enabled is false and no contacts were
        // loaded. Example: enabled false with two contacts hides it, and enabled true hides it
        // whatever the contact count.
        if (!shareOptionsViewModel.enabled) {
            if (shareOptionsViewModel.contacts.isNotEmpty()) {
                getViewById(ViewIds.facebookTile)!!.visibility = View.GONE
                getViewById(ViewIds.otherAppsTile)!!.visibility = View.GONE
            }
        } else {
            getViewById(ViewIds.facebookTile)!!.visibility = View.GONE
            getViewById(ViewIds.otherAppsTile)!!.visibility = View.GONE
        }


        // Fills the preview area according to the share item's content type; the preview and
        // image-stack listeners set just after this dispatch on that same content type.
        loadShareContent()

        (getViewById(ViewIds.previewImage) as ImageView?)?.setOnClickListener { v: View ->
            onPreviewImageClick(
                v
            )
        }
        (getViewById(ViewIds.imageStack) as ImageStackView?)?.setOnClickListener { v: View ->
            onPlaylistClick(
                v
            )
        }

        // The flag is set before the call so that bindShareTiles actually applies the styling.
        viewsReady = true
        bindShareTiles()
    }

    /**
     * Applies the standard text colour to each tile's title and instruction and fit-centre scaling
     * to each tile icon, then colours the content type label. Every lookup is null-safe, so a
     * missing view reaches ThemeStyler as null.
     */
    private fun bindShareTiles() {
        if (viewsReady) {
            ThemeStyler.applyStandardTextColorBook(
                getViewById(ViewIds.smsTile)?.findViewById(
                    ViewIds.titleText
                )
            )
            ThemeStyler.applyStandardTextColorBook(
                getViewById(ViewIds.smsTile)?.findViewById(
                    ViewIds.instructionText
                )
            )
            ThemeStyler.setFitCenterScale(
                getViewById(ViewIds.smsTile)?.findViewById<ImageView>(
                    ViewIds.iconImage
                )
            )
            ThemeStyler.applyStandardTextColorBook(
                getViewById(ViewIds.emailTile)?.findViewById(
                    ViewIds.titleText
                )
            )
            ThemeStyler.applyStandardTextColorBook(
                getViewById(ViewIds.emailTile)?.findViewById(
                    ViewIds.instructionText
                )
            )
            ThemeStyler.setFitCenterScale(
                getViewById(ViewIds.emailTile)?.findViewById<ImageView>(
                    ViewIds.iconImage
                )
            )
            ThemeStyler.applyStandardTextColorBook(
                getViewById(ViewIds.facebookTile)?.findViewById(
                    ViewIds.titleText
                )
            )
            ThemeStyler.applyStandardTextColorBook(
                getViewById(ViewIds.facebookTile)?.findViewById(
                    ViewIds.instructionText
                )
            )
            ThemeStyler.setFitCenterScale(
                getViewById(ViewIds.facebookTile)?.findViewById<ImageView>(
                    ViewIds.iconImage
                )
            )
            ThemeStyler.applyStandardTextColorBook(
                getViewById(ViewIds.otherAppsTile)?.findViewById(
                    ViewIds.titleText
                )
            )
            ThemeStyler.applyStandardTextColorBook(
                getViewById(ViewIds.otherAppsTile)?.findViewById(
                    ViewIds.instructionText
                )
            )
            ThemeStyler.setFitCenterScale(
                getViewById(ViewIds.otherAppsTile)?.findViewById<ImageView>(
                    ViewIds.iconImage
                )
            )
            ThemeStyler.applyStandardTextColorBook(getViewById(ViewIds.contentTypeText) as TextView?)
        }
    }


    /**
     * Does nothing when there is no share item. Otherwise it shows the spinner, defaults the
     * preview to CENTER_INSIDE, and for each content type starts an image load and sets the
     * content type label as "<general label>: <type label>".
     */
    private fun loadShareContent() {
        val shareItem = shareOptionsViewModel.shareItem
        if (shareItem != null) {
            (getViewById(ViewIds.progressBar) as ContentLoadingProgressBar?)?.show()
            (getViewById(ViewIds.previewImage) as ImageView).scaleType =
                ImageView.ScaleType.CENTER_INSIDE
            // The image callbacks below hide the spinner, store the drawable in the view model's
            // icon and show it in the preview; launchShareChooser later turns that icon into a
            // thumbnail.
            when (shareItem.contentType) {
                // Video thumbnails use CENTER_CROP in place of the default set above and are
                // cached under the video key in the NEWS category.
                ShareItemType.CONTENT_VIDEO -> {
                    (getViewById(ViewIds.previewImage) as ImageView).scaleType =
                        ImageView.ScaleType.CENTER_CROP
                    // Throws ClassCastException if the share object is not a Video.
                    val video = shareItem.shareObject as Video
                    ImageCache.loadImage(
                        video.videoKey,
                        video.thumbImageUrl,
                        ImageCachedType.NEWS
                    ) { drawable: Drawable? ->
                        (getViewById(ViewIds.progressBar) as ContentLoadingProgressBar?)?.hide()
                        // Stored before the preview is set, so the chooser can build a thumbnail
                        // from the view model without reading the ImageView.
                        shareOptionsViewModel.icon = drawable
                        getViewById(ViewIds.previewImage)?.isDrawingCacheEnabled = true
                        (getViewById(ViewIds.previewImage) as ImageView?)?.setImageDrawable(drawable)
                    }
                    (getViewById(ViewIds.descriptionText) as TextView?)?.text =
                        video.description.toString()
                    (getViewById(ViewIds.contentTypeText) as TextView).text = getString(
                        R.string.general_contenttype
                    ) + ": " + getString(
                        R.string.sharetype_video
                    )
                }

                // A single Optimism item loads its image under its item key in the OPTIMISM
                // category and makes the description view visible before filling it.
                ShareItemType.CONTENT_OPTIMISM -> {
                    val optimismItem = shareItem.shareObject as CardItemObject
                    ImageCache.loadImage(
                        optimismItem.itemKey,
                        optimismItem.imageUrl,
                        ImageCachedType.OPTIMISM
                    ) { drawable: Drawable? ->
                        (getViewById(ViewIds.progressBar) as ContentLoadingProgressBar?)?.hide()
                        shareOptionsViewModel.icon = drawable
                        getViewById(ViewIds.previewImage)?.isDrawingCacheEnabled = true
                        (getViewById(ViewIds.previewImage) as ImageView?)?.setImageDrawable(drawable)
                    }
                    (getViewById(ViewIds.descriptionText) as TextView).visibility = View.VISIBLE
                    (getViewById(ViewIds.descriptionText) as TextView).text =
                        optimismItem.description.toString()
                    (getViewById(ViewIds.contentTypeText) as TextView).text = getString(
                        R.string.general_contenttype
                    ) + ": " + getString(
                        R.string.sharetype_optimism
                    )
                }

                // The sample page arrives through a view model callback. Its image loads only when
                // the URL is non-null and non-empty; otherwise the spinner is hidden at once. The
                // content type label is set immediately, whether or not the callback has run.
                ShareItemType.CONTENT_SAMPLE_PAGE -> {
                    shareOptionsViewModel.getSamplePage(fun(samplePage: SamplePage) {
                        val imageUrl = samplePage.imageUrl
                        // FIT_CENTER is applied only once the sample page image has arrived,
                        // replacing the CENTER_INSIDE default.
                        if (imageUrl != null && !imageUrl.isEmpty()) {
                            ImageCache.loadImage(
                                samplePage.name,
                                imageUrl,
                                ImageCachedType.SAMPLE_PAGE
                            ) { drawable: Drawable? ->
                                (getViewById(ViewIds.progressBar) as ContentLoadingProgressBar?)?.hide()
                                shareOptionsViewModel.icon = drawable
                                (getViewById(ViewIds.previewImage) as ImageView?)?.scaleType =
                                    ImageView.ScaleType.FIT_CENTER
                                getViewById(ViewIds.previewImage)?.isDrawingCacheEnabled = true
                                (getViewById(ViewIds.previewImage) as ImageView?)?.setImageDrawable(
                                    drawable
                                )
                            }
                        } else {
                            (getViewById(ViewIds.progressBar) as ContentLoadingProgressBar?)?.hide()
                        }
                    })
                    (getViewById(ViewIds.contentTypeText) as TextView).text = getString(
                        R.string.general_contenttype
                    ) + ": " + getString(
                        R.string.sharetype_samplepage
                    )
                }

                // For a playlist, the image stack replaces the preview and description. The first
                // video's thumbnail is still loaded into the view model's icon so the chooser has
                // a thumbnail; an empty list hides the spinner directly.
                ShareItemType.CONTENT_VIDEO_PLAYLIST -> {
                    (getViewById(ViewIds.imageStack) as ImageStackView).visibility = View.VISIBLE
                    (getViewById(ViewIds.previewImage) as ImageView).visibility = View.GONE
                    (getViewById(ViewIds.descriptionText) as TextView).visibility = View.GONE
                    // The list cast is unchecked, so an element of another type only fails when it
                    // is read as a Video.
                    val videos = shareItem.shareObject as ArrayList<Video>
                    if (!videos.isEmpty()) {
                        ImageCache.loadImage(
                            videos[0].videoKey,
                            videos[0].thumbImageUrl,
                            ImageCachedType.VIDEO
                        ) { drawable: Drawable? ->
                            (getViewById(ViewIds.progressBar) as ContentLoadingProgressBar?)?.hide()
                            shareOptionsViewModel.icon = drawable
                            getViewById(ViewIds.previewImage)?.isDrawingCacheEnabled = true
                            (getViewById(ViewIds.previewImage) as ImageView?)?.setImageDrawable(
                                drawable
                            )
                        }
                    } else {
                        (getViewById(ViewIds.progressBar) as ContentLoadingProgressBar?)?.hide()
                    }

                    // Collects one thumbnail URL per video, in list order; the !! throws if any
                    // video lacks a thumbnail URL. Example: three videos yield three links for the
                    // stack.
                    val thumbnailLinks = ArrayList<String>()
                    for (video in videos) {
                        thumbnailLinks.add(video.thumbImageUrl!!)
                    }
                    (getViewById(ViewIds.imageStack) as ImageStackView).setItems(thumbnailLinks)

                    (getViewById(ViewIds.contentTypeText) as TextView).text = getString(
                        R.string.general_contenttype
                    ) + ": " + getString(
                        R.string.sharetype_videoplaylist
                    )
                }

                // For an Optimism list the spinner is hidden right away and the progress indicator
                // takes its place, tracking the upload started at the end of this branch.
                ShareItemType.CONTENT_OPTIMISM_LIST -> {
                    (getViewById(ViewIds.progressBar) as ContentLoadingProgressBar?)?.hide()
                    (getViewById(ViewIds.progressIndicator) as ProgressBar?)?.visibility =
                        View.VISIBLE
                    (getViewById(ViewIds.imageStack) as ImageStackView?)?.visibility = View.VISIBLE
                    (getViewById(ViewIds.previewImage) as ImageView?)?.visibility = View.GONE
                    (getViewById(ViewIds.descriptionText) as TextView?)?.visibility = View.GONE
                    val optimims = shareItem.shareObject as MutableList<Optimism>
                    val thumbnailLinks = ArrayList<String>()
                    for (optimism in optimims) {
                        // A missing thumbnail becomes an empty string, so the stack still receives
                        // one entry per item. Example: thumbnails [a, null, c] become ["a", "",
                        // "c"].
                        thumbnailLinks.add(optimism.imageLinkThumbnail ?: "")
                    }
                    (getViewById(ViewIds.imageStack) as ImageStackView?)?.setSizeType(ImageStackView.SizeType.SQUARE)
                    (getViewById(ViewIds.imageStack) as ImageStackView?)?.setItems(thumbnailLinks)

                    (getViewById(ViewIds.contentTypeText) as TextView?)?.setText(
                        getString(R.string.general_contenttype)
                                + ": " + getString(R.string.sharetype_optimism)
                    )

                    // Starts the image upload whose completeness and progress the SMS and chooser
                    // paths check before sending.
                    loadOptimismImages(optimims)
                }

                // YouTube, basic message and signup link items hide the options layout and show
                // only a label; the signup link case uses the basic-message label.
                ShareItemType.CONTENT_YOUTUBE -> {
                    (getViewById(ViewIds.optionsLayout) as LinearLayout).visibility = View.GONE
                    (getViewById(ViewIds.contentTypeText) as TextView).text = getString(
                        R.string.general_contenttype
                    ) + ": " + getString(
                        R.string.sharetype_youtubevideo
                    )
                }

                ShareItemType.CONTENT_BASIC_MESSAGE -> {
                    (getViewById(ViewIds.optionsLayout) as LinearLayout).visibility = View.GONE
                    (getViewById(ViewIds.contentTypeText) as TextView).text = getString(
                        R.string.general_contenttype
                    ) + ": " + getString(
                        R.string.sharetype_basicmessage
                    )
                }

                ShareItemType.CONTENT_SIGNUP_LINK -> {
                    (getViewById(ViewIds.optionsLayout) as LinearLayout).visibility = View.GONE
                    (getViewById(ViewIds.contentTypeText) as TextView).text = getString(
                        R.string.general_contenttype
                    ) + ": " + getString(
                        R.string.sharetype_basicmessage
                    )
                }

                else -> {}
            }
        }
    }

    private fun onSmsTileClick(view: View?) {
        navigateToSmsEdit()
    }

    private fun onEmailTileClick(view: View?) {
        navigateToEmailEdit()
    }

    private fun onFacebookTileClick(view: View?) {
        navigateToFacebookEdit()
    }

    /**
     * The other-apps tile may first ask whether to copy the share text before the chooser opens.
     */
    private fun onOtherAppsTileClick(view: View?) {
        showShareOptionsDialog()
    }

    /**
     * Preview taps open a video link, the full Optimism image or the sample page, depending on the
     * content type; taps on other types are ignored.
     */
    private fun onPreviewImageClick(view: View?) {
        val shareItem = shareOptionsViewModel.shareItem
        if (shareItem != null) {
            when (shareItem.contentType) {
                ShareItemType.CONTENT_VIDEO -> shareSingleVideoLink()
                ShareItemType.CONTENT_OPTIMISM -> openOptimismPreview()
                ShareItemType.CONTENT_SAMPLE_PAGE -> openSamplePageInWebView()
                else -> {}
            }
        }
    }

    /**
     * Image-stack taps open the first playlist video's link or the Optimism list viewer; taps on
     * other types are ignored.
     */
    private fun onPlaylistClick(view: View?) {
        val shareItem = shareOptionsViewModel.shareItem
        if (shareItem != null) {
            when (shareItem.contentType) {
                ShareItemType.CONTENT_VIDEO_PLAYLIST -> shareVideoPlaylistLink()
                ShareItemType.CONTENT_OPTIMISM_LIST -> openOptimismList()
                else -> {}
            }
        }
    }


    /**
     * The single image URL is sent as a one-element "items" list, and the forward transition is
     * applied right after the activity starts.
     */
    private fun openOptimismPreview() {
        val shareItem = shareOptionsViewModel.shareItem
        if (shareItem != null) {
            val optimism = shareItem.shareObject as CardItemObject
            val subIntent = Intent(activity, OptimismItemActivity::class.java)
            val extras = Bundle().apply {
                putStringArrayList("items", arrayListOf(optimism.imageUrl))
                putString("name", getString(R.string.general_preview))
            }
            subIntent.putExtras(extras)
            activity?.startActivity(subIntent)
            activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    /**
     * Unlike openOptimismPreview, this sends no "items" list, only the "optimismsList" flag and a
     * title.
     */
    private fun openOptimismList() {
        val subIntent = Intent(activity, OptimismItemActivity::class.java)
        val extras = Bundle().apply {
            putString("name", getString(R.string.general_preview))
            putBoolean("optimismsList", true)
        }
        subIntent.putExtras(extras)
        activity?.startActivity(subIntent)
        activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /**
     * The URL is built once the view model returns the sample page; a null result from
     * buildSamplePageUrl becomes an empty string, and the page name is used as the title.
     */
    private fun openSamplePageInWebView() {
        shareOptionsViewModel.getSamplePage(fun(samplePage: SamplePage) {
            val url: String = WebHelper.buildSamplePageUrl(samplePage) ?: ""
            val subIntent: Intent = Intent(this@ShareOptionsFragment.activity, WebViewActivity::class.java)
            val extras: Bundle = Bundle().apply {
                putString("url", url)
                putString("title", samplePage.name)
            }
            subIntent.putExtras(extras)
            startActivity(subIntent)
            activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
        })
    }

    /**
     * Copies the uploaded image URIs into a new list and shares them with empty subject and text.
     * The stat records 1 however many images are sent, whereas sendMultipleImages records the
     * image count.
     */
    private fun sendOptimismImages() {
        val optimismImages = ArrayList<Uri?>()
        optimismImages.addAll(OptimismImages.instance.uploadedImages)


        val instance = ShareIntents.instance
        instance.shareImages(
            this@ShareOptionsFragment, "", "",
            optimismImages, instance.shareRequestCode
        )

        StatReporter.reportStatWithCulture("Optimisms_Shared", 1, "")
    }

    /**
     * The Bundle carries the share item, SHARE_BY_EMAIL as a string and, when present, the contact
     * and contact-list JSON under "lead" and "leads", the same keys onViewCreated reads.
     */
    private fun navigateToEmailEdit() {
        val bundle = Bundle()
        bundle.putSerializable("ShareItem", shareOptionsViewModel.shareItem)
        bundle.putString("SharableType", ShareOptionsType.SHARE_BY_EMAIL.toString())
        if (shareOptionsViewModel.contact != null) {
            shareOptionsViewModel.getContactJson(fun(lead: String?) {
                bundle.putString("lead", lead)
            })
        }
        if (shareOptionsViewModel.contact != null) {
            shareOptionsViewModel.getContactJson(fun(lead: String?) {
                bundle.putString("lead", lead)
            })
        }
        // "leads" is added only when the contact list is non-empty, so the edit screen receives no
        // "leads" key for an empty list.
        if (!shareOptionsViewModel.contacts.isEmpty()) {
            shareOptionsViewModel.getContactsJson(fun(leads: String?) {
                bundle.putString("leads", leads)
            })
        }
        navigateToDestination(this, R.id.navigation_edit_message, bundle)
    }

    /**
     * The Facebook path passes only the share item and share type, with no contact data.
     */
    private fun navigateToFacebookEdit() {
        val bundle = Bundle()
        bundle.putSerializable("ShareItem", shareOptionsViewModel.shareItem)
        bundle.putString("SharableType", ShareOptionsType.SHARE_BY_FACEBOOK.toString())
        navigateToDestination(this, R.id.navigation_edit_message, bundle)
    }

    /**
     * Builds the same Bundle as the email path with SHARE_BY_SMS. Optimism lists skip navigation
     * and send images straight away: a finished upload is sent, progress 0 shows the no-images
     * notice, and any other progress warns before sending the partial set.
     */
    private fun navigateToSmsEdit(): Unit {
        val bundle = Bundle()
        bundle.putSerializable("ShareItem", shareOptionsViewModel.shareItem)
        bundle.putString("SharableType", ShareOptionsType.SHARE_BY_SMS.toString())
        if (shareOptionsViewModel.contact != null) {
            shareOptionsViewModel.getContactJson(fun(lead: String?) {
                bundle.putString("lead", lead)
            })
        }
        if (!shareOptionsViewModel.contacts.isEmpty()) {
            shareOptionsViewModel.getContactsJson(fun(leads: String?) {
                bundle.putString("leads", leads)
            })
        }
        val shareItem = shareOptionsViewModel.shareItem
        // Example: an Optimism list at progress 40 that is not complete reaches
        // showIncompleteContentDialog with a null intent, whose OK button calls
        // sendOptimismImages.
        if (shareItem != null && shareItem.contentType == ShareItemType.CONTENT_OPTIMISM_LIST) {
            if (OptimismImages.instance.isComplete) {
                sendOptimismImages()
            } else if (OptimismImages.instance.progress == 0) {
                showNoImagesDialog()
            } else {
                showIncompleteContentDialog(null)
            }
        } else {
            navigateToDestination(this, R.id.navigation_edit_message, bundle)
        }
    }

    /**
     * Only the first video of the playlist is shared. A failed cast is printed and swallowed, so
     * the tap then does nothing visible.
     */
    private fun shareVideoPlaylistLink() {
        val shareItem = shareOptionsViewModel.shareItem
        if (shareItem != null) {
            try {
                val videoItems = shareItem.shareObject as ArrayList<Video>
                if (!videoItems.isEmpty()) {
                    val video = videoItems[0]
                    shareVideoLink(video)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A share object that is not a Video is caught and printed instead of crashing the tap.
     */
    private fun shareSingleVideoLink() {
        val shareItem = shareOptionsViewModel.shareItem
        if (shareItem != null) {
            try {
                val video = shareItem.shareObject as Video
                shareVideoLink(video)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The culture name is inserted into the theme's standard video URL template, the video key is
     * added with buildVideoUrl, and the result opens in a custom tab.
     */
    private fun shareVideoLink(video: Video) {
        val videoUrlTemplate = ThemeManager2.urls.standardVideo
        val videoLink = WebHelper.buildVideoUrl(
            WebHelper.buildCultureUrl(videoUrlTemplate, video.cultureName.toString()),
            video.videoPK.toString()
        )
        openFragmentCustomTab(videoLink)
    }

    /**
     * A null intent means the SMS path, so OK calls sendOptimismImages; a non-null intent means
     * the chooser path, so OK calls sendMultipleImages with it. Cancel does nothing, and no dialog
     * appears when the fragment has no activity.
     */
    private fun showIncompleteContentDialog(subIntent: Intent?) {
        val mActivity = activity
        if (mActivity != null) {
            val mBuilder: AlertDialog.Builder =
                AlertDialog.Builder(mActivity, R.style.AlertDialogTheme)
            mBuilder.setTitle(getString(R.string.general_notice))
            mBuilder.setMessage(getString(R.string.share_incompletesharecontent))
            mBuilder.setPositiveButton(
                getString(R.string.general_ok),
                DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int ->
                    if (subIntent == null) {
                        sendOptimismImages()
                    }
                    if (subIntent != null) {
                        sendMultipleImages(subIntent)
                    }
                })
            mBuilder.setNegativeButton(
                getString(R.string.general_cancel),
                DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int -> })
            mBuilder.show()
        }
    }

    /**
     * Only informs the user; nothing is shared from this dialog.
     */
    private fun showNoImagesDialog() {
        val mActivity = activity
        if (mActivity != null) {
            val mBuilder = AlertDialog.Builder(mActivity, R.style.AlertDialogTheme)
            mBuilder.setTitle(getString(R.string.general_notice))
            mBuilder.setMessage(getString(R.string.share_noimagesdownloaded))

            mBuilder.setPositiveButton(
                getString(R.string.general_ok),
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> })
            mBuilder.show()
        }
    }

    /**
     * When isSharingEnabled is true, the text is copied and the chooser opens without asking.
     * Otherwise Yes copies and opens, No opens without copying, and Always copy sets the flag
     * before doing the same as Yes. Later calls skip the dialog while the flag reads true.
     */
    private fun showShareOptionsDialog() {
        if (ContactApi.instance.isSharingEnabled) {
            copyShareTextToClipboard()
            launchShareChooser()
        } else {
            AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                .setTitle(resources.getString(R.string.general_notice))
                .setMessage(resources.getString(R.string.otherapps_copypastemessage))
                .setPositiveButton(resources.getString(R.string.general_yes)) { dialog, _ ->
                    copyShareTextToClipboard()
                    // The chooser opens after the clipboard is set, so the text is ready to paste
                    // in the chosen app.
                    launchShareChooser()
                    dialog.dismiss()
                }
                .setNegativeButton(resources.getString(R.string.general_no)) { dialog, _ ->
                    launchShareChooser()
                    dialog.dismiss()
                }
                .setNeutralButton(resources.getString(R.string.general_alwayscopy)) { dialog, _ ->
                    ContactApi.instance.isSharingEnabled = true
                    copyShareTextToClipboard()
                    launchShareChooser()
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * Reuses the given intent as ACTION_SEND_MULTIPLE with the uploaded URIs as EXTRA_STREAM. It
     * is started with startActivity, not for a result, so onActivityResult does not close this
     * screen on this path. Example: five uploaded URIs record a stat of 5.
     */
    private fun sendMultipleImages(subIntent: Intent): Unit {
        subIntent.action = Intent.ACTION_SEND_MULTIPLE
        subIntent.type = "image/*"
        val optimismImages = ArrayList<Uri?>()
        optimismImages.addAll(OptimismImages.instance.uploadedImages)
        subIntent.putExtra(Intent.EXTRA_STREAM, optimismImages)
        startActivity(
            Intent.createChooser(
                subIntent,
                resources.getText(R.string.share_other)
            )
        )
        StatReporter.reportStatWithCulture(
            "Optimisms_Shared",
            OptimismImages.instance.uploadedImages.size,
            ""
        )
    }

    /**
     * Shows the indicator, then registers the listener on the singleton before startUpload so that
     * early progress calls reach it. Once the view is destroyed, getViewById returns null and
     * updates are skipped.
     */
    private fun loadOptimismImages(optimisms: MutableList<Optimism>?): Unit {
        (getViewById(ViewIds.progressIndicator) as ProgressBar?)?.visibility = View.VISIBLE
        progressListener = object : ProgressListener {
            override fun onProgress(
                progress: Int,
                complete: Boolean
            ) {
                (getViewById(ViewIds.progressIndicator) as ProgressBar?)?.progress =
                    progress
                (getViewById(ViewIds.progressIndicator) as ProgressBar?)?.visibility =
                    if (complete) View.GONE else View.VISIBLE
            }
        }
        OptimismImages.instance.listener = progressListener
        OptimismImages.instance.startUpload(optimisms)
    }

    /**
     * Returns early when the fragment is not added, because requireActivity below would throw.
     */
    private fun copyShareTextToClipboard() {
        if (!isAdded) {
            return
        }
        var shareText: String? = null
        val shareItem = shareOptionsViewModel.shareItem
        if (shareItem != null) {
            // Video and Optimism items copy their description, playlists copy the playlist URL and
            // YouTube items copy their link; other types leave the text null. The !! on the
            // Optimism object throws when it is null.
            when (shareItem.contentType) {
                ShareItemType.CONTENT_VIDEO -> {
                    val video = shareItem.shareObject as Video?
                    if (video != null) {
                        shareText = video.description
                    }
                }

                ShareItemType.CONTENT_OPTIMISM -> {
                    val optimism = shareItem.shareObject as CardItemObject?
                    shareText = optimism!!.description
                }

                ShareItemType.CONTENT_VIDEO_PLAYLIST -> shareText = WebHelper.buildVideoPlaylistUrl()
                ShareItemType.CONTENT_YOUTUBE -> {
                    val youTubeVideo = shareItem.shareObject as YouTubeVideo
                    shareText = youTubeVideo.link
                }

                else -> {}
            }
        }


        val clipboardManager =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // A null text becomes an empty string, so the clipboard is overwritten with empty text for
        // types that have none.
        val clip = ClipData.newPlainText("simple text", shareText ?: "")
        clipboardManager.setPrimaryClip(clip)
    }

    /**
     * Returns early when not added. The thumbnail comes from the view model's icon first, falling
     * back to the preview's current drawable; only the single Optimism case uses it.
     */
    private fun launchShareChooser() {
        if (!isAdded) {
            return
        }
        val subIntent = Intent()
        subIntent.action = Intent.ACTION_SEND
        var thumb: Bitmap? = null
        if (shareOptionsViewModel.icon != null) {
            thumb = toBitmap(shareOptionsViewModel.icon)
        } else if ((getViewById(ViewIds.previewImage) as ImageView?)?.drawable != null) {
            thumb = toBitmap((getViewById(ViewIds.previewImage) as ImageView?)?.drawable)
        }
        val shareItem = shareOptionsViewModel.shareItem
        if (shareItem != null) {
            when (shareItem.contentType) {
                // The video link is built the same way as in shareVideoLink, then its brackets are
                // encoded. The text is also put under "sms_body" for SMS apps that read that
                // extra.
                ShareItemType.CONTENT_VIDEO -> {
                    val video = shareItem.shareObject as Video
                    val videoUrlTemplate = ThemeManager2.urls.standardVideo
                    val videoLink = WebHelper.buildVideoUrl(
                        WebHelper.buildCultureUrl(videoUrlTemplate, video.cultureName.toString()),
                        video.videoPK.toString()
                    )
                    val simpleText = WebHelper.encodeBrackets(videoLink)
                    subIntent.putExtra(Intent.EXTRA_TEXT, simpleText)
                    subIntent.putExtra("sms_body", simpleText)
                    subIntent.type = "text/plain"
                    StatReporter.reportStatWithCulture(
                        "Videos_Sent",
                        1,
                        video.videoKey
                    )
                }

                ShareItemType.CONTENT_OPTIMISM -> {
                    val optimism = shareItem.shareObject as CardItemObject?
                    if (thumb != null) {
                        subIntent.putExtra(
                            Intent.EXTRA_STREAM,
                            WebHelper.getApplication().imageLoaderManager.saveBitmapToUri(thumb)
                        )
                    }
                    subIntent.putExtra(Intent.EXTRA_TEXT, optimism!!.description)
                    subIntent.putExtra("sms_body", optimism.description)
                    subIntent.type = "image/*"
                    StatReporter.reportStatWithCulture(
                        "Optimisms_Shared",
                        1,
                        optimism.itemKey
                    )
                }

                // The extras and stat for a sample page are set inside the view model callback.
                // Company-fulfilled pages report "Corporate_Sample_Pages_Sent" and all others
                // report "Personal_Sample_Pages_Sent".
                ShareItemType.CONTENT_SAMPLE_PAGE -> {
                    shareOptionsViewModel.getSamplePage(fun(samplePage: SamplePage) {
                        val simpleText: String = shareOptionsViewModel.serializeSamplePage(samplePage)
                        subIntent.putExtra(Intent.EXTRA_TEXT, simpleText)
                        subIntent.putExtra("sms_body", simpleText)
                        subIntent.type = "text/plain"
                        var action =
                            "Personal_Sample_Pages_Sent"
                        if (samplePage.isCompanyFulfilledSamples) {
                            action = "Corporate_Sample_Pages_Sent"
                        }
                        StatReporter.reportStatWithContent(
                            action,
                            1,
                            samplePage.samplePageKey,
                            samplePage.cultureName
                        )
                    })
                }

                // The stat is incremented before the intent is filled with the playlist URL.
                ShareItemType.CONTENT_VIDEO_PLAYLIST -> {
                    StatReporter.incrementStat("Video_Playlists_Sent")
                    val simpleText = WebHelper.buildVideoPlaylistUrl()
                    subIntent.putExtra(Intent.EXTRA_TEXT, simpleText)
                    subIntent.putExtra("sms_body", simpleText)
                    subIntent.type = "text/plain"
                }

                // Returns before the shared chooser below: a finished upload opens its own
                // chooser, progress 0 shows the no-images notice, and partial progress asks first,
                // passing this intent on.
                ShareItemType.CONTENT_OPTIMISM_LIST -> {
                    if (OptimismImages.instance.isComplete) {
                        sendMultipleImages(subIntent)
                    } else if (OptimismImages.instance.progress == 0) {
                        showNoImagesDialog()
                    } else {
                        showIncompleteContentDialog(subIntent)
                    }
                    return
                }

                // An empty theme template is shared as an empty link. Otherwise user placeholders
                // are replaced, keeping the template when replaceUserPlaceholders returns null,
                // and the page name is added when present.
                ShareItemType.CONTENT_YOUTUBE -> {
                    val youtubeVideo = shareItem.shareObject as YouTubeVideo
                    val currentUser = UserSessionManager.instance.currentUser
                    if (currentUser != null) {
                        currentUser.username
                    }
                    var link = ThemeManager2.urls.youtubeVideo.toString()
                    if (link.isNotEmpty()) {
                        link = WebHelper.replaceUserPlaceholders(link) ?: link
                        val pageName = youtubeVideo.pageName
                        if (pageName != null) {
                            link = WebHelper.buildVideoUrl(link, pageName)
                        }
                    }
                    subIntent.putExtra(Intent.EXTRA_TEXT, link)
                    subIntent.putExtra("sms_body", link)
                    subIntent.type = "text/plain"
                    StatReporter.incrementStat("YouTube_Videos_Sent")
                }

                // A basic message sets only the type and adds no text extra.
                ShareItemType.CONTENT_BASIC_MESSAGE -> subIntent.setType("text/plain")

                else -> {}
            }
        }
        // The chooser is started for a result with shareRequestCode; a failure to start is only
        // printed.
        try {
            startActivityForResult(
                Intent.createChooser(subIntent, resources.getText(R.string.share_other)),
                shareRequestCode
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any result for the chooser's code navigates up, cancellation included, since resultCode is
     * not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.shareRequestCode) {
            navigateUp(this)
        }
    }

    /**
     * Clears the cache after the hierarchy is torn down so no cached view outlives it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Home navigates up, and every item is reported as handled, so other menu items are consumed
     * here too.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            navigateUp(this)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Re-attach the upload progress listener when returning to the screen
        val listener = progressListener
        // A listener exists only after loadOptimismImages has run; registering it again replaces
        // whatever listener OptimismImages currently holds.
        if (listener != null) {
            OptimismImages.instance.listener = listener
        }
    }
}
