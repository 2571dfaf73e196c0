/*
 * Shows one agenda item passed in as JSON, with a details tab and a speakers tab. onCreate parses
 * the "agenda" extra into agenda, wires click listeners, styles views through customizeUI, fills
 * them through updateUI, then calls loadData, which starts three ApiClient fetches keyed by the
 * item key. Each fetch callback clears and refills one of the list fields, and the adapters built
 * over those lists and the survey button follow the latest reply. Follow and favorite taps flip
 * the local flag first, then send the new value through ApiClient and record an analytics event.
 */
package com.dornera.mainSDK.activities.Event

import android.graphics.Color
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.adapters.listadapters.EventResourceAdapter
import com.dornera.mainSDK.adapters.listadapters.EventSpeakerAdapter
import com.dornera.mainSDK.adapters.listadapters.ResourceActionListener
import com.dornera.mainSDK.adapters.listadapters.SpeakerActionListener
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.EventRepository
import com.dornera.mainSDK.models.events.TalteTix
import com.dornera.mainSDK.models.events.EventResource
import com.dornera.mainSDK.models.events.EventSpeaker
import com.dornera.mainSDK.models.events.EventSurvey
import com.dornera.mainSDK.network.ApiClient
import com.dornera.mainSDK.util.DateUtils

/**
 * Acts as its own tab listener and as the action listener for both adapters, so resource taps and
 * speaker favorite taps from list rows arrive at downloadResourcePressed and
 * speakerFavoritePressed.
 */
class TalteTixDetailActivity : SMActivity(),
    TabLayout.OnTabSelectedListener, ResourceActionListener, SpeakerActionListener {

    /**
     * Set to true when the follow state, a speaker favorite, or the speakers after a detail screen
     * change; nothing in this class sets it back to false.
     */
    var agendaUpdated: Boolean = false
    /**
     * Request code passed to startActivityForResult when a speaker detail screen opens;
     * onActivityResult compares against it before reloading speakers.
     */
    private val SPEAKER_DETAIL_RESPONSE = 11
    /**
     * Starts as an empty TalteTix and is replaced only when the intent carries an "agenda" JSON
     * extra; every key used for fetches, follow requests and analytics comes from it.
     */
    var agenda = TalteTix()
    /**
     * Backing list for resourcesAdapter; getResources clears and refills this same instance
     * instead of assigning a new list, then notifies the adapter.
     */
    val agendaResources: ArrayList<EventResource> = arrayListOf()
    val resourcesAdapter = EventResourceAdapter(agendaResources, this)
    val agendaSpeakers: ArrayList<EventSpeaker> = arrayListOf()
    /**
     * Built over agendaSpeakers, which getSpeakers refills in place; row clicks in onCreate index
     * into the same list.
     */
    val speakersAdapter = EventSpeakerAdapter(agendaSpeakers, true, this)
    /**
     * Filled by getSurveys; no adapter shows it, it only decides whether the survey button is
     * visible and whether tapping it opens the survey screen.
     */
    val agendaSurveys: ArrayList<EventSurvey> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_agenda_detail)

        val toolbar = findViewById(ViewIds.toolbar) as Toolbar?
        setActivityActionBar(toolbar, getString(R.string.eventagendaitem_title), true)

        val intent = intent

        if (intent != null) {

            // The extra is a JSON string; when it is missing, agenda keeps its empty default, and
            // a null item key makes loadData fetch nothing.
            val agendaJSONString = intent.getStringExtra("agenda")

            if (agendaJSONString != null) {

                val gson = Gson()
                // Gson needs the token's type to build a TalteTix; malformed JSON makes fromJson
                // throw here, before any view is wired.
                agenda = gson.fromJson(agendaJSONString, AgendaTypeToken().type)
            }
        }

        val followIcon = findViewById(ViewIds.followIcon) as ImageView?
        if (followIcon != null) {
            followIcon.setOnClickListener {
                followIconPressed()
            }
        }

        val tabLayoutView = findViewById(ViewIds.tabLayout) as TabLayout?
        if (tabLayoutView != null) {
            tabLayoutView.a(this)
        }

        val surveyPollsButton = findViewById(ViewIds.surveysPollsButton) as Button?
        if (surveyPollsButton != null) {
            surveyPollsButton.text = getString(R.string.event_surveysandpolls)
        }

        val surveysPollsButton = findViewById(ViewIds.surveysPollsButton) as Button?
        if (surveysPollsButton != null) {
            surveysPollsButton.setOnClickListener {
                surveysPollsButtonPressed()
            }
        }
        // The button starts hidden; getSurveys shows it only when the fetch returns at least one
        // survey, and the click handler also checks the list before opening anything.
        val surveysPollsButton2 = findViewById(ViewIds.surveysPollsButton) as Button?
        surveysPollsButton2?.visibility = Button.GONE

        val locationTitleTextView = findViewById(ViewIds.locationTitleTextView) as TextView?
        if (locationTitleTextView != null) {
            locationTitleTextView.text = getString(R.string.general_location)
        }

        val showMeButton = findViewById(ViewIds.showMeButton) as Button?
        if (showMeButton != null) {
            showMeButton.text = getString(R.string.general_showme)
        }

        val showMeButton2 = findViewById(ViewIds.showMeButton) as Button?
        if (showMeButton2 != null) {
            showMeButton2.setOnClickListener {
                showMeButtonPressed()
            }
        }

        val categoryTitleTextViewView = findViewById(ViewIds.categoriesTitleTextView) as TextView?
        if (categoryTitleTextViewView != null) {
            categoryTitleTextViewView.text = getString(R.string.general_categories)
        }

        // All four category color and title slots start hidden; updateUI makes visible only as
        // many as the agenda has categories, up to four.
        val categoryColorA = findViewById(ViewIds.hexColorCategoryA) as View?
        if (categoryColorA != null) {
            categoryColorA.visibility = View.GONE
        }

        val categoryTitleTextViewA = findViewById(ViewIds.categoryTitleTextViewA) as TextView?
        if (categoryTitleTextViewA != null) {
            categoryTitleTextViewA.visibility = View.GONE
        }

        val categoryColorB = findViewById(ViewIds.hexColorCategoryB) as View?
        if (categoryColorB != null) {
            categoryColorB.visibility = View.GONE
        }

        val categoryTitleTextViewB = findViewById(ViewIds.categoryTitleTextViewB) as TextView?
        if (categoryTitleTextViewB != null) {
            categoryTitleTextViewB.visibility = View.GONE
        }

        val categoryColorC = findViewById(ViewIds.hexColorCategoryC) as View?
        if (categoryColorC != null) {
            categoryColorC.visibility = View.GONE
        }

        val categoryTitleTextViewC = findViewById(ViewIds.categoryTitleTextViewC) as TextView?
        if (categoryTitleTextViewC != null) {
            categoryTitleTextViewC.visibility = View.GONE
        }

        val categoryColorD = findViewById(ViewIds.hexColorCategoryD) as View?
        if (categoryColorD != null) {
            categoryColorD.visibility = View.GONE
        }

        val categoryTitleTextViewD = findViewById(ViewIds.categoryTitleTextViewD) as TextView?
        if (categoryTitleTextViewD != null) {
            categoryTitleTextViewD.visibility = View.GONE
        }

        // The adapter is bound before any fetch so the list can fill in place when getResources
        // returns; notifying now draws the still empty list.
        val materialsListView = findViewById(ViewIds.materialsListView) as ListView?
        if (materialsListView != null) {
            materialsListView.adapter = resourcesAdapter
        }

        resourcesAdapter.notifyDataSetChanged()

        // The details panel starts visible, matching tab 0; onTabSelected swaps it with the
        // speakers panel.
        val detailsLayout = findViewById(ViewIds.detailsLayout) as LinearLayout?
        if (detailsLayout != null) {
            detailsLayout.visibility = LinearLayout.VISIBLE
        }

        val speakersListView = findViewById(ViewIds.lv_speakers) as ListView?
        if (speakersListView != null) {
            speakersListView.adapter = speakersAdapter
        }

        val speakersListView2 = findViewById(ViewIds.lv_speakers) as ListView?
        if (speakersListView2 != null) {
            // position indexes agendaSpeakers, the same list the adapter shows, so the tapped row
            // maps to the speaker sent to the detail screen.
            speakersListView2.setOnItemClickListener { _, _, position, _ ->
                speakerPressed(agendaSpeakers[position])
            }
        }

        // customizeUI styles views before updateUI fills them, and loadData runs after both, so
        // fetch callbacks find the views already set up.
        customizeUI()

        updateUI()

        // A null item key skips all three fetches, leaving speakers, materials and surveys empty.
        loadData(agenda.getTalteTixItemKey())

        val event = EventRepository.currentEvent()

        // Records a view of this item under the current event key; when no current event is set
        // the key passed is null.
        AnalyticsTracker.trackEvent(
            event?.getEventKey(),
            AnalyticsTracker.agendaItemView(),
            "1",
            agenda.getTalteTixItemKey()
        )
    }

    /**
     * Reloads the speakers after the speaker detail screen reports a change, so flags edited there
     * show in this list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == SPEAKER_DETAIL_RESPONSE) {

            if (data != null) {

                // A missing "speakerUpdated" extra counts as false, so no reload happens.
                val speakerUpdated = data.getBooleanExtra(
                    "speakerUpdated",
                    false
                )

                if (speakerUpdated) {

                    val agendaItemKey = agenda.getTalteTixItemKey()

                    // Reloads only for a non-null, non-empty key, and raises agendaUpdated before
                    // starting the fetch.
                    if (agendaItemKey != null && !agendaItemKey.isEmpty()) {

                        agendaUpdated = true
                        this.getSpeakers(agenda.getTalteTixItemKey()!!)
                    }
                }
            }
        }
    }

    /**
     * The home arrow calls goBack; the item is still passed to super, whose result is returned for
     * every item.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item != null && item.itemId === android.R.id.home) {
            goBack()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Tab 0 shows the details panel; any other position, and a null tab, shows speakers. For
     * example, tab position 1 hides details, shows the speakers panel, redraws the speaker list
     * and records a speakers view.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {

        if (tab != null && tab.position == 0) {
            run {
                val detailsLayout = findViewById(ViewIds.detailsLayout) as LinearLayout?
                if (detailsLayout != null) {
                    detailsLayout.visibility = LinearLayout.VISIBLE
                }
                val speakersLayout = findViewById(ViewIds.speakersLayout) as RelativeLayout?
                if (speakersLayout != null) {
                    speakersLayout.visibility = RelativeLayout.GONE
                }
            }
        } else {
            run {
                val detailsLayout = findViewById(ViewIds.detailsLayout) as LinearLayout?
                if (detailsLayout != null) {
                    detailsLayout.visibility = LinearLayout.GONE
                }
                val speakersLayout = findViewById(ViewIds.speakersLayout) as RelativeLayout?
                if (speakersLayout != null) {
                    speakersLayout.visibility = RelativeLayout.VISIBLE
                }
                speakersAdapter.notifyDataSetChanged()

                val event = EventRepository.currentEvent()

                AnalyticsTracker.trackEvent(
                    event?.getEventKey(),
                    AnalyticsTracker.agendaSpeakersView(),
                    "1",
                    agenda.getTalteTixItemKey()
                )
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

        if (tab != null && tab.position == 0) {
            run {
                val detailsLayout = findViewById(ViewIds.detailsLayout) as LinearLayout?
                if (detailsLayout != null) {
                    detailsLayout.visibility = LinearLayout.VISIBLE
                }
                val speakersLayout = findViewById(ViewIds.speakersLayout) as RelativeLayout?
                if (speakersLayout != null) {
                    speakersLayout.visibility = RelativeLayout.GONE
                }
            }
        } else {
            run {
                val detailsLayout = findViewById(ViewIds.detailsLayout) as LinearLayout?
                if (detailsLayout != null) {
                    detailsLayout.visibility = LinearLayout.GONE
                }
                val speakersLayout = findViewById(ViewIds.speakersLayout) as RelativeLayout?
                if (speakersLayout != null) {
                    speakersLayout.visibility = RelativeLayout.VISIBLE
                }

                val event = EventRepository.currentEvent()

                AnalyticsTracker.trackEvent(
                    event?.getEventKey(),
                    AnalyticsTracker.agendaSpeakersView(),
                    "1",
                    agenda.getTalteTixItemKey()
                )
            }
        }
    }

    /**
     * Reselecting a tab changes nothing.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {}

    /**
     * Called from a resource row; a null or empty URL does nothing, otherwise the download is
     * recorded under the resource key and the URL opens in EventResourceWebViewActivity through
     * the "resourceURL" extra.
     */
    override fun downloadResourcePressed(resource: EventResource) {

        val resourceURL = resource.getResourceURL()

        if (resourceURL != null && !resourceURL.isNullOrEmpty()) {

            val event = EventRepository.currentEvent()

            AnalyticsTracker.trackEvent(
                event?.getEventKey(),
                AnalyticsTracker.resourceDownload(),
                "1",
                resource.getKey()
            )

            val intent = Intent(this, EventResourceWebViewActivity::class.java)
            intent.putExtra("resourceURL", resource.getResourceURL())
            startActivity(intent)
            // The same forward animation pair is used for every screen this activity opens.
            overridePendingTransition(
                R.anim.forward,
                R.anim.forward2
            )
        }
    }

    /**
     * Flips the speaker's favorite flag locally, then sends the new value; FavoriteSpeakerCallback
     * ignores the reply, so the local flag stays flipped whatever the server answers. The
     * analytics event follows the new state: true records a favorite, false an unfavorite.
     */
    override fun speakerFavoritePressed(speaker: EventSpeaker) {

        speaker.setFavorite(!speaker.isFavorite())

        // Must run after the flip so the request carries the new value; it sends nothing when
        // there is no current event or event key.
        setEventFavoriteSpeaker(speaker)

        if (speaker.isFavorite()) {

            val event = EventRepository.currentEvent()

            AnalyticsTracker.trackEvent(
                event?.getEventKey(),
                AnalyticsTracker.speakerFavorite(),
                "1",
                speaker.getKey()
            )
        } else {

            val event = EventRepository.currentEvent()

            AnalyticsTracker.trackEvent(
                event?.getEventKey(),
                AnalyticsTracker.speakerUnfavorite(),
                "1",
                speaker.getKey()
            )
        }

        // Redraws the speaker rows so the flipped flag shows.
        speakersAdapter.notifyDataSetChanged()

        agendaUpdated = true
    }

    /**
     * Same pattern as for speakers: flip, send, record, then swap the icon to match the new state.
     */
    private fun followIconPressed() {

        agendaUpdated = true;

        agenda.setFollowed(!agenda.isFollowed())

        // Reads agenda.isFollowed() after the flip, so the request carries the new value; a null
        // item key sends nothing.
        setEventFollowAgendaItemStatus()

        if (agenda.isFollowed()) {

            val event = EventRepository.currentEvent()

            AnalyticsTracker.trackEvent(
                event?.getEventKey(),
                AnalyticsTracker.agendaItemFollow(),
                "1",
                agenda.getTalteTixItemKey()
            )
        } else {

            val event = EventRepository.currentEvent()

            AnalyticsTracker.trackEvent(
                event?.getEventKey(),
                AnalyticsTracker.agendaItemUnfollow(),
                "1",
                agenda.getTalteTixItemKey()
            )
        }

        // Loads the followed icon when followed and the unfollowed icon when not, as updateUI does.
        if (agenda.isFollowed()) {

            EventRepository.loadDrawable(EventRepository.followedIcon()) {
                val assignedDrawable = it

                val followIcon = findViewById(ViewIds.followIcon) as ImageView?
                followIcon?.setImageDrawable(assignedDrawable)
            }
        } else {

            EventRepository.loadDrawable(EventRepository.unfollowedIcon()) {
                val assignedDrawable = it

                val followIcon = findViewById(ViewIds.followIcon) as ImageView?
                followIcon?.setImageDrawable(assignedDrawable)
            }
        }
    }

    /**
     * Opens the survey screen only when the last fetch returned surveys, passing the item key as
     * "agendaItemFK" along with an "agendaItem" flag of true.
     */
    private fun surveysPollsButtonPressed() {

        if (agendaSurveys.isEmpty()) {
            return
        }

        val intent = Intent(
            this@TalteTixDetailActivity,
            EventSurveyPollActivity::class.java
        )
        intent.putExtra("agendaItem", true)
        intent.putExtra("agendaItemFK", agenda.getTalteTixItemKey())
        startActivity(intent)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /**
     * Opens the venue map with no extras.
     */
    private fun showMeButtonPressed() {

        val intent = Intent(
            this,
            EventVenueMapActivity::class.java
        )
        startActivity(intent)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /**
     * Sends the speaker as JSON in the "speaker" extra and starts for a result with
     * SPEAKER_DETAIL_RESPONSE, so onActivityResult can reload speakers afterwards.
     */
    private fun speakerPressed(speaker: EventSpeaker) {

        val intent = Intent(
            this@TalteTixDetailActivity,
            EventSpeakerDetailActivity::class.java
        )
        val gson = Gson()
        val speakerJSONString = gson.toJson(speaker)
        intent.putExtra("speaker", speakerJSONString)
        startActivityForResult(intent, SPEAKER_DETAIL_RESPONSE)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /**
     * Each fetch touches only its own list and views, so the order of the three calls does not
     * matter.
     */
    private fun loadData(agendaItemKey: String?) {

        if (agendaItemKey != null) {
            getSpeakers(agendaItemKey)
            getResources(agendaItemKey)
            getSurveys(agendaItemKey)
        }
    }

    /**
     * Shows the speakers spinner, then replaces agendaSpeakers with the reply. The list is cleared
     * before the success check, so a failed call or null data leaves it empty; a reply with two
     * speakers yields exactly two, never appended to the old entries.
     */
    private fun getSpeakers(agendaItemKey: String) {

        // Non-null cast: the layout must contain the speakers spinner, or this throws.
        val spinner = findViewById(ViewIds.speakersSpinner) as ProgressBar
        spinner.visibility = View.VISIBLE

        ApiClient.fetchAgendaSpeakers(agendaItemKey) { response ->

            val spinner = findViewById(ViewIds.speakersSpinner) as ProgressBar
            spinner.visibility = View.GONE

            agendaSpeakers.clear()

            if (response.getSuccess()) {

                if (response.getData() != null) {

                    val gson = Gson()
                    // The data is turned back into a JSON string and parsed with
                    // SpeakerListTypeToken's type; a null parse result leaves the list empty.
                    val eventSpeakers = gson.fromJson(
                        response.getData().toString(), SpeakerListTypeToken().type
                    ) as ArrayList<EventSpeaker>?

                    if (eventSpeakers != null) {

                        agendaSpeakers.addAll(eventSpeakers)
                    }
                }
            }

            speakersAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Same flow as getSpeakers for materials, plus hiding the materials section when the result is
     * empty.
     */
    private fun getResources(agendaItemKey: String) {

        val spinner = findViewById(ViewIds.resourcesSpinner) as ProgressBar
        spinner.visibility = View.VISIBLE

        ApiClient.fetchAgendaResources(agendaItemKey) { response ->

            val spinner = findViewById(ViewIds.resourcesSpinner) as ProgressBar
            spinner.visibility = View.GONE

            agendaResources.clear()

            if (response.getSuccess()) {

                if (response.getData() != null) {

                    val gson = Gson()
                    val eventResources = gson.fromJson(
                        response.getData().toString(), ResourceListTypeToken().type
                    ) as ArrayList<EventResource>?

                    if (eventResources != null) {

                        agendaResources.addAll(eventResources)
                    }
                }
            }

            // A non-empty list is redrawn and the lambda returns early, so the section stays
            // visible; once hidden below, nothing in this class shows it again.
            if (!agendaResources.isEmpty()) {

                resourcesAdapter.notifyDataSetChanged()
                return@fetchAgendaResources
            }

            // No materials for this item: hide the whole section
            val resourcesLayout = findViewById(ViewIds.materialsLayout) as LinearLayout
            resourcesLayout.visibility = View.GONE
        }
    }

    /**
     * Fetches surveys without a spinner; the reply only sets the survey button's visibility, so
     * zero surveys or a failed call hides it and one or more shows it.
     */
    private fun getSurveys(agendaItemKey: String) {

        ApiClient.fetchAgendaSurveys(agendaItemKey) { response ->

            agendaSurveys.clear()

            if (response.getSuccess()) {

                if (response.getData() != null) {

                    val gson = Gson()
                    val eventSurveys = gson.fromJson(
                        response.getData().toString(), SurveyListTypeToken().type
                    ) as ArrayList<EventSurvey>?

                    if (eventSurveys != null) {

                        agendaSurveys.addAll(eventSurveys)
                    }
                }
            }

            // The button stays hidden from onCreate until this reply arrives.
            val surveysLayout = findViewById(ViewIds.surveysPollsButton) as Button?
            if (surveysLayout != null) {
                surveysLayout.visibility = if (!agendaSurveys.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Sends the follow flag for this item; FollowStatusCallback ignores the reply, so no result
     * reaches the UI.
     */
    private fun setEventFollowAgendaItemStatus() {

        val agendaItemKey = agenda.getTalteTixItemKey() ?: return

        ApiClient.setAgendaItemFollowed(
            agendaItemKey,
            agenda.isFollowed(),
            FollowStatusCallback
        )
    }

    /**
     * Needs both a current event and its key; without either, the favorite change stays local
     * only.
     */
    private fun setEventFavoriteSpeaker(speaker: EventSpeaker) {

        val event = EventRepository.currentEvent() ?: return

        val eventKey = event.getEventKey() ?: return

        ApiClient.setSpeakerFavorite(
            eventKey,
            speaker.getKey(),
            speaker.isFavorite(), FavoriteSpeakerCallback
        )
    }

    /**
     * Hands each view, possibly null, to the matching EventRepository styling helper; the toolbar
     * call also gets this activity. The title, subtitle and description helpers are reused across
     * the details, location, category and materials sections.
     */
    fun customizeUI() {

        EventRepository.customizeToolbar(findViewById(ViewIds.toolbar) as Toolbar?, this)
        EventRepository.customizeBackground(findViewById(ViewIds.rl_background) as RelativeLayout?)
        EventRepository.customizeTitleTextView(findViewById(ViewIds.titleTextView) as TextView?)
        EventRepository.customizeSubtitleTextView(findViewById(ViewIds.dateTextView) as TextView?)
        EventRepository.customizeDescriptionTextView(findViewById(ViewIds.descriptionTextView) as TextView?)
        EventRepository.customizeDivider(findViewById(ViewIds.dividerAView) as View?)
        EventRepository.customizeDivider(findViewById(ViewIds.dividerBView) as View?)
        EventRepository.customizeTabLayout(findViewById(ViewIds.tabLayout) as TabLayout?)
        EventRepository.customizePrimaryButton(findViewById(ViewIds.surveysPollsButton) as Button?)
        EventRepository.customizeTitleTextView(findViewById(ViewIds.locationTitleTextView) as TextView?)
        EventRepository.customizeSubtitleTextView(findViewById(ViewIds.locationSubtitleTextView) as TextView?)
        EventRepository.customizeSecondaryButton(findViewById(ViewIds.showMeButton) as Button?)
        EventRepository.customizeTitleTextView(findViewById(ViewIds.categoriesTitleTextView) as TextView?)
        EventRepository.customizeDescriptionTextView(findViewById(ViewIds.categoryTitleTextViewA) as TextView?)
        EventRepository.customizeDescriptionTextView(findViewById(ViewIds.categoryTitleTextViewB) as TextView?)
        EventRepository.customizeDescriptionTextView(findViewById(ViewIds.categoryTitleTextViewC) as TextView?)
        EventRepository.customizeDescriptionTextView(findViewById(ViewIds.categoryTitleTextViewD) as TextView?)
        EventRepository.customizeTitleTextView(findViewById(ViewIds.materialsTitleTextView) as TextView?)
    }

    /**
     * Copies agenda fields into the views; a null name, date range, description or venue name
     * becomes empty text.
     */
    fun updateUI() {

        val titleTextView = findViewById(ViewIds.titleTextView) as TextView?
        if (titleTextView != null) {
            titleTextView.text = agenda.getName() ?: ""
        }

        val dateTextView = findViewById(ViewIds.dateTextView) as TextView?
        if (dateTextView != null) {
            // DateUtils turns start and end into one range string; a null result shows empty text.
            dateTextView.text = DateUtils.formatDateRange(agenda.getStartDate(), agenda.getEndDate()) ?: ""
        }

        // Same icon choice as followIconPressed, so the icon shows the state the item arrived
        // with.
        if (agenda.isFollowed()) {

            EventRepository.loadDrawable(EventRepository.followedIcon()) {
                val assignedDrawable = it

                val followIcon = findViewById(ViewIds.followIcon) as ImageView?
                followIcon?.setImageDrawable(assignedDrawable)
            }
        } else {

            EventRepository.loadDrawable(EventRepository.unfollowedIcon()) {
                val assignedDrawable = it

                val followIcon = findViewById(ViewIds.followIcon) as ImageView?
                followIcon?.setImageDrawable(assignedDrawable)
            }
        }

        val descriptionTextView = findViewById(ViewIds.descriptionTextView) as TextView?
        if (descriptionTextView != null) {
            descriptionTextView.text = agenda.getDescription() ?: ""
        }

        val locationSubtitleTextView =
            findViewById(ViewIds.locationSubtitleTextView) as TextView?
        if (locationSubtitleTextView != null) {
            // The venue landmark may be null; the safe call then shows empty text.
            locationSubtitleTextView.text = agenda.getVenueLandmark()?.getName() ?: ""
        }

        // Only the first four categories have slots in the layout
        if (agenda.getCategories().isNotEmpty()) {

            // For example, with six categories, indexes 0 to 3 fill slots A to D, while 4 and 5
            // match no branch and are skipped.
            val numCategories = agenda.getCategories().size

            for (i in 0 until numCategories) {

                val category = agenda.getCategories()[i]

                if (i == 0) {

                    // The stored color has no leading hash, so "#" is prepended: FF8800 becomes
                    // #FF8800. parseColor throws on text it cannot read. A null color keeps the
                    // slot's background as it was but still shows the slot.
                    val hexColorStr = category.getHexColor()

                    if (hexColorStr != null) {

                        val categoryHexColorA =
                            findViewById(ViewIds.hexColorCategoryA) as View?
                        if (categoryHexColorA != null) {
                            categoryHexColorA.setBackgroundColor(Color.parseColor("#$hexColorStr"))
                        }
                    }

                    val categoryHexColorA = findViewById(ViewIds.hexColorCategoryA) as View?
                    if (categoryHexColorA != null) {
                        categoryHexColorA.visibility = View.VISIBLE
                    }

                    val categoryTextViewA =
                        findViewById(ViewIds.categoryTitleTextViewA) as TextView?
                    if (categoryTextViewA != null) {
                        categoryTextViewA.text = category.getName() ?: ""
                    }

                    val categoryTextviewA =
                        findViewById(ViewIds.categoryTitleTextViewA) as TextView?
                    if (categoryTextviewA != null) {
                        categoryTextviewA.visibility = View.VISIBLE
                    }
                } else if (i == 1) {

                    val hexColorStr = category.getHexColor()

                    if (hexColorStr != null) {

                        val categoryHexColorB =
                            findViewById(ViewIds.hexColorCategoryB) as View?
                        if (categoryHexColorB != null) {
                            categoryHexColorB.setBackgroundColor(Color.parseColor("#$hexColorStr"))
                        }
                    }

                    val categoryHexColorB = findViewById(ViewIds.hexColorCategoryB) as View?
                    if (categoryHexColorB != null) {
                        categoryHexColorB.visibility = View.VISIBLE
                    }

                    val categoryTextViewB =
                        findViewById(ViewIds.categoryTitleTextViewB) as TextView?
                    if (categoryTextViewB != null) {
                        categoryTextViewB.text = category.getName() ?: ""
                    }

                    val categoryTextviewB =
                        findViewById(ViewIds.categoryTitleTextViewB) as TextView?
                    if (categoryTextviewB != null) {
                        categoryTextviewB.visibility = View.VISIBLE
                    }
                } else if (i == 2) {

                    val hexColorStr = category.getHexColor()

                    if (hexColorStr != null) {

                        val categoryHexColorC =
                            findViewById(ViewIds.hexColorCategoryC) as View?
                        if (categoryHexColorC != null) {
                            categoryHexColorC.setBackgroundColor(Color.parseColor("#$hexColorStr"))
                        }
                    }

                    val categoryHexColorC = findViewById(ViewIds.hexColorCategoryC) as View?
                    if (categoryHexColorC != null) {
                        categoryHexColorC.visibility = View.VISIBLE
                    }

                    val categoryTextViewC =
                        findViewById(ViewIds.categoryTitleTextViewC) as TextView?
                    if (categoryTextViewC != null) {
                        categoryTextViewC.text = category.getName() ?: ""
                    }

                    val categoryTextviewC =
                        findViewById(ViewIds.categoryTitleTextViewC) as TextView?
                    if (categoryTextviewC != null) {
                        categoryTextviewC.visibility = View.VISIBLE
                    }
                } else if (i == 3) {

                    val hexColorStr = category.getHexColor()

                    if (hexColorStr != null) {

                        val categoryHexColorD =
                            findViewById(ViewIds.hexColorCategoryD) as View?
                        if (categoryHexColorD != null) {
                            categoryHexColorD.setBackgroundColor(Color.parseColor("#$hexColorStr"))
                        }
                    }

                    val categoryHexColorD = findViewById(ViewIds.hexColorCategoryD) as View?
                    if (categoryHexColorD != null) {
                        categoryHexColorD.visibility = View.VISIBLE
                    }

                    val categoryTextViewD =
                        findViewById(ViewIds.categoryTitleTextViewD) as TextView?
                    if (categoryTextViewD != null) {
                        categoryTextViewD.text = category.getName() ?: ""
                    }

                    val categoryTextviewD =
                        findViewById(ViewIds.categoryTitleTextViewD) as TextView?
                    if (categoryTextviewD != null) {
                        categoryTextviewD.visibility = View.VISIBLE
                    }
                }
            }
        }

        // The materials title is set even though getResources may later hide the whole section.
        val materialsTitleTextView = findViewById(ViewIds.materialsTitleTextView) as TextView?
        if (materialsTitleTextView != null) {
            materialsTitleTextView.text = getString(R.string.event_materials)
        }
    }
}
