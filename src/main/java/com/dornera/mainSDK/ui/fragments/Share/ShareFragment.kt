/*
 * Builds a share screen from one layout with three content sections (videos, optimisms and
 * galdeRex sample pages) and five action rows (email campaigns, corporate emails, video playlists,
 * YouTube videos and a basic message). onViewCreated sets up the adapters, texts, icons and
 * clicks, restyles and feature-gates the sections, and only then subscribes to ShareViewModel,
 * whose LiveData lists fill the three adapters. onResume asks the view model to reload. A tap
 * either builds a ShareItem directly and navigates to the share-options destination, or starts a
 * picker activity with its own request code. onActivityResult maps each request code back to the
 * share-options or edit-message destination, using the ShareItem the picker returned.
 */
package com.dornera.mainSDK.ui.fragments.Share

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import ui.BaseFragment
import app.cardpager.CardPagerAdapter
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.sharable.ShareOptionsType
import com.dornera.mainSDK.data.models.sharable.Video
import com.dornera.mainSDK.ui.activities.CorporateEmails.CorporateEmailsActivity
import com.dornera.mainSDK.ui.activities.EmailCampaign.EmailCampaignActivity
import com.dornera.mainSDK.ui.activities.Filter.FilterActivity
import com.dornera.mainSDK.ui.activities.Optimisms.OptimismListActivity
import com.dornera.mainSDK.ui.activities.SamplePageDetails.SamplePageDetailsActivity
import com.dornera.mainSDK.ui.activities.GaldeRex.GaldeRexActivity
import com.dornera.mainSDK.ui.activities.VideoPlaylists.VideoPlaylistsActivity
import com.dornera.mainSDK.ui.activities.Videos.VideosActivity
import com.dornera.mainSDK.ui.activities.Youtube.YouTubeActivity
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.ui.navigateToDestination
import app.ui.setFragmentTitle
import app.ids.ViewIds
import java.io.Serializable
import galderex.SamplePageAdapter
import galderex.ShareViewModel
import scroll.ScrollAdapter
import utils.ShareVisibilityUtils

/**
 * The fragment is the click listener for all three adapters. CardPagerAdapter, ScrollAdapter and
 * SamplePageAdapter clicks all come back to onItemClick, onOptimismItemClick and onSamplePageClick
 * below.
 */
class ShareFragment : BaseFragment(), ScrollAdapter.ScrollItemListener, CardPagerAdapter.OnItemClickListener, SamplePageAdapter.SamplePageClickListener {

    // region Fields
    private var sectionToShow = ShareSection.VIDEO
    /**
     * Assigned only in initViewModel, which runs at the end of onViewCreated. reloadShareData
     * relies on this having happened or falls back to creating it.
     */
    private lateinit var viewModel: ShareViewModel

    /**
     * The three adapters are created in onViewCreated before any observer is registered, so the
     * update methods can use them without a null check.
     */
    private lateinit var swipeAdapter: CardPagerAdapter
    private lateinit var scrollAdapter: ScrollAdapter
    private lateinit var galdeRexAdapter: SamplePageAdapter

    /**
     * Each started activity gets its own request code so onActivityResult can tell the results
     * apart. The eight values (45, 50, 55, 60, 65, 70, 75, 80) must stay distinct, or one picker's
     * result would be handled by another branch.
     */
    private val filterRequestCode: Int = 45
    private val videosRequestCode: Int = 50
    private val optimismsRequestCode: Int = 60
    private val emailCampaignRequestCode: Int = 65
    private val corporateEmailsRequestCode: Int = 70
    private val videoPlaylistsRequestCode: Int = 75
    private val youTubeRequestCode: Int = 55
    private val galdeRexRequestCode: Int = 80
    /**
     * Passed to the ScrollAdapter and CardPagerAdapter constructors. The click callbacks act only
     * when the clickType they receive equals the value given to that adapter.
     */
    private val optimismClickType: Int = 1
    private val videoClickType = 2
    // endregion

    // region OnViewCreated
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is set here before any view exists. refreshShareSections sets the activity
        // title to the same string again once the view is built.
        setFragmentTitle(this, getString(R.string.general_share))

        val arguments = this.arguments
        // The argument is optional. Without it, sectionToShow keeps its VIDEO default.
        if (arguments != null && arguments.containsKey(sectionArgKey)) {
            sectionToShow = arguments.getSerializable(sectionArgKey) as ShareSection
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_share, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the fragment comes back to the foreground, including after any picker
        // activity closes. On first start the view already exists, because onViewCreated runs
        // before onResume.
        reloadShareData()
    }

    /**
     * The order here matters. The adapters are created before initViewModel, because observers can
     * deliver cached lists at once and those call updateSwipeAdapter, updateScrollAdapter and
     * galdeRexAdapter. refreshShareSections then restyles the headers and icons set earlier,
     * and visibility comes from the theme feature flags.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up adapter for video / optimisms
        swipeAdapter = CardPagerAdapter(activity!!, videoClickType)
        // Card taps from the pager arrive in onItemClick with videoClickType.
        swipeAdapter.setListener(this)

        // Every section is an included layout. It is looked up by its container id first, then by
        // the inner id. The ?. chains leave a field unset instead of failing when either id is
        // missing.
        requireView().findViewById<View>(ViewIds.shareVideos)?.findViewById<ViewPager>(ViewIds.videos_pager)?.adapter = swipeAdapter
        requireView().findViewById<View>(ViewIds.shareVideos)?.findViewById<TextView>(ViewIds.see_all_videos)?.setOnClickListener {
            openVideos()
        }
        requireView().findViewById<View>(ViewIds.shareVideos)?.findViewById<TextView>(ViewIds.videos_header)?.text = getString(R.string.sharable_header_videos)

        // This horizontal list is filled from the view model's videos LiveData (observeVideos →
        // updateScrollAdapter). The pager above is filled from swipeItems.
        scrollAdapter = ScrollAdapter(activity!!, optimismClickType)
        scrollAdapter.setListener(this)
        requireView().findViewById<View>(ViewIds.shareOpportunities)?.findViewById<RecyclerView?>(ViewIds.optimisms_list)?.adapter = scrollAdapter
        requireView().findViewById<View>(ViewIds.shareOpportunities)?.findViewById<RecyclerView?>(ViewIds.optimisms_list)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<View>(ViewIds.shareOpportunities)?.findViewById<TextView>(ViewIds.optimisms_header)?.text = getString(R.string.sharable_header_optimisms)
        requireView().findViewById<View>(ViewIds.shareOpportunities)?.findViewById<TextView>(ViewIds.see_all_optimisms)?.setOnClickListener {
            openOptimisms()
        }

        // The fragment is passed as SamplePageClickListener, so row taps reach onSamplePageClick
        // with only the position.
        galdeRexAdapter = SamplePageAdapter(activity, this)
        requireView().findViewById<View>(ViewIds.galdeRex)?.findViewById<RecyclerView?>(ViewIds.sample_pages_list)?.adapter = galdeRexAdapter
        requireView().findViewById<View>(ViewIds.galdeRex)?.findViewById<RecyclerView?>(ViewIds.sample_pages_list)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        // Runs after the galdeRex list already has its adapter. When the feature flag is off, the
        // adapter stays attached but its container is GONE.
        setupGaldeRexSection()

        // The first string is the cache key. The lambda captures the non-null view parameter of
        // onViewCreated, so a late callback still writes into this view hierarchy.
        // loadSectionImages later repeats the videos and optimisms loads with the same keys.
        ImageCache.loadImage("image_share_videos", ThemeManager2.images.shareVideos, ImageCachedType.APPTHEME)
        { drawableImage ->
            view?.findViewById<View>(ViewIds.shareVideos)?.findViewById<ImageView?>(ViewIds.videos_icon)?.setImageDrawable(drawableImage)
        }
        ImageCache.loadImage("image_share_optimisms", ThemeManager2.images.shareOptimisms, ImageCachedType.APPTHEME)
        { drawableImage ->
            view?.findViewById<View>(ViewIds.shareOpportunities)?.findViewById<ImageView?>(ViewIds.optimisms_icon)?.setImageDrawable(drawableImage)
        }
        ImageCache.loadImage("image_share_emailcampaigns", ThemeManager2.images.shareEmailCampaigns, ImageCachedType.APPTHEME)
        { drawableImage ->
            view?.findViewById<View>(ViewIds.shareEmailCampaigns)?.findViewById<ImageView?>(ViewIds.icon)?.setImageDrawable(drawableImage)
        }
        ImageCache.loadImage("image_share_corporateemails", ThemeManager2.images.shareCorporateEmails, ImageCachedType.APPTHEME)
        { drawableImage ->
            view?.findViewById<View>(ViewIds.shareCorporateEmails)?.findViewById<ImageView?>(ViewIds.icon)?.setImageDrawable(drawableImage)
        }

        ImageCache.loadImage("image_share_videoplaylist", ThemeManager2.images.shareVideoPlaylist, ImageCachedType.APPTHEME)
        { drawableImage ->
            view?.findViewById<View>(ViewIds.shareVideoPlaylists)?.findViewById<ImageView?>(ViewIds.icon)?.setImageDrawable(drawableImage)
        }

        ImageCache.loadImage("image_share_youtubevideos", ThemeManager2.images.shareYoutubeVideos, ImageCachedType.APPTHEME)
        { drawableImage ->
            view?.findViewById<View>(ViewIds.shareYoutubeVideos)?.findViewById<ImageView?>(ViewIds.icon)?.setImageDrawable(drawableImage)
        }

        ImageCache.loadImage("image_share_basicmessage", ThemeManager2.images.shareBasicMessage, ImageCachedType.APPTHEME)
        { drawableImage ->
            view?.findViewById<View>(ViewIds.shareBasicMessage)?.findViewById<ImageView?>(ViewIds.icon)?.setImageDrawable(drawableImage)
        }

        // Action rows share one inner layout, so each row's title, description and icon use the
        // same ids (title, description, icon) under a different container.
        requireView().findViewById<View>(ViewIds.shareEmailCampaigns)?.findViewById<TextView>(ViewIds.title)?.text = getString(R.string.emailcampaign_title)
        requireView().findViewById<View>(ViewIds.shareCorporateEmails)?.findViewById<TextView>(ViewIds.title)?.text = getString(R.string.emailmessages_title)
        requireView().findViewById<View>(ViewIds.shareVideoPlaylists)?.findViewById<TextView>(ViewIds.title)?.text = getString(R.string.videoplaylist_title)
        requireView().findViewById<View>(ViewIds.shareYoutubeVideos)?.findViewById<TextView>(ViewIds.title)?.text = getString(R.string.youtubevideos_title)
        requireView().findViewById<View>(ViewIds.shareBasicMessage)?.findViewById<TextView>(ViewIds.title)?.text = getString(R.string.basicmessage_title)

        // These lines use plain calls instead of ?., so every action row and its description view
        // must exist in fragment_share. Otherwise onViewCreated throws a NullPointerException.
        requireView().findViewById<View>(ViewIds.shareEmailCampaigns).findViewById<TextView>(ViewIds.description).text = getString(R.string.emailcampaign_desc)
        requireView().findViewById<View>(ViewIds.shareCorporateEmails).findViewById<TextView>(ViewIds.description).text = getString(R.string.emailmessages_desc)
        requireView().findViewById<View>(ViewIds.shareVideoPlaylists).findViewById<TextView>(ViewIds.description).text = getString(R.string.videoplaylist_desc)
        requireView().findViewById<View>(ViewIds.shareYoutubeVideos).findViewById<TextView>(ViewIds.description).text = getString(R.string.youtubevideos_desc)
        requireView().findViewById<View>(ViewIds.shareBasicMessage).findViewById<TextView>(ViewIds.description).text = getString(R.string.basicmessage_desc)

        requireView().findViewById<View>(ViewIds.shareEmailCampaigns)?.setOnClickListener {
            openEmailCampaign()
        }
        requireView().findViewById<View>(ViewIds.shareCorporateEmails)?.setOnClickListener {
            openCorporateEmails()
        }
        requireView().findViewById<View>(ViewIds.shareVideoPlaylists)?.setOnClickListener {
            openVideoPlaylists()
        }
        requireView().findViewById<View>(ViewIds.shareYoutubeVideos)?.setOnClickListener {
            openYouTube()
        }

        // The basic message needs no picker. It goes straight to the share options with an item
        // that has no content payload.
        requireView().findViewById<View>(ViewIds.shareBasicMessage)?.setOnClickListener {
            shareBasicMessage()
        }

        // The filter result comes back under filterRequestCode and reloads all lists only when the
        // filter reports isRefresh.
        requireView().findViewById<View>(ViewIds.filter)?.findViewById<Button>(ViewIds.filter_btn)?.setOnClickListener {
            openFilter()
        }

        //Hide sections as per theme
        refreshShareSections()

        //observe the view model
        initViewModel()
    }
    // endregion

    // region Init
    private fun initViewModel(){
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes. The observers use the fragment as lifecycle owner and deliver
        // only while it is at least STARTED.
        viewModel = ViewModelProviders.of(this).get(ShareViewModel::class.java)
        viewModel.videos.observe(this) { list -> observeVideos(list)}
        viewModel.swipeItems.observe(this) { list -> observeSwipeItems(list)}
        viewModel.galdeRex.observe(this) { list -> observeGaldeRex(list)}
    }
    // endregion

    // region Share Item Handling
    private fun shareVideo(video: Video){
        // Wraps the clicked video in a ShareItem of type CONTENT_VIDEO. From there it follows the
        // same navigation path as every other direct share.
        val item = ShareItem()
        item.init(ShareItemType.CONTENT_VIDEO, video)
        openShareOptions(item)
    }

    private fun shareOptimism(optimism: CardItemObject){
        val item = ShareItem()
        item.init(ShareItemType.CONTENT_OPTIMISM, optimism)
        openShareOptions(item)
    }

    private fun shareBasicMessage(){
        val item = ShareItem()
        // Basic messages carry no content, so null is passed as the payload.
        item.init(ShareItemType.CONTENT_BASIC_MESSAGE, null)
        openShareOptions(item)
    }

    private fun openShareOptions(item: ShareItem) {
        val bundle = Bundle()
        // The item goes under the "ShareItem" key, the same key that the picker activities use for
        // their results in onActivityResult.
        bundle.putSerializable("ShareItem", item)
        navigateToDestination(this, R.id.navigation_share_options, bundle)
    }
    // endregion

    // region Open Sections
    private fun openVideos(){
        val intent = Intent(activity, VideosActivity::class.java)
        // isSelectable false is passed to VideosActivity. Any ShareItem it returns is still
        // handled in the videosRequestCode branch.
        intent.putExtra("isSelectable", false)
        startActivityForResult(intent, videosRequestCode)
        // overridePendingTransition is called right after starting the activity, so the slide-up
        // animation applies to this transition. Every open method below does the same except
        // openGaldeRex.
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    // endregion

    // region Open Corporate Emails
    private fun openCorporateEmails(){
        val intent = Intent(activity, CorporateEmailsActivity::class.java)
        // Its result skips the share options and goes to the edit-message destination as an email
        // share.
        startActivityForResult(intent, corporateEmailsRequestCode)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    // endregion

    // region Open Email Campaign
    private fun openEmailCampaign(){
        val gson = Gson()
        val bundle = Bundle()

        // Gson serializes null as the JSON literal null, so the activity receives a "lead" extra
        // holding that text rather than no extra at all.
        bundle.putString("lead", gson.toJson(null))
        val intent = Intent(activity, EmailCampaignActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, emailCampaignRequestCode)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    // endregion

    // region Open Video Playlists
    private fun openVideoPlaylists() {
        val intent = Intent(activity, VideoPlaylistsActivity::class.java)
        // A returned ShareItem goes to the share-options destination.
        startActivityForResult(intent, videoPlaylistsRequestCode)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    // endregion

    // region Open YouTube Videos
    private fun openYouTube() {
        val intent = Intent(activity, YouTubeActivity::class.java)
        // A returned ShareItem goes to the share-options destination.
        startActivityForResult(intent, youTubeRequestCode)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    // endregion

    // region Open Optimisms
    private fun openOptimisms(){
        val intent = Intent(activity, OptimismListActivity::class.java)
        // A returned ShareItem goes to the share-options destination, just like a direct tap on an
        // item in the horizontal list.
        startActivityForResult(intent, optimismsRequestCode)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    // endregion

    // region Open Filter
    private fun openFilter() {
        val intent = Intent(activity, FilterActivity::class.java)
        startActivityForResult(intent, filterRequestCode)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
    // endregion

    // region Update adapters

    private fun observeVideos(list: ArrayList<CardItemObject>?) {
        // Both a null list and any update that comes while isViewCreated() is false are dropped
        // here. Nothing in this method stores them for later.
        list?.let {
            if (isViewCreated()) {
                updateScrollAdapter(list)
            }
        }
    }

    private fun observeSwipeItems(list: ArrayList<CardItemObject>?) {
        // Unlike observeVideos, null is passed on. updateSwipeAdapter ignores null and empty lists
        // itself.
        if (isViewCreated()) {
            updateSwipeAdapter(list)
        }
    }

    /**
     * This method does not check isViewCreated. updateGaldeRex reaches the label through view?.
     * and calls the adapter directly.
     */
    private fun observeGaldeRex(list: List<CardItemObject>?) {
        list?.let {
            updateGaldeRex(list)
        }
    }

    /**
     * The three loads run in this order. Their results arrive through the LiveData observers, not
     * as return values.
     */
    private fun reloadShareData(){
        if (isViewCreated()) {
            // If any load throws, including when viewModel was never assigned, the view model is
            // created and observed instead, and no load is retried in this call.
            try {
                viewModel.loadVideos()
                viewModel.loadSwipeItems()
                viewModel.loadGaldeRex()
            }
            catch (ex: Exception) {
                initViewModel()
            }
        }
    }

    private fun updateSwipeAdapter(list: ArrayList<CardItemObject>?) {
        // An empty result keeps the previous cards. For example, if a reload after filtering
        // yields an empty list, the pager still shows the earlier items.
        if (list != null && !list.isEmpty()){
            swipeAdapter.setItems(list)
        }
    }

    private fun updateScrollAdapter(list: ArrayList<CardItemObject>) {
        // Same rule as the pager: an empty list leaves the existing items in place.
        if (!list.isEmpty()) {
            scrollAdapter.setItems(list)
        }
    }

    /**
     * Unlike the other two adapters, the sample-page adapter always receives the list, even an
     * empty one. For an empty list the noGaldeRexAvailable label becomes VISIBLE; otherwise it is
     * GONE.
     */
    private fun updateGaldeRex(list: List<CardItemObject>){
        (view?.findViewById<View>(ViewIds.galdeRex)?.findViewById<TextView>(ViewIds.noGaldeRexAvailable))?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        galdeRexAdapter.setGaldeRex(list)
    }
    // endregion

    // region Activity Result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each branch matches one request code. Results are ignored unless they are RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == filterRequestCode){
            if (resultCode == Activity.RESULT_OK) {
                // isRefresh defaults to false, so a filter result without that extra does not
                // reload.
                if (data?.getBooleanExtra("isRefresh", false)!!) {
                    reloadShareData()
                }
            }
        }
        else if (requestCode == videosRequestCode){
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Pickers return their selection as a Serializable under "ShareItem". A result
                // without it does nothing.
                val item = data.getSerializableExtra("ShareItem")
                if (item != null) {
                    val shareItem = item as ShareItem
                    openShareOptions(shareItem)
                }
            }
        }
        else if (requestCode == optimismsRequestCode){
            if (resultCode == Activity.RESULT_OK && data != null) {
                val item = data.getSerializableExtra("ShareItem")
                if (item != null) {
                    val shareItem = item as ShareItem
                    openShareOptions(shareItem)
                }
            }
        }
        else if (requestCode == corporateEmailsRequestCode){
            // Corporate email and email campaign results skip the share options. They go straight
            // to the edit-message destination, with SharableType set to the SHARE_BY_EMAIL
            // constant's toString() text.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val item = data.getSerializableExtra("ShareItem")
                if (item != null) {
                    val shareItem = item as ShareItem
                    val bundle = Bundle()
                    bundle.putString("SharableType", ShareOptionsType.SHARE_BY_EMAIL.toString())
                    bundle.putSerializable("ShareItem", shareItem)
                    navigateToDestination(this, R.id.navigation_edit_message, bundle)
                }
            }
        }
        else if (requestCode == emailCampaignRequestCode){
            if (resultCode == Activity.RESULT_OK && data != null) {
                val item = data.getSerializableExtra("ShareItem")
                if (item != null) {
                    val shareItem = item as ShareItem
                    val bundle = Bundle()
                    bundle.putString("SharableType", ShareOptionsType.SHARE_BY_EMAIL.toString())
                    bundle.putSerializable("ShareItem", shareItem)
                    navigateToDestination(this, R.id.navigation_edit_message, bundle)
                }
            }
        }
        else if (requestCode == youTubeRequestCode){
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A returned ShareItem goes to the share-options destination.
                val item = data.getSerializableExtra("ShareItem")
                if (item != null) {
                    val shareItem = item as ShareItem
                    openShareOptions(shareItem)
                }
            }
        }
        else if (requestCode == videoPlaylistsRequestCode){
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A returned ShareItem goes to the share-options destination.
                val item = data.getSerializableExtra("ShareItem")
                if (item != null) {
                    val shareItem = item as ShareItem
                    openShareOptions(shareItem)
                }
            }
        }
        else if (requestCode == galdeRexRequestCode){
            // Both openGaldeRex and onSamplePageClick use galdeRexRequestCode, so results from the
            // list activity and from the details activity both arrive here.
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.extras?.let{ extras ->
                    if (extras.containsKey("samplePage")) {
                        // Only the "samplePage" string comes back. The view model turns it into a
                        // ShareItem and passes it to the callback, which then opens the share
                        // options.
                        viewModel.fetchShareItem(extras.getString("samplePage")) { item: ShareItem ->
                            openShareOptions(item)
                        }
                    }
                }
            }
        }
    }
    // endregion

    override fun onItemClick(o: Any?, position: Int, itemView: View, clickType: Int) {
        // Other click types from the pager are ignored. The clicked object must be a Video,
        // because it is cast with !! and as.
        if (clickType == videoClickType) {
            shareVideo(o!! as Video)
        }
    }

    /**
     * The clicked object must be a CardItemObject. Clicks with another type are ignored.
     */
    override fun onOptimismItemClick(o: Any?, position: Int, itemView: View, clickType: Int) {
        if (clickType == optimismClickType) {
            shareOptimism(o!! as CardItemObject)
        }
    }

    override fun onSamplePageClick(position: Int){
        // The view model resolves the row position to a sample-page string. The details activity
        // receives it as the "samplePage" extra, and its result comes back under
        // galdeRexRequestCode.
        viewModel.fetchSamplePage(position) { samplePage ->
            val intent = Intent(activity, SamplePageDetailsActivity::class.java)

            val bundle = Bundle()
            bundle.putString("samplePage", samplePage)
            intent.putExtras(bundle)

            startActivityForResult(intent, galdeRexRequestCode)
        }
    }

    /**
     * Public, so it can also run after the first setup. Titles, icons, the activity title and
     * section visibility change only while attached to an activity; the restyling in
     * hideUnavailableSections runs either way.
     */
    fun refreshShareSections(){
        if (activity != null) {
            setSectionTitles()
            loadSectionImages()

            // The activity title is replaced only when it already has one.
            if(activity?.title != null) {
                activity?.title = getString(R.string.general_share)
            }

            // Each section container is paired with its theme feature flag. The basic message row
            // and the filter have no flag in this list, and galdeRex is gated in
            // setupGaldeRexSection instead.
            ShareVisibilityUtils.applyVisibility(view?.findViewById<View>(ViewIds.shareVideos), ThemeManager2.features.videos)
            ShareVisibilityUtils.applyVisibility(view?.findViewById<View>(ViewIds.shareOpportunities), ThemeManager2.features.optimisms)
            ShareVisibilityUtils.applyVisibility(view?.findViewById<View>(ViewIds.shareYoutubeVideos), ThemeManager2.features.youtubeVideos)
            ShareVisibilityUtils.applyVisibility(view?.findViewById<View>(ViewIds.shareVideoPlaylists), ThemeManager2.features.videoPlaylist)
            ShareVisibilityUtils.applyVisibility(view?.findViewById<View>(ViewIds.shareEmailCampaigns), ThemeManager2.features.startEmailCampaign)
            ShareVisibilityUtils.applyVisibility(view?.findViewById<View>(ViewIds.shareCorporateEmails), ThemeManager2.features.sendCorporateEmail)
        }

        hideUnavailableSections()
    }
    //Sets the heading text of the videos and optimisms sections
    private fun setSectionTitles() {
        // The !! relies on the null check just before it. After this runs, the optimisms header
        // shows R.string.optimisms_title, not the sharable_header_optimisms text set in
        // onViewCreated.
        if(view?.findViewById<View>(ViewIds.shareVideos) != null){
            view?.findViewById<View>(ViewIds.shareVideos)!!.findViewById<TextView>(ViewIds.videos_header).text = getString(R.string.sharable_header_videos)
        }

        if(view?.findViewById<View>(ViewIds.shareOpportunities) != null) {
            view?.findViewById<View>(ViewIds.shareOpportunities)!!.findViewById<TextView>(ViewIds.optimisms_header).text = getString(R.string.optimisms_title)
        }
    }

    /**
     * Here view is the fragment's current view at callback time. If the view has been destroyed by
     * then, the icon is not set.
     */
    private fun loadSectionImages() {
        if(view?.findViewById<View>(ViewIds.shareVideos) != null) {
            ImageCache.loadImage("image_share_videos", ThemeManager2.images.shareVideos, ImageCachedType.APPTHEME)
            { drawableImage: Drawable? ->
                view?.findViewById<View>(ViewIds.shareVideos)?.findViewById<ImageView?>(ViewIds.videos_icon)?.setImageDrawable(drawableImage)
            }
        }

        if(view?.findViewById<View>(ViewIds.shareOpportunities) != null) {
            ImageCache.loadImage("image_share_optimisms", ThemeManager2.images.shareOptimisms, ImageCachedType.APPTHEME)
            { drawableImage: Drawable? ->
                view?.findViewById<View>(ViewIds.shareOpportunities)?.findViewById<ImageView?>(ViewIds.optimisms_icon)?.setImageDrawable(drawableImage)
            }
        }
    }

    // region Images / Text Color
    private fun hideUnavailableSections() {
        // Despite the hide names, these three methods only pass views to ThemeStyler styling
        // calls. None of them changes visibility.
        if (isViewCreated()) {
            hideSectionTexts()
            hideSectionImages()
            hideSectionButtons()
        }
    }

    /**
     * Section headings and action titles get the book text style, the "see all" links get the link
     * colour, and the action descriptions get the book text colour.
     */
    private fun hideSectionTexts() {
        //Section Titles
        view?.findViewById<View>(ViewIds.shareOpportunities)?.findViewById<TextView>(ViewIds.optimisms_header)
            ?.let(ThemeStyler::applyStandardTextBook)
        view?.findViewById<View>(ViewIds.shareVideos)?.findViewById<TextView>(ViewIds.videos_header)
            ?.let(ThemeStyler::applyStandardTextBook)

        //Heading Text Links
        view?.findViewById<View>(ViewIds.shareVideos)?.findViewById<TextView>(ViewIds.see_all_videos)
            ?.let(ThemeStyler::applyLinkColor)
        view?.findViewById<View>(ViewIds.shareOpportunities)?.findViewById<TextView>(ViewIds.see_all_optimisms)
            ?.let(ThemeStyler::applyLinkColor)

        //Action Titles
        view?.findViewById<View>(ViewIds.shareEmailCampaigns)?.findViewById<TextView>(ViewIds.title)
            ?.let(ThemeStyler::applyStandardTextBook)
        view?.findViewById<View>(ViewIds.shareCorporateEmails)?.findViewById<TextView>(ViewIds.title)
            ?.let(ThemeStyler::applyStandardTextBook)
        view?.findViewById<View>(ViewIds.shareVideoPlaylists)?.findViewById<TextView>(ViewIds.title)
            ?.let(ThemeStyler::applyStandardTextBook)
        view?.findViewById<View>(ViewIds.shareYoutubeVideos)?.findViewById<TextView>(ViewIds.title)
            ?.let(ThemeStyler::applyStandardTextBook)
        view?.findViewById<View>(ViewIds.shareBasicMessage)?.findViewById<TextView>(ViewIds.title)
            ?.let(ThemeStyler::applyStandardTextBook)

        //Action Descriptions
        view?.findViewById<View>(ViewIds.shareEmailCampaigns)?.findViewById<TextView>(ViewIds.description)
            ?.let(ThemeStyler::applyStandardTextColorBook)
        view?.findViewById<View>(ViewIds.shareCorporateEmails)?.findViewById<TextView>(ViewIds.description)
            ?.let(ThemeStyler::applyStandardTextColorBook)
        view?.findViewById<View>(ViewIds.shareVideoPlaylists)?.findViewById<TextView>(ViewIds.description)
            ?.let(ThemeStyler::applyStandardTextColorBook)
        view?.findViewById<View>(ViewIds.shareYoutubeVideos)?.findViewById<TextView>(ViewIds.description)
            ?.let(ThemeStyler::applyStandardTextColorBook)
        view?.findViewById<View>(ViewIds.shareBasicMessage)?.findViewById<TextView>(ViewIds.description)
            ?.let(ThemeStyler::applyStandardTextColorBook)
    }

    private fun hideSectionImages() {
        // Every section icon is given fit-center scaling through ThemeStyler.
        view?.findViewById<View>(ViewIds.shareVideos)?.findViewById<ImageView>(ViewIds.videos_icon)
            ?.let(ThemeStyler::setFitCenterScale)

        view?.findViewById<View>(ViewIds.shareOpportunities)?.findViewById<ImageView>(ViewIds.optimisms_icon)
            ?.let(ThemeStyler::setFitCenterScale)

        view?.findViewById<View>(ViewIds.shareEmailCampaigns)?.findViewById<ImageView>(ViewIds.icon)
            ?.let(ThemeStyler::setFitCenterScale)

        view?.findViewById<View>(ViewIds.shareCorporateEmails)?.findViewById<ImageView>(ViewIds.icon)
            ?.let(ThemeStyler::setFitCenterScale)

        view?.findViewById<View>(ViewIds.shareVideoPlaylists)?.findViewById<ImageView>(ViewIds.icon)
            ?.let(ThemeStyler::setFitCenterScale)

        view?.findViewById<View>(ViewIds.shareYoutubeVideos)?.findViewById<ImageView>(ViewIds.icon)
            ?.let(ThemeStyler::setFitCenterScale)

        view?.findViewById<View>(ViewIds.shareBasicMessage)?.findViewById<ImageView>(ViewIds.icon)
            ?.let(ThemeStyler::setFitCenterScale)

        view?.findViewById<View>(ViewIds.shareBasicMessage)
            ?.let { ThemeStyler.setFitCenterScale(it.findViewById(ViewIds.icon)) }

        // The !! means the optimisms container must exist whenever the view is created, or this
        // restyling throws.
        view?.findViewById<View>(ViewIds.shareOpportunities)!!.findViewById<TextView>(ViewIds.nooptimismsAvailable)
            ?.let(ThemeStyler::applyStandardTextColorBook)
    }

    private fun hideSectionButtons() {
        // The filter button is themed as a link-style button.
        view?.findViewById<View>(ViewIds.filter)?.findViewById<Button>(ViewIds.filter_btn)
            ?.let(ThemeStyler::applyLinkButtonTheme)
    }

    // endregion

    // region Section Enum
    enum class ShareSection : Serializable {
        /**
         * The enum implements Serializable so it can travel in a Bundle. onCreate reads it back
         * with getSerializable.
         */
        VIDEO, OPTIMISM, SMART_CLOUD
    }
    // endregion

    companion object {
        /**
         * A caller's arguments bundle must hold a ShareSection under exactly this string for
         * onCreate to pick it up.
         */
        private const val sectionArgKey = "ARG_SECTION_TO_SHOW"
    }

    /**
     * When the galdeRex feature is off, the section is hidden and nothing in it is wired,
     * including the "see all" click and the icon load.
     */
    private fun setupGaldeRexSection(){
        // Visibility is set before the early return, so a disabled feature still hides the whole
        // container. requireView() means this runs only while a view exists.
        this.requireView().findViewById<View>(ViewIds.galdeRex).visibility = if(ThemeManager2.features.galdeRex) View.VISIBLE else View.GONE

        if (!ThemeManager2.features.galdeRex) {
            return
        }

        //Heading Text Style
        ThemeStyler.applyStandardTextBook(requireView().findViewById<View>(ViewIds.galdeRex)
            ?.findViewById(ViewIds.title))

        // Besides the text, the heading gets the same book style as the other section headings.
        view?.findViewById<View>(ViewIds.galdeRex)?.findViewById<TextView>(ViewIds.title)?.text = getString(R.string.galderex_galderex)

        ImageCache.loadImage("image_share_galderex", ThemeManager2.images.shareGaldeRex, ImageCachedType.APPTHEME)
        { drawableImage: Drawable? ->
            view?.findViewById<View>(ViewIds.galdeRex)?.findViewById<ImageView?>(ViewIds.sample_pages_icon)?.setImageDrawable(drawableImage)
        }

        // When the feature is on, noGaldeRexAvailable must exist because of the !!. updateGaldeRex
        // later decides whether the label is shown.
        view?.findViewById<View>(ViewIds.galdeRex)?.findViewById<TextView>(ViewIds.noGaldeRexAvailable)!!.text = getString(R.string.galderex_nosamplepagesfound)
        ThemeStyler.applyStandardTextColorBook(requireView().findViewById<View>(ViewIds.galdeRex)
            .findViewById(ViewIds.noGaldeRexAvailable))

        // Opens the full list. Its result is handled in the galdeRexRequestCode branch, like a row
        // tap.
        view?.findViewById<View>(ViewIds.galdeRex)?.findViewById<TextView>(ViewIds.seeAllBtn)?.setOnClickListener {
            openGaldeRex()
        }
    }

    private fun openGaldeRex(){
        // Nothing starts while the fragment has no activity. Unlike the other open methods, no
        // transition animation is set.
        activity?.let{
            val intent = Intent(activity, GaldeRexActivity::class.java)
            startActivityForResult(intent, galdeRexRequestCode)
        }
    }
}
