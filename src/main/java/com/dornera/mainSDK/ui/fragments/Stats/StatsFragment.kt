/*
 * Shows a statistics screen with a date range, a list of counted stats for that range, and a set
 * of cards that open reports, web pages and other screens. onViewCreated wires the cards and the
 * two date texts, hides most cards, and then calls initDates, which fills in a seven-day range and
 * starts the first loadStats. setupCards then shows cards based on feature flags, the build's
 * application ID and the current user. loadStats reads both date texts, asks StatsViewModel for
 * stats and rebuilds the list in showStats through a callback. After the first load only the first
 * four rows are visible, and the see-more button toggles the rest.
 */
package com.dornera.mainSDK.ui.fragments.Stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import app.bottomsheet.DatePickerFactory
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.core.WebHelper
import app.format.DateUtils
import app.format.WebViewConfigurator
import app.ids.ViewIds
import app.ui.navigateToDestination
import com.jeunesseglobal.JMobile.BuildConfig
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.reports.ReportFeature
import com.dornera.mainSDK.data.models.stats.AppStat
import com.dornera.mainSDK.data.models.user.User
import stats2.StatsViewModel
import ui.BaseFragment

/**
 * Fragment hosting the stats screen; all views are looked up by ID on demand, so no view
 * references are kept between calls.
 */
class StatsFragment : BaseFragment() {

    /**
     * Scoped to this fragment through ViewModelProviders.of(this) and assigned only in
     * onViewCreated; any use before that throws because the property is lateinit.
     */
    private lateinit var statsViewModel: StatsViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    /**
     * Inflates the screen layout with attachToRoot false, because the fragment manager attaches
     * the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_stats, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The order here matters: the view model must be assigned before initDates, because initDates
     * calls loadStats, which uses statsViewModel. Cards are first hidden here and later re-shown
     * by setupCards according to flags, so removing a GONE line can expose a card that setupCards
     * never decides on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statsViewModel = ViewModelProviders.of(this)
            .get(StatsViewModel::class.java)

        // Logs a screen-view event under the stats tab string; the two false flags are passed
        // through to BaseFragment.logEvent unchanged.
        logEvent(getString(R.string.leaddetails_statstab), false, false)

        // The business snapshot card is not hidden here; its visibility is decided only by
        // setupCards.
        requireView().findViewById<CardView>(ViewIds.businessSnapshotCard)?.setOnClickListener { view -> openBusinessSnapshot() }

        requireView().findViewById<CardView>(ViewIds.gpsDashboardCard)?.setOnClickListener { view -> openGpsDashboard() }
        requireView().findViewById<CardView>(ViewIds.gpsDashboardCard)?.visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.distReportsCard)?.setOnClickListener { view -> openDistReports() }
        requireView().findViewById<CardView>(ViewIds.distReportsCard)?.visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.cyclesReportsCard)?.setOnClickListener { view -> openCyclesReport() }
        requireView().findViewById<CardView>(ViewIds.cyclesReportsCard)?.visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.commissionsReportsCard)?.setOnClickListener { view -> openCommissionsReport() }
        requireView().findViewById<CardView>(ViewIds.commissionsReportsCard)?.visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.bonusCreditTransactionsCard)?.setOnClickListener { view -> openBonusCreditTransactionsReport() }
        requireView().findViewById<CardView>(ViewIds.bonusCreditTransactionsCard)?.visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.bonusCreditTokensCard)?.setOnClickListener { view -> openBonusCreditTokensReport() }
        requireView().findViewById<CardView>(ViewIds.bonusCreditTokensCard)?.visibility = View.GONE

        requireView().findViewById<CardView>(ViewIds.genealogyCard)?.setOnClickListener { view -> openGenealogy() }
        requireView().findViewById<CardView>(ViewIds.genealogyCard)?.visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.enrollerTreeCard)?.setOnClickListener { view -> openEnrollerTree() }
        requireView().findViewById<CardView>(ViewIds.enrollerTreeCard)?.visibility =
            View.GONE
        requireView().findViewById<CardView>(ViewIds.sponsorshipCard)?.setOnClickListener { view -> openSponsorship() }
        requireView().findViewById<CardView>(ViewIds.sponsorshipCard)?.visibility = View.GONE

        requireView().findViewById<CardView>(ViewIds.videoStatsCard)?.setOnClickListener { view -> openVideoStats() }
        requireView().findViewById<CardView>(ViewIds.videoStatsCard)?.visibility = View.GONE
        requireView().findViewById<CardView>(ViewIds.renmeNexCard)?.setOnClickListener { view -> openRenmeNex() }
        requireView().findViewById<CardView>(ViewIds.renmeNexCard)?.visibility = View.GONE

        // Tapping fromDateText opens showEndDatePicker, and that picker writes its result back
        // into fromDateText; the toDateText pair works the same way through showStartDatePicker.
        requireView().findViewById<TextView>(ViewIds.fromDateText)?.setOnClickListener { view -> showEndDatePicker() }
        requireView().findViewById<TextView>(ViewIds.toDateText)?.setOnClickListener { view -> showStartDatePicker() }
        requireView().findViewById<Button>(ViewIds.seeMoreButton)?.setOnClickListener { v -> toggleSeeMore() }
        // initDates must run before updateSeeMoreVisibility and setupCards only because it starts
        // the first load; the stats callback may arrive later and rebuilds the list on its own.
        initDates()
        updateSeeMoreVisibility()
        setupCards()
    }

    /**
     * Flips the button label between the see-more and see-less strings, then toggles every row
     * after the fourth (index 4 and up). Each row's visibility is inverted on its own rather than
     * set from the label, so the rows stay in step only while they all share one state. For
     * example, with six rows loaded collapsed, rows 4 and 5 go from GONE to VISIBLE and the label
     * becomes see-less.
     */
    private fun toggleSeeMore() {
        val button =
            requireView().findViewById<Button>(ViewIds.seeMoreButton)
        // Compares the displayed CharSequence with the localized string, so the label must exactly
        // equal R.string.general_seemore for the first branch to run.
        if (button.getText() == getString(R.string.general_seemore)) {
            button.setText(getString(R.string.general_seeless))
        } else {
            button.setText(getString(R.string.general_seemore))
        }
        val layout = requireView().findViewById<LinearLayout>(ViewIds.statsListLayout)
        if (layout != null) {
            val childCount = layout.childCount
            for (i in 0 until childCount) {
                if (i > 3) {
                    val childView = layout.getChildAt(i)
                    val shouldBeVisible = childView.visibility != View.VISIBLE
                    childView.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
                }
            }
        }
    }


    /**
     * Like the other report openers, this sends the user to the shared reports destination and
     * tells it which report to show through the "reportFeature" parcelable and the "reportTitle"
     * string.
     */
    private fun openBonusCreditTokensReport() {
        val args = Bundle()
        args.putParcelable("reportFeature", ReportFeature.BONUS_CREDIT_TOKENS)
        args.putString("reportTitle", getString(R.string.bonuscredittokensreports_title))
        navigateToDestination(this, R.id.navigation_reports, args)
    }

    private fun openBonusCreditTransactionsReport() {
        val args = Bundle()
        args.putParcelable("reportFeature", ReportFeature.BONUS_CREDIT_TRANSACTIONS)
        args.putString("reportTitle", getString(R.string.bonuscredittransactionsreports_title))
        navigateToDestination(this, R.id.navigation_reports, args)
    }

    private fun openBusinessSnapshot() {
        navigateToDestination(this, R.id.navigation_business_snapshot)
    }


    private fun openCommissionsReport() {
        val args = Bundle()
        args.putParcelable("reportFeature", ReportFeature.COMMISSIONS)
        args.putString("reportTitle", getString(R.string.commissionsreports_title))
        navigateToDestination(this, R.id.navigation_reports, args)
    }

    /**
     * Despite its name, this only applies the link-button theme to the see-more button and leaves
     * its visibility alone; showStats is what shows or hides it.
     */
    private fun hideSeeMoreButton() {
        val btn = requireView().findViewById<Button>(ViewIds.seeMoreButton)
        btn?.let { ThemeStyler.applyLinkButtonTheme(it) }
    }

    /**
     * Returns early when BaseFragment reports the view as not created, because both steps below go
     * through requireView(). It styles the see-more button and the no-stats text.
     */
    private fun updateSeeMoreVisibility() {
        if (!isViewCreated()) return
        hideSeeMoreButton()
        val tv = requireView().findViewById<TextView>(ViewIds.noStatsText)
        ThemeStyler.applyStandardTextColorBook(tv)
    }


    private fun openCyclesReport() {
        val args = Bundle()
        args.putParcelable("reportFeature", ReportFeature.CYCLES)
        args.putString("reportTitle", getString(R.string.cyclesreports_title))
        navigateToDestination(this, R.id.navigation_reports, args)
    }

    private fun openDistReports() {
        val args = Bundle()
        args.putParcelable("reportFeature", ReportFeature.DIST_REPORTS)
        args.putString("reportTitle", getString(R.string.distreports_title))
        navigateToDestination(this, R.id.navigation_reports, args)
    }

    private fun openRenmeNex() {
        navigateToDestination(this, R.id.navigation_email_stats)
    }

    /**
     * Opens a date picker created with today's date and writes the chosen day into toDateText,
     * then reloads stats with collapse false. The picker's month is zero-based, so one is added
     * before the date is built as month-day-year with dashes; for example month index 0 and day 9
     * give "1-9-" followed by the year, which DateUtils.convertDashToMonthDay turns into display
     * text.
     */
    private fun showStartDatePicker() {
        val datePicker = DatePickerFactory.create({ view, year, monthOfYear, dayOfMonth ->
            val monthPlus = monthOfYear + 1
            val result = "$monthPlus-$dayOfMonth-$year"
            requireView().findViewById<TextView>(ViewIds.toDateText)?.let {
                it.text = DateUtils.convertDashToMonthDay(result)
            }
            loadStats(false)
        }, true, java.util.Date())
        // Shows nothing if the fragment is no longer attached to a fragment manager.
        fragmentManager?.let { datePicker.show(it, "datePicker") }
    }

    /**
     * Navigates only when the themed enroller-tree URL is neither null nor empty; WebHelper fills
     * in the user placeholders before the URL is passed to the web view destination with a title.
     */
    private fun openEnrollerTree() {
        val enrollerTreeUrl = ThemeManager2.urls.jnsEnrollerTree
        if (enrollerTreeUrl != null && enrollerTreeUrl.isNotEmpty()) {
            val url = WebHelper.replaceUserPlaceholders(enrollerTreeUrl)
            val args = Bundle().apply {
                putString("name", getString(R.string.enrollertree_title))
                putString("url", url)
            }
            navigateToDestination(this, R.id.navigation_webview, args)
        }
    }

    private fun openGenealogy() {
        navigateToDestination(this, R.id.navigation_genealogy)
    }

    private fun openGpsDashboard() {
        navigateToDestination(this, R.id.navigation_gps_dashboard)
    }

    /**
     * Puts today's date in toDateText and the date seven days earlier in fromDateText, both in the
     * "MMM dd, yyyy" pattern with the device's default locale, then starts the first load with
     * collapse true. Calendar handles month and year rollover, so seven days back from the 3rd of
     * a month lands on a date in the previous month.
     */
    private fun initDates() {
        val date = java.util.Date()
        val dateFormat = java.text.SimpleDateFormat("MMM dd, yyyy")
        val today = dateFormat.format(date)
        requireView().findViewById<TextView>(ViewIds.toDateText)?.let {
            it.text = today
        }
        ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.toDateText))

        val cal = java.util.Calendar.getInstance()
        cal.time = date
        cal.add(java.util.Calendar.DAY_OF_YEAR, -7)
        val lastWeek = dateFormat.format(cal.time)
        requireView().findViewById<TextView>(ViewIds.fromDateText)?.let {
            it.text = lastWeek
        }
        ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.fromDateText))

        loadStats(true)

    }

    /**
     * Parses both date texts back into dates; either result may be null and is passed on
     * unchanged. The start date is sent as an ISO date-time and the end date as the end of its
     * day, so the range includes the whole last day. The callback reruns showStats with the same
     * collapse flag, so the first load collapses the list and reloads after a date pick do not.
     */
    private fun loadStats(collapse: Boolean) {
        val fd: java.util.Date? = DateUtils.parseMonthDayYear(
            requireView().findViewById<TextView>(ViewIds.fromDateText).text?.toString()
        )
        val date: java.util.Date? = DateUtils.parseMonthDayYear(
            requireView().findViewById<TextView>(ViewIds.toDateText).text?.toString()
        )

        statsViewModel.fetchStats(
            DateUtils.formatIsoDateTime(fd),
            DateUtils.formatEndOfDay(date)
        ) { data ->
            showStats(data, collapse)
        }
    }

    /**
     * The sponsorship URL comes from the view model rather than the theme URLs; when it is null,
     * nothing happens. Otherwise the web view opens with zoom enabled.
     */
    private fun openSponsorship() {
        val url: String? = statsViewModel.getSponsorship()
        if (url != null) {
            val args = Bundle().apply {
                putString("url", url)
                putBoolean("enableZoom", true)
                putString("name", getString(R.string.sponsorship_title))
            }
            navigateToDestination(this, R.id.navigation_webview, args)
        }
    }

    /**
     * Same flow as showStartDatePicker, except the chosen day is written into fromDateText before
     * stats are reloaded uncollapsed.
     */
    private fun showEndDatePicker() {
        val datePicker = DatePickerFactory.create({ view, year, monthOfYear, dayOfMonth ->
            val monthPlus = monthOfYear + 1
            val result = "$monthPlus-$dayOfMonth-$year"
            requireView().findViewById<TextView>(ViewIds.fromDateText)?.let {
                it.text = DateUtils.convertDashToMonthDay(result)
            }
            loadStats(false)
        }, true, java.util.Date())
        fragmentManager?.let { datePicker.show(it, "datePicker") }
    }

    /**
     * Rebuilds the stats list from scratch. Existing rows are removed first, so repeated loads
     * never stack rows. Every lookup goes through the nullable view, so a callback that arrives
     * after the view is destroyed does nothing. With an empty list, the see-more button and the
     * list are hidden and the no-stats text is shown.
     */
    private fun showStats(stats: ArrayList<AppStat>, collapse: Boolean) {
        view?.findViewById<LinearLayout>(ViewIds.statsListLayout)?.let { it.removeAllViews() }
        val s = ArrayList(stats)
        if (s.isNotEmpty()) {
            view?.findViewById<LinearLayout>(ViewIds.statsListLayout)?.let { it.visibility = View.VISIBLE }
            val seeMore = view?.findViewById<Button>(ViewIds.seeMoreButton)
            // The threshold of four matches the collapse rule below and the index check in
            // toggleSeeMore: with exactly four stats everything fits, so the button is hidden,
            // while a fifth stat makes it visible.
            if (s.size <= 4) {
                seeMore?.visibility = View.GONE
            } else {
                seeMore?.visibility = View.VISIBLE
            }
            view?.findViewById<TextView>(ViewIds.noStatsText)?.let { it.visibility = View.GONE }
            for (i in s.indices) {
                val stat = s[i]
                // Rows are inflated without a parent, so layout params from the row layout's root
                // are not applied. If the activity is gone, the row is null and is skipped.
                val ll = activity?.let {
                    LayoutInflater.from(it).inflate(R.layout.list_item_app_stat, null)
                }
                ll?.let {
                    it.findViewById<TextView>(R.id.tv_statTitle)?.text = stat.displayName ?: ""
                }
                // A stat whose display name equals this exact string is shown under the
                // replacement title instead.
                if (stat.displayName == "Video Stats Vieed") {
                    ll?.let {
                        it.findViewById<TextView>(R.id.tv_statTitle)?.text = "Video Stats Viewed"
                    }
                }
                ll?.let {
                    ThemeStyler.applyStandardTextColorBook(it.findViewById<TextView>(R.id.tv_statTitle))
                }
                ll?.let {
                    it.findViewById<TextView>(R.id.tv_statCount)?.text = stat.count.toString()
                }
                ll?.let {
                    ThemeStyler.applyStandardTextColorBook(it.findViewById<TextView>(R.id.tv_statCount))
                }
                // When collapse is true, only rows 0 through 3 are visible. When it is false,
                // visibility is not set, so rows keep whatever visibility the inflated layout
                // gives them.
                if (collapse) {
                    if (i <= 3) {
                        ll?.visibility = View.VISIBLE
                    } else {
                        ll?.visibility = View.GONE
                    }
                }
                view?.findViewById<LinearLayout>(ViewIds.statsListLayout)?.let { container ->
                    ll?.let { container.addView(it) }
                }
            }
        } else {
            view?.findViewById<Button>(ViewIds.seeMoreButton)?.let { it.visibility = View.GONE }

            view?.findViewById<LinearLayout>(ViewIds.statsListLayout)?.let { it.visibility = View.GONE }
            view?.findViewById<TextView>(ViewIds.noStatsText)?.let { it.visibility = View.VISIBLE }
        }
    }

    /**
     * Does nothing when there is no activity. Cards tied to reports, genealogy, enroller tree and
     * sponsorship are re-shown by feature flag only when the application ID matches; in other
     * builds they stay GONE from onViewCreated. The country and affiliate checks run after the
     * flags, so they override them and can only hide cards.
     */
    private fun setupCards() {
        activity?.let {
            if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
                WebViewConfigurator.setVisibleIf(
                    requireView().findViewById<CardView>(ViewIds.gpsDashboardCard),
                    ThemeManager2.features.gpsDashboard
                )
                WebViewConfigurator.setVisibleIf(
                    requireView().findViewById<CardView>(ViewIds.distReportsCard),
                    ThemeManager2.features.distReports
                )
                WebViewConfigurator.setVisibleIf(
                    requireView().findViewById<CardView>(ViewIds.cyclesReportsCard),
                    ThemeManager2.features.cyclesReports
                )
                WebViewConfigurator.setVisibleIf(
                    requireView().findViewById<CardView>(ViewIds.commissionsReportsCard),
                    ThemeManager2.features.commissionsReports
                )
                WebViewConfigurator.setVisibleIf(
                    requireView().findViewById<CardView>(ViewIds.bonusCreditTransactionsCard),
                    ThemeManager2.features.bonusCreditTransactionsReports
                )
                WebViewConfigurator.setVisibleIf(
                    requireView().findViewById<CardView>(ViewIds.bonusCreditTokensCard),
                    ThemeManager2.features.bonusCreditTokensReports
                )
                WebViewConfigurator.setVisibleIf(
                    requireView().findViewById<CardView>(ViewIds.genealogyCard),
                    ThemeManager2.features.genealogy
                )
                WebViewConfigurator.setVisibleIf(
                    requireView().findViewById<CardView>(ViewIds.enrollerTreeCard),
                    ThemeManager2.features.enrollerTree
                )
                WebViewConfigurator.setVisibleIf(
                    requireView().findViewById<CardView>(ViewIds.sponsorshipCard),
                    ThemeManager2.features.sponsorship
                )

                // Country is compared case-insensitively with "cn", so "CN" also hides the GPS
                // dashboard, cycles, genealogy, enroller-tree and sponsorship cards; a user or
                // country that is null leaves the flags in charge.
                val currentUser: User? = UserSessionManager.getCurrentUser()
                if (currentUser != null) {
                    val country: String? = currentUser.country
                    if (country != null && country.toLowerCase() == "cn") {
                        requireView().findViewById<CardView>(ViewIds.gpsDashboardCard)?.visibility = View.GONE
                        requireView().findViewById<CardView>(ViewIds.cyclesReportsCard)?.visibility = View.GONE

                        requireView().findViewById<CardView>(ViewIds.genealogyCard)?.visibility = View.GONE
                        requireView().findViewById<CardView>(ViewIds.enrollerTreeCard)?.visibility = View.GONE
                        requireView().findViewById<CardView>(ViewIds.sponsorshipCard)?.visibility = View.GONE
                    }
                }

                // Affiliate users lose the enroller-tree, genealogy and sponsorship cards whatever
                // the flags or country say.
                val user: User? = UserSessionManager.getCurrentUser()
                if (user != null) {
                    if (user.isAffiliate()) {
                        requireView().findViewById<CardView>(ViewIds.enrollerTreeCard)?.visibility = View.GONE
                        requireView().findViewById<CardView>(ViewIds.genealogyCard)?.visibility = View.GONE
                        requireView().findViewById<CardView>(ViewIds.sponsorshipCard)?.visibility = View.GONE
                    }
                }
            }

            // These four cards are decided by their feature flags in every build, with no
            // user-based override.
            WebViewConfigurator.setVisibleIf(
                requireView().findViewById<CardView>(ViewIds.businessSnapshotCard),
                ThemeManager2.features.businessSnapshot
            )
            WebViewConfigurator.setVisibleIf(
                requireView().findViewById<CardView>(ViewIds.videoStatsCard),
                ThemeManager2.features.videoStats
            )
            WebViewConfigurator.setVisibleIf(
                requireView().findViewById<CardView>(ViewIds.renmeNexCard),
                ThemeManager2.features.renmeNex
            )
            WebViewConfigurator.setVisibleIf(
                requireView().findViewById<CardView>(ViewIds.appStatsCard),
                ThemeManager2.features.appStats
            )
            // Each card image is loaded by a fixed cache key from the themed image source, and the
            // callback looks the ImageView up through the nullable view, so a load that finishes
            // after the view is destroyed is dropped. Label styling runs right away and does not
            // wait for the image.
            ImageCache.loadImage(
                "image_stats_businesssnapshot",
                ThemeManager2.images.statsBusinessSnapshot,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.businessSnapshotImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.businessSnapshotLabel))

            ImageCache.loadImage(
                "image_stats_gpsdashboard",
                ThemeManager2.images.statsGpsDashboard,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.gpsDashboardImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.gpsDashboardLabel))

            ImageCache.loadImage(
                "image_stats_distreports",
                ThemeManager2.images.statsDistReports,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.distReportsImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.distReportsLabel))

            ImageCache.loadImage(
                "image_stats_cyclesreports",
                ThemeManager2.images.statsCyclesReports,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.cyclesReportsImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.cyclesReportsLabel))

            ImageCache.loadImage(
                "image_stats_commissionsreports",
                ThemeManager2.images.statsCommissionsReports,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.commissionsReportsImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.commissionsReportsLabel))

            ImageCache.loadImage(
                "image_stats_genealogy",
                ThemeManager2.images.statsGenealogy,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.genealogyImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.genealogyLabel))

            ImageCache.loadImage(
                "image_stats_enrollertree",
                ThemeManager2.images.statsEnrollerTree,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.enrollerTreeImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.enrollerTreeLabel))

            ImageCache.loadImage(
                "image_stats_sponsorship",
                ThemeManager2.images.statsSponsorship,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.sponsorshipImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.sponsorshipLabel))

            ImageCache.loadImage(
                "image_stats_bonuscredittransactionsreports",
                ThemeManager2.images.statsBonusCreditTransactionsReports,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.bonusCreditTransactionsImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.bonusCreditTransactionsLabel))

            ImageCache.loadImage(
                "image_stats_bonuscredittokensreports",
                ThemeManager2.images.statsBonusCreditTokensReports,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.bonusCreditTokensImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.bonusCreditTokensLabel))

            ImageCache.loadImage(
                "image_stats_videostats",
                ThemeManager2.images.statsVideoStats,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.videoStatsImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.videoStatsLabel))

            ImageCache.loadImage(
                "image_stats_renmenex",
                ThemeManager2.images.statsRenmeNex,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.renmeNexImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.renmeNexLabel))

            ImageCache.loadImage(
                "image_stats_appstats",
                ThemeManager2.images.statsAppStats,
                ImageCachedType.APPTHEME
            ) { drawable: android.graphics.drawable.Drawable? ->
                view?.findViewById<ImageView>(ViewIds.appStatsImage)?.setImageDrawable(drawable)
            }
            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.appStatsLabel))
        }
    }

    private fun openVideoStats() {
        navigateToDestination(this, R.id.navigation_video_stats)
    }

    companion object
}
