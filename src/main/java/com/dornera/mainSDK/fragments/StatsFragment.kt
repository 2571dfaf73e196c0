/*
 * Shows a stats screen made of feature cards and a list of app-usage counts for a chosen date
 * range. onViewCreated wires the card and date listeners and hides several cards. It then runs
 * initAppStats, customizeView and updateUI in that order, and updateUI reapplies card visibility
 * from feature flags and loads each card image. The date range is held only in the two date text
 * views: initAppStats and the pickers write them, and refreshAppStats reads them back and fetches
 * from the server through getUserAppStats. Returned stats pass filterAppStats, then
 * updateAppStatsUI rebuilds the ll_stats rows, showing four at first with an expand button that
 * toggles the rest.
 */
package com.dornera.mainSDK.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import androidx.cardview.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppUtils
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.dialogs.DatePickerFragment
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.stats.AppStat
import com.dornera.mainSDK.network.ApiClient
import com.dornera.mainSDK.util.DateUtils
import com.dornera.mainSDK.util.WebViewConfigurator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Other screens are opened by casting the host activity to MainActivity, so attaching this
 * fragment to any other activity type would throw ClassCastException on those presses.
 */
class StatsFragment : SMFragment() {

    /**
     * Set true in onViewCreated before customizeView runs and never reset here; customizeView is
     * its only reader.
     */
    private var isFragmentViewCreated: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.leaddetails_statstab), false,false)

        // Each card gets its click target here, and updateUI later passes the cards with their
        // feature flags to CardVisibility.applyVisibility.
        requireView().findViewById<CardView>(ViewIds.cv_business_snapshot)?.let { imageView ->
            imageView.setOnClickListener { businessSnapshotPressed() }
        }
        requireView().findViewById<CardView>(ViewIds.cv_gps)?.let { imageView ->
            imageView.setOnClickListener { gpsDashboardPressed() }
        }
        // The GPS, reports, genealogy and enroller tree cards all start hidden here.
        requireView().findViewById<CardView>(ViewIds.cv_gps)?.let { imageView ->
            imageView.visibility = View.GONE
        }
        requireView().findViewById<CardView>(ViewIds.cv_reports)?.let { imageView ->
            imageView.setOnClickListener { reportsPressed() }
        }
        requireView().findViewById<CardView>(ViewIds.cv_reports).setVisibility(View.GONE)
        requireView().findViewById<CardView>(ViewIds.cv_genealogy)?.let { imageView ->
            imageView.setOnClickListener { genealogyPressed() }
        }
        requireView().findViewById<CardView>(ViewIds.cv_genealogy)?.let { imageView ->
            imageView.visibility = View.GONE
        }
        requireView().findViewById<CardView>(ViewIds.cv_enrollertree)?.let { imageView ->
            imageView.setOnClickListener { enrollertreePressed() }
        }
        requireView().findViewById<CardView>(ViewIds.cv_enrollertree).setVisibility(View.GONE)

        requireView().findViewById<CardView>(ViewIds.cv_video_stats)?.let { imageView ->
            imageView.setOnClickListener { videoStatsPressed() }
        }

        // Video stats also starts hidden, but updateUI passes it to applyVisibility under every
        // package name.
        requireView().findViewById<CardView>(ViewIds.cv_video_stats)?.let { imageView ->
            imageView.visibility = View.GONE
        }
        requireView().findViewById<TextView>(ViewIds.tv_start_date)?.setOnClickListener { startDatePressed() }
        requireView().findViewById<TextView>(ViewIds.tv_end_date)?.setOnClickListener { endDatePressed() }
        requireView().findViewById<Button>(ViewIds.btn_appstats_expand)?.setOnClickListener { appStatsExpandPressed() }

        // Must be set before customizeView, which does nothing while this flag is false.
        isFragmentViewCreated = true

        // Order matters: initAppStats fills the date text views that refreshAppStats parses, and
        // it starts the first fetch with the four-row default.
        initAppStats()

        customizeView()

        updateUI()
    }

    /**
     * This and the other presenting methods do nothing while the fragment is detached, since
     * activity is then null.
     */
    private fun businessSnapshotPressed() {
        activity?.let {
            (it as MainActivity).present(BusinessSnapshotFragment(), null)
        }
    }

    private fun gpsDashboardPressed() {
        activity?.let {
            (it as MainActivity).present(GPSDashboardFragment(), null)
        }
    }

    private fun reportsPressed() {
        activity?.let {
            (it as MainActivity).present(ReportsFragment(), null)
        }
    }

    /**
     * The picked day replaces the start date text, which is the only stored copy of the range
     * start, and stats are then fetched again.
     */
    private fun startDatePressed() {
        val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val month = monthOfYear.plus(1)

            //update the ui
            val tvStartDate = requireView().findViewById<TextView>(ViewIds.tv_start_date)
            // DatePickerDialog numbers months from 0, hence the +1 above: picking the first month
            // gives monthOfYear 0 and a month-day-year string starting with 1-, which
            // formatDisplayDate turns into display text.
            tvStartDate?.let { tv ->
                tv.text = DateUtils.formatDisplayDate("${month}-${dayOfMonth}-${year}")
            }

            //get app stats from server
            refreshAppStats(false)
        }

        val newFragment = DatePickerFragment.newInstance(listener, true)
        newFragment.show(fragmentManager, "datePicker")

    }

    /**
     * Follows the same flow as startDatePressed for the end date; both pass false to
     * refreshAppStats, so the rebuilt rows skip the four-row cut and keep the visibility their
     * layout gives them.
     */
    private fun endDatePressed() {
        val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val month = monthOfYear.plus(1)

            //update the ui
            val tvEndDate = requireView().findViewById<TextView>(ViewIds.tv_end_date)
            tvEndDate?.let { tv ->
                tv.text = DateUtils.formatDisplayDate("${month}-${dayOfMonth}-${year}")
            }

            //get app stats from server
            refreshAppStats(false)
        }

        val newFragment = DatePickerFragment.newInstance(listener, true)
        newFragment.show(fragmentManager, "datePicker")
    }

    /**
     * Flips the button label between see more and see less, then flips the visibility of every
     * stat row after the first four; rows 0 to 3 are never touched.
     */
    private fun appStatsExpandPressed() {
        val btnAppStatsExpand = requireView().findViewById<Button>(ViewIds.btn_appstats_expand)
        // The label is the only record of the expanded state, and any text other than see more is
        // treated as expanded and flips back to see more.
        if (btnAppStatsExpand.text == getString(R.string.general_seemore)) {
            requireView().findViewById<Button>(ViewIds.btn_appstats_expand).text =
                getString(R.string.general_seeless)
        } else {
            requireView().findViewById<Button>(ViewIds.btn_appstats_expand).text =
                getString(R.string.general_seemore)
        }

        requireView().findViewById<LinearLayout>(ViewIds.ll_stats)?.let { layout ->
            val numChildren = layout.childCount
            var i = 0
            while (i < numChildren) {
                // For example, with 6 rows, indexes 4 and 5 switch between VISIBLE and GONE on
                // each press, while 0 to 3 fall into the empty branch.
                when (i) {
                    0, 1, 2, 3 -> {
                    }
                    else -> {
                        val child = layout.getChildAt(i)
                        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
                        if (child.visibility == View.VISIBLE) {
                            child.visibility = View.GONE
                        } else {
                            child.visibility = View.VISIBLE
                        }
                    }
                }
                ++i
            }
        }
    }

    private fun genealogyPressed() {
        activity?.let {
            (it as MainActivity).present(GenealogyFragment(), null)
        }
    }

    /**
     * Opens the enroller tree URL from user config in a web view; a null or empty value makes the
     * press do nothing.
     */
    private fun enrollertreePressed() {
        val jnsEnrollerTree = AppConfig.userConfig().jnsEnrollerTree
        if (jnsEnrollerTree != null && jnsEnrollerTree.isNotEmpty()) {
            // The resolved URL and title are passed to WebViewFragment in a bundle under the keys
            // name and url.
            val url = AppUtils.resolveUrl(jnsEnrollerTree)
            // present the web view
            val args = Bundle()
            args.putString("name", getString(R.string.enrollertree_title))
            args.putString("url", url)
            activity?.let {
                (it as MainActivity).present(WebViewFragment(), args)
            }
        }
    }

    private fun videoStatsPressed() {
        activity?.let {
            (it as MainActivity).present(VideoStatsFragment(), null)
        }
    }

    /**
     * The fetch is skipped silently when success is false, the view is gone, data is null, or parsing gives null. In
     * those cases the old rows and labels stay as they were.
     */
    private fun getUserAppStats(startDate: String, endDate: String, defaultDisplay: Boolean) {
        // The result arrives in a callback, so the view may be gone by then; the view check keeps
        // updateAppStatsUI and its requireView calls from running on a destroyed view.
        ApiClient.EventApi.fetchAppStats(startDate, endDate) { response ->
            if (response.success && view != null) {
                val resp = response.data
                if (resp != null) {
                    // A TypeToken subclass is needed because a plain class literal loses the
                    // AppStat element type to erasure, and Gson would then build generic maps
                    // instead of AppStat objects.
                    val listType = AppStatListType().type
                    // The response data is turned into a JSON string with toString and parsed
                    // again; a JSON null gives a null list, which the let below skips.
                    val appStatArray: ArrayList<AppStat>? = Gson().fromJson(resp.toString(), listType)
                    appStatArray?.let {
                        updateAppStatsUI(it, defaultDisplay)
                    }
                }
            }
        }
    }

    /**
     * The whole body is skipped while no activity is attached; otherwise it applies feature-flag
     * visibility to each card, loads each card's themed image, and styles its header.
     */
    private fun updateUI() {
        activity?.let {

       // Only this package name lets the GPS, reports, genealogy and enroller tree cards follow
       // their feature flags; under any other package they keep the GONE set in onViewCreated.
       if (AppUtils.packageName().equals("com.jeunesseglobal.JMobile"))
        {
            WebViewConfigurator.CardVisibility.applyVisibility(requireView().findViewById<CardView>(ViewIds.cv_gps), AppConfig.featureFlags().gpsDashboard)
            WebViewConfigurator.CardVisibility.applyVisibility(requireView().findViewById<CardView>(ViewIds.cv_reports), AppConfig.featureFlags().reports)

            WebViewConfigurator.CardVisibility.applyVisibility(requireView().findViewById<CardView>(ViewIds.cv_genealogy), AppConfig.featureFlags().genealogy)

            WebViewConfigurator.CardVisibility.applyVisibility(requireView().findViewById<CardView>(ViewIds.cv_enrollertree), AppConfig.featureFlags().enrollerTree)

        }
            // handle business snapshot feature
            WebViewConfigurator.CardVisibility.applyVisibility(requireView().findViewById<CardView>(ViewIds.cv_business_snapshot), AppConfig.featureFlags().businessSnapshot)

            // handle video stats feature
            WebViewConfigurator.CardVisibility.applyVisibility(requireView().findViewById<CardView>(ViewIds.cv_video_stats), AppConfig.featureFlags().videoStats)

            // handle app stats feature
            WebViewConfigurator.CardVisibility.applyVisibility(requireView().findViewById<CardView>(ViewIds.cv_app_stats), AppConfig.featureFlags().appStats)

            // update business snapshot image
            ImageLoader.loadImage(AppConfig.businessSnapshotTheme(), AppConfig.statsImages().statsBusinessSnapshot, ImageCachedType.APPTHEME) { drawable ->
                requireView().findViewById<ImageView>(ViewIds.img_home)?.let { imageView ->
                    imageView.setImageDrawable(drawable)
                }
            }

            // Header styling runs right after the load call, not inside its image callback, so it
            // does not depend on the drawable arriving; the same pattern repeats for every card
            // below.
            ViewStyler.styleHeader(requireView().findViewById<TextView>(ViewIds.tv_business_snapshot))

            // update gps dashboard image
            ImageLoader.loadImage(AppConfig.gpsTheme(), AppConfig.statsImages().statsGpsDashboard, ImageCachedType.APPTHEME) { drawable ->
                requireView().findViewById<ImageView>(ViewIds.img_gps)?.let { imageView ->
                    imageView.setImageDrawable(drawable)
                }
            }

            ViewStyler.styleHeader(requireView().findViewById<TextView>(ViewIds.tv_gps))

            // update reports image
            ImageLoader.loadImage(AppConfig.reportsTheme(), AppConfig.statsImages().statsReports, ImageCachedType.APPTHEME) { drawable ->
                requireView().findViewById<ImageView>(ViewIds.img_reports)?.let { imageView ->
                    imageView.setImageDrawable(drawable)
                }
            }

            ViewStyler.styleHeader(requireView().findViewById<TextView>(ViewIds.tv_reports))

            // update genealogy image
            ImageLoader.loadImage(AppConfig.genealogyTheme(), AppConfig.statsImages().statsGenealogy, ImageCachedType.APPTHEME) { drawable ->
                requireView().findViewById<ImageView>(ViewIds.img_genealogy)?.let { imageView ->
                    imageView.setImageDrawable(drawable)
                }
            }

            ViewStyler.styleHeader(requireView().findViewById<TextView>(ViewIds.tv_business_genealogy))

            // update enroller tree image
            ImageLoader.loadImage(AppConfig.enrollerTreeTheme(), AppConfig.statsImages().statsEnrollerTree, ImageCachedType.APPTHEME) { drawable ->
                requireView().findViewById<ImageView>(ViewIds.img_enrollertree)?.let { imageView ->
                    imageView.setImageDrawable(drawable)
                }
            }

            ViewStyler.styleHeader(requireView().findViewById<TextView>(ViewIds.tv_enrollertree))

            // update video stats image
            ImageLoader.loadImage(AppConfig.videoStatsTheme(), AppConfig.statsImages().statsVideoStats, ImageCachedType.APPTHEME) { drawable ->
                requireView().findViewById<ImageView>(ViewIds.img_videostats)?.let { imageView ->
                    imageView.setImageDrawable(drawable)
                }
            }

            ViewStyler.styleHeader(requireView().findViewById<TextView>(ViewIds.tv_video_stats))

            // update app stats image
            ImageLoader.loadImage(AppConfig.appStatsTheme(), AppConfig.statsImages().statsAppStats, ImageCachedType.APPTHEME) { drawable ->
                requireView().findViewById<ImageView>(ViewIds.img_appstats)?.let { imageView ->
                    imageView.setImageDrawable(drawable)
                }
            }

            // App stats is the only card here that gets an image and a header but no click
            // listener in onViewCreated.
            ViewStyler.styleHeader(requireView().findViewById<TextView>(ViewIds.tv_app_stats))
        }
    }

    /**
     * Styles the expand button and the no-stats text, and does nothing unless onViewCreated has
     * already set isFragmentViewCreated.
     */
    private fun customizeView() {
        if (isFragmentViewCreated) {
            // Customize the buttons
            customizeButtons()

            // Customize the text views
            ViewStyler.styleText(requireView().findViewById<TextView>(ViewIds.tv_noappstats))
        }
    }

    private fun customizeButtons() {
        // Style the expand button
        requireView().findViewById<Button>(ViewIds.btn_appstats_expand)?.let { btn ->
            ViewStyler.styleButton(btn)
        }
    }

    /**
     * Sets the default range: the end date is today and the start date is seven days earlier, both
     * written as MMM dd, yyyy text in the default locale. It then fetches with the four-row
     * default.
     */
    private fun initAppStats() {
        val date = Date()
        val sdf = SimpleDateFormat("MMM dd, yyyy")
        val cal = Calendar.getInstance()
        cal.time = date

        val endDateText = sdf.format(date)
        requireView().findViewById<TextView>(ViewIds.tv_end_date)?.let { textView ->
            textView.text = endDateText
        }

        ViewStyler.styleHeader(requireView().findViewById<TextView>(ViewIds.tv_end_date))

        // Subtracting from DAY_OF_YEAR lets Calendar roll back across month and year boundaries,
        // so the first days of a year give a start date in the previous December.
        cal.add(Calendar.DAY_OF_YEAR, -7)
        val startDateText = sdf.format(cal.time)
        requireView().findViewById<TextView>(ViewIds.tv_start_date)?.let { textView ->
            textView.text = startDateText
        }

        ViewStyler.styleHeader(requireView().findViewById<TextView>(ViewIds.tv_start_date))

        refreshAppStats(true)
    }

    /**
     * Reads the range back from the two text views rather than from stored fields; toStartParam
     * and toEndParam turn the parsed dates into the request arguments.
     */
    private fun refreshAppStats(isDefaultDisplay: Boolean) {
        val startDateText = requireView().findViewById<TextView>(ViewIds.tv_start_date).text
        val startDate = DateUtils.parseDisplayDate(startDateText?.toString())
        val endDateText = requireView().findViewById<TextView>(ViewIds.tv_end_date).text
        val endDate = DateUtils.parseDisplayDate(endDateText?.toString())

        getUserAppStats(DateUtils.toStartParam(startDate), DateUtils.toEndParam(endDate), isDefaultDisplay)
    }

    /**
     * Rebuilds ll_stats from scratch on each call, so no rows from an earlier range remain.
     */
    private fun updateAppStatsUI(appStats: ArrayList<AppStat>, defaultDisplay: Boolean) {
        requireView().findViewById<LinearLayout>(ViewIds.ll_stats)?.let { layout ->
            layout.removeAllViews()
        }
        val stats = ArrayList<AppStat>()
        stats.addAll(filterAppStats(appStats))

        var i = 0

        // More than four filtered stats show the expand button; for example, 4 stats hide it and 5
        // show it.
        if (stats.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_stats)?.visibility = View.VISIBLE
            if (stats.size <= 4) {
                requireView().findViewById<Button>(ViewIds.btn_appstats_expand)?.visibility =
                    View.GONE
            } else {
                requireView().findViewById<Button>(ViewIds.btn_appstats_expand)?.visibility =
                    View.VISIBLE
            }
            requireView().findViewById<TextView>(ViewIds.tv_noappstats)?.visibility = View.GONE

            val total = stats.size
            while (i < total) {
                val appStat = stats[i]
                activity?.let {
                    val inflater = LayoutInflater.from(it)
                    // Inflating with a null parent drops the layout params of the row's root, so
                    // addView gives the row the LinearLayout defaults.
                    val stat = inflater.inflate(R.layout.list_item_app_stat, null)

                    val statTitle = stat?.findViewById<TextView>(R.id.tv_statTitle)
                    // A null displayName shows as an empty title rather than the text null.
                    statTitle?.text = appStat.displayName ?: ""
                    ViewStyler.styleText(statTitle)

                    val statCount = stat?.findViewById<TextView>(R.id.tv_statCount)
                    statCount?.text = appStat.count.toString()
                    ViewStyler.styleText(statCount)

                    // With defaultDisplay set, rows 0 to 3 show and the rest start GONE, matching
                    // the see-more toggle that never touches the first four; for example, 6 stats
                    // give 4 visible rows and 2 hidden ones.
                    if (defaultDisplay) {
                        if (i <= 3) {
                            stat?.visibility = View.VISIBLE
                        } else {
                            stat?.visibility = View.GONE
                        }
                    }

                    //add the stat view
                    requireView().findViewById<LinearLayout>(ViewIds.ll_stats)?.addView(stat)
                }
                // The index advances even when no activity is attached, so that row is skipped,
                // not retried.
                ++i
            }
        } else {
            // With nothing left after filtering, the list and the expand button hide and the
            // no-stats text shows instead.
            requireView().findViewById<Button>(ViewIds.btn_appstats_expand)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.ll_stats)?.visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_noappstats)?.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps only stats whose key matches one of the listed AnalyticsTracker keys, in input order
     * and with duplicates kept; stats with unmatched keys are dropped.
     */
    private fun filterAppStats(appStats: ArrayList<AppStat>): ArrayList<AppStat> {
        val allowedAppStats = ArrayList<AppStat>()

        for (appStat in  appStats) {
            // The when checks these computed keys top to bottom and takes the first match.
            // Welcome, test, downloads, live chat, search locator, profile, quick contacts and
            // logout stats are always kept; the rest are kept only when their feature flag is on.
            when(appStat.key) {
                AnalyticsTracker.welcomeKey() ->
                    allowedAppStats.add(appStat)
                AnalyticsTracker.newsFeedKey() -> {
                    if (AppConfig.featureFlags().newsFeed) {
                        allowedAppStats.add(appStat)
                    }
                }
                AnalyticsTracker.trainingVideosKey() -> {
                    if (AppConfig.featureFlags().trainingVideos) {
                        allowedAppStats.add(appStat)
                    }

                }
                AnalyticsTracker.videosKey() -> {
                    if (AppConfig.featureFlags().videos) {
                        allowedAppStats.add(appStat)
                    }
                }
                AnalyticsTracker.videoPlaylistKey() -> {
                    if (AppConfig.featureFlags().videoPlaylist) {
                        allowedAppStats.add(appStat)
                    }
                }
                AnalyticsTracker.youtubeVideosKey() -> {
                    if (AppConfig.featureFlags().youtubeVideos) {
                        allowedAppStats.add(appStat)
                    }
                }
                AnalyticsTracker.optimismsKey() -> {
                    if (AppConfig.featureFlags().optimisms) {
                        allowedAppStats.add(appStat)
                    }
                }
                AnalyticsTracker.testKey() ->
                    allowedAppStats.add(appStat)
                AnalyticsTracker.downloadsKey() ->
                    allowedAppStats.add(appStat)
                AnalyticsTracker.manageGroupsKey() -> {
                    if (AppConfig.featureFlags().manageGroups) {
                        allowedAppStats.add(appStat)
                    }
                }
                AnalyticsTracker.videoStatsKey() -> {
                    if (AppConfig.featureFlags().videoStats) {
                        allowedAppStats.add(appStat)
                    }
                }
                AnalyticsTracker.liveChatKey() ->
                    allowedAppStats.add(appStat)
                AnalyticsTracker.searchLocatorKey() ->
                    allowedAppStats.add(appStat)
                AnalyticsTracker.profileKey() ->
                    allowedAppStats.add(appStat)
                AnalyticsTracker.quickContactsKey() ->
                    allowedAppStats.add(appStat)
                AnalyticsTracker.logoutKey() ->
                    allowedAppStats.add(appStat)
            }
        }

        return allowedAppStats
    }

    companion object {
        /**
         * Returns a new instance with no arguments bundle set.
         */
        fun create(): StatsFragment {
            return StatsFragment()
        }
    }

}
