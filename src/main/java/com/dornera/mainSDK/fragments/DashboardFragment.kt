/*
 * Builds a dashboard screen: a swipeable news pager, a horizontal optimism strip, counter cards
 * for alerts, mail and recommended actions, an upcoming events list and help buttons, each shown
 * or hidden by AppConfig2 feature flags. onViewCreated wires the adapters and click handlers once.
 * onResume then reloads data, fills the counters and restyles the views, while a PeriodicTask
 * created in onCreate repeats updateCounters until onPause stops it. News is drawn first from the
 * category cache and then from ApiClient, sorted by three comparators in sequence and copied into
 * newsArray, the list the swipe adapter shares. Taps open other fragments through
 * MainActivity.present, or start activities through intents.
 */
package com.dornera.mainSDK.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.app.ActionBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.ViewIds
import com.dornera.mainSDK.activities.Event.EventActivity
import com.dornera.mainSDK.activities.OptimismListActivity
import com.dornera.mainSDK.activities.TutorialActivity
import com.dornera.mainSDK.activities.VideosActivity
import com.dornera.mainSDK.activities.WebViewActivity
import com.dornera.mainSDK.adapters.EventsAdapter
import com.dornera.mainSDK.adapters.OptimismScrollAdapter
import com.dornera.mainSDK.adapters.ShareCardSwipeAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.customElements.RoundedProgressImage
import com.dornera.mainSDK.data.AlertCounter
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.AppUtils
import com.dornera.mainSDK.data.CategoryCacheHolder
import com.dornera.mainSDK.data.EventRepository
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.apptheme.AppTheme
import com.dornera.mainSDK.models.customcontrols.CardItemObject
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.jmobile.events.MyEvent
import com.dornera.mainSDK.models.news.News
import com.dornera.mainSDK.models.sharable.Optimism
import com.dornera.mainSDK.models.sharable.ShareItem
import com.dornera.mainSDK.models.sharable.ShareItemType
import com.dornera.mainSDK.models.sharable.Video
import com.dornera.mainSDK.models.user.Profile
import com.dornera.mainSDK.network.ApiClient
import com.dornera.mainSDK.util.DateUtils
import com.dornera.mainSDK.util.PeriodicTask
import com.dornera.mainSDK.util.WebViewConfigurator

import io.realm.RealmModel

import java.io.Serializable
import java.util.ArrayList
import java.util.Comparator

class DashboardFragment: SMFragment(), ShareCardSwipeAdapter.SwipeItemClickListener, OptimismScrollAdapter.OptimismClickListener {
    /**
     * Created in onCreate to run updateCounters. onResume starts it and onPause stops it, so it
     * only runs while the fragment is resumed.
     */
    var countersUpdaterTask: PeriodicTask? = null
    var videosIconUrl: String? = null
    var optimismIconUrl: String? = null
    /**
     * Holds the AppTheme Realm object found in addListeners, so removeListeners can detach from
     * the same object later.
     */
    var appTheme: AppTheme? = null
    /**
     * Looked up from the host activity's layout in setDashboardActionBar and styled by
     * customizeActionBar on setup and on every theme change.
     */
    var toolbar: Toolbar? = null

    /**
     * Set to true in onResume, not in onViewCreated. updateUI and customizeView do nothing until
     * it is true.
     */
    private var isFragmentViewCreated: Boolean = false
    /**
     * Set in onAttach and cleared in onDetach. The listener interface declares no methods, so this
     * only records the host.
     */
    private var mListener: OnFragmentInteractionListener? = null
    private var scrollAdapter: OptimismScrollAdapter? = null
    private var swipeAdapter: ShareCardSwipeAdapter? = null
    /**
     * Stays TOP unless the arguments Bundle carries a DashboardSection under ARG_SECTION_TO_SHOW.
     */
    private var sectionToShow = DashboardSection.TOP
    /**
     * The swipe adapter is given this same list object. updateNewsUI mutates it in place and then
     * notifies the adapter, and onSwipeItemClick indexes into it, so its order must match the
     * pager's pages.
     */
    private var newsArray = ArrayList<CardItemObject>()
    /**
     * Shared by reference with scrollAdapter. loadOptimisms refills it with at most 8 cards.
     */
    private val optimismsArray = ArrayList<CardItemObject>()
    /**
     * Request code passed to startActivityForResult for OptimismListActivity. onActivityResult
     * acts only on results carrying this code.
     */
    private val RESULT_OPTIMISM = 35

    /**
     * Serializable, so a value can travel through the arguments Bundle with putSerializable and
     * getSerializable.
     */
    enum class DashboardSection : Serializable {
        TOP,
        NEWS,
        ALERTS,
        MAIL,
        ACTIONS,
        NOTIFICATIONS,
        OPTIMISM,
        HELP
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before any onResume, so the start and stop calls in the lifecycle always
        // find a task.
        countersUpdaterTask = PeriodicTask{ updateCounters() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        // With no arguments, or no section key, sectionToShow keeps its TOP default.
        arguments?.let{
            if(it.containsKey(ARG_SECTION_TO_SHOW)){
                try {
                    sectionToShow = arguments!!.getSerializable(ARG_SECTION_TO_SHOW) as DashboardSection
                } catch (e: IllegalArgumentException) {}
            }
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    /**
     * Order matters. The action bar is set up first, then both adapters are bound to their shared
     * lists, then each counter card gets its label and a placeholder "0" until updateCounters
     * fills real numbers, then click handlers are attached and the theme listener is added.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setDashboardActionBar()

        // REF_NEWS is passed through so that onSwipeItemClick can tell that a click came from this
        // adapter.
        swipeAdapter = ShareCardSwipeAdapter(activity as Context, newsArray, REF_NEWS)
        swipeAdapter?.setOnItemClickListener(this)
        view!!.findViewById<ViewPager>(ViewIds.view_pager_swipe)?.adapter = swipeAdapter
        view!!.findViewById<TextView>(ViewIds.tv_more_swipe)?.setOnClickListener { showNewsList() }

        // Each counter card is the same layout with name_value, number_value and details_text
        // children. Only the label differs between cards.
        view!!.findViewById<View>(ViewIds.card_alerts_count)?.apply {
            findViewById<TextView>(ViewIds.name_value).text = activity?.getString(R.string.alerts_newalerts)
            findViewById<TextView>(ViewIds.number_value)?.text = "0"
        }

        view!!.findViewById<View>(ViewIds.card_alerts_count_long)?.apply {
            findViewById<TextView>(ViewIds.name_value).text = activity?.getString(R.string.alerts_newalerts)
            findViewById<TextView>(ViewIds.number_value)?.text = "0"
        }

        view!!.findViewById<View>(ViewIds.card_mail_count)?.apply {
            findViewById<TextView>(ViewIds.name_value).text = activity?.getString(R.string.mailbox_title)
            findViewById<TextView>(ViewIds.number_value)?.text = "0"
        }


        view!!.findViewById<View>(ViewIds.card_actions_count)?.apply {
            findViewById<TextView>(ViewIds.name_value)?.text = activity?.getString(R.string.prospector_recommendedactions)
            findViewById<TextView>(ViewIds.number_value)?.text = "0"
        }

        // REF_OPTIMISM tags clicks from this adapter, which onScrollItemClick checks before
        // casting the model.
        scrollAdapter = OptimismScrollAdapter(activity as Context, optimismsArray, REF_OPTIMISM)
        scrollAdapter?.setOptimismClickListener(this)

        view!!.findViewById<CardView>(ViewIds.optimisms_card_view)?.visibility = View.VISIBLE
        view!!.findViewById<RecyclerView>(ViewIds.recycler_view_scroll)?.adapter = scrollAdapter
        // A horizontal, non-reversed layout, so the optimism cards scroll sideways in list order.
        view!!.findViewById<RecyclerView>(ViewIds.recycler_view_scroll)?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        view!!.findViewById<TextView>(ViewIds.tv_more_scroll)?.setOnClickListener { showOptimismsList() }
        view!!.findViewById<TextView>(ViewIds.tv_more_scroll)?.setOnClickListener { showOptimismsList() }
        // Both the card and its details_text child lead to the same handler, so a tap on either
        // opens the alerts screen.
        view!!.findViewById<View>(ViewIds.card_alerts_count)?.setOnClickListener { alertsPressed() }
        view!!.findViewById<View>(ViewIds.card_alerts_count)?.findViewById<TextView>(ViewIds.details_text)?.setOnClickListener{ alertsPressed() }
        view!!.findViewById<View>(ViewIds.card_alerts_count_long)?.setOnClickListener { alertsPressed() }
        view!!.findViewById<View>(ViewIds.card_alerts_count_long)?.findViewById<TextView>(ViewIds.details_text)?.setOnClickListener{ alertsPressed() }
        view!!.findViewById<View>(ViewIds.card_mail_count)?.setOnClickListener { mailboxPressed() }
        view!!.findViewById<View>(ViewIds.card_mail_count)?.findViewById<TextView>(ViewIds.details_text)?.setOnClickListener { mailboxPressed() }
        view!!.findViewById<View>(ViewIds.card_actions_count)?.setOnClickListener { recommendedActionsPressed() }
        view!!.findViewById<View>(ViewIds.card_actions_count)?.findViewById<TextView>(ViewIds.details_text)?.setOnClickListener { recommendedActionsPressed() }
        view!!.findViewById<Button>(ViewIds.btn_learn_more)?.setOnClickListener { learnMorePressed() }
        view!!.findViewById<Button>(ViewIds.button_training_videos)?.setOnClickListener { trainingVideosPressed() }
        view!!.findViewById<Button>(ViewIds.button_faq)?.setOnClickListener { faqPressed() }
        view!!.findViewById<Button>(ViewIds.button_request_support)?.setOnClickListener { requestAppSupportPressed() }

        addListeners()
    }

    /**
     * The host must implement OnFragmentInteractionListener. Any other context makes attaching
     * fail at once with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * The counter task and the theme listener are stopped before the superclass pause, so neither
     * touches the views while the fragment is not resumed.
     */
    override fun onPause() {
        countersUpdaterTask?.stop()
        removeListeners()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Set before updateUI runs, so its guard passes on this first resume.
        isFragmentViewCreated = true
        countersUpdaterTask?.start()
        // reloadData starts asynchronous refreshes, and updateCounters then paints the values
        // already known, so the cards show numbers before those refreshes return.
        reloadData()
        updateCounters()
        updateUI()
        // After 300 ms, the fragment's root view is scrolled back to the top. The delay lets the
        // content laid out by updateUI settle first.
        Handler().postDelayed({
            val scrollView = view
            scrollView?.scrollY = 0

        }, 300)
    }

    /**
     * Only clicks tagged REF_OPTIMISM are handled. The model is then expected to be a
     * CardItemObject.
     */
    override fun onScrollItemClick(model: Any?, i: Int, view: View, ref: Int) {
        if (ref == REF_OPTIMISM) {
            optimismPressed(model as CardItemObject)
        }
    }

    /**
     * The index is taken as a position in newsArray, whose dataObject must be a News item. A
     * content view is logged, and WebViewFragment is presented with the article's preview HTML,
     * zoom enabled and the title.
     */
    override fun onSwipeItemClick(model: Any?, index: Int, view: View, ref: Int) {
        if (ref == REF_NEWS) {
            val webItem = newsArray.get(index)
            val item = webItem.dataObject as News
            item.let {
                AnalyticsTracker.logContentView(
                    AnalyticsTracker.newsCategory(), 1,
                    it.articleKey, it.culture)
                val params = Bundle()
                params.putString("formattedHtml", it.formatPreviewHTML())
                params.putBoolean("enableZoom", true)
                params.putString("name", it.title)
                activity?.let {
                    val mainActivity = it as MainActivity
                    val newFrag = WebViewFragment()
                    mainActivity.present(newFrag, params)
                }
            }
        }
    }

    /**
     * Does nothing until onResume has set isFragmentViewCreated and the fragment is visible. It
     * refreshes news, optimisms and events, sets the card layout from the feature flags and
     * finally reapplies styling.
     */
    fun updateUI(){
        if(isFragmentViewCreated && isVisible) {
            if (activity != null) {
                activity?.title
                loadNews()
                if (AppConfig2.features().optimisms) {
                    view!!.findViewById<CardView>(ViewIds.optimisms_card_view)?.visibility = View.VISIBLE
                    loadOptimisms()
                } else {
                    view!!.findViewById<CardView>(ViewIds.optimisms_card_view)?.visibility = View.GONE
                }
                // The events card is handled only when the app's package name equals this literal.
                // Under any other package, cv_events keeps its layout visibility.
                if ("com.jeunesseglobal.JMobile" == AppUtils.packageName()) {
                    if (AppConfig2.features().events) {
                        addUpcomingEvents()
                    } else {
                        view!!.findViewById<CardView>(ViewIds.cv_events)?.visibility = View.GONE
                    }
                }

                // With mailbox off, the single wide alerts card replaces the pair of alerts and
                // mail cards. With mailbox on, the wide card is hidden and the pair keeps whatever
                // visibility it already has.
                if (!AppConfig2.features().mailbox) {
                    view!!.findViewById<View>(ViewIds.card_alerts_count_long)?.visibility = View.VISIBLE
                    view!!.findViewById<View>(ViewIds.card_mail_count)?.visibility = View.GONE
                    view!!.findViewById<View>(ViewIds.card_alerts_count)?.visibility = View.GONE
                } else if (!AppConfig2.features().mailbox && !AppConfig2.features().prospector) {
                    view!!.findViewById<View>(ViewIds.card_alerts_count)?.visibility = View.GONE
                    view!!.findViewById<View>(ViewIds.card_mail_count)?.visibility = View.GONE
                    view!!.findViewById<View>(ViewIds.card_alerts_count_long)?.visibility = View.VISIBLE
                } else {
                    view!!.findViewById<View>(ViewIds.card_alerts_count_long)?.visibility = View.GONE
                }

                // Each help button follows its own flag. The help card shows if at least one of
                // the three is on, for example when FAQ alone is enabled.
                WebViewConfigurator.setVisible(view!!.findViewById<Button>(ViewIds.button_training_videos), AppConfig2.features().trainingVideos)
                WebViewConfigurator.setVisible(view!!.findViewById<Button>(ViewIds.button_faq), AppConfig2.features().faq)
                WebViewConfigurator.setVisible(view!!.findViewById<Button>(ViewIds.button_request_support), AppConfig2.features().supportRequests)
                WebViewConfigurator.setVisible(view!!.findViewById<CardView>(ViewIds.card_help), AppConfig2.features().trainingVideos || AppConfig2.features().faq || AppConfig2.features().supportRequests)
            }
            customizeView()
        }
    }

    /**
     * Dereferences view with !!, so it must only run while the view exists. For that reason the
     * refresh callbacks in reloadData check view before calling it.
     */
    fun updateCounters(){
        view!!.findViewById<View>(ViewIds.card_alerts_count)?.findViewById<TextView>(ViewIds.number_value)?.text = AlertCounter.unreadCount().toString()
        view!!.findViewById<View>(ViewIds.card_alerts_count_long)?.findViewById<TextView>(ViewIds.number_value)?.text = AlertCounter.unreadCount().toString()
        view!!.findViewById<View>(ViewIds.card_mail_count)?.findViewById<TextView>(ViewIds.number_value)?.text = AppUtils.unreadMessageCount().toString()
        view!!.findViewById<View>(ViewIds.card_actions_count)?.findViewById<TextView>(ViewIds.number_value)?.text = AppUtils.recommendedActionCount().toString()

        updateActionPathUI()
    }

    /**
     * Three states. With prospector on and, say, 3 recommended actions, the actions card shows and
     * the learn-more card hides. With prospector on and 0 actions, the reverse. With prospector
     * off, both are hidden.
     */
    fun updateActionPathUI(){
        if (AppConfig2.features().prospector) {
            if (AppUtils.recommendedActions().size > 0) {
                view!!.findViewById<View>(ViewIds.card_actions_count)?.visibility = View.VISIBLE
                view!!.findViewById<CardView>(ViewIds.card_lern_more)?.visibility = View.GONE
            } else {
                view!!.findViewById<View>(ViewIds.card_actions_count)?.visibility = View.GONE
                view!!.findViewById<CardView>(ViewIds.card_lern_more)?.visibility = View.VISIBLE
            }
        } else {
            view!!.findViewById<View>(ViewIds.card_actions_count)?.visibility = View.GONE
            view!!.findViewById<CardView>(ViewIds.card_lern_more)?.visibility = View.GONE
        }
    }

    private fun showNewsList(){
        openNews()
    }

    private fun showOptimismsList(){
        openOptimisms()
    }

    /**
     * If the tapped event no longer matches an upcoming event, nothing happens. Otherwise the
     * event and its theme are stored in EventRepository before EventActivity is started.
     */
    private fun eventPressed(model: MyEvent) {
        val item = EventRepository.findUpcomingEvent(model)
        item?.let{
            EventRepository.setSelectedEvent(it)
            EventRepository.setSelectedTheme(it.theme)
            activity?.let{
                val mainIntent = Intent(activity, EventActivity::class.java)
                startActivity(mainIntent)
            }
        }
    }

    /**
     * Requests 5 articles. On success the payload is turned into a string and parsed by Gson as a
     * list of News. An empty result leaves the cache and cards untouched. Parse errors are caught,
     * so the cached cards stay on screen.
     */
    private fun getSmartNewsFeed(){
        ApiClient.fetchNewsFeed(5, {
            if (it.success) {
                it?.data?.let {
                    try {
                        val listType = object : TypeToken<ArrayList<News>>() {}.type
                        var articles: ArrayList<News>? = Gson().fromJson<ArrayList<News>>(it.toString(), listType)
                        articles?.let{
                            if(it.isNotEmpty()){
                                // sort the news articles to be pinned first by priority and then newest published date first
                                it.sortWith(NewsDateDescComparator)
                                it.sortWith(NewsPinnedComparator)
                                it.sortWith(NewsPinPriorityComparator)

                                // The shared news list is replaced, not appended, and the cache is
                                // updated before the cards are rebuilt from the same sorted list.
                                AppUtils.news().clear()
                                AppUtils.news().addAll(it)
                                CategoryCacheHolder.cacheNews(it)

                                updateNewsUI(it)
                            }
                        }
                    }catch (e: Exception) {
                    }
                }
            }
        })
    }

    /**
     * Optimisms come straight from AppUtils. Messages, alerts and actions refresh asynchronously,
     * and each success updates the counters only if the view still exists.
     */
    fun reloadData(){
        if (AppConfig2.features().optimisms) {
            loadOptimisms()
        }
        AppUtils.refreshMessages{
            if(it && view != null){
                updateCounters()
            }
        }
        AppUtils.refreshAlerts(-1) {
            if(it && view != null){
                updateCounters()
            }
        }
        AppUtils.refreshActions{
            if(it && view != null){
                updateCounters()
            }
        }
    }

    /**
     * Applies header and counter styling once the fragment has been resumed. Also runs from the
     * theme change listener.
     */
    private fun customizeView() {
        if(isFragmentViewCreated){
            customizeTextHeader()
            customizeCounter()
        }
    }

    /**
     * Applies only when the host is an SMActivity. A custom view showing the user's picture and
     * name replaces the title. setDisplayOptions then leaves only DISPLAY_SHOW_CUSTOM set,
     * clearing any other display flags.
     */
    private fun setDashboardActionBar(){
        activity?.let {
            if(it is SMActivity) {
                val inflator = LayoutInflater.from(it)
                val customView = inflator.inflate(R.layout.actionbar_user_image, null)
                it.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                it.supportActionBar?.setDisplayShowTitleEnabled(false)
                it.supportActionBar?.setDisplayShowCustomEnabled(true)
                customView?.let { barView ->
                    it.supportActionBar?.customView = customView

                    // Tapping the bar presents ProfileFragment. On Lollipop and later, the profile
                    // image is named "profileImageTransition" and passed as a shared element, so
                    // it can animate into the new screen.
                    barView.setOnClickListener {
                        val imageView = customView.findViewById<View>(R.id.userRoundedProgressImage) as RoundedProgressImage
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            imageView.transitionName = "profileImageTransition"

                            val sharedImages = ArrayList<View>()
                            sharedImages.add(imageView)
                            (activity as MainActivity).present(this@DashboardFragment, ProfileFragment(), null, sharedImages)
                        } else {
                            (activity as MainActivity).present(ProfileFragment(), null)

                        }
                    }
                }
                it.supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)

                toolbar = activity?.findViewById(R.id.toolbar)
                customizeActionBar()
                updateActionBarProfile(customView, SessionManager.currentUser()?.profile)
            }
        }
    }

    /**
     * Runs only when a toolbar with R.id.toolbar was found in the host layout.
     */
    private fun customizeActionBar(){
        activity?.let {
            if(it is SMActivity) {
                toolbar?.let { toolbar ->
                    ViewStyler.styleToolbar(it, toolbar, null)
                }
            }
        }
    }

    /**
     * With no profile, the bar keeps its inflated contents. Otherwise the progress indicator is
     * hidden, the picture is loaded asynchronously keyed by email, and the display name falls back
     * to an empty string.
     */
    private fun updateActionBarProfile(customView: View?, profile: Profile?){
        profile?.let {
            val imageView = customView?.findViewById<View>(R.id.userRoundedProgressImage) as RoundedProgressImage
            imageView.hideProgress()

            ImageLoader.loadImage(it.email, it.profilepicurl, ImageCachedType.PROFILE){drawable->
                imageView.imageView?.setImageDrawable(drawable)
            }

            val tv_name = customView?.findViewById<View>(R.id.tv_name) as TextView
            tv_name.text = it.displayname?:""

            val iv_arrow = customView?.findViewById<View>(R.id.arrowImage) as ImageView?

            ViewStyler.applyThemeColor(tv_name)
            ViewStyler.tintIcon(iv_arrow)
        }
    }

    /**
     * Gives each element its ViewStyler role: section headers, accent for buttons and "more"
     * links, and theme color for divider views. Running it again after a theme change picks up new
     * colors.
     */
    private fun customizeTextHeader(){
        view!!.findViewById<TextView>(ViewIds.tv_header_scroll)?.let{
            ViewStyler.styleHeader(it)
        }
        view!!.findViewById<TextView>(ViewIds.tv_header_swipe)?.let{
            ViewStyler.styleHeader(it)
        }
        view!!.findViewById<TextView>(ViewIds.tv_header_help)?.let{
            ViewStyler.styleHeader(it)
        }
        view!!.findViewById<Button>(ViewIds.button_training_videos)?.let{
            ViewStyler.styleAccent(it)
        }
        view!!.findViewById<Button>(ViewIds.button_faq)?.let{
            ViewStyler.styleAccent(it)
        }
        view!!.findViewById<Button>(ViewIds.button_request_support)?.let{
            ViewStyler.styleAccent(it)
        }
        view!!.findViewById<View>(ViewIds.view_horizontal_top)?.let{
            ViewStyler.applyThemeColor(it)
        }
        view!!.findViewById<View>(ViewIds.view_vertical)?.let{
            ViewStyler.applyThemeColor(it)
        }
        view!!.findViewById<View>(ViewIds.view_horizontal_bottom)?.let{
            ViewStyler.applyThemeColor(it)
        }
        view!!.findViewById<TextView>(ViewIds.tv_more_swipe)?.let{
            ViewStyler.styleAccent(it)
        }
        view!!.findViewById<TextView>(ViewIds.tv_more_scroll)?.let{
            ViewStyler.styleAccent(it)
        }
        view!!.findViewById<View>(ViewIds.card_alerts_count)?.let{
            ViewStyler.styleAccent(it.findViewById<TextView>(ViewIds.details_text))
            ViewStyler.styleHeader(it.findViewById<TextView>(ViewIds.name_value))
        }
        view!!.findViewById<View>(ViewIds.card_alerts_count_long)?.let{
            ViewStyler.styleAccent(it.findViewById<TextView>(ViewIds.details_text))
            ViewStyler.styleHeader(it.findViewById<TextView>(ViewIds.name_value))
        }
        view!!.findViewById<View>(ViewIds.card_mail_count)?.let{
            ViewStyler.styleAccent(it.findViewById<TextView>(ViewIds.details_text))
            ViewStyler.styleHeader(it.findViewById<TextView>(ViewIds.name_value))
        }
        view!!.findViewById<View>(ViewIds.card_actions_count)?.let{
            ViewStyler.styleAccent(it.findViewById<TextView>(ViewIds.details_text))
            ViewStyler.styleHeader(it.findViewById<TextView>(ViewIds.name_value))
        }
        view!!.findViewById<TextView>(ViewIds.tv_recomended_message)?.let{
            ViewStyler.styleBody(it)
        }
        view!!.findViewById<Button>(ViewIds.btn_learn_more)?.let{
            ViewStyler.applyThemeColor(it)
        }
    }

    /**
     * Only the number texts are styled here. Their values are written by updateCounters.
     */
    private fun customizeCounter(){
        view!!.findViewById<View>(ViewIds.card_alerts_count)?.let{
            ViewStyler.styleAccent(it.findViewById<TextView>(ViewIds.number_value))
        }
        view!!.findViewById<View>(ViewIds.card_alerts_count_long)?.let{
            ViewStyler.styleAccent(it.findViewById<TextView>(ViewIds.number_value))
        }
        view!!.findViewById<View>(ViewIds.card_mail_count)?.let{
            ViewStyler.styleAccent(it.findViewById<TextView>(ViewIds.number_value))
        }
        view!!.findViewById<View>(ViewIds.card_actions_count)?.let{
            ViewStyler.styleAccent(it.findViewById<TextView>(ViewIds.number_value))
        }
    }

    /**
     * Shows the cached articles right away, then fetches fresh ones. On success the fetch calls
     * updateNewsUI again with the new list.
     */
    private fun loadNews(){
        updateNewsUI()
        getSmartNewsFeed()
    }

    /**
     * An articles argument wins over the cache. A null argument means the cached news is shown. If
     * both are empty, the existing cards are left as they are.
     */
    private fun updateNewsUI(articles: ArrayList<News>? = null){
        if (AppConfig2.features().newsFeed) {
            val cardView = view!!.findViewById<CardView>(ViewIds.news_card_view)
            cardView?.let{
                it.visibility = View.VISIBLE
            }
            swipeAdapter?.let{ adapter ->
                CategoryCacheHolder.getCachedNews { categoryCache ->
                    var arr: ArrayList<News> = categoryCache ?: ArrayList()
                    articles?.let {
                        arr = it
                    }
                    // The previous cards are copied to tempArray so the new first 5 can be
                    // compared key by key against them.
                    if(arr.isNotEmpty()) {
                        var shouldRefresh = false
                        val tempArray = ArrayList<CardItemObject>()
                        tempArray.addAll(newsArray)
                        newsArray.clear()

                        // At most 5 cards are built. For example, 8 articles give 5 cards and 3
                        // articles give 3.
                        for (i in 0..arr.size - 1) {
                            if (i < 5) {
                                val news = arr[i]
                                val item = CardItemObject(news.title, news.name, news.imageUrl, news)
                                item.setItemKey(news.articleKey)
                                newsArray.add(item)

                                // A card is new when the old list had no card at that position.
                                // For example, 3 old cards and a 4th new one trigger a refresh at
                                // i = 3.
                                if(tempArray.isEmpty() || tempArray.size < newsArray.size){
                                    shouldRefresh = true
                                }else {
                                    // make sure its refreshed if the item key is not the same
                                    val tempNewsItem = tempArray.get(i)
                                    if(item.itemKey != tempNewsItem.itemKey){
                                        shouldRefresh = true
                                    }
                                }
                                if(i == arr.size-1){
                                    break
                                }
                            } else {
                                break
                            }
                        }
                        // The adapter is told to redraw when a card was added, its key changed,
                        // or the list shrank, for example from 5 cards to 3.
                        if(shouldRefresh || newsArray.size != tempArray.size){
                            adapter.notifyDataSetChanged()
                        }
                        if(newsArray.isNotEmpty()){
                            // Jumps back to the first card without animation, so a rebuilt list
                            // always opens at its top article.
                            view!!.findViewById<ViewPager>(ViewIds.view_pager_swipe)?.setCurrentItem(0, false)
                        }
                    }
                }
            }
        } else {
            view!!.findViewById<CardView>(ViewIds.news_card_view)?.visibility = View.GONE
        }
    }

    /**
     * If AppUtils holds no optimisms, optimismsArray keeps its previous cards and the adapter is
     * not notified.
     */
    private fun loadOptimisms(){
        (activity as SMActivity?)?.showMainProgressDialog()

        scrollAdapter?.let {
            val articles = AppUtils.optimisms()
            if (articles.isNotEmpty()) {
                optimismsArray.clear()
                // Copies at most the first 8 optimisms, with the thumbnail set alongside the full
                // image link. For example, 12 stored optimisms give 8 cards.
                for (i in 0..articles.size - 1) {
                    if (i < 8) {
                        val optimism: Optimism = articles[i]
                        val item_scroll = CardItemObject(optimism.author, optimism.text, optimism.imageLink, optimism)
                        item_scroll.setItemKey(optimism.optimismKey)
                        item_scroll.thumbImageUrl = optimism.imageLinkThumbnail
                        optimismsArray.add(item_scroll)
                        if(i == articles.size-1){
                            break
                        }
                    } else {
                        break
                    }
                }

                it.notifyDataSetChanged()
            }

            (activity as SMActivity?)?.removeMainProgressDialog()
        }
    }

    private fun openVideo(model: Any?){
        val video = model as Video
        val watchIntent = Intent(activity, WebViewActivity::class.java)
        val b = Bundle()
        var videoUrlString = AppConfig2.urls().standardVideo
        videoUrlString = AppUtils.applyCulture(videoUrlString, video.cultureName.toString())
        videoUrlString = AppUtils.applyVideoId(videoUrlString, video.videoPK.toString())
        b.putString("url", videoUrlString)
        b.putString("name", video.name)
        watchIntent.putExtras(b)
        activity?.startActivity(watchIntent)
        activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    private fun openNews(){
        (activity as MainActivity).present(NewsFragment(), null)
    }

    private fun openVideos(){
        val intent = Intent(activity, VideosActivity::class.java)
        intent.putExtra("isSelectable", false)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /**
     * The chosen item comes back through onActivityResult under the RESULT_OPTIMISM request code.
     */
    private fun openOptimisms(){
        startActivityForResult(Intent(activity, OptimismListActivity::class.java), RESULT_OPTIMISM)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Acts only on an OK result for RESULT_OPTIMISM with data present. The "ShareItem" extra is
     * then cast to ShareItem and opened in share options.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RESULT_OPTIMISM && resultCode == Activity.RESULT_OK) {
            if(data!=null){
                val shareItem = data.getSerializableExtra("ShareItem")
                shareItem?.let {
                    openShareOptions(it as ShareItem)
                }
            }
        }
    }

    /**
     * Used both for a tapped optimism card and for an item returned by OptimismListActivity. The
     * item travels serialized under the "ShareItem" key.
     */
    private fun openShareOptions(shareItem: ShareItem) {
        val bundle = Bundle()
        bundle.putSerializable("ShareItem", shareItem)
        val newFrag = ShareOptionsFragment()
        (activity as MainActivity).present(newFrag, bundle)
    }

    /**
     * Wraps the card as CONTENT_OPTIMISM content before opening share options.
     */
    private fun optimismPressed(item: CardItemObject) {
        val shareItem = ShareItem()
        shareItem.init(ShareItemType.CONTENT_OPTIMISM, item)
        openShareOptions(shareItem)
    }

    private fun learnMorePressed(){
        val intent = Intent(activity, TutorialActivity::class.java)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /**
     * If no activity is attached, the present call is skipped.
     */
    private fun alertsPressed(){
        val newFrag = AlertsFragment()
        (activity as MainActivity?)?.present(newFrag, null)
    }

    private fun mailboxPressed(){
        val newFrag = MessagesFragment()
        (activity as MainActivity?)?.present(newFrag, null)
    }

    private fun recommendedActionsPressed(){
        val newFrag = RecommendedActionsFragment()
        (activity as MainActivity?)?.present(newFrag, null)
    }

    private fun trainingVideosPressed(){
        val newFrag = TrainingVideosFragment()
        (activity as MainActivity?)?.present(newFrag, null)
    }

    private fun faqPressed(){
        val newFrag = FAQFragment()
        (activity as MainActivity?)?.present(newFrag, null)
    }

    private fun requestAppSupportPressed(){
        val newFrag = SupportRequestsFragment()
        (activity as MainActivity?)?.present(newFrag, null)
    }

    /**
     * First sets the card from the events flag, then overrides it by content. With no upcoming
     * events the card is hidden even when the flag is on.
     */
    private fun addUpcomingEvents(){
        WebViewConfigurator.setVisible(view!!.findViewById<CardView>(ViewIds.cv_events), AppConfig2.features().events)
        val events = EventRepository.upcomingEvents(true)
        if(events.isEmpty()) {
            view!!.findViewById<CardView>(ViewIds.cv_events)?.visibility = View.GONE
        } else {
            view!!.findViewById<CardView>(ViewIds.cv_events)?.visibility = View.VISIBLE

            // The adapter and the click handler use this same list, so a tapped row's position
            // selects the matching event.
            val upcomingEvents = EventRepository.upcomingEvents(true)

            // connect the list view to our data
            val adapter = EventsAdapter(upcomingEvents)
            view!!.findViewById<ListView>(ViewIds.lv_events)?.adapter = adapter
            view!!.findViewById<ListView>(ViewIds.lv_events)?.setOnItemClickListener { parent, view, position, id ->
                val event = upcomingEvents[position]
                eventPressed(event)
            }
            adapter.notifyDataSetChanged()
            ViewStyler.styleListView(view!!.findViewById<ListView>(ViewIds.lv_events))
        }
    }

    /**
     * Listens on the first AppTheme row in Realm. If there is none, no listener is added. Each
     * change restyles the toolbar and the dashboard views.
     */
    private fun addListeners(){
        appTheme = AppUtils.instance().realm().where(AppTheme::class.java).findFirst() as AppTheme?
        appTheme?.addChangeListener<RealmModel> { _, _ ->
            customizeActionBar()
            customizeView()
        }
    }

    private fun removeListeners(){
        appTheme?.removeAllChangeListeners()
    }

    /**
     * Declares no methods. onAttach only requires the host to implement it.
     */
    interface OnFragmentInteractionListener

    /**
     * Null and unpinned items both count as 0. Example: o1 pinned and o2 not gives 0 - 1 = -1, so
     * the pinned item comes first.
     */
    object NewsPinnedComparator : Comparator<News> {
        override fun compare(o1: News?, o2: News?): Int {
            val ispinned1 = if(o1?.isPinned == true){ 1 } else { 0 }
            val ispinned2 = if(o2?.isPinned == true){ 1 } else { 0 }
            // highest first, pinned will be above not pinned
            return ispinned2-ispinned1
        }
    }

    /**
     * Two undated items compare equal. For two dated items, o2 is compared against o1, so the
     * later date sorts first.
     */
    object NewsDateDescComparator : Comparator<News> {
        override fun compare(o1: News?, o2: News?): Int {
            // Items with a null or empty date sort after dated items.
            return if (o1?.date.isNullOrEmpty() || o2?.date.isNullOrEmpty()) { o1?.date.isNullOrEmpty().compareTo(o2?.date.isNullOrEmpty()) } else { DateUtils.parseDate(o2!!.date).compareTo(DateUtils.parseDate(o1!!.date)) }
        }
    }

    /**
     * Orders only pairs where both items are pinned, lower priority first. For example, priority 1
     * against 3 gives -2. Any pair with an unpinned item compares equal, so the stable sort keeps
     * the order left by the earlier passes.
     */
    object NewsPinPriorityComparator : Comparator<News> {
        override fun compare(o1: News?, o2: News?): Int {
            return if (o1?.isPinned == true && o2?.isPinned == true) { o1.getPinPriority() - o2.getPinPriority() } else { 0 }
        }
    }


    /**
     * newInstance stores the section under ARG_SECTION_TO_SHOW, where onCreateView reads it back.
     * The REF constants tell the two adapters' click callbacks apart.
     */
    companion object {
        private const val ARG_SECTION_TO_SHOW = "ARG_SECTION_TO_SHOW"
        private const val REF_OPTIMISM = 1
        private const val REF_NEWS = 2

        fun newInstance(sectionToShow: DashboardSection): DashboardFragment {
            val fragment = DashboardFragment()
            val args = Bundle()
            args.putSerializable(ARG_SECTION_TO_SHOW, sectionToShow)
            fragment.arguments = args
            return fragment
        }
    }
}
