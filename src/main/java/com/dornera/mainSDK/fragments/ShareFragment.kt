/*
 * Builds the share screen: a swipe strip of cached videos, a horizontal scroll list of optimisms,
 * and five tappable rows for email campaigns, corporate emails, the video playlist, YouTube videos
 * and a basic message. onViewCreated wires the two adapters over videosArray and optimismsArray,
 * loads header icons through ImageLoader, sets texts and click handlers, fills both lists and then
 * calls updateUI, which applies visibility from the home settings and the styling. A tap either
 * wraps content in a ShareItem and presents ShareOptionsFragment on MainActivity, or starts a
 * picker activity under its own request code. onActivityResult maps each code back to
 * ShareOptionsFragment or EditMessageFragment with the returned ShareItem. The host must implement
 * OnShareActionListener, which is held from onAttach to onDetach.
 */
package com.dornera.mainSDK.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.CorporateEmailsActivity
import com.dornera.mainSDK.activities.EmailCampaignActivity
import com.dornera.mainSDK.activities.FilterActivity
import com.dornera.mainSDK.activities.OptimismListActivity
import com.dornera.mainSDK.activities.VideoPlayListActivity
import com.dornera.mainSDK.activities.VideosActivity
import com.dornera.mainSDK.activities.YouTubeActivity
import com.dornera.mainSDK.adapters.OptimismScrollAdapter
import com.dornera.mainSDK.adapters.OptimismScrollAdapter.OptimismClickListener
import com.dornera.mainSDK.adapters.ShareCardSwipeAdapter
import com.dornera.mainSDK.adapters.ShareCardSwipeAdapter.SwipeItemClickListener
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.customcontrols.CardItemObject
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.sharable.Optimism
import com.dornera.mainSDK.models.sharable.ShareItem
import com.dornera.mainSDK.models.sharable.ShareItemType
import com.dornera.mainSDK.models.sharable.ShareOptionsType
import com.dornera.mainSDK.models.sharable.Video
import com.dornera.mainSDK.util.ViewVisibility

/**
 * Acts as the click listener for both adapters. Each adapter calls back with the REF_ value it was
 * built with, so each callback ignores clicks that come from the other list.
 */
class ShareFragment : SMFragment(), SwipeItemClickListener, OptimismClickListener {

    /**
     * Set in onAttach from the host context and cleared in onDetach; onButtonPressed forwards to
     * it only while it is non-null.
     */
    private var mListener: OnShareActionListener? = null
    /**
     * Created in onViewCreated. The loaders call notifyDataSetChanged on both adapters, so
     * onViewCreated builds them before it calls loadVideos and loadOptimisms.
     */
    private lateinit var scrollAdapter: OptimismScrollAdapter
    private lateinit var swipeAdapter: ShareCardSwipeAdapter
    /**
     * Defaults to VIDEO and is replaced in onCreate by the value that createInstance stored in the
     * arguments.
     */
    private var sectionToShow = ShareSection.VIDEO

    private var arrayOptimism = ArrayList<Optimism>()
    /**
     * Passed to the adapters in onViewCreated. The loaders clear and refill these same list
     * objects and then notify the adapter, rather than assigning new lists.
     */
    private var videosArray = ArrayList<CardItemObject>()
    private var optimismsArray = ArrayList<CardItemObject>()

    /**
     * Request codes for startActivityForResult. Each picker is launched with its own value, so the
     * when in onActivityResult can route the result back to the right handler.
     */
    private val RESULT_FILTER = 45
    private val RESULT_VIDEO = 50
    private val RESULT_YOUTUBE_VIDEO = 55
    private val RESULT_OPTIMISM = 60
    private val RESULT_EMAIL_CAMPAIGN = 65
    private val RESULT_CORPORATE_EMAIL = 70
    private val RESULT_VIDEO_PLAYLIST = 75

    /**
     * Passed to each adapter at construction and received back as the type argument of its click
     * callback.
     */
    private val REF_OPTIMISM = 1
    private val REF_VIDEO = 2

    /**
     * Serializable so createInstance can store it with putSerializable and onCreate can read it
     * back with getSerializable.
     */
    enum class ShareSection: java.io.Serializable {
        VIDEO,
        OPTIMISM,
        SMART_CLOUD
    }

    /**
     * Guards customizeView, which looks up inflated children. It is set only at the end of
     * onViewCreated, just before updateUI, so an earlier updateUI call skips the styling.
     */
    private var isFragmentViewCreated = false

    /**
     * Host contract enforced in onAttach; onButtonPressed passes a Uri through it.
     */
    interface OnShareActionListener {
        fun onShareAction(uri: Uri)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if(it.containsKey(ARG_SECTION_TO_SHOW)) {
                // The cast assumes the stored value is a ShareSection, as createInstance writes
                // it.
                sectionToShow = it.getSerializable(ARG_SECTION_TO_SHOW) as ShareSection
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.general_share), false , false)

        // Video section
        val videoCardSwipeTag = ViewIds.share_video_container
        // The adapter receives videosArray while it is still empty; loadVideos fills it later in
        // this method.
        swipeAdapter = ShareCardSwipeAdapter(activity!!, videosArray, REF_VIDEO)
        swipeAdapter.setOnItemClickListener(this)
        // Both sections include a shared layout whose child ids repeat, so each child is looked up
        // inside its own container instead of from the root view.
        val videoViewPager = view.findViewById<View>(videoCardSwipeTag).findViewById<ViewPager>(ViewIds.view_pager_swipe)
        videoViewPager.adapter = swipeAdapter
        val viewMore = view.findViewById<View>(videoCardSwipeTag).findViewById<TextView>(ViewIds.tv_more_swipe)
        viewMore.setOnClickListener {
            seemoreVideoPressed()
        }
        val viewHeader = view.findViewById<View>(videoCardSwipeTag).findViewById<TextView>(ViewIds.tv_header_swipe)
        viewHeader.text = getString(R.string.sharable_header_videos)

        // Optimism section
        val optimismCardSwipeTag = ViewIds.share_optimism_container
        // Same setup as the video section, but over a RecyclerView, with optimismsArray and
        // REF_OPTIMISM.
        scrollAdapter = OptimismScrollAdapter(activity!!, optimismsArray, REF_OPTIMISM)
        scrollAdapter.setOnItemClickListener(this)
        val optimismViewPager = view.findViewById<View>(optimismCardSwipeTag).findViewById<RecyclerView>(ViewIds.recycler_view_scroll)
        optimismViewPager.adapter = scrollAdapter
        // A horizontal LinearLayoutManager turns the RecyclerView into a sideways scrolling strip.
        optimismViewPager.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        val optimismViewMore = view.findViewById<View>(optimismCardSwipeTag).findViewById<TextView>(ViewIds.tv_more_scroll)
        optimismViewMore.setOnClickListener {
            seemoreOptimismPressed()
        }

        val optimismViewHeader = view.findViewById<View>(optimismCardSwipeTag).findViewById<TextView>(ViewIds.tv_header_scroll)
        optimismViewHeader.text = getString(R.string.sharable_header_optimisms)

        // Video header
        ImageLoader.loader.load(AppConfig2.appConfig.videoHeaderIconUrl(), AppConfig2.appConfig.shareSettings().shareVideos, ImageCachedType.APPTHEME) { image ->
            this.view!!.findViewById<View>(ViewIds.share_video_container)?.let { container ->
                container.findViewById<ImageView>(ViewIds.iv_header_icon_swipe)?.let { imageView ->
                    imageView.setImageDrawable(image)
                }
            }
        }

        // Optimism header
        ImageLoader.loader.load(AppConfig2.appConfig.optimismHeaderIconUrl(), AppConfig2.appConfig.shareSettings().shareOptimisms, ImageCachedType.APPTHEME) { image ->
            this.view!!.findViewById<View>(ViewIds.share_optimism_container)?.let { container ->
                container.findViewById<ImageView>(ViewIds.iv_header_icon_scroll)?.let { imageView ->
                    imageView.setImageDrawable(image)
                }
            }
        }

        // Header image loaders
        ImageLoader.loader.load(AppConfig2.appConfig.emailCampaignIconUrl(), AppConfig2.appConfig.shareSettings().shareEmailCampaigns, ImageCachedType.APPTHEME) { image ->
            this.view!!.findViewById<View>(ViewIds.item_email_campaigns)?.let { container ->
                container.findViewById<ImageView>(ViewIds.progress_image_header_icon)?.let { imageView ->
                    imageView.setImageDrawable(image)
                }
            }
        }
        // The five rows share the child id progress_image_header_icon, so each icon is found under
        // its own row container. The callback looks the container up from the fragment's view at
        // the moment it runs.
        ImageLoader.loader.load(AppConfig2.appConfig.corporateEmailIconUrl(), AppConfig2.appConfig.shareSettings().shareCorporateEmails, ImageCachedType.APPTHEME) { image ->
            this.view!!.findViewById<View>(ViewIds.item_corporate_emails)?.let { container ->
                container.findViewById<ImageView>(ViewIds.progress_image_header_icon)?.let { imageView ->
                    imageView.setImageDrawable(image)
                }
            }
        }
        ImageLoader.loader.load(AppConfig2.appConfig.videoPlaylistIconUrl(), AppConfig2.appConfig.shareSettings().shareVideoPlaylist, ImageCachedType.APPTHEME) { image ->
            this.view!!.findViewById<View>(ViewIds.item_video_playlist)?.let { container ->
                container.findViewById<ImageView>(ViewIds.progress_image_header_icon)?.let { imageView ->
                    imageView.setImageDrawable(image)
                }
            }
        }
        ImageLoader.loader.load(AppConfig2.appConfig.youtubeIconUrl(), AppConfig2.appConfig.shareSettings().shareYoutubeVideos, ImageCachedType.APPTHEME) { image ->
            this.view!!.findViewById<View>(ViewIds.item_youtube_videos)?.let { container ->
                container.findViewById<ImageView>(ViewIds.progress_image_header_icon)?.let { imageView ->
                    imageView.setImageDrawable(image)
                }
            }
        }
        ImageLoader.loader.load(AppConfig2.appConfig.basicMessageIconUrl(), AppConfig2.appConfig.shareSettings().shareBasicMessage, ImageCachedType.APPTHEME) { image ->
            this.view!!.findViewById<View>(ViewIds.item_basic_message)?.let { container ->
                container.findViewById<ImageView>(ViewIds.progress_image_header_icon)?.let { imageView ->
                    imageView.setImageDrawable(image)
                }
            }
        }

        // Header text for each of the five rows. The ?.let chains skip any row whose container or
        // header view is missing from the layout.
        view.findViewById<View>(ViewIds.item_email_campaigns)?.let { container ->
            container.findViewById<TextView>(ViewIds.tv_header)?.let { textHeader ->
                textHeader.text = getString(R.string.emailcampaign_title)
            }
        }
        view.findViewById<View>(ViewIds.item_corporate_emails)?.let { container ->
            container.findViewById<TextView>(ViewIds.tv_header)?.let { textHeader ->
                textHeader.text = getString(R.string.emailmessages_title)
            }
        }
        view.findViewById<View>(ViewIds.item_video_playlist)?.let { container ->
            container.findViewById<TextView>(ViewIds.tv_header)?.let { textHeader ->
                textHeader.text = getString(R.string.sharetype_videoplaylist)
            }
        }
        view.findViewById<View>(ViewIds.item_youtube_videos)?.let { container ->
            container.findViewById<TextView>(ViewIds.tv_header)?.let { textHeader ->
                textHeader.text = getString(R.string.youtubevideos_title)
            }
        }
        view.findViewById<View>(ViewIds.item_basic_message)?.let { container ->
            container.findViewById<TextView>(ViewIds.tv_header)?.let { textHeader ->
                textHeader.text = getString(R.string.basicmessage_title)
            }
        }

        // Unlike the header block above, these lookups have no null checks, so all five row
        // containers must exist in fragment_share.
        view.findViewById<View>(ViewIds.item_email_campaigns).findViewById<TextView>(ViewIds.tv_instruction).text = getString(R.string.emailcampaign_desc)
        view.findViewById<View>(ViewIds.item_corporate_emails).findViewById<TextView>(ViewIds.tv_instruction).text = getString(R.string.emailmessages_desc)
        view.findViewById<View>(ViewIds.item_video_playlist).findViewById<TextView>(ViewIds.tv_instruction).text = getString(R.string.videoplaylist_desc)
        view.findViewById<View>(ViewIds.item_youtube_videos).findViewById<TextView>(ViewIds.tv_instruction).text = getString(R.string.youtubevideos_desc)
        view.findViewById<View>(ViewIds.item_basic_message).findViewById<TextView>(ViewIds.tv_instruction).text = getString(R.string.basicmessage_desc)

        // Buttons
        view.findViewById<View>(ViewIds.item_email_campaigns)?.setOnClickListener {
            // Each row container acts as one large button that opens its flow.
            emailCampaignsPressed()
        }
        view.findViewById<View>(ViewIds.item_corporate_emails)?.setOnClickListener {
            corporateEmailsPressed()
        }
        view.findViewById<View>(ViewIds.item_video_playlist)?.setOnClickListener {
            videoPlaylistPressed()
        }
        view.findViewById<View>(ViewIds.item_youtube_videos)?.setOnClickListener {
            youTubeVideosPressed()
        }
        view.findViewById<View>(ViewIds.item_basic_message)?.setOnClickListener {
            basicMessagePressed()
        }

        // Fills both strips from the caches now that the adapters exist. Each loader shows and
        // then removes the main progress dialog.
        loadVideos()
        loadOptimisms()

        // The !! requires the btn_filter_share container to exist; the button inside it opens
        // FilterActivity.
        val btnFilter = view.findViewById<View>(ViewIds.btn_filter_share)!!.findViewById<Button>(ViewIds.btn_filter_video_stats)
        btnFilter.setOnClickListener {
            filterPressed()
        }

        // Set before updateUI so that the customizeView call at the end of updateUI actually
        // applies the styling.
        isFragmentViewCreated = true

        // This call runs after the setup above, and its updateHeaders sets the optimism header to
        // optimisms_title. That string therefore replaces sharable_header_optimisms on screen.
        updateUI()
    }

    /**
     * Applies ViewStyler to headers, icons and the filter button. It does nothing until
     * onViewCreated has set isFragmentViewCreated.
     */
    private fun customizeView() {
        if(isFragmentViewCreated) {

            customizeTextHeader()
            customizeHeaderIcon()
            custimizeButton()
        }
    }

    /**
     * Styles the filter button found inside the btn_filter_share container.
     */
    private fun custimizeButton() {
        view!!.findViewById<View>(ViewIds.btn_filter_share)?.let {
            ViewStyler.styler.styleButton(it.findViewById<Button>(ViewIds.btn_filter_video_stats))
        }
    }

    /**
     * Header styling goes to both strip titles and to all five row headers, and instruction
     * styling goes to the row descriptions. The two "more" links in the strips get button styling.
     */
    private fun customizeTextHeader() {
        view!!.findViewById<View>(ViewIds.share_optimism_container)?.let {
            ViewStyler.styler.styleHeader(it.findViewById<TextView>(ViewIds.tv_header_scroll))
        }
        view!!.findViewById<View>(ViewIds.share_video_container)?.let {
            ViewStyler.styler.styleHeader(it.findViewById<TextView>(ViewIds.tv_header_swipe))
        }
        view!!.findViewById<View>(ViewIds.share_video_container)?.let {
            ViewStyler.styler.styleButton(it.findViewById<TextView>(ViewIds.tv_more_swipe))
        }
        view!!.findViewById<View>(ViewIds.share_optimism_container)?.let {
            ViewStyler.styler.styleButton(it.findViewById<TextView>(ViewIds.tv_more_scroll))
        }
        view!!.findViewById<View>(ViewIds.item_email_campaigns)?.let { container ->
            ViewStyler.styler.styleHeader(container.findViewById<TextView>(ViewIds.tv_header))
            ViewStyler.styler.styleInstruction(container.findViewById<TextView>(ViewIds.tv_instruction))
        }
        view!!.findViewById<View>(ViewIds.item_corporate_emails)?.let { container ->
            ViewStyler.styler.styleHeader(container.findViewById<TextView>(ViewIds.tv_header))
            ViewStyler.styler.styleInstruction(container.findViewById<TextView>(ViewIds.tv_instruction))
        }
        view!!.findViewById<View>(ViewIds.item_video_playlist)?.let { container ->
            ViewStyler.styler.styleHeader(container.findViewById<TextView>(ViewIds.tv_header))
            ViewStyler.styler.styleInstruction(container.findViewById<TextView>(ViewIds.tv_instruction))
        }
        view!!.findViewById<View>(ViewIds.item_youtube_videos)?.let { container ->
            ViewStyler.styler.styleHeader(container.findViewById<TextView>(ViewIds.tv_header))
            ViewStyler.styler.styleInstruction(container.findViewById<TextView>(ViewIds.tv_instruction))
        }
        view!!.findViewById<View>(ViewIds.item_basic_message)?.let { container ->
            ViewStyler.styler.styleHeader(container.findViewById<TextView>(ViewIds.tv_header))
            ViewStyler.styler.styleInstruction(container.findViewById<TextView>(ViewIds.tv_instruction))
        }
    }

    /**
     * Applies styleIcon to seven header icons: the two strip icons and the shared-id icon inside
     * each of the five rows.
     */
    private fun customizeHeaderIcon() {
        view!!.findViewById<View>(ViewIds.share_video_container)?.let {
            ViewStyler.styler.styleIcon(it.findViewById<ImageView>(ViewIds.iv_header_icon_swipe))
        }
        view!!.findViewById<View>(ViewIds.share_optimism_container)?.let {
            ViewStyler.styler.styleIcon(it.findViewById<ImageView>(ViewIds.iv_header_icon_scroll))
        }
        view!!.findViewById<View>(ViewIds.item_email_campaigns)?.let {
            ViewStyler.styler.styleIcon(it.findViewById<ImageView>(ViewIds.progress_image_header_icon))
        }
        view!!.findViewById<View>(ViewIds.item_corporate_emails)?.let {
            ViewStyler.styler.styleIcon(it.findViewById<ImageView>(ViewIds.progress_image_header_icon))
        }
        view!!.findViewById<View>(ViewIds.item_video_playlist)?.let {
            ViewStyler.styler.styleIcon(it.findViewById<ImageView>(ViewIds.progress_image_header_icon))
        }
        view!!.findViewById<View>(ViewIds.item_youtube_videos)?.let {
            ViewStyler.styler.styleIcon(it.findViewById<ImageView>(ViewIds.progress_image_header_icon))
        }
        view!!.findViewById<View>(ViewIds.item_basic_message)?.let {
            ViewStyler.styler.styleIcon(it.findViewById<ImageView>(ViewIds.progress_image_header_icon))
        }
    }

    /**
     * Fills the video strip with at most numberToLoad cached videos and shows the main progress
     * dialog meanwhile. With an empty cache videosArray keeps its previous contents.
     */
    private fun loadVideos() {

        // Caps each strip at eight cards. The full list is opened with the "more" link.
        val numberToLoad = 8
        // The host must be an SMActivity; otherwise this cast throws ClassCastException.
        val currentActivity = activity as SMActivity
        currentActivity.showMainProgressDialog()

        val currentVideos = AppState.categoryCache.videos()
        if (currentVideos.isNotEmpty()) {
            videosArray.clear()
            // The range is inclusive. With 5 cached videos it is 0..min(7,4), giving five cards;
            // with 20 it is 0..7, giving eight cards.
            for (i in 0..Math.min(numberToLoad - 1, currentVideos.size - 1)) {
                val videoPromoCard = CardItemObject(currentVideos[i].name, currentVideos[i].description, currentVideos[i].thumbImageUrl, currentVideos[i])
                // The card keeps the whole Video as its last constructor argument, and its key is
                // the video's videoKey.
                videoPromoCard.setItemKey(currentVideos[i].videoKey)
                videosArray.add(videoPromoCard)
            }

            // The adapter is notified only when the list actually changed.
            swipeAdapter.notifyDataSetChanged()
        }
        // The dialog is removed on both branches, right after the synchronous fill.
        currentActivity.removeMainProgressDialog()
    }

    /**
     * Same pattern as loadVideos, with the optimisms from AppConfig.appUtils. An empty list leaves
     * optimismsArray unchanged.
     */
    private fun loadOptimisms() {

        val numberToLoad = 8
        val currentActivity = activity as SMActivity
        currentActivity.showMainProgressDialog()

        // Reads the optimisms that AppConfig.appUtils already holds; refreshOptimisms in
        // onActivityResult updates that source.
        val currentOptimisms = AppConfig.appUtils.optimisms()
        if (currentOptimisms.isNotEmpty()) {
            optimismsArray.clear()
            for (i in 0..Math.min(numberToLoad - 1, currentOptimisms.size - 1)) {
                val optimismPromoCard = CardItemObject(currentOptimisms[i].author, currentOptimisms[i].text, currentOptimisms[i].imageLink, currentOptimisms[i])
                optimismPromoCard.setItemKey(currentOptimisms[i].optimismKey)
                // The thumbnail comes from imageLinkThumbnail and is set after construction, while
                // imageLink goes to the constructor.
                optimismPromoCard.setThumbImageUrl(currentOptimisms[i].imageLinkThumbnail)
                optimismsArray.add(optimismPromoCard)
            }

            scrollAdapter.notifyDataSetChanged()
        }
        currentActivity.removeMainProgressDialog()
    }

    /**
     * Called by OptimismScrollAdapter. Only REF_OPTIMISM clicks act, and the !! throws if the item
     * is null.
     */
    override fun onScrollItemClick(item: Any?, position: Int, v: View, type: Int) {

        if(type == REF_OPTIMISM) {
            val optimism = item!! as CardItemObject
            optimismPressed(optimism)
        }
    }

    /**
     * Called by ShareCardSwipeAdapter. It acts only when type is REF_VIDEO, casts the item to
     * Video and hands it to videoPressed.
     */
    override fun onSwipeItemClick(item: Any?, position: Int, v: View, type: Int) {

        if(type == REF_VIDEO) {
            val video = item!! as Video
            videoPressed(video)
        }
    }

    /**
     * Public entry that refreshes headers, icons, the title and section visibility while the
     * fragment has an activity. It always ends with customizeView, which still needs
     * isFragmentViewCreated.
     */
    fun updateUI() {

        if(activity != null) {

            updateHeaders()
            updateIcons()

            // The title is replaced only when the host already has one.
            if (activity?.title != null) {
                activity?.title = getString(R.string.general_share)
            }

            // Each show call takes a home-settings flag for one section. No flag is applied to
            // item_basic_message here, so that row keeps the visibility set in the layout.
            ViewVisibility.visibility.show(view!!.findViewById<View>(ViewIds.share_video_container), AppConfig2.appConfig.homeSettings().videos)
            ViewVisibility.visibility.show(view!!.findViewById<View>(ViewIds.share_optimism_container), AppConfig2.appConfig.homeSettings().optimisms)

            ViewVisibility.visibility.show(view!!.findViewById<View>(ViewIds.item_youtube_videos), AppConfig2.appConfig.homeSettings().youtubeVideos)
            ViewVisibility.visibility.show(view!!.findViewById<View>(ViewIds.item_video_playlist), AppConfig2.appConfig.homeSettings().videoPlaylist)
            ViewVisibility.visibility.show(view!!.findViewById<View>(ViewIds.item_email_campaigns), AppConfig2.appConfig.homeSettings().startEmailCampaign)
            ViewVisibility.visibility.show(view!!.findViewById<View>(ViewIds.item_corporate_emails), AppConfig2.appConfig.homeSettings().sendCorporateEmail)
        }

        customizeView()
    }

    /**
     * Rewrites both strip titles. Each update runs only if its container is found in the current
     * view.
     */
    private fun updateHeaders()
    {
        //Update Video header
        if(view!!.findViewById<View>(ViewIds.share_video_container) != null)
        {
            view!!.findViewById<View>(ViewIds.share_video_container).findViewById<TextView>(ViewIds.tv_header_swipe).text = getString(R.string.sharable_header_videos)
        }

        //Update Optimism header
        if(view!!.findViewById<View>(ViewIds.share_optimism_container) != null)
        {
            view!!.findViewById<View>(ViewIds.share_optimism_container).findViewById<TextView>(ViewIds.tv_header_scroll).text = getString(R.string.optimisms_title)
        }
    }

    /**
     * Loads the two strip header icons from the current config URLs. During first creation this
     * runs after the same two loads already made in onViewCreated.
     */
    private fun updateIcons()
    {
        if(view!!.findViewById<View>(ViewIds.share_video_container) != null)
        {
            ImageLoader.loader.load(AppConfig2.appConfig.videoHeaderIconUrl(), AppConfig2.appConfig.shareSettings().shareVideos, ImageCachedType.APPTHEME) { image ->
                view!!.findViewById<View>(ViewIds.share_video_container)?.let { container ->
                    container.findViewById<ImageView>(ViewIds.iv_header_icon_swipe)?.let { imageView ->
                        imageView.setImageDrawable(image)
                    }
                }
            }
        }

        if(view!!.findViewById<View>(ViewIds.share_optimism_container) != null)
        {
            ImageLoader.loader.load(AppConfig2.appConfig.optimismHeaderIconUrl(), AppConfig2.appConfig.shareSettings().shareOptimisms, ImageCachedType.APPTHEME) { image ->
                view!!.findViewById<View>(ViewIds.share_optimism_container)?.let { container ->
                    container.findViewById<ImageView>(ViewIds.iv_header_icon_scroll)?.let { imageView ->
                        imageView.setImageDrawable(image)
                    }
                }
            }
        }
    }

    /**
     * Opens EmailCampaignActivity. Its result returns under RESULT_EMAIL_CAMPAIGN and leads to
     * EditMessageFragment.
     */
    private fun emailCampaignsPressed() {

        val bundle = Bundle()
        // Gson serializes null as the JSON text null, so the "lead" extra is always present but
        // carries no object.
        bundle.putString("lead", Gson().toJson(null))
        val intent = Intent(activity, EmailCampaignActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, RESULT_EMAIL_CAMPAIGN)
        // Called after starting the activity, so the slide-up animation applies to that
        // transition; the same pattern follows every launch below.
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun  corporateEmailsPressed() {

        val intent = Intent(activity, CorporateEmailsActivity::class.java)
        startActivityForResult(intent, RESULT_CORPORATE_EMAIL)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun videoPlaylistPressed() {

        val intent = Intent(activity, VideoPlayListActivity::class.java)
        startActivityForResult(intent, RESULT_VIDEO_PLAYLIST)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun seemoreVideoPressed() {

        val intent = Intent(activity, VideosActivity::class.java)
        // Opens the full video list with isSelectable set to false. A ShareItem returned under
        // RESULT_VIDEO still goes to openShareOptions.
        intent.putExtra("isSelectable", false)
        startActivityForResult(intent, RESULT_VIDEO)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun youTubeVideosPressed() {

        val intent = Intent(activity, YouTubeActivity::class.java)
        startActivityForResult(intent, RESULT_YOUTUBE_VIDEO)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Needs no picker. The item is built with CONTENT_BASIC_MESSAGE and null content, then goes
     * straight to the share options.
     */
    private fun basicMessagePressed() {

        val shareItem: ShareItem? = ShareItem()
        shareItem?.let {
            it.init(ShareItemType.CONTENT_BASIC_MESSAGE, null)

            openShareOptions(it)
        }
    }

    /**
     * Presents EditMessageFragment with the item under the "ShareItem" key and, unlike the email
     * result paths, without a SharableType string.
     */
    private fun openEditMessage(shareItem: ShareItem) {

        val newBundle = Bundle()
        newBundle.putSerializable("ShareItem", shareItem)

        (activity as MainActivity).present(EditMessageFragment(), newBundle)
    }

    /**
     * Common endpoint for basic message, video and optimism taps, and for the video, optimism,
     * YouTube and playlist results. It presents ShareOptionsFragment on the host, which must be a
     * MainActivity.
     */
    private fun openShareOptions(shareItem: ShareItem) {

        val newBundle = Bundle()
        newBundle.putSerializable("ShareItem", shareItem)

        (activity as MainActivity).present(ShareOptionsFragment(), newBundle)
    }

    private fun filterPressed() {

        val intent = Intent(activity, FilterActivity::class.java)
        startActivityForResult(intent, RESULT_FILTER)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }


    /**
     * Routes each finished picker by request code. Every branch acts only on RESULT_OK, and every
     * branch except the filter expects a Serializable ShareItem under the "ShareItem" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RESULT_FILTER -> if (resultCode == Activity.RESULT_OK) {

                // The !! requires result data on RESULT_OK. The isRefresh flag defaults to false,
                // so a result without the flag triggers no reload.
                if(data!!.getBooleanExtra("isRefresh", false)) {
                    // Both strips are reloaded only when the refresh reports success. On failure
                    // the current cards stay.
                    AppConfig.appUtils.refreshOptimisms { success ->
                        if (success) {
                            loadVideos()
                            loadOptimisms()
                        }
                    }
                }
            }
            RESULT_VIDEO -> if (resultCode == Activity.RESULT_OK) {

                data?.let {
                        // If the extra is missing, the inner let is skipped and nothing opens.
                        val intent = it.getSerializableExtra("ShareItem")
                    intent?.let {
                        val shareItem = intent as ShareItem

                        openShareOptions(shareItem)
                    }
                }
            }
            // Optimism list result: it follows the same path as the video result into
            // openShareOptions.
            RESULT_OPTIMISM -> if (resultCode == Activity.RESULT_OK) {

                data?.let {
                    val intent = it.getSerializableExtra("ShareItem")
                    intent?.let {
                        val shareItem = intent as ShareItem

                        openShareOptions(shareItem)
                    }
                }
            }
            // Corporate email picks skip ShareOptionsFragment. They open EditMessageFragment with
            // SharableType set to the name of SHARE_BY_EMAIL.
            RESULT_CORPORATE_EMAIL -> if (resultCode == Activity.RESULT_OK) {

                data?.let {
                    val intent = it.getSerializableExtra("ShareItem")
                    intent?.let {
                        val shareItem = intent as ShareItem

                        val newBundle = Bundle()
                        // toString on the enum constant yields its name, which is the form this
                        // Bundle carries.
                        newBundle.putString("SharableType", ShareOptionsType.SHARE_BY_EMAIL.toString())
                        newBundle.putSerializable("ShareItem", shareItem)

                        (activity as MainActivity).present(EditMessageFragment(), newBundle)
                    }
                }
            }
            // Email campaign results take the same email path as corporate emails.
            RESULT_EMAIL_CAMPAIGN -> if (resultCode == Activity.RESULT_OK) {

                data?.let {
                    val intent = it.getSerializableExtra("ShareItem")
                    intent?.let {
                        val shareItem = intent as ShareItem

                        val newBundle = Bundle()
                        newBundle.putString("SharableType", ShareOptionsType.SHARE_BY_EMAIL.toString())
                        newBundle.putSerializable("ShareItem", shareItem)

                        (activity as MainActivity).present(EditMessageFragment(), newBundle)
                    }
                }
            }
            // YouTube picks go to the generic share options.
            RESULT_YOUTUBE_VIDEO -> if (resultCode == Activity.RESULT_OK) {

                data?.let {
                    val intent = it.getSerializableExtra("ShareItem")
                    intent?.let {
                        val shareItem = intent as ShareItem

                        openShareOptions(shareItem)
                    }
                }
            }
            // Playlist picks go to the generic share options.
            RESULT_VIDEO_PLAYLIST -> if (resultCode == Activity.RESULT_OK) {

                data?.let {
                    val intent = it.getSerializableExtra("ShareItem")
                    intent?.let {
                        val shareItem = intent as ShareItem

                        openShareOptions(shareItem)
                    }
                }
            }
        }
    }


    /**
     * Wraps the clicked video as CONTENT_VIDEO and opens share options without any picker
     * activity.
     */
    private fun videoPressed(video: Video?) {

        val shareItem: ShareItem? = ShareItem()
        shareItem?.let {
            it.init(ShareItemType.CONTENT_VIDEO, video)

            openShareOptions(it)
        }
    }

    /**
     * Opens the full optimism list; a pick returns under RESULT_OPTIMISM.
     */
    private fun seemoreOptimismPressed() {

        val intent = Intent(activity, OptimismListActivity::class.java)
        startActivityForResult(intent, RESULT_OPTIMISM)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * The ShareItem receives the CardItemObject itself, not the Optimism that the card wraps.
     */
    private fun optimismPressed(cardItem: CardItemObject) {

        val shareItem: ShareItem? = ShareItem()
        shareItem?.let {
            it.init(ShareItemType.CONTENT_OPTIMISM, cardItem)
            openShareOptions(it)
        }
    }

    /**
     * Forwards the Uri to the host only while a listener is attached.
     */
    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onShareAction(uri)
        }
    }

    /**
     * Rejects any host that does not implement OnShareActionListener by throwing a
     * RuntimeException. The context!! throws first if the context is null.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnShareActionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Drops the host reference so the fragment holds none after detaching.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {
        private val ARG_SECTION_TO_SHOW = "ARG_SECTION_TO_SHOW"

        /**
         * Preferred factory: it puts the section into the arguments Bundle, which onCreate reads
         * back even when the fragment is recreated.
         */
        fun createInstance(sectionToShow: ShareSection): ShareFragment {

            val shareFragment = ShareFragment()
            val args = Bundle()
            args.putSerializable(ARG_SECTION_TO_SHOW, sectionToShow)
            shareFragment.arguments = args
            return shareFragment
        }
    }
}
