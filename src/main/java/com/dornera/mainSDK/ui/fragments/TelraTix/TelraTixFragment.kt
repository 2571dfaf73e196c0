/*
 * Shows email and video campaign statistics in two lists fed by TelraTixViewModel. onViewCreated
 * obtains the view model, attaches both adapters and styles the headers. It then sets card and
 * empty-text visibility, passes an optional "lead" argument to the view model and observes its two
 * live lists. Each observed list is copied into a new list and handed to its adapter, and the same
 * step decides whether the matching "no data" text stays visible. Tapping a video row asks the
 * view model for that stat as JSON and navigates to its detail screen with it.
 */
package com.dornera.mainSDK.ui.fragments.TelraTix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.ids.ViewIds
import app.telratix.EmailStatAdapter
import app.telratix.TelraTixViewModel
import app.telratix.VideoStatAdapter
import app.ui.navigateToDestination
import app.ui.navigateUp
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.stats.EmailCampaignStat
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import ui.BaseFragment

class TelraTixFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated; openVideoStats depends on this, and the click listener that calls
     * it is only set afterwards.
     */
    private lateinit var telraTixViewModel: TelraTixViewModel

    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Built at construction with the application context and an empty list; observed data later
     * replaces its contents through replaceEmails.
     */
    private val renmeNexAdapter = EmailStatAdapter(
        SMApplication.appContext(),
        arrayListOf()
    )

    /**
     * Starts empty and is refilled through replaceItems whenever video stats arrive.
     */
    private val videoStatsAdapter = VideoStatAdapter(arrayListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the fragment receive menu callbacks, including the home item handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_lead_stats, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun styleLabels() {
        val styler = ThemeStyler
        styler.applyStandardTextColor(findCachedView(ViewIds.renmeNexHeader) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.videoStatsHeader) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.noRenmeNexText) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.noVideoStatsText) as? TextView)
    }

    private fun showRenmeNex(renmeNex: ArrayList<EmailCampaignStat>) {
        val noRenmeNex = findCachedView(ViewIds.noRenmeNexText) as? TextView
        // Example: an empty list shows the "no data" text, and a list of three stats hides it.
        noRenmeNex?.visibility = if (renmeNex.isEmpty()) View.VISIBLE else View.GONE

        renmeNexAdapter.replaceEmails(renmeNex)
    }

    /**
     * Cards are hidden only for features that are switched off, while both empty texts are made
     * visible until observed data decides otherwise.
     */
    private fun configureVisibility() {
        // Check if we are using email stats as a campaign.
        if (!ThemeManager2.features.startEmailCampaign) {
            findCachedView(ViewIds.renmeNexCard)?.let { view ->
                if (view is CardView) {
                    view.visibility = View.GONE
                }
            }
        }

        // Check if we use video stats has a campaign.
        if (!ThemeManager2.features.videoStats) {
            findCachedView(ViewIds.videoStatsCard)?.let { view ->
                if (view is CardView) {
                    view.visibility = View.GONE
                }
            }
        }

        // Shown up front, so the empty text is visible until the first list arrives and
        // showRenmeNex hides it.
        findCachedView(ViewIds.noRenmeNexText)?.let { view ->
            if (view is TextView) {
                view.visibility = View.VISIBLE
            }
        }

        findCachedView(ViewIds.noVideoStatsText)?.let { view ->
            if (view is TextView) {
                view.visibility = View.VISIBLE
            }
        }
    }

    private fun showVideoStats(videoStats: ArrayList<VideoCampaignStat>) {
        // See if we are to not have any video campaign stats to display.
        val noVideoStats = findCachedView(ViewIds.noVideoStatsText) as? TextView
        // Same rule as the email list: visible only for an empty list.
        noVideoStats?.visibility = if (videoStats.isEmpty()) View.VISIBLE else View.GONE

        videoStatsAdapter.replaceItems(videoStats)
    }

    private fun openVideoStats(position: Int) {
        // The view model builds the JSON string for the row position; the fragment only forwards
        // it under the "videoStat" key.
        telraTixViewModel.getVideoStatJson(position) { videoStat ->
            val bundleData = Bundle().apply { putString("videoStat", videoStat) }
            navigateToDestination(this, R.id.navigation_video_campaign_stats_details, bundleData)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same instance is returned when the view is recreated.
        telraTixViewModel = ViewModelProviders.of(this).get(TelraTixViewModel::class.java)

        logEvent(getString(R.string.telratix_title), true, true)

        findCachedView(ViewIds.renmeNexList)?.let { view ->
            if (view is ListView) {
                view.adapter = renmeNexAdapter
            }
        }

        findCachedView(ViewIds.videoStatsList)?.let { view ->
            if (view is ListView) {
                view.adapter = videoStatsAdapter
            }
        }

        // Looks up the same list a second time; the cache returns the view found above.
        findCachedView(ViewIds.videoStatsList)?.let { view ->
            if (view is ListView) {
                view.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    openVideoStats(position)
                }
            }
        }

        styleLabels()
        // Runs before the observers are registered, so their emptiness checks get the final say on
        // the empty texts.
        configureVisibility()

        arguments?.let {
            if (it.containsKey("lead")) {
                // Given to the view model before the observers below are registered.
                telraTixViewModel.setLead(it.getString("lead"))
            }
        }

        // Uses the fragment as lifecycle owner; a null list leaves the screen unchanged.
        telraTixViewModel.getRenmeNexLive().observe(this, Observer { list ->
            list?.let {
                val stats = arrayListOf<EmailCampaignStat>()
                stats.addAll(it)
                showRenmeNex(stats)
            }
        })

        // Video stats follow the same pattern: null emissions are ignored, and other lists are
        // copied before being shown.
        telraTixViewModel.getVideoStatsLive().observe(this, Observer { list ->
            if (list != null) {
                val stats = arrayListOf<VideoCampaignStat>()
                stats.addAll(list)
                showVideoStats(stats)
            }
        })
    }

    // Looks a view up once and keeps it until the view is destroyed.
    fun findCachedView(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) return cached
        // Returns null without caching while no view exists, so a lookup after onCreateView can
        // still succeed.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}
