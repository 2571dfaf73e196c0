/*
 * Shows one agenda item, passed in as JSON under the "agenda" extra, with a details tab and a
 * speakers tab. The JSON goes to TalteTixViewModel, and the screen renders what the view model's
 * LiveData streams emit: the agenda itself, its speakers, resources and surveys. Each stream
 * updates its own adapter or view visibility. User actions (the follow toggle, speaker favorites,
 * updates returned from the speaker detail screen) go back through the view model and set
 * agendaUpdated. That flag turns into RESULT_OK when the user leaves by back or the home button.
 * View lookups go through findViewCached, which keeps findViewById results in viewCache.
 */
package com.dornera.mainSDK.ui.activities.Event.TalteTixDetails

import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import ui.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.TalteTix
import com.dornera.mainSDK.data.models.events.EventResource
import com.dornera.mainSDK.data.models.events.EventSpeaker
import com.dornera.mainSDK.ui.activities.Event.TalteTixLiveVideo.TalteTixLiveVideoActivity
import com.dornera.mainSDK.ui.activities.Event.EventResourceWebView.EventResourceWebViewActivity
import com.dornera.mainSDK.ui.activities.Event.EventSpeakerDetails.EventSpeakerDetailActivity
import com.dornera.mainSDK.ui.activities.Event.EventSurveyPoll.EventSurveyPollActivity
import com.dornera.mainSDK.ui.activities.Event.EventVenueMap.EventVenueMapActivity
import app.core.StatReporter
import app.core.ThemeManager
import app.taltetix.TalteTixViewModel
import app.events.ui.EventResourceAdapter
import app.events.ui.EventResourceListener
import app.format.DateUtils
import app.ids.ViewIds
import app.speakers.SpeakerListAdapter
import app.speakers.SpeakerSelectListener

/**
 * The class is its own tab listener, resource click listener and speaker select listener, so the
 * tab layout and both adapters call back into methods here.
 */
class TalteTixDetailActivity : BaseActivity(), TabLayout.OnTabSelectedListener, EventResourceListener, SpeakerSelectListener {

    /**
     * Assigned in onCreate before any observer or click handler is registered; reading it before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: TalteTixViewModel

    /**
     * Set by a follow toggle, a speaker favorite change or a speaker update reported by the detail
     * screen. Once true it stays true, and both exit paths then report RESULT_OK to the caller.
     */
    private var agendaUpdated = false

    /**
     * Request code passed to startActivityForResult when a speaker detail screen is opened.
     */
    private val speakerRequestCode = 11
    /**
     * Both adapters start empty and are filled later from displayAgenda and the LiveData
     * observers; this activity is passed in as their listener.
     */
    private val resourceAdapter = EventResourceAdapter(ArrayList(), this)
    private val speakerAdapter = SpeakerListAdapter(ArrayList(), true, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_agenda_detail)

        setActionBarTitle(getString(R.string.eventagendaitem_title))

        viewModel = ViewModelProviders.of(this).get(TalteTixViewModel::class.java)

        // Only the "agenda" string extra is read; when it is absent, loadAgenda is never called.
        val bundle = intent
        if (bundle != null) {
            val agendaJSON = bundle.getStringExtra("agenda")
            if (agendaJSON != null) {
                viewModel.loadAgenda(agendaJSON)
            }
        }

        // Tapping the follow icon toggles the follow state through refreshAgenda.
        findViewCached<ImageView>(ViewIds.followImage)?.setOnClickListener {
            refreshAgenda()
        }

        findViewCached<TabLayout>(ViewIds.tabLayout)?.addOnTabSelectedListener(this)

        findViewCached<TextView>(ViewIds.surveysButton)?.text = getString(R.string.event_surveysandpolls)
        findViewCached<Button>(ViewIds.surveysButton)?.setOnClickListener {
            openSurveyPoll()
        }
        // The button stays hidden until the surveys stream or the agenda's polls list shows there
        // is something to open.
        findViewCached<Button>(ViewIds.surveysButton)?.visibility = View.GONE

        findViewCached<TextView>(ViewIds.locationTitle)?.text = getString(R.string.general_location)
        findViewCached<TextView>(ViewIds.showMeButton)?.text = getString(R.string.general_showme)

        findViewCached<TextView>(ViewIds.categoriesTitle)?.text = getString(R.string.general_categories)
        // All four category slots start hidden; displayAgenda reveals one slot per category, up to
        // four.
        findViewCached<View>(ViewIds.categoryColor1)?.visibility = View.GONE
        findViewCached<TextView>(ViewIds.categoryName1)?.visibility = View.GONE
        findViewCached<View>(ViewIds.categoryColor2)?.visibility = View.GONE
        findViewCached<TextView>(ViewIds.categoryName2)?.visibility = View.GONE
        findViewCached<View>(ViewIds.categoryColor3)?.visibility = View.GONE
        findViewCached<TextView>(ViewIds.categoryName3)?.visibility = View.GONE
        findViewCached<View>(ViewIds.categoryColor4)?.visibility = View.GONE
        findViewCached<TextView>(ViewIds.categoryName4)?.visibility = View.GONE

        findViewCached<ListView>(ViewIds.materialsList)?.adapter = resourceAdapter
        resourceAdapter.notifyDataSetChanged()

        // The details panel starts visible, matching tab position 0.
        findViewCached<LinearLayout>(ViewIds.detailsLayout)?.visibility = View.VISIBLE
        findViewCached<ListView>(ViewIds.speakersList)?.adapter = speakerAdapter

        findViewCached<Button>(ViewIds.showMeButton)?.setOnClickListener { openVenueMap() }

        // Styling runs after the texts above are set and before the observers are attached, so the
        // first render lands on views that are already themed.
        setupViews()

        // The row position is resolved through the view model, not the adapter, so both must list
        // speakers in the same order for a tap to open the right speaker.
        findViewCached<ListView>(ViewIds.speakersList)?.setOnItemClickListener { _, _, position, _ ->
            val speaker = viewModel.getSpeaker(position)
            openSpeakerDetail(speaker)
        }

        // LiveData delivers its current value to a newly active observer, so an agenda loaded
        // above still reaches displayAgenda once the activity starts.
        viewModel.getAgendaLiveData().observe(this) { agenda ->
            resetActionBarIfAble()
            displayAgenda(agenda)
        }

        // The spinner is hidden on every emission, including null; a null list leaves the
        // adapter's current speakers in place.
        viewModel.getSpeakersLiveData().observe(this) { speakers ->
            findViewCached<ProgressBar>(ViewIds.speakersProgress)?.visibility = View.GONE
            speakers?.let {
                speakerAdapter.replaceSpeakers(it)
            }
        }

        // The materials section is hidden first and shown again only for a non-null, non-empty
        // list, so both null and an empty list keep it hidden.
        viewModel.getResourcesLiveData().observe(this) { resources ->
            findViewCached<ProgressBar>(ViewIds.materialsProgress)?.visibility = View.GONE
            findViewCached<LinearLayout>(ViewIds.materialsLayout)?.visibility = View.GONE
            resources?.let {
                resourceAdapter.updateResources(it)
                findViewCached<LinearLayout>(ViewIds.materialsLayout)?.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            }
        }

        // This observer and displayAgenda (through agenda.polls) both set the surveys button, so
        // whichever runs last decides its visibility.
        viewModel.getSurveysLiveData().observe(this) { surveys ->
            findViewCached<Button>(ViewIds.surveysButton)?.visibility = if (surveys.isNotEmpty()) View.VISIBLE else View.GONE
        }

        clearActionBarSubtitle()
    }

    /**
     * After navigateBack the home item still falls through to super, whose return value is passed
     * back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // The result is set before leaving so the caller receives RESULT_OK.
            if (agendaUpdated) setResult(Activity.RESULT_OK)
            navigateBack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * findViewCached infers each view type from the ThemeManager parameter; a missing view is
     * passed as null.
     */
    private fun setupViews() {
        ThemeManager.applyActionBarStyle(this)

        ThemeManager.styleStandardBackground(findViewCached(ViewIds.rootLayout))

        ThemeManager.styleTitleText(findViewCached(ViewIds.agendaTitle))
        ThemeManager.styleSubtitleText(findViewCached(ViewIds.agendaDate))
        ThemeManager.styleStandardText(findViewCached(ViewIds.agendaDescription))
        ThemeManager.styleGraphBackground(findViewCached(ViewIds.divider1))
        ThemeManager.styleGraphBackground(findViewCached(ViewIds.divider2))

        ThemeManager.styleTabLayout(findViewCached(ViewIds.tabLayout))
        ThemeManager.styleButton(findViewCached(ViewIds.surveysButton))
        ThemeManager.styleButton(findViewCached(ViewIds.watchLiveButton))
        ThemeManager.styleTitleText(findViewCached(ViewIds.locationTitle))
        ThemeManager.styleSubtitleText(findViewCached(ViewIds.locationName))
        ThemeManager.styleLinkText(findViewCached(ViewIds.showMeButton))

        ThemeManager.styleTitleText(findViewCached(ViewIds.categoriesTitle))
        ThemeManager.styleStandardText(findViewCached(ViewIds.categoryName1))
        ThemeManager.styleStandardText(findViewCached(ViewIds.categoryName2))
        ThemeManager.styleStandardText(findViewCached(ViewIds.categoryName3))
        ThemeManager.styleStandardText(findViewCached(ViewIds.categoryName4))
        ThemeManager.styleTitleText(findViewCached(ViewIds.materialsTitle))
    }

    /**
     * The agenda is marked changed before the toggle, so the caller is told on exit even when the
     * follow change is the only edit.
     */
    private fun refreshAgenda() {
        agendaUpdated = true
        viewModel.toggleFollow()
    }

    /**
     * The speaker spinner is shown here and hidden again by the speakers observer when the fetched
     * list arrives.
     */
    private fun showProgressAndReload() {
        findViewCached<ProgressBar>(ViewIds.speakersProgress)?.visibility = View.VISIBLE
        viewModel.fetchSpeakers()
    }

    private fun saveSpeakerFavorite(speaker: EventSpeaker) {
        viewModel.updateSpeakerFavorite(speaker)
    }

    private fun openVenueMap() {
        val intent = Intent(this, EventVenueMapActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    private fun openSpeakerDetail(speaker: EventSpeaker) {
        val intent = Intent(this, EventSpeakerDetailActivity::class.java)
        // The speaker is sent as Gson JSON under "speaker"; the screen's result comes back through
        // onActivityResult.
        intent.putExtra("speaker", Gson().toJson(speaker))
        startActivityForResult(intent, speakerRequestCode)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    private fun openSurveyPoll() {
        // Returns without navigating when the view model holds no surveys.
        if (viewModel.surveys.isEmpty()) return
        val intent = Intent(this, EventSurveyPollActivity::class.java)
        intent.putExtra("agendaItem", true)
        // The survey screen is told it was opened from an agenda item and is given that item's
        // key.
        intent.putExtra("agendaItemFK", viewModel.agenda.talteTixItemKey)
        startActivity(intent)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    private fun displayAgenda(agenda: TalteTix) {
        // Null text fields are shown as empty strings.
        findViewCached<TextView>(ViewIds.agendaTitle)?.text = agenda.name ?: ""

        val timeRange = DateUtils.formatEventTimeRange(agenda.startDate, agenda.endDate)
        findViewCached<TextView>(ViewIds.agendaDate)?.text = timeRange ?: ""

        // Theme images arrive through a callback, and the icon changes whenever ThemeManager
        // delivers the drawable.
        if (agenda.isFollowed) {
            ThemeManager.loadThemeImageByKey(ThemeManager.favoriteActiveKey, { drawableFollowed ->
                findViewCached<ImageView>(ViewIds.followImage)?.setImageDrawable(drawableFollowed)
            })
        } else {
            ThemeManager.loadThemeImageByKey(ThemeManager.favoriteInactiveKey, { drawableNotFollowed ->
                findViewCached<ImageView>(ViewIds.followImage)?.setImageDrawable(drawableNotFollowed)
            })
        }

        findViewCached<TextView>(ViewIds.agendaDescription)?.text = agenda.description ?: ""

        // A null landmark or a null name gives "", which hides the location row.
        val venueName = agenda.venueLandmark?.name ?: ""
        findViewCached<TextView>(ViewIds.locationName)?.text = venueName
        findViewCached<LinearLayout>(ViewIds.locationLayout)?.visibility = if (venueName.isNotEmpty()) View.VISIBLE else View.GONE

        findViewCached<TextView>(ViewIds.categoriesTitle)?.visibility =
            if (agenda.categories.isNotEmpty()) View.VISIBLE else View.GONE

        // Categories past index 3 have no slot and fall through the when without effect.
        for (i in agenda.categories.indices) {
            val category = agenda.categories[i]

            when (i) {
                0 -> {
                    // hexColor is read without a leading #: for example, "1E90FF" becomes
                    // "#1E90FF". Color.parseColor throws IllegalArgumentException for text that is
                    // not a valid color. A null hex still shows the slot, with its earlier
                    // background.
                    val hex = category.hexColor
                    if (hex != null) findViewCached<View>(ViewIds.categoryColor1)?.setBackgroundColor(Color.parseColor("#$hex"))
                    findViewCached<View>(ViewIds.categoryColor1)?.visibility = View.VISIBLE

                    findViewCached<TextView>(ViewIds.categoryName1)?.text = category.name ?: ""
                    findViewCached<TextView>(ViewIds.categoryName1)?.visibility = View.VISIBLE
                }
                1 -> {
                    val hex = category.hexColor
                    if (hex != null) findViewCached<View>(ViewIds.categoryColor2)?.setBackgroundColor(Color.parseColor("#$hex"))
                    findViewCached<View>(ViewIds.categoryColor2)?.visibility = View.VISIBLE

                    findViewCached<TextView>(ViewIds.categoryName2)?.text = category.name ?: ""
                    findViewCached<TextView>(ViewIds.categoryName2)?.visibility = View.VISIBLE
                }
                2 -> {
                    val hex = category.hexColor
                    if (hex != null) findViewCached<View>(ViewIds.categoryColor3)?.setBackgroundColor(Color.parseColor("#$hex"))
                    findViewCached<View>(ViewIds.categoryColor3)?.visibility = View.VISIBLE

                    findViewCached<TextView>(ViewIds.categoryName3)?.text = category.name ?: ""
                    findViewCached<TextView>(ViewIds.categoryName3)?.visibility = View.VISIBLE
                }
                3 -> {
                    val hex = category.hexColor
                    if (hex != null) findViewCached<View>(ViewIds.categoryColor4)?.setBackgroundColor(Color.parseColor("#$hex"))
                    findViewCached<View>(ViewIds.categoryColor4)?.visibility = View.VISIBLE

                    findViewCached<TextView>(ViewIds.categoryName4)?.text = category.name ?: ""
                    findViewCached<TextView>(ViewIds.categoryName4)?.visibility = View.VISIBLE
                }
            }
        }

        findViewCached<TextView>(ViewIds.materialsTitle)?.text = getString(R.string.event_materials)
        // Both this call and the resources observer go through updateResources, so either source
        // refreshes the materials list.
        resourceAdapter.updateResources(agenda.resources)
        // Unlike the other lookups this one uses !!, so the layout must contain materialsLayout or
        // displayAgenda throws NullPointerException.
        findViewCached<LinearLayout>(ViewIds.materialsLayout)!!.visibility =
            if (agenda.resources.isEmpty()) View.GONE else View.VISIBLE

        speakerAdapter.replaceSpeakers(agenda.speakers)

        findViewCached<Button>(ViewIds.surveysButton)?.visibility =
            if (agenda.polls.isEmpty()) View.GONE else View.VISIBLE

        findViewCached<Button>(ViewIds.watchLiveButton)?.text = "Watch Live"
        findViewCached<Button>(ViewIds.watchLiveButton)?.visibility =
            if (agenda.isVideoStreamLive()) View.VISIBLE else View.GONE
        // The click listener is attached again on every render; the button is shown only while
        // isVideoStreamLive returns true.
        findViewCached<Button>(ViewIds.watchLiveButton)?.setOnClickListener { startLiveVideo() }
    }

    private fun startLiveVideo() {
        val bundle = Bundle()
        // A Gson failure is printed and swallowed; the video screen still opens, but without the
        // "agenda" extra.
        try {
            val gson = Gson()
            bundle.putString("agenda", gson.toJson(viewModel.agenda))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val intent = Intent(this, TalteTixLiveVideoActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    override fun onTabSelected(tab: com.google.android.material.tabs.TabLayout.Tab?) {
        // Position 0 is the details tab; any other position, and a null tab, show the speakers
        // list.
        if (tab != null && tab.getPosition() == 0) {
            findViewCached<View>(ViewIds.detailsLayout)?.visibility = View.VISIBLE
            findViewCached<View>(ViewIds.speakersLayout)?.visibility = View.GONE
        } else {
            findViewCached<View>(ViewIds.detailsLayout)?.visibility = View.GONE
            findViewCached<View>(ViewIds.speakersLayout)?.visibility = View.VISIBLE
            // Only a fresh selection redraws the speaker rows; reselection repeats the visibility
            // switch and the tracking without it.
            speakerAdapter.notifyDataSetChanged()
            viewModel.trackAgendaEvent("Agenda_Item_Speakers_Viewed", "1")
        }
    }

    override fun onTabUnselected(tab: com.google.android.material.tabs.TabLayout.Tab?) {}

    override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab?) {
        if (tab != null && tab.getPosition() == 0) {
            findViewCached<View>(ViewIds.detailsLayout)?.visibility = View.VISIBLE
            findViewCached<View>(ViewIds.speakersLayout)?.visibility = View.GONE
        } else {
            findViewCached<View>(ViewIds.detailsLayout)?.visibility = View.GONE
            findViewCached<View>(ViewIds.speakersLayout)?.visibility = View.VISIBLE
            viewModel.trackAgendaEvent("Agenda_Item_Speakers_Viewed", "1")
        }
    }

    override fun onResourceClick(resource: EventResource) {
        val url = resource.resourceURL
        // A resource with no URL is ignored and is not tracked.
        if (url.isNullOrEmpty()) return
        viewModel.trackAgendaEvent("Material_Viewed", "1", resource.key)
        val intent = Intent(this, EventResourceWebViewActivity::class.java)
        intent.putExtra("resourceURL", resource.resourceURL)
        startActivity(intent)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    override fun onSpeakerSelected(speaker: EventSpeaker) {
        // The flag is flipped on the speaker object before saving, so the report below reads the
        // new state: true sends Speaker_Favorited, false sends Speaker_Unfavorited.
        speaker.isFavorite = !speaker.isFavorite
        saveSpeakerFavorite(speaker)

        if (speaker.isFavorite) {
            // The event key is null when ThemeManager has no current event, and it is passed on as
            // is.
            StatReporter.reportEvent(
                ThemeManager.getCurrentEvent()?.eventKey,
                "Speaker_Favorited",
                "1",
                speaker.key
            )
        } else {
            StatReporter.reportEvent(
                ThemeManager.getCurrentEvent()?.eventKey,
                "Speaker_Unfavorited",
                "1",
                speaker.key
            )
        }

        // Redraws the rows so the flipped favorite shows without a reload.
        speakerAdapter.notifyDataSetChanged()
        agendaUpdated = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only when resultCode equals speakerRequestCode and the data carries speakerUpdated
        // as true; the agenda is then marked changed and the speakers are fetched again with the
        // spinner shown.
        if (resultCode == speakerRequestCode && data != null) {
            val isUpdate = data.getBooleanExtra("speakerUpdated", false)
            if (isUpdate) {
                agendaUpdated = true
                showProgressAndReload()
            }
        }
    }

    override fun onBackPressed() {
        // Same rule as the home path: the result is set before super finishes the activity.
        if (agendaUpdated) setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    /**
     * Keyed by view id and kept for the life of the activity.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a view by id and keeps found views for later lookups.
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        // Only views that were found are stored, so an id missing from the layout is looked up
        // again on every call and returns null each time.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is unchecked: asking for the wrong type compiles, then fails with
        // ClassCastException where the result is used as T.
        return view as T?
    }
}
