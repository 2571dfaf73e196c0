/*
 * Shows one event speaker's details, passed in as JSON, alongside a tab listing the speaker's
 * agenda items fetched from the web API. onCreate decodes the speaker, wires the views and
 * adapters, then loads agendas, styles the screen and fills it, with views looked up through a
 * per-id cache. The agendas and resources lists are shared with their adapters, so each change is
 * followed by a notify call. Favoriting flips a local flag, sends it to the server and marks the
 * speaker as changed, so the home button returns the updated speaker to the caller with result
 * code 11.
 */
package com.dornera.mainSDK.ui.activities.Event.EventSpeakerDetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import app.agenda.AgendaAdapter
import app.agenda.AgendaFollowListener
import app.core.StatReporter
import app.core.ThemeManager
import app.core.ThemeStyler
import app.events.ui.EventResourceAdapter
import app.events.ui.EventResourceListener
import app.ids.ViewIds
import app.network.WebApiClient
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import ui.BaseActivity

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.TalteTix
import com.dornera.mainSDK.data.models.events.EventResource
import com.dornera.mainSDK.data.models.events.EventSpeaker
import com.dornera.mainSDK.ui.activities.Event.TalteTixDetails.TalteTixDetailActivity
import com.dornera.mainSDK.ui.components.RoundedProgressImage

class EventSpeakerDetailActivity: BaseActivity(), TabLayout.OnTabSelectedListener, AgendaFollowListener, EventResourceListener {

    /**
     * Set only by toggleFavorite; decides whether the home button hands the speaker back as a
     * result.
     */
    private var speakerUpdated = false
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Result code sent back to the caller when the speaker changed.
     */
    private val speakerResultCode = 11
    /**
     * Request code for the agenda detail screen; onActivityResult compares the returned result
     * code against this same value.
     */
    private val agendaRequestCode = 10

    //data
    private var speaker = EventSpeaker()
    /**
     * The adapter below holds this same list instance, so changes are made in place and followed
     * by notifyDataSetChanged.
     */
    val agendas = ArrayList<TalteTix>()
    private val resources = ArrayList<EventResource>()
    val agendaAdapter = AgendaAdapter(agendas, this)
    private val resourceAdapter = EventResourceAdapter(resources, this)


    /**
     * Caches each view by id after its first lookup. If findViewById yields null, the return
     * inside the lambda exits with null before anything is stored, so a later call looks the id up
     * again.
     */
    private fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_speaker_detail)
        setActionBarTitle(this, getString(R.string.eventspeakerdetail_title))

        // With no speaker extra, the default EventSpeaker stays in place. Decoding must come
        // before loadAgendas and populateSpeaker, which read the speaker's key and fields.
        intent?.getStringExtra("speaker")?.let { strSpeaker ->
            speaker = Gson().fromJson(strSpeaker, EventSpeaker::class.java)
            resources.clear()
            resources.addAll(speaker.resources)
        }
        findViewCached(ViewIds.moreInfoButton)?.setOnClickListener {
            openMoreInfo()
        }
        findViewCached(ViewIds.favoriteImage )?.setOnClickListener {
            toggleFavorite()
        }
        findViewCached(ViewIds.agendaList )?.let { agendaList ->
            (agendaList as ListView).adapter = agendaAdapter
            (agendaList as ListView).onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                openAgendaDetail(agendas[i])
            }
        }
        findViewCached(ViewIds.resourceList )?.let { resourceList ->
            (resourceList as ListView).adapter = resourceAdapter
        }
        findViewCached(ViewIds.tabLayout )?.let {
            var tabs = findViewCached(ViewIds.tabLayout) as? TabLayout
            tabs?.addOnTabSelectedListener(this)
        }
        // Starts on the details view, matching tab 0 in onTabSelected.
        findViewCached(ViewIds.agendaList )?.let {
            it.visibility = View.GONE
        }
        findViewCached(ViewIds.detailsLayout )?.let {
            it.visibility = View.VISIBLE
        }
        loadAgendas()

        applyThemeStyles()
        populateSpeaker()
        StatReporter.reportEvent(ThemeManager.currentEvent?.eventKey,"Speaker_Viewed","1",this.speaker.key)
    }

    fun applyThemeStyles() {
        ThemeManager.applyActionBarStyle(this)
        ThemeManager.styleStandardBackground(findViewCached(ViewIds.backgroundLayout ) as? RelativeLayout)
        ThemeManager.styleTabLayout(findViewCached(ViewIds.tabLayout ) as? TabLayout)
        ThemeManager.styleButton(findViewCached(ViewIds.moreInfoButton ) as? Button)
        ThemeManager.styleTitleText(findViewCached(ViewIds.bioTitleText ) as? TextView)
        ThemeManager.styleSubtitleText(findViewCached(ViewIds.bioText ) as? TextView)
        ThemeManager.styleTitleText(findViewCached(ViewIds.materialsTitleText ) as? TextView)
    }

    /**
     * Empties the list and refreshes the adapter first, so old items are not shown while the
     * request runs.
     */
    private fun loadAgendas() {
        agendas.clear()
        agendaAdapter.notifyDataSetChanged()
        clearActionBarSubtitle(this)

        // Missing event or speaker keys are sent as empty strings. The callback restores the
        // action bar, then appends the decoded items only on success with non-null data; otherwise
        // the list stays empty, yet the adapter is refreshed either way.
        WebApiClient.getEventSpeakerAgendaItems(ThemeManager.currentEvent?.eventKey ?:"",this.speaker.key ?: ""){
            resetActionBarIfAble(this)
            if(it.success){
                it.data?.let { data ->
                    Gson().fromJson<ArrayList<TalteTix>>(data.toString(), AgendaListTypeToken().type)?.let { list ->
                        agendas.addAll(list)
                    }
                }
            }
            agendaAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Fills the header from the speaker. Name and title are hidden and shown again only when
     * present; company is always set, blank when null; the bio and materials sections are hidden
     * when there is no bio or no resource.
     */
    fun populateSpeaker(){
        (findViewCached(ViewIds.portraitImage ) as? RoundedProgressImage)?.hideProgress()
        // The same loaded image fills the round portrait and the header, which is then scaled to
        // screen width.
        speaker.portraitURL?.let { portraitURL ->
            ThemeManager.loadThemeImage(speaker.key.toString(), portraitURL) { bmp ->

                (findViewCached(ViewIds.portraitImage ) as? RoundedProgressImage)?.imageView?.setImageDrawable(bmp)
                (findViewCached(ViewIds.headerImage ) as? ImageView)?.setImageDrawable(bmp)
                ThemeStyler.scaleImageToScreenWidth(findViewCached(ViewIds.headerImage) as? ImageView)
            }
        }
        updateFavoriteIcon()
        (findViewCached(ViewIds.nameText ) as? TextView)?.visibility = View.GONE
        speaker.name?.let { _name-> (findViewCached(ViewIds.nameText ) as? TextView)?.let{name ->
            name.visibility = View.VISIBLE
            name.text = _name
        }}
        (findViewCached(ViewIds.titleText ) as? TextView)?.visibility = View.GONE
        speaker.title?.let { _title -> (findViewCached(ViewIds.titleText ) as? TextView)?.let{title ->
            title.visibility = View.VISIBLE
            title.text = _title
        }}
        (findViewCached(ViewIds.companyText ) as? TextView)?.text = speaker.company ?: ""

        (findViewCached(ViewIds.bioLayout ) as? LinearLayout)?.visibility = View.GONE
        speaker.bio?.let { bio ->
            (findViewCached(ViewIds.bioLayout ) as? LinearLayout)?.visibility = View.VISIBLE
            (findViewCached(ViewIds.bioTitleText ) as? TextView)?.text = getString(R.string.event_bio)
            (findViewCached(ViewIds.bioText ) as? TextView)?.text = bio

        }
        if(resources.isNotEmpty()) {
            (findViewCached(ViewIds.materialsTitleText ) as? TextView)?.text = getString(R.string.event_materials)
            resourceAdapter.notifyDataSetChanged()
        }else{
            (findViewCached(ViewIds.materialsLayout ) as? LinearLayout)?.visibility = View.GONE
        }

        (findViewCached(ViewIds.moreInfoButton ) as? Button)?.visibility = View.GONE
        // The button stays hidden unless the URL is non-null and non-empty, the same test
        // openMoreInfo uses.
        speaker.moreInfoURL?.let { moreInfoURL->
            if(moreInfoURL.isNotEmpty()) {
                (findViewCached(ViewIds.moreInfoButton ) as? Button)?.text = getString(R.string.general_moreinfo)
                (findViewCached(ViewIds.moreInfoButton ) as? Button)?.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Flips the local flag before saving and redrawing, so the server call and the icon both see
     * the new value; the matching stat event follows the new state.
     */
    fun toggleFavorite() {
        speakerUpdated = true
        speaker.isFavorite = !speaker.isFavorite
        saveFavoriteSpeaker()
        updateFavoriteIcon()
        if(speaker.isFavorite){
            StatReporter.reportEvent(ThemeManager.currentEvent?.eventKey,"Speaker_Favorited","1", speaker.key)
        }else{
            StatReporter.reportEvent(ThemeManager.currentEvent?.eventKey,"Speaker_Unfavorited","1", speaker.key)
        }
    }
    fun saveFavoriteSpeaker() {
        // The reply is ignored, so the screen keeps the local flag whatever the server answers.
        WebApiClient.setEventFavoriteSpeaker(ThemeManager.currentEvent?.eventKey ?: "",this.speaker.key ?: "",this.speaker.isFavorite, NoOpResponseHandler)
    }

    fun updateFavoriteIcon() {
        if(speaker.isFavorite){
            ThemeManager.loadThemeImageByKey(ThemeManager.favoriteActiveKey) { bitmap ->
                (findViewCached(ViewIds.favoriteImage) as? ImageView)?.setImageDrawable(bitmap)
            }
        }else{
            ThemeManager.loadThemeImageByKey(ThemeManager.favoriteInactiveKey) { bitmap ->
                (findViewCached(ViewIds.favoriteImage) as? ImageView)?.setImageDrawable(bitmap)
            }
        }
    }

    /**
     * Passes the agenda as JSON under the "agenda" key, using request code 10.
     */
    fun openAgendaDetail(agenda: TalteTix){
        val intent = Intent(this, TalteTixDetailActivity::class.java)
        val strSpeaker = Gson().toJson(agenda)
        intent.putExtra("agenda", strSpeaker)
        startActivityForResult (intent, agendaRequestCode)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Position 0 shows the details; any other position, including a null tab, shows the agenda
        // list and records a view stat.
        if(tab?.position == 0){
            (findViewCached(ViewIds.detailsLayout ) as? LinearLayout)?.visibility = View.VISIBLE
            (findViewCached(ViewIds.agendaList ) as? ListView)?.visibility = View.GONE
        }else{
            (findViewCached(ViewIds.detailsLayout ) as? LinearLayout)?.visibility = View.GONE
            (findViewCached(ViewIds.agendaList ) as? ListView)?.visibility = View.VISIBLE
            StatReporter.reportEvent(ThemeManager.currentEvent?.eventKey,"Speaker_Sessions_Viewed","1", speaker.key ?: "")
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Home sets result 11 with the speaker JSON only after a favorite toggle; otherwise no result
     * is set. Super is called for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val retIntent = Intent()
                if (speakerUpdated) {
                    retIntent.putExtra("speakerUpdated", speakerUpdated)
                    retIntent.putExtra("speaker", Gson().toJson(this.speaker))
                    setResult(speakerResultCode, retIntent)
                }
                navigateBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onFollowToggled(talteTix: TalteTix) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reloads agendas when the result code equals 10 and the returned data has agendaUpdated
        // true; missing data counts as false.
        if (resultCode == agendaRequestCode) {
            val isUpdated = data?.getBooleanExtra("agendaUpdated", false) ?: false
            if(isUpdated){
                loadAgendas()
            }
        }
    }

    override fun onResourceClick(eventResource: EventResource) {

    }

    /**
     * Opens the URL through an ACTION_VIEW intent; null or empty URLs do nothing.
     */
    fun openMoreInfo(){
        speaker.moreInfoURL?.let { url ->
            if(url.isNotEmpty()) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }
}
