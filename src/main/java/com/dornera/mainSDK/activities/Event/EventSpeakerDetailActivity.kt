/*
 * Shows one event speaker, passed in as JSON in the "speaker" intent extra, with two tabs: one for
 * details and one for the speaker's sessions, which are fetched from ApiClient. The user can
 * follow or unfollow the speaker, open the more-info URL, or open a session in
 * TalteTixDetailActivity. The speaker, the speakerUpdate flag and the agendas and resources lists
 * are shared state that the handlers mutate and the adapters display. onCreate must parse the
 * speaker before it calls getSpeakerAgendas and updateUI, because both read its key and fields.
 * When the user presses home after a follow change, the updated speaker is handed back to the
 * caller as JSON.
 */
package com.dornera.mainSDK.activities.Event

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.adapters.listadapters.AgendaActionListener
import com.dornera.mainSDK.adapters.listadapters.AgendaAdapter
import com.dornera.mainSDK.adapters.listadapters.EventResourceAdapter
import com.dornera.mainSDK.adapters.listadapters.ResourceActionListener
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.EventRepository
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.events.TalteTix
import com.dornera.mainSDK.models.events.EventResource
import com.dornera.mainSDK.models.events.EventSpeaker
import com.dornera.mainSDK.network.ApiClient
import kotlinx.android.synthetic.main.activity_event_speaker_detail.*

class EventSpeakerDetailActivity : SMActivity(), TabLayout.OnTabSelectedListener, AgendaActionListener, ResourceActionListener {

    // Replaced by the parsed extra in onCreate; if the extra is absent, this default speaker is
    // shown and its null key reaches the API calls as "".
    var speaker = EventSpeaker()
    // Set only by favoritePressed; onOptionsItemSelected reads it to decide whether to return the
    // speaker.
    var speakerUpdate = false
    // The adapters below are built on these exact list instances, so both lists are changed in
    // place with clear and addAll, followed by a notify, and never reassigned.
    val agendas = arrayListOf<TalteTix>()
    val resources = arrayListOf<EventResource>()
    val agendasAdapter = AgendaAdapter(agendas, this)
    val resourcesAdapter = EventResourceAdapter(resources, this)
    // Result code sent back to the caller when the follow state has changed.
    private val SPEAKER_DETAIL_RESPONSE = 11;

    // Request code for the session detail screen; onActivityResult compares it against resultCode,
    // so the reload runs only if that screen also answers with 10.
    private val AGENDA_DETAIL_RESPONSE = 10;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_speaker_detail)

        //Setup the action bar with the title here.
        setActivityActionBar(toolbar, getString(R.string.eventspeakerdetail_title),true)

        // The run block is skipped when the extra is missing, which keeps the default speaker and
        // empty resources.
        intent?.getStringExtra("speaker")?.run {
            speaker = Gson().fromJson(this, EventSpeaker::class.java)

            //Update resources
            resources.clear()
            // Copied once here; updateUI reads this list afterwards to decide whether materials
            // are shown.
            resources.addAll(speaker.resources)
        }

        btn_moreinfo?.setOnClickListener {
            moreInfoPressed()
        }

        img_follow?.setOnClickListener {
            favoritePressed()
        }

        lv_sessions?.adapter = agendasAdapter

        // The position indexes agendas directly because the adapter displays that same list.
        lv_sessions?.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            agendaPressed(agendas[i])
        }

        lv_materials?.adapter = resourcesAdapter

        tl?.addOnTabSelectedListener(this)

        //Hide the sessions list and show the details
        lv_sessions?.visibility = View.GONE
        // Start on the details view, matching tab position 0 in onTabSelected.
        ll_details?.visibility = View.VISIBLE

        getSpeakerAgendas()
        customizeUI()
        updateUI()

        //Analytics
        AnalyticsTracker.trackEvent(EventRepository.getUpcomingEvent()?.eventKey,  AnalyticsTracker.speakerViewAction(), "1", speaker.key)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //Reload the agendas if one of them was updated
        if (resultCode == AGENDA_DETAIL_RESPONSE && (data?.getBooleanExtra("agendaUpdated", false) ?: false)) {
            // Runs only when the extra agendaUpdated is true; a null data intent counts as false
            // through the elvis operator.
            getSpeakerAgendas()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item?.itemId == android.R.id.home) {
            //Check if it was updated and set the result.
            val resultIntent = Intent()
            // A result is set only on change; otherwise the caller receives the default result.
            if (speakerUpdate) {
                resultIntent.putExtra("speakerUpdated", speakerUpdate)
                resultIntent.putExtra("speaker", Gson().toJson(speaker))
                this.setResult(SPEAKER_DETAIL_RESPONSE, resultIntent)
            }
            goBack()
        }

        // Reached after goBack as well, so the return value for home always comes from the base
        // class.
        return super.onOptionsItemSelected(item)
    }

    ////////////////// ---------- TabLayout -----------///////////////////
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Position 0 shows details; any other position, including a null tab, shows the sessions
        // list and logs a sessions view.
        if (tab?.position == 0) {
            ll_details?.visibility = View.VISIBLE
            lv_sessions?.visibility = View.GONE
        } else {
            ll_details?.visibility = View.GONE
            lv_sessions?.visibility = View.VISIBLE

            //Analytics
            AnalyticsTracker.trackEvent(EventRepository.getUpcomingEvent()?.eventKey,  AnalyticsTracker.speakerSessionsAction(), "1", speaker.key ?: "")
        }
    }

    ////////////////// ------------ Button ------------///////////////////
    /**
     * More info
     */
    fun moreInfoPressed() {
        val moreInfo = speaker.moreInfoURL
        // A null or empty URL does nothing; otherwise ACTION_VIEW hands the parsed Uri to any
        // activity that can open it.
        if (moreInfo != null && moreInfo.isNotEmpty()) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(moreInfo)))
        }
    }

    /**
     * Favorite pressed
     */
    fun favoritePressed() {
        // The local state is flipped first, then sent to the server, then the icon is redrawn. The
        // callback ignores the server reply, so the local state stays flipped whatever the reply
        // is.
        speakerUpdate = true
        speaker.isFavorite = !speaker.isFavorite
        setEventFavoriteSpeaker()
        updateFavoriteUI()

        if (speaker.isFavorite) {
            //Analytics
            AnalyticsTracker.trackEvent(EventRepository.getUpcomingEvent()?.eventKey,  AnalyticsTracker.speakerFollowAction(), "1", speaker.key)
        } else {
            //Analytics
            AnalyticsTracker.trackEvent(EventRepository.getUpcomingEvent()?.eventKey,  AnalyticsTracker.speakerUnfollowAction(), "1", speaker.key)
        }
    }

    ////////////////// ------------ Agenda ------------///////////////////
    override fun followAgendaPressed(agenda: TalteTix) {

    }

    fun agendaPressed(agenda: TalteTix) {
        val i = Intent(this, TalteTixDetailActivity::class.java)
        i.putExtra("agenda", Gson().toJson(agenda))
        // Started for result so that onActivityResult can refresh the sessions when the agenda
        // changes.
        startActivityForResult(i, AGENDA_DETAIL_RESPONSE)
        overridePendingTransition(R.anim.forward,R.anim.forward2)
    }

    private fun getSpeakerAgendas() {
        // The list is cleared and redrawn before the fetch, so it shows empty while loading. A
        // failed response or null data leaves it empty.
        agendas.clear()
        agendasAdapter.notifyDataSetChanged()

        //Show progress and fetch the speaker's agendas
        showMainProgressDialog()
        ApiClient.fetchSpeakerAgendas(EventRepository.getUpcomingEvent()?.eventKey ?: "", speaker.key ?: "") { response ->
            removeMainProgressDialog()

            if (response.success) {
                response.data?.run {
                    // The response data is turned into a string and parsed through a TypeToken,
                    // because the generic list type is erased at runtime.
                    val agendaList = Gson().fromJson<ArrayList<TalteTix>>(this.toString(),
                            object : TypeToken<ArrayList<TalteTix>>() {}.type)

                    if (agendaList != null) {
                        agendas.addAll(agendaList)
                    }
                }
            }

            //Update UI
           agendasAdapter.notifyDataSetChanged()
        }
    }

    override fun downloadResourcePressed(resource: EventResource) {

    }

    // Sends the current isFavorite value, so it must be called after favoritePressed has flipped
    // it.
    fun setEventFavoriteSpeaker() {
        //Follow/Unfollow the speaker in the background.
        ApiClient.setFavoriteSpeaker(EventRepository.getUpcomingEvent()?.eventKey ?: "", speaker.key ?: "", speaker.isFavorite) {
            //Do nothing.
        }
    }

    fun customizeUI() {

        EventRepository.styleToolbar(toolbar, this)
        EventRepository.styleBackground(rl_background)
        EventRepository.styleTabs(tl)
        EventRepository.styleButton(btn_moreinfo)
        EventRepository.styleTitle(tv_bio_title)
        EventRepository.styleSubtitle(tv_bio_subtitle)
        EventRepository.styleTitle(tv_materials_title)
    }

    fun updateUI() {

        rpimg_speaker?.hideProgress()

        speaker.portraitURL?.run {
            // The image is loaded under the speaker key. Its callback sets both the portrait and
            // the blurred-style background through ViewStyler.
            EventRepository.loadImage(speaker.key.toString(), this) {
                rpimg_speaker?.imageView?.setImageDrawable(it)

                //Try to use the image as the background
                img_background?.setImageDrawable(it)
                ViewStyler.styleBackgroundImage(img_background)
            }
        }

        updateFavoriteUI()

        // Each optional view is hidden first and shown only for a non-null value; an empty but
        // non-null string still makes it visible.
        tv_name?.visibility = View.GONE
        speaker.name?.run {
            tv_name?.visibility = View.VISIBLE
            tv_name?.text = this
        }

        tv_title?.visibility = View.GONE
        speaker.title?.run {
            tv_title?.visibility = View.VISIBLE
            tv_title?.text = this
        }

        // The company line is never hidden; a null company shows as empty text.
        tv_company?.text = speaker.company ?: ""

        ll_bio?.visibility = View.GONE
        speaker.bio?.run {
            ll_bio?.visibility = View.VISIBLE
            tv_bio_title?.text = getString(R.string.event_bio)
            tv_bio_subtitle?.text = this
        }

        // Materials are hidden only when there are no resources; otherwise this block only sets
        // the title and refreshes the adapter.
        if (resources.isEmpty()) {
            ll_materials?.visibility = View.GONE
        } else {
            tv_materials_title?.text = getString(R.string.event_materials)

            resourcesAdapter.notifyDataSetChanged()
        }

        //Update the more button
        btn_moreinfo?.visibility = View.GONE
        // Same null-or-empty rule as moreInfoPressed, so the button appears only when pressing it
        // can open something.
        speaker.moreInfoURL?.run {
            if (this.isNotEmpty()) {
                btn_moreinfo?.text = getString(R.string.general_moreinfo)
                btn_moreinfo?.visibility = View.VISIBLE
            }
        }
    }

    fun updateFavoriteUI() {
        // The icon is loaded through a callback, so img_follow changes once the icon is delivered
        // rather than right away.
        if (speaker.isFavorite) {
            EventRepository.loadIcon(EventRepository.followedIcon()) {
                img_follow?.setImageDrawable(it)
            }
        } else {
            EventRepository.loadIcon(EventRepository.unfollowedIcon()) {
                img_follow?.setImageDrawable(it)
            }
        }
    }
}
