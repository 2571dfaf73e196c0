/*
 * Builds the dashboard screen from a set of cards: news, optimisms, alert, mailbox and
 * recommended-action counters, sample requests, events and help. Feature flags from
 * ThemeManager2.getFeatures() decide which cards are shown and how they are laid out.
 * onViewCreated wires the adapters and click handlers, lays out the sections, then obtains
 * DashboardViewModel and subscribes to its LiveData streams; each onResume asks the ViewModel to
 * reload, and the observers push the results into the cards. A Spotlight tutorial can run over the
 * prospector tutorial card and then over the leads tab. Activity results from the optimism list,
 * contacts and tutorial screens are turned into share-options navigation or the next tutorial
 * step.
 */
package com.dornera.mainSDK.ui.fragments.Dashboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import ui.BaseFragment
import app.cardpager.CardPagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.target.SimpleTarget
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent
import com.dornera.mainSDK.data.models.sample.SampleOrder
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.user.WelcomeVideo
import com.dornera.mainSDK.ui.activities.ActionPathTutorial.ActionPathTutorialActivity
import com.dornera.mainSDK.ui.activities.Event.EventActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.activities.Optimisms.OptimismListActivity
import com.dornera.mainSDK.ui.activities.WelcomeVideos.WelcomeVideosActivity
import com.dornera.mainSDK.ui.components.RectOverlay
import com.dornera.mainSDK.ui.fragments.Leads.LeadsFragment
import app.ui.attachFragment
import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.resetFragmentActionBar
import app.ui.showProfileActionBar
import app.ids.ViewIds
import app.core.AlertManager
import app.core.ImageCache
import app.core.StatReporter
import app.core.ThemeManager
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.WebHelper
import myevents.MyEventsAdapter
import scrollcards.ScrollAdapter
import app.format.CounterPoller
import app.format.DateUtils
import app.format.WebViewConfigurator
import viewmodels.DashboardViewModel

/**
 * Acts as the listener for both adapters; the action-type code each adapter is built with is
 * echoed back to the callbacks, which use it to decide what to do.
 */
class DashboardFragment : BaseFragment(), CardPagerAdapter.OnItemClickListener, ScrollAdapter.ScrollItemListener {

    companion object {
        /**
         * Key for an optional argument read in onCreateView; its value must be a serialized
         * DashboardSection.
         */
        private const val SECTION_ARG_KEY = "ARG_SECTION_TO_SHOW"

        // Action types passed to the adapters
        private val SHARE_ACTION: Int = 1
        /**
         * ScrollAdapter is built with SHARE_ACTION and CardPagerAdapter with NEWS_ACTION.
         * onCardShare and onItemClick act only when the code they receive matches, so any other
         * code is ignored.
         */
        private val NEWS_ACTION: Int = 2
    }

    // Sections that can be displayed
    enum class DashboardSection {
        /**
         * Values a caller may pass under SECTION_ARG_KEY; TOP is used when nothing valid is
         * passed.
         */
        TOP, NEWS, ALERTS, MAIL, ACTIONS, NOTIFICATIONS, OPTIMISM, HELP
    }

    // Adapters
    private lateinit var swipeAdapter: CardPagerAdapter
    /**
     * Created in onViewCreated; showSamples checks it for null before pushing items.
     */
    private var sampleAdapter: ScrollAdapter? = null

    // Counter polling
    private var refreshHelper: CounterPoller? = null

    // ViewModel
    lateinit private var viewModel: DashboardViewModel

    // What section to show
    private var section = DashboardSection.TOP

    // Request constants
    private var REQUEST_OPTIMISM: Int = 35
    /**
     * onActivityResult picks its branch by comparing against these codes. openOptimismList
     * launches with REQUEST_OPTIMISM and openTutorial with REQUEST_TUTORIAL.
     */
    private val REQUEST_CONTACTS: Int = 36
    private val REQUEST_TUTORIAL: Int = 100

    // Cache of views looked up by id
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Returns the cached view for an id, or looks it up under the fragment's root view and caches
     * it. Misses are not cached, so a null result (no view yet, or the id is absent) is retried on
     * the next call. The cast to T is unchecked, so a wrong T is not detected here; the failure
     * shows up where the result is used as that type.
     */
    fun <T : View> findViewCached(id: Int): T? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        @Suppress("UNCHECKED_CAST")
        return cached as T
    }

    /**
     * Called from onDestroyView, so views from a destroyed hierarchy are never handed out after
     * the view is recreated.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    // Interface method implementations
    override fun onCardShare(item: Any?, position: Int, view: View, actionType: Int) {
        // item must be a CardItemObject, because it is cast before sharing.
        when {
            actionType == SHARE_ACTION -> shareCard(item as CardItemObject)
        }
    }

    override fun onItemClick(item: Any?, position: Int, view: View, actionType: Int) {
        when {
            actionType == NEWS_ACTION -> openCardNews(position)
        }
    }

    private fun openCardNews(position: Int) {
        // The ViewModel supplies the news item for the pager position through a callback. A
        // "News_Articles_Viewed" stat is reported first, then the webview destination opens with
        // the item's preview HTML, zoom enabled and its title.
        viewModel.getCardNews(position) { cardNews ->
            StatReporter.reportStatWithContent(
                "News_Articles_Viewed",
                1,
                cardNews.articleKey,
                cardNews.culture
            )

            val bundle = Bundle().apply {
                putString("formattedHtml", cardNews.formatPreviewHTML())
                putBoolean("enableZoom", true)
                putString("name", cardNews.title)
            }
            navigateToDestination(R.id.navigation_webview, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance and stopped in onPause. Its callback, updateCounters,
        // reads viewModel, which is only assigned in onViewCreated.
        refreshHelper = CounterPoller { updateCounters() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Lets this fragment contribute to the options menu.
        setHasOptionsMenu(true)

        // Section to show, if one was passed in
        if (arguments?.containsKey(SECTION_ARG_KEY) == true) {
            try {
                // Keeps the default TOP when the argument is absent or the lookup throws
                // IllegalArgumentException.
                section = arguments?.getSerializable(SECTION_ARG_KEY) as DashboardSection
            } catch (e: IllegalArgumentException) {
                // Invalid section, keep default
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is gone, so the next onCreateView starts with an empty cache and
        // finds the new views.
        clearViewCache()
    }

    override fun onPause() {
        // Stops the counter poller while the fragment is not in the foreground.
        refreshHelper?.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onViewCreated, so viewModel is already assigned when
        // refreshDashboard uses it. The data is therefore reloaded every time the screen comes
        // back to the foreground.
        setupNavigation()
        refreshDashboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup adapters
        swipeAdapter = CardPagerAdapter(activity as MainNavActivity, NEWS_ACTION).apply {
            setListener(this@DashboardFragment)
        }
        // swipeAdapter must be set before any news arrives, because showNews calls
        // swipeAdapter.setItems without a null check.
        findViewCached<ViewPager>(ViewIds.newsPager)?.adapter = swipeAdapter

        findViewCached<TextView>(ViewIds.newsLink)?.setOnClickListener(::onNewsClick)

        // Setup alerts
        findViewCached<View>(ViewIds.alertsCard)?.let {
            // The counts start at "0" and are replaced by updateCounters or updateProspectorBadge
            // once data arrives.
            it.findViewById<TextView>(ViewIds.cardTitle).text = getString(R.string.alerts_newalerts)
            it.findViewById<TextView>(ViewIds.cardCount)?.text = "0"
        }

        // Setup messages
        findViewCached<View>(ViewIds.mailboxCard)?.let {
            it.findViewById<TextView>(ViewIds.cardTitle).text = getString(R.string.mailbox_title)
            it.findViewById<TextView>(ViewIds.cardCount)?.text = "0"
        }

        // Setup prospector
        findViewCached<View>(ViewIds.recommendedActionsCard)?.let {
            it.findViewById<TextView>(ViewIds.cardTitle)?.text =
                getString(R.string.prospector_recommendedactions)
            it.findViewById<TextView>(ViewIds.cardCount)?.text = "0"
        }

        // Setup optimisms
        sampleAdapter = ScrollAdapter(activity as MainNavActivity, SHARE_ACTION).apply {
            // The adapter reports share taps back through onCardShare with SHARE_ACTION.
            setListener(this@DashboardFragment)
        }

        // Shown here unconditionally; updateSections, called at the end of this method, hides it
        // again unless optimisms are on and galdeRex is off.
        findViewCached<CardView>(ViewIds.optimismsCard)?.visibility = View.VISIBLE
        findViewCached<RecyclerView>(ViewIds.optimismsList)?.adapter = sampleAdapter
        // The optimism cards scroll sideways in a single row.
        findViewCached<RecyclerView>(ViewIds.optimismsList)?.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        findViewCached<TextView>(ViewIds.optimismsLink)?.setOnClickListener(::onOptimismClick)

        // Setup sample pages
        setupGaldeRex()

        // Setup counter card clicks
        findViewCached<View>(ViewIds.alertsCard)?.also {
            // A tap on the card and a tap on its link text lead to the same screen, and the same
            // holds for the mailbox and recommended-actions cards below.
            it.setOnClickListener(::onAlertsClick)
            it.findViewById<TextView>(ViewIds.cardLink)?.setOnClickListener(::onAlertsTextClick)
        }

        findViewCached<View>(ViewIds.mailboxCard)?.also {
            it.setOnClickListener(::onMessagesClick)
            it.findViewById<TextView>(ViewIds.cardLink)?.setOnClickListener(::onMessagesTextClick)
        }

        findViewCached<View>(ViewIds.recommendedActionsCard)?.also {
            it.setOnClickListener(::onRecommendedActionsClick)
            it.findViewById<TextView>(ViewIds.cardLink)?.setOnClickListener(::onRecommendedClick)
        }

        // Visibility of these buttons is set later in updateSections from the feature flags.
        findViewCached<Button>(ViewIds.tutorialButton)?.setOnClickListener(::onTutorialClick)
        findViewCached<Button>(ViewIds.trainingVideosButton)?.setOnClickListener(::onTrainingClick)
        findViewCached<Button>(ViewIds.faqButton)?.setOnClickListener(::onFaqClick)
        findViewCached<Button>(ViewIds.supportRequestsButton)?.setOnClickListener(::onSupportClick)

        // updateSections uses only views and feature flags, so it can run before viewModel exists.
        // setupViewModel comes last so that observers push data into cards that are already laid
        // out.
        updateSections()
        setupViewModel()
    }

    private fun setupViewModel() {
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so a recreated view
        // gets the same instance back. Every observer below is bound to viewLifecycleOwner, so
        // each is removed when the view is destroyed and re-added on the next onViewCreated
        // without piling up.
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)

        // Check for tutorial mode
        arguments?.let { args ->
            if (args.containsKey("isTutorial")) {
                // When the "isTutorial" argument is present, its value is stored as the
                // welcome-dismissed flag, which updateCounters checks before scheduling the
                // tutorial.
                val isTutorial = args.getBoolean("isTutorial", false)
                viewModel.setWelcomeDismissed(isTutorial)
            }
        }

        // Observe news data
        viewModel.getCardItems().observe(viewLifecycleOwner, Observer { cardItems ->
            observeNews(cardItems)
        })

        // Observe optimisms
        viewModel.getOptimismCards().observe(viewLifecycleOwner, Observer { optismCardItems ->
            observeSamples(optismCardItems)
        })

        // Observe action state
        viewModel.getActionState().observe(viewLifecycleOwner, Observer { alertCounter ->
            observeAlertCount(alertCounter)
        })

        // Observe lead actions
        viewModel.getRentaTra().observe(viewLifecycleOwner, Observer { recommendedRentaTra ->
            observeProspector(recommendedRentaTra)
        })

        // Observe unread count
        viewModel.getUnreadCount().observe(viewLifecycleOwner, Observer { unreadCount ->
            observeMailCount(unreadCount)
        })

        // Observe sample requests
        viewModel.getSampleOrders().observe(viewLifecycleOwner, Observer { sampleRequests ->
            observeSampleOrders(sampleRequests)
        })

        // Observe events
        viewModel.getMyEvents().observe(viewLifecycleOwner, Observer { events ->
            observeEvents(events)
        })

        // Observe welcome videos
        observeTutorialState()
    }

    private fun observeNews(cardItems: ArrayList<CardItemObject>) {
        // Ignores emissions that arrive while BaseFragment's isViewCreated() reports false.
        if (!isViewCreated()) return
        showNews(cardItems)
    }

    private fun observeSamples(optismCardItems: ArrayList<CardItemObject>?) {
        if (!isViewCreated()) return
        showSamples(optismCardItems)
    }

    private fun observeAlertCount(alertCounter: Int?) {
        if (!isViewCreated()) return
        // The emitted value is not shown directly; updateCounters reads the alert count from
        // AlertManager.unreadCount.
        updateCounters()
    }

    private fun observeProspector(recommendedRentaTra: ArrayList<*>?) {
        if (!isViewCreated()) return
        updateCounters()
        // The list size becomes the badge count; a null list counts as 0, which hides the
        // recommended-actions card and shows the prospector tutorial card when the prospector flag
        // is on.
        updateProspectorBadge(recommendedRentaTra?.size ?: 0)
    }

    private fun observeMailCount(unreadCount: Int?) {
        if (!isViewCreated()) return
        // updateCounters fills the mailbox count from WebHelper.getPageOffset() instead of from
        // this value.
        updateCounters()
    }

    private fun observeSampleOrders(sampleRequests: ArrayList<SampleOrder>?) {
        // A null list is skipped. This observer and observeEvents have no isViewCreated guard.
        sampleRequests?.let {
            showSampleRequests(it)
        }
    }

    private fun observeEvents(events: ArrayList<MyEvent>) {
        showEvents(events)
    }

    private fun observeTutorialState() {
        // Subscribes to the welcome-video stream only when the ViewModel reports that videos
        // exist. Each emission then resets the action bar and opens the video screen for a
        // non-empty list.
        viewModel.checkWelcomeVideos { hasVideos ->
            if (hasVideos) {
                clearFragmentSubtitle()

                viewModel.getWelcomeVideosLiveData().observe(viewLifecycleOwner, Observer { videos ->
                    resetFragmentActionBar()
                    if (!videos.isNullOrEmpty()) {
                        openWelcomeVideos(videos)
                    }
                })
            }
        }
    }

    private fun setupNavigation() {
        // The hosting activity must be an AppCompatActivity for this cast to succeed.
        activity?.let { act ->
            showProfileActionBar(act as AppCompatActivity)
        }
    }

    private fun refreshDashboard() {
        // Load all data through ViewModel
        viewModel.apply {
            loadNewsData()
            loadActionState()
            loadRentaTra()
            loadUnreadCount()
            // Optimisms are only requested when that feature flag is on; the other loads always
            // run.
            if (ThemeManager2.getFeatures().optimisms) loadOptimisms()
            loadMyEvents()
            refreshEvents()
        }
    }

    private fun updateCounters() {
        // Each call rewrites both counters from global state. The tutorial check runs at most once
        // while the ViewModel's news-loaded flag stays true: with welcome dismissed and news not
        // loaded, the flag is set to true and the scroll and spotlight are scheduled, so later
        // calls skip it.
        findViewCached<View>(ViewIds.alertsCard)?.findViewById<TextView>(ViewIds.cardCount)?.text =
            AlertManager.unreadCount.toString()

        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<TextView>(ViewIds.cardCount)?.text =
            WebHelper.getPageOffset().toString()

        if (viewModel.isWelcomeDismissed() && !viewModel.isNewsLoaded()) {
            viewModel.setNewsLoaded(true)
            scheduleScrollToTargets()
        }
    }

    private fun scheduleScrollToTargets() {
        // Handler() binds to the calling thread's looper, which is the main thread here. The
        // spotlight runs 500 ms after the scroll so that its target is measured at the card's
        // scrolled position.
        Handler().postDelayed({ scrollToCard() }, 500)
        Handler().postDelayed({ showMainTutorial() }, 1000)
    }

    private fun scrollToCard() {
        try {
            val location = IntArray(2)
            // A missing card makes !! throw; the catch below prints the trace and skips the
            // scroll. The offset is half the card's screen Y; for a card at y = 1400 the view
            // scrolls to the absolute position 700.
            findViewCached<CardView>(ViewIds.prospectorTutorialCard)!!.getLocationOnScreen(location)
            val offset = location[1] / 2
            findViewCached<ScrollView>(ViewIds.dashboardScroll)?.scrollTo(0, offset)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showMainTutorial() {
        // The Spotlight starts with whatever targets were collected; touching outside closes it,
        // and neither listener callback does anything.
        collectCardTarget { targets ->
            Spotlight.with(activity as Activity)
                .setOverlayColor(R.color.background)
                .setAnimation(DecelerateInterpolator(2f))
                .setTargets(*targets.toTypedArray())
                .setClosedOnTouchedOutside(true)
                .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                    override fun onStarted() {}

                    override fun onEnded() {}
                })
                .start()
        }
    }

    /**
     * The callback runs only while the fragment has an activity, and it runs inside the try, so an
     * exception from the callback (such as one thrown by Spotlight) is also caught and printed.
     * The list is empty when createTutorialTarget returns null.
     */
    private fun collectCardTarget(callback: (MutableList<SimpleTarget>) -> Unit) {
        val targets = mutableListOf<SimpleTarget>()

        try {
            activity?.let {
                val card = findViewCached<CardView>(ViewIds.prospectorTutorialCard)
                createTutorialTarget(
                    card,
                    getString(R.string.prospector_tutorialJ)
                )?.let { targets.add(it) }

                callback(targets)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a rectangular target from the view's window position and size. For a view at (40,
     * 600) sized 1000 x 300: right = 1040, bottom = 900, centre = (540, 750). A null view leaves
     * the location at (0, 0) with size 0, giving an empty rectangle at the origin; any exception
     * returns null.
     */
    private fun createTutorialTarget(view: View?, description: String): SimpleTarget? {
        return try {
            val location = IntArray(2)
            view?.getLocationInWindow(location)

            val width = view?.width ?: 0
            val height = view?.height ?: 0
            val left = location[0]
            val top = location[1]
            val right = left + width
            val bottom = top + height
            val centerX = left + width / 2f
            val centerY = top + height / 2f

            SimpleTarget.Builder(activity as Activity)
                .setPoint(centerX, centerY)
                .setShape(RectOverlay(width, height, left, top, right, bottom))
                .setDescription(description)
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun updateSections() {
        // Recomputes every section's visibility from the feature flags. It also resets the
        // prospector badge to 0, which shows the tutorial card until observeProspector reports a
        // real count, and it restyles the views.
        if (!isViewCreated()) return

        if (activity != null) {
            val features = ThemeManager2.getFeatures()

            // Show/hide optimisms section
            if (features.optimisms && !features.galdeRex) {
                findViewCached<CardView>(ViewIds.optimismsCard)?.visibility = View.VISIBLE
            } else {
                findViewCached<CardView>(ViewIds.optimismsCard)?.visibility = View.GONE
            }

            // Show/hide cards based on feature flags
            when {
                // With both counters on, the two cards share the row: short margins, a title
                // bottom margin, layout enabled and titles up to 4 lines. With only one card on,
                // that card gets zero margins, 2 lines and layout disabled. With neither, both
                // cards are hidden.
                features.mailbox && features.alerts -> {
                    findViewCached<View>(ViewIds.mailboxCard)?.visibility = View.VISIBLE
                    findViewCached<View>(ViewIds.alertsCard)?.visibility = View.VISIBLE

                    // Configure margins
                    WebViewConfigurator.setShortCardMargin(findViewCached<View>(ViewIds.mailboxCard), getShortCardMargin())
                    WebViewConfigurator.setCardMargin(findViewCached<View>(ViewIds.alertsCard), getShortCardMargin())
                    WebViewConfigurator.setTextBottomMargin(
                        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<TextView>(ViewIds.cardTitle),
                        getCardTextBottomMargin()
                    )
                    WebViewConfigurator.setTextBottomMargin(
                        findViewCached<View>(ViewIds.alertsCard)?.findViewById<TextView>(ViewIds.cardTitle),
                        getCardTextBottomMargin()
                    )
                    WebViewConfigurator.setLayoutEnabled(
                        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<LinearLayout>(ViewIds.cardLayout),
                        true
                    )
                    WebViewConfigurator.setLayoutEnabled(
                        findViewCached<View>(ViewIds.alertsCard)?.findViewById<LinearLayout>(ViewIds.cardLayout),
                        true
                    )
                    WebViewConfigurator.setMaxLines(
                        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<TextView>(ViewIds.cardTitle),
                        4
                    )
                    WebViewConfigurator.setMaxLines(
                        findViewCached<View>(ViewIds.alertsCard)?.findViewById<TextView>(ViewIds.cardTitle),
                        4
                    )
                }
                features.mailbox && !features.alerts -> {
                    findViewCached<View>(ViewIds.mailboxCard)?.visibility = View.VISIBLE
                    findViewCached<View>(ViewIds.alertsCard)?.visibility = View.GONE

                    WebViewConfigurator.setShortCardMargin(findViewCached<View>(ViewIds.mailboxCard), 0)
                    WebViewConfigurator.setMaxLines(
                        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<TextView>(ViewIds.cardTitle),
                        2
                    )
                    WebViewConfigurator.setTextBottomMargin(
                        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<TextView>(ViewIds.cardTitle),
                        0
                    )
                    WebViewConfigurator.setLayoutEnabled(
                        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<LinearLayout>(ViewIds.cardLayout),
                        false
                    )
                }
                !features.mailbox && features.alerts -> {
                    findViewCached<View>(ViewIds.mailboxCard)?.visibility = View.GONE
                    findViewCached<View>(ViewIds.alertsCard)?.visibility = View.VISIBLE

                    WebViewConfigurator.setCardMargin(findViewCached<View>(ViewIds.alertsCard), 0)
                    WebViewConfigurator.setMaxLines(
                        findViewCached<View>(ViewIds.alertsCard)?.findViewById<TextView>(ViewIds.cardTitle),
                        2
                    )
                    WebViewConfigurator.setTextBottomMargin(
                        findViewCached<View>(ViewIds.alertsCard)?.findViewById<TextView>(ViewIds.cardTitle),
                        0
                    )
                    WebViewConfigurator.setLayoutEnabled(
                        findViewCached<View>(ViewIds.alertsCard)?.findViewById<LinearLayout>(ViewIds.cardLayout),
                        false
                    )
                }
                else -> {
                    findViewCached<View>(ViewIds.mailboxCard)?.visibility = View.GONE
                    findViewCached<View>(ViewIds.alertsCard)?.visibility = View.GONE
                }
            }

            // Prospector card is handled by updateProspectorBadge
            updateProspectorBadge(0)

            // Help buttons
            WebViewConfigurator.setVisibleIf(
                findViewCached<Button>(ViewIds.trainingVideosButton),
                features.trainingVideos
            )
            WebViewConfigurator.setVisibleIf(
                findViewCached<Button>(ViewIds.faqButton),
                features.faq
            )
            WebViewConfigurator.setVisibleIf(
                findViewCached<Button>(ViewIds.supportRequestsButton),
                features.supportRequests
            )

            // The help card is shown when at least one of its three buttons is shown.
            WebViewConfigurator.setVisibleIf(
                findViewCached<CardView>(ViewIds.helpCard),
                features.trainingVideos || features.faq || features.supportRequests
            )
        }

        // Outside the activity check, so styles are refreshed even when there is no activity, but
        // only after the isViewCreated guard at the top has passed.
        refreshStyles()
    }

    private fun getShortCardMargin(): Int {
        // The dimension is converted to pixels and truncated by toInt(); without a context the
        // margin is 0.
        return context?.resources?.getDimension(R.dimen.dashboard_short_card_margin)?.toInt() ?: 0
    }

    private fun getCardTextBottomMargin(): Int {
        return context?.resources?.getDimension(R.dimen.card_number_text_bottom_margin)?.toInt() ?: 0
    }

    private fun showNews(newsItems: ArrayList<CardItemObject>) {
        // With newsFeed off the card is hidden and the items are not pushed to the pager.
        if (ThemeManager2.getFeatures().newsFeed) {
            findViewCached<CardView>(ViewIds.newsCard)?.visibility = View.VISIBLE
            swipeAdapter.setItems(newsItems)
        } else {
            findViewCached<CardView>(ViewIds.newsCard)?.visibility = View.GONE
        }
    }

    private fun showSamples(optismCardItems: ArrayList<CardItemObject>?) {
        // With galdeRex on, the optimisms card stays hidden, and the adapter update, the
        // empty-state text and the action-bar reset are all skipped.
        if (ThemeManager2.getFeatures().galdeRex) {
            findViewCached<CardView>(ViewIds.optimismsCard)?.visibility = View.GONE
            return
        }

        // An empty or null list clears the adapter's items, and the empty-state text below is
        // shown.
        if (ThemeManager2.getFeatures().optimisms &&
            sampleAdapter != null
        ) {
            // The adapter is only fed when the optimisms flag is on; a null list is passed on as
            // an empty list.
            sampleAdapter?.setItems(optismCardItems ?: ArrayList())
        }

        if (optismCardItems.isNullOrEmpty()) {
            findViewCached<TextView>(ViewIds.noOptimismsText)?.visibility = View.VISIBLE
        } else {
            findViewCached<TextView>(ViewIds.noOptimismsText)?.visibility = View.GONE
        }

        // Runs on every optimism emission that reaches this point.
        resetFragmentActionBar()
    }

    private fun setupGaldeRex() {
        // The sample-requests card must exist in the layout, or !! throws. The title shows "(0)"
        // until showSampleRequests fills in the real count.
        findViewCached<CardView>(ViewIds.sampleRequestsCard)!!.visibility =
            if (ThemeManager2.getFeatures().galdeRex) View.VISIBLE else View.GONE

        if (!ThemeManager2.getFeatures().galdeRex) return

        findViewCached<TextView>(ViewIds.sampleRequestsTitle)?.text = "${getString(R.string.galderex_samplerequests)} (0)"
        ThemeStyler.applyStandardTextBook(findViewCached<TextView>(ViewIds.sampleRequestsTitle))
        findViewCached<TextView>(ViewIds.sampleRequestsLink)?.setOnClickListener { openSampleRequests() }
    }

    private fun showSampleRequests(requests: ArrayList<SampleOrder>) {
        // The container is rebuilt on each emission. The rows come from
        // viewModel.getPendingSampleOrders() rather than from the list passed in.
        val layout = findViewCached<LinearLayout>(ViewIds.sampleRequestsContainer)
        layout?.removeAllViews()

        val pendingOrders = viewModel.getPendingSampleOrders()
        // The title counts all pending orders, but at most three rows are added; with 5 pending
        // the title ends in "(5)" and three rows are shown.
        findViewCached<TextView>(ViewIds.sampleRequestsTitle)?.text =
            "${getString(R.string.galderex_samplerequests)} (${pendingOrders.size})"

        val ctx = activity

        if (pendingOrders.size > 0) {
            pendingOrders.take(3).forEach { order ->
                val l = LayoutInflater.from(ctx).inflate(
                    R.layout.list_item_sample_request,
                    null
                )

                l.setOnClickListener { openSampleRequest(order) }

                // The image arrives through the ImageCache callback, possibly after the row has
                // been added, and is then set on that row's image view.
                order.product?.getImage { identifier: String, url: String ->
                    ImageCache.loadImage(identifier, url, ImageCachedType.SAMPLE_PAGE) { drawable ->
                        l?.findViewById<ImageView>(ViewIds.productImage)?.setImageDrawable(drawable)
                    }
                }

                // A missing contact name yields an empty name followed by the space.
                l.findViewById<TextView>(ViewIds.requesterText)?.text =
                    "${order.contactInfo?.displayName ?: ""} " +
                            getString(R.string.galderex_hasrequestedsample)
                ThemeStyler.applyStandardTextMedium(l.findViewById(ViewIds.requesterText))

                l.findViewById<TextView>(ViewIds.productNameText)?.text = order.product?.name ?: ""
                ThemeStyler.applyStandardTextColorBook(l.findViewById(ViewIds.productNameText))

                // The request date is formatted by DateUtils.formatIsoAsMediumDateUtc.
                l.findViewById<TextView>(ViewIds.requestedOnText)?.text =
                    "${getString(R.string.galderex_requestedon)}: " +
                            DateUtils.formatIsoAsMediumDateUtc(order.dateRequested)
                ThemeStyler.applyStandardTextLight(l.findViewById(ViewIds.requestedOnText))

                l.findViewById<TextView>(ViewIds.requestStatusText)?.visibility = View.GONE

                findViewCached<LinearLayout>(ViewIds.sampleRequestsContainer)?.addView(l)
            }
        } else {
            // With no pending orders, a single placeholder row with the no-requests text is shown
            // instead.
            val l = LayoutInflater.from(ctx).inflate(
                R.layout.list_item_sample_request_nounfulfilled,
                null
            )
            l.findViewById<TextView>(ViewIds.noRequestsText)?.text =
                getString(R.string.galderex_nounfulfilledrequests)
            ThemeStyler.applyStandardTextColorBook(l.findViewById(ViewIds.noRequestsText))
            findViewCached<LinearLayout>(ViewIds.sampleRequestsContainer)?.addView(l)
        }
    }

    private fun openSampleRequest(order: SampleOrder) {
        // The ViewModel serializes the order to JSON through a callback; the details screen
        // receives that string under "sampleRequestJson".
        viewModel.serializeSampleOrder(order) { json ->
            val bundle = Bundle().apply {
                putString("sampleRequestJson", json)
            }
            navigateToDestination(R.id.navigation_sample_request_details, bundle)
        }
    }

    private fun openSampleRequests() {
        // All orders are serialized by the ViewModel and passed as "sampleRequestsJson".
        viewModel.serializeSampleOrders { json ->
            val bundle = Bundle().apply {
                putString("sampleRequestsJson", json)
            }
            navigateToDestination(R.id.navigation_sample_requests, bundle)
        }
    }

    private fun showEvents(events: ArrayList<MyEvent>) {
        // This first visibility is set from the flag alone; the branch below then overrides it.
        WebViewConfigurator.setVisibleIf(
            findViewCached<CardView>(ViewIds.eventsCard),
            ThemeManager2.getFeatures().events
        )

        // An empty list hides the card even when the events feature is on. With the feature off,
        // the card stays hidden whatever the list holds.
        if (events.isEmpty() || !ThemeManager2.getFeatures().events) {
            findViewCached<CardView>(ViewIds.eventsCard)?.visibility = View.GONE
        } else {
            findViewCached<CardView>(ViewIds.eventsCard)?.visibility = View.VISIBLE

            // A new adapter is created for each emission, and the row height helper runs after it
            // is attached so the helper can see the new rows.
            val adapter = MyEventsAdapter(events)
            findViewCached<ListView>(ViewIds.eventsList)?.adapter = adapter
            // The listener captures this emission's list, so a row position always indexes the
            // list the adapter was built from.
            findViewCached<ListView>(ViewIds.eventsList)?.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    onEventClick(events, position)
                }
            adapter.notifyDataSetChanged()

            ThemeStyler.setListViewHeightBasedOnChildren(findViewCached<ListView>(ViewIds.eventsList))
        }
    }

    private fun onEventClick(events: ArrayList<MyEvent>, position: Int) {
        openEvent(events[position])
    }

    private fun openEvent(event: MyEvent) {
        val themeManager = ThemeManager
        // Nothing happens when ThemeManager finds no upcoming event for the tapped one. Otherwise
        // the current event and theme are set before EventActivity starts, and the stat is
        // reported with the event key read back from the current event.
        val upcomingEvent = themeManager.findUpcomingEvent(event)

        if (upcomingEvent != null) {
            themeManager.currentEvent = upcomingEvent
            themeManager.setTheme(upcomingEvent.theme)

            activity?.let { activity ->
                startActivity(Intent(activity, EventActivity::class.java))

                StatReporter.reportEvent(
                    themeManager.getCurrentEvent()?.eventKey,
                    "Event_Center_Visited",
                    "1",
                    themeManager.getCurrentEvent()?.eventKey
                )
            }
        }
    }

    /**
     * With prospector on, a positive count shows the recommended-actions card with that number (3
     * gives "3") and hides the tutorial card, while 0 or less does the reverse. With prospector
     * off, both cards are hidden.
     */
    private fun updateProspectorBadge(incompleteActions: Int) {
        if (ThemeManager2.getFeatures().prospector) {
            if (incompleteActions > 0) {
                findViewCached<View>(ViewIds.recommendedActionsCard)?.visibility = View.VISIBLE
                findViewCached<View>(ViewIds.recommendedActionsCard)
                    ?.findViewById<TextView>(ViewIds.cardCount)
                    ?.text = incompleteActions.toString()
                findViewCached<CardView>(ViewIds.prospectorTutorialCard)?.visibility = View.GONE
            } else {
                findViewCached<View>(ViewIds.recommendedActionsCard)?.visibility = View.GONE
                findViewCached<CardView>(ViewIds.prospectorTutorialCard)?.visibility = View.VISIBLE
            }
        } else {
            findViewCached<View>(ViewIds.recommendedActionsCard)?.visibility = View.GONE
            findViewCached<CardView>(ViewIds.prospectorTutorialCard)?.visibility = View.GONE
        }
    }

    private fun openWelcomeVideos(videos: ArrayList<WelcomeVideo>) {
        if (videos.isNotEmpty()) {
            // The list passed in is only checked for emptiness; the extras are filled from
            // viewModel.getWelcomeVideos2() after dismissWelcomeVideos(false) is called.
            val intent = Intent(activity, WelcomeVideosActivity::class.java)
            val b = Bundle()

            viewModel.dismissWelcomeVideos(false)
            b.putParcelableArrayList("welcomeVideos", viewModel.getWelcomeVideos2())

            intent.putExtras(b)
            startActivity(intent)
        }
    }

    private fun openTrainingVideos() =
        navigateToDestination(R.id.navigation_training_videos)

    private fun openFaq() =
        navigateToDestination(R.id.navigation_faq)

    private fun openSupportRequests() =
        navigateToDestination(R.id.navigation_support_requests)

    private fun openOptimismList() {
        val intent = Intent(activity, OptimismListActivity::class.java)
        // The optimism list returns its result to onActivityResult under REQUEST_OPTIMISM; the
        // transition override needs the host to be a MainNavActivity.
        startActivityForResult(intent, REQUEST_OPTIMISM)
        (activity as MainNavActivity)
            .overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun openMessages() =
        navigateToDestination(R.id.navigation_messages)

    private fun openAlerts() =
        navigateToDestination(R.id.navigation_alerts)

    private fun openNews() =
        navigateToDestination(R.id.navigation_news)

    private fun openRecommendedActions() {
        // Tells the recommended-actions screen that it was opened from the dashboard.
        val b = Bundle().apply {
            putBoolean("IsFromDashboard", true)
        }
        navigateToDestination(R.id.navigation_recommended_actions, b)
    }

    private fun openTutorial() {
        activity?.let {
            try {
                val intent = Intent(it, ActionPathTutorialActivity::class.java)
                // A RESULT_OK from this activity schedules the leads tutorial in onActivityResult.
                startActivityForResult(intent, REQUEST_TUTORIAL)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun openShareOptions(sharedItem: ShareItem) {
        val b = Bundle().apply {
            // Passed as Serializable under "ShareItem", the same key the optimism list returns its
            // result under.
            putSerializable("ShareItem", sharedItem)
        }
        navigateToDestination(R.id.navigation_share_options, b)
    }

    private fun shareCard(card: CardItemObject) {
        val item = ShareItem().apply {
            // An optimism card is shared as CONTENT_OPTIMISM content.
            init(ShareItemType.CONTENT_OPTIMISM, card)
        }
        openShareOptions(item)
    }

    /**
     * These are passed as function references to setOnClickListener, which is why each takes the
     * clicked View; a card and its link text map to the same screen.
     */
    private fun onRecommendedActionsClick(view: View) = openRecommendedActions()
    private fun onNewsClick(view: View) = openNews()
    private fun onRecommendedClick(view: View) = openRecommendedActions()
    private fun onTutorialClick(view: View) = openTutorial()
    private fun onTrainingClick(view: View) = openTrainingVideos()
    private fun onFaqClick(view: View) = openFaq()
    private fun onSupportClick(view: View) = openSupportRequests()
    private fun onOptimismClick(view: View) = openOptimismList()
    private fun onAlertsClick(view: View) = openAlerts()
    private fun onAlertsTextClick(view: View) = openAlerts()
    private fun onMessagesClick(view: View) = openMessages()
    private fun onMessagesTextClick(view: View) = openMessages()

    // Collect targets for tutorials
    private fun collectLeadsTarget(callback: (MutableList<SimpleTarget>) -> Unit) {
        // Targets the leads item of the host's bottom navigation. A host that is not a
        // MainNavActivity fails the cast, and the catch prints it and skips the callback. A
        // missing nav item is passed as null to createTutorialTarget, which then yields an empty
        // target at the origin.
        val targets = mutableListOf<SimpleTarget>()

        try {
            activity?.let {
                val navView = (it as MainNavActivity).findViewById<BottomNavigationView>(
                    R.id.nav_view
                )
                val leadsTarget = createTutorialTarget(
                    navView?.findViewById<BottomNavigationItemView>(R.id.navigation_leads),
                    getString(R.string.prospector_tutorialD)
                )
                leadsTarget?.let { targets.add(it) }
                callback(targets)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showEventsTutorial() {
        // Second step of the tutorial chain: when this spotlight ends, LeadsFragment is attached
        // with "isTutorial" set to true.
        collectLeadsTarget { targets ->
            Spotlight.with(activity as Activity)
                .setOverlayColor(R.color.background)
                .setAnimation(DecelerateInterpolator(2f))
                .setTargets(*targets.toTypedArray())
                .setClosedOnTouchedOutside(true)
                .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                    override fun onStarted() {}

                    override fun onEnded() {
                        val b = Bundle().apply {
                            putBoolean("isTutorial", true)
                        }
                        attachFragment(LeadsFragment(), b)
                    }
                })
                .start()
        }
    }

    // Scheduling helpers
    private fun scheduleEventsTutorial() {
        // Delays the leads spotlight by 500 ms after the tutorial activity returns.
        Handler().postDelayed({ showEventsTutorial() }, 500)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each branch acts only on RESULT_OK; any other result, or an unknown request code, does
        // nothing.
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == REQUEST_OPTIMISM -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The optimism list hands back a ShareItem, which opens share options
                    // directly.
                    data.getSerializableExtra("ShareItem")?.let {
                        openShareOptions(it as ShareItem)
                    }
                }
            }
            requestCode == REQUEST_CONTACTS -> {
                // The selected contacts must be an ArrayList; they are serialized to JSON with
                // Gson and sent along with a basic-message ShareItem built from the sign-up URL
                // after user placeholders are replaced. Any exception in this block is swallowed,
                // so nothing is navigated.
                if (resultCode == Activity.RESULT_OK && data?.extras != null) {
                    data.extras?.get("SelectedContacts")?.let { contacts ->
                        try {
                            val leadsJson = Gson().toJson(contacts as ArrayList<*>)

                            val item = ShareItem().apply {
                                init(
                                    ShareItemType.CONTENT_BASIC_MESSAGE,
                                    WebHelper.replaceUserPlaceholders(
                                        ThemeManager2.getUrls().sendForSignup
                                    )
                                )
                            }

                            val b = Bundle().apply {
                                putString("leads", leadsJson)
                                putSerializable("ShareItem", item)
                            }

                            navigateToDestination(R.id.navigation_share_options, b)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            requestCode == REQUEST_TUTORIAL -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only a successful tutorial run leads on to the leads spotlight.
                    scheduleEventsTutorial()
                }
            }
        }
    }

    // Styling
    private fun clearCounterTints() {
        // Gives the three counter numbers the link colour; refreshStyles calls this after
        // styleViews.
        findViewCached<View>(ViewIds.alertsCard)?.findViewById<TextView>(ViewIds.cardCount)?.let {
            ThemeStyler.applyLinkColor(it)
        }
        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<TextView>(ViewIds.cardCount)?.let {
            ThemeStyler.applyLinkColor(it)
        }
        findViewCached<View>(ViewIds.recommendedActionsCard)?.findViewById<TextView>(ViewIds.cardCount)?.let {
            ThemeStyler.applyLinkColor(it)
        }
    }

    private fun styleViews() {
        // Applies theme text, button and background styles to the section headers, links, card
        // titles and the tutorial card. Views missing from the layout are skipped by the ?.let
        // calls.
        findViewCached<TextView>(ViewIds.noOptimismsText)?.let {
            ThemeStyler.applyStandardTextColorBook(it)
        }

        findViewCached<TextView>(ViewIds.newsTitle)?.let {
            ThemeStyler.applyStandardTextBook(it)
        }
        findViewCached<TextView>(ViewIds.optimismsTitle)?.let {
            ThemeStyler.applyStandardTextBook(it)
        }
        findViewCached<TextView>(ViewIds.helpTitle)?.let {
            ThemeStyler.applyStandardTextBook(it)
        }

        findViewCached<Button>(ViewIds.trainingVideosButton)?.let {
            ThemeStyler.applyLinkButtonTheme(it)
        }
        findViewCached<Button>(ViewIds.faqButton)?.let {
            ThemeStyler.applyLinkButtonTheme(it)
        }
        findViewCached<Button>(ViewIds.supportRequestsButton)?.let {
            ThemeStyler.applyLinkButtonTheme(it)
        }

        findViewCached<View>(ViewIds.newsHeaderBackground)?.let {
            ThemeStyler.applyBackground(it)
        }
        findViewCached<View>(ViewIds.optimismsHeaderBackground)?.let {
            ThemeStyler.applyBackground(it)
        }
        findViewCached<View>(ViewIds.helpHeaderBackground)?.let {
            ThemeStyler.applyBackground(it)
        }

        findViewCached<TextView>(ViewIds.newsLink)?.let {
            ThemeStyler.applyLinkColor(it)
        }
        findViewCached<TextView>(ViewIds.optimismsLink)?.let {
            ThemeStyler.applyLinkColor(it)
        }

        findViewCached<View>(ViewIds.alertsCard)?.findViewById<TextView>(ViewIds.cardLink)?.let {
            ThemeStyler.applyLinkColor(it)
        }
        findViewCached<View>(ViewIds.alertsCard)?.findViewById<TextView>(ViewIds.cardTitle)?.let {
            ThemeStyler.applyStandardTextBook(it)
        }

        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<TextView>(ViewIds.cardLink)?.let {
            ThemeStyler.applyLinkColor(it)
        }
        findViewCached<View>(ViewIds.mailboxCard)?.findViewById<TextView>(ViewIds.cardTitle)?.let {
            ThemeStyler.applyStandardTextBook(it)
        }

        findViewCached<View>(ViewIds.recommendedActionsCard)?.findViewById<TextView>(ViewIds.cardLink)?.let {
            ThemeStyler.applyLinkColor(it)
        }
        findViewCached<View>(ViewIds.recommendedActionsCard)?.findViewById<TextView>(ViewIds.cardTitle)?.let {
            ThemeStyler.applyStandardTextBook(it)
        }

        findViewCached<TextView>(ViewIds.tutorialDescription)?.let {
            ThemeStyler.applyStandardTextColorBook(it)
        }

        findViewCached<Button>(ViewIds.tutorialButton)?.let {
            ThemeStyler.applyButtonTheme(it)
        }
    }

    /**
     * Skipped while no view exists; otherwise it restyles the views and then the counter numbers,
     * in that order.
     */
    private fun refreshStyles() {
        if (!isViewCreated()) return
        styleViews()
        clearCounterTints()
    }
}
