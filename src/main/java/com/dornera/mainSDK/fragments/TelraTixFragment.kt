/*
 * Shows email and video campaign statistics for one lead, in two lists inside cards. The lead is
 * parsed from the "lead" JSON argument in onCreate. onViewCreated binds both adapters, styles the
 * headings, draws an initial state and starts two independent ApiClient requests. Each callback
 * refills only its own list, notifies its adapter and calls updateUI, which recomputes the
 * visibility of both sections, so the two responses may arrive in either order. Tapping a video
 * row presents its detail fragment.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import androidx.cardview.widget.CardView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.RenmeNexAdapter
import com.dornera.mainSDK.adapters.VideoStatsAdapter
import com.dornera.mainSDK.base.SMApplication
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfigManager
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.contacts.LeadVideoEmailStat
import com.dornera.mainSDK.models.stats.EmailCampaignStat
import com.dornera.mainSDK.models.stats.VideoCampaignStat
import com.dornera.mainSDK.network.ApiClient

class TelraTixFragment : SMFragment() {
    /**
     * When the argument is absent this stays null. Both fetches are then skipped, and the "no
     * stats" texts stay visible.
     */
    var lead: Contact? = null
    var stats: LeadVideoEmailStat? = null

    var videos = ArrayList<VideoCampaignStat>()
    var emails = ArrayList<EmailCampaignStat>()

    /**
     * Each adapter is built over its list here, and the fetch callbacks change those same lists
     * with clear and addAll rather than assigning new ones.
     */
    val emailsAdapter = RenmeNexAdapter(SMApplication.imageLoaderManager, emails)
    val videosAdapter = VideoStatsAdapter(videos)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this the framework does not route menu selections, including the home button
        // handled below, to this fragment.
        setHasOptionsMenu(true)

        arguments?.let {
            if (it.containsKey("lead")) {
                it.getString("lead")?.let {
                    lead = Gson().fromJson(it, Contact::class.java)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.telratix_title), true, true)

        getView()!!.findViewById<ListView>(AppResources.ViewIds.lv_emails)?.adapter = emailsAdapter
        getView()!!.findViewById<ListView>(AppResources.ViewIds.lv_videos)?.adapter = videosAdapter

        // Only the video list handles taps; email rows get no click listener.
        getView()!!.findViewById<ListView>(AppResources.ViewIds.lv_videos)?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                videoStatPressed(videos[position])
            }
        }

        customizeUI()

        // This runs before any data arrives, so both lists are still empty and both "no stats"
        // texts start out visible.
        updateUI()

        getLeadRenmeNex()
        getLeadVideoStats()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            if (it.itemId == android.R.id.home) {
                activity?.let { (it as MainActivity).popBack() }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun videoStatPressed(stat: VideoCampaignStat) {
        var p = Bundle()
        p.putString("videoStat", Gson().toJson(stat))

        // The detail fragment receives the stat as JSON under the "videoStat" key. Nothing is
        // presented if the fragment has no activity.
        activity?.let { (it as MainActivity).present(VideoCampaignStatsDetailFragment(), p) }
    }

    private fun getLeadRenmeNex() {
        lead?.let {
            // The list is cleared before the result is checked, so a failed request or null data
            // leaves no email rows rather than stale ones.
            ApiClient.getLeadRenmeNex(it.leadPK.toString()) { result ->
                emails.clear()

                if (result.success) {
                    result.data?.let {
                        Gson().fromJson<ArrayList<EmailCampaignStat>>(it.toString(), object : TypeToken<ArrayList<EmailCampaignStat>>(){}.type)?.let {
                            emails.addAll(it)
                        }
                    }
                }

                // The adapter is notified and the UI refreshed on every response, whether it
                // succeeded or not.
                emailsAdapter.notifyDataSetChanged()

                updateUI()
            }
        }
    }

    private fun getLeadVideoStats() {
        lead?.let {
            ApiClient.getLeadVideoStats(it.leadPK.toString()) { result ->
                videos.clear()

                if (result.success) {
                    result.data?.let {
                        Gson().fromJson<ArrayList<VideoCampaignStat>>(it.toString(), object : TypeToken<ArrayList<VideoCampaignStat>>(){}.type)?.let {
                            videos.addAll(it)
                        }
                    }
                }

                videosAdapter.notifyDataSetChanged()

                updateUI()
            }
        }
    }

    private fun customizeUI() {
        // Styling is applied once per view creation. The !! relies on the view existing, which
        // holds because this is called from onViewCreated.
        ViewStyler.styleTextView(view!!.findViewById<TextView>(AppResources.ViewIds.tv_email_stats))

        ViewStyler.styleTextView(view!!.findViewById<TextView>(AppResources.ViewIds.tv_video_stats))

        ViewStyler.styleTextView(view!!.findViewById<TextView>(AppResources.ViewIds.tv_no_email_stats))

        ViewStyler.styleTextView(view!!.findViewById<TextView>(AppResources.ViewIds.tv_no_video_stats))
    }

    private fun updateUI() {
        // A callback can land after the view is gone. This guard then returns early, while the
        // lists and adapters have still been updated.
        if (view == null) return
        // Cards are only ever hidden here, never made visible again, so a section switched off in
        // AppConfigManager stays gone for this view.
        if (!AppConfigManager.get().startEmailCampaign) {
            view!!.findViewById<CardView>(AppResources.ViewIds.cv_email_stats)?.let {
                it.visibility = View.GONE
            }
        }

        if (!AppConfigManager.get().videoStats) {
            view!!.findViewById<CardView>(AppResources.ViewIds.cv_video_stats)?.let {
                it.visibility = View.GONE
            }
        }

        // For example, 3 emails make this text GONE. 0 emails, including after a failed request
        // that cleared the list, make it VISIBLE.
        view!!.findViewById<TextView>(AppResources.ViewIds.tv_no_email_stats)?.let {
            it.visibility = if (emails.isEmpty()) View.VISIBLE else View.GONE
        }

        view!!.findViewById<TextView>(AppResources.ViewIds.tv_no_video_stats)?.let {
            it.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
