/*
 * Shows the current event's speakers in a list and lets the user search them by name, open one, or
 * mark one as a favorite. The code keeps two lists: speakers holds everything loaded from
 * WebApiClient, and filteredSpeakers is the list the adapter displays. Every change to what is
 * shown therefore goes through filteredSpeakers and then adapter.notifyDataSetChanged. onCreate
 * wires the list, styles the layout and starts the load. Views are looked up through a small cache
 * keyed by id.
 */
package com.dornera.mainSDK.ui.activities.Event.EventSpeaker

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import app.core.StatReporter
import app.core.ThemeManager
import app.ids.ViewIds
import app.network.WebApiClient
import app.speakers.SpeakerListAdapter
import app.speakers.SpeakerSelectListener
import app.ui.setActionBarTitle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventSpeaker
import com.dornera.mainSDK.ui.activities.Event.EventSpeakerDetails.EventSpeakerDetailActivity
import ui.BaseActivity

class EventSpeakerActivity : BaseActivity(),
                             SpeakerSelectListener,
                             SearchView.OnQueryTextListener,
                             MenuItem.OnActionExpandListener {

    /**
     * Request code passed to startActivityForResult when the detail screen opens; onActivityResult
     * compares against this same value.
     */
    private val speakerRequestCode = 11

    /**
     * Full list as last loaded from the server, and the source each search filters from.
     */
    val speakers = ArrayList<EventSpeaker>()
    /**
     * Holds the same object instances as speakers, so a favorite flag changed through one list is
     * seen in the other.
     */
    val filteredSpeakers = ArrayList<EventSpeaker>()
    /**
     * Takes this activity as listener, so follow-icon taps reach onSpeakerSelected; it is bound to
     * filteredSpeakers, not speakers.
     */
    val adapter: SpeakerListAdapter = SpeakerListAdapter(
        speakers = filteredSpeakers,
        showFollowIcon = true,
        listener = this
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_speaker)

        // Setup toolbar
        setActionBarTitle(this, getString(R.string.eventspeakers_title))

        // Setup list
        (findCachedView(ViewIds.speakerList) as ListView?)?.adapter = adapter
        (findCachedView(ViewIds.speakerList) as ListView?)?.setOnItemClickListener { parent, view, position, id ->
            handleItemClick(this, parent, view, position, id)
        }

        // Runs after setContentView so findCachedView can resolve the root layout.
        setupLayout()

        // Load speakers
        loadSpeakers()
    }

    private fun loadSpeakers() {
        // With no current event, nothing is requested and the list stays empty.
        val eventKey = ThemeManager.currentEvent?.eventKey ?: return
        speakers.clear()

        // On failure or null data nothing is added, but the adapter is still notified.
        WebApiClient.getAllEventSpeakers(eventKey) { response ->
            if (response.success && response.data != null) {
                val listType = object : TypeToken<ArrayList<EventSpeaker>>() {}.type
                // Parsing through a TypeToken keeps the generic ArrayList element type, which a
                // plain class literal would lose.
                val loaded = Gson().fromJson<ArrayList<EventSpeaker>>(response.data.toString(), listType)
                loaded?.let {
                    speakers.addAll(it)
                    filteredSpeakers.addAll(it)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun handleItemClick(
        activity: EventSpeakerActivity,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Indexes filteredSpeakers, the list the adapter shows.
        val eventSpeaker = filteredSpeakers[position]
        // Only position is used; after a search narrows the list to three matches, position 2 is
        // the third match wherever it sits in speakers.
        activity.openSpeakerDetail(eventSpeaker)
    }

    fun openSpeakerDetail(eventSpeaker: EventSpeaker) {
        val intent = Intent(this, EventSpeakerDetailActivity::class.java)
        intent.putExtras(Bundle().apply {
            // The detail screen receives the speaker as JSON under the key speaker.
            putString("speaker", Gson().toJson(eventSpeaker))
        })
        startActivityForResult(intent, speakerRequestCode)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    // region - SpeakerSelectListener Implementation
    override fun onSpeakerSelected(speaker: EventSpeaker) {
        // The flag is flipped first so saving and reporting both see the new state, e.g. false
        // becomes true, is saved as true and reported as Speaker_Favorited.
        speaker.isFavorite = !speaker.isFavorite
        saveFavorite(speaker)

        if (speaker.isFavorite) {
            StatReporter.reportEvent(
                ThemeManager.currentEvent?.eventKey,
                "Speaker_Favorited",
                "1",
                speaker.key
            )
        } else {
            StatReporter.reportEvent(
                ThemeManager.currentEvent?.eventKey,
                "Speaker_Unfavorited",
                "1",
                speaker.key
            )
        }

        adapter.notifyDataSetChanged()
    }

    private fun saveFavorite(speaker: EventSpeaker) {
        // With no current event, the toggle stays local and is not sent.
        val eventKey = ThemeManager.currentEvent?.eventKey ?: return
        WebApiClient.setEventFavoriteSpeaker(eventKey, speaker.key, speaker.isFavorite) { _ -> }
    }
    // endregion

    // region - Activity Result Handling
    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == speakerRequestCode) {
            // A missing intent or extra counts as not updated.
            val speakerUpdated = data?.getBooleanExtra("speakerUpdated", false) ?: false
            val updatedSpeaker = Gson().fromJson(
                data?.getStringExtra("speaker"),
                EventSpeaker::class.java
            )

            if (speakerUpdated) {
                // Matches by key and copies only isFavorite onto the loaded object, then resets
                // filteredSpeakers to the full list, which drops any active search filter.
                speakers.forEach { speaker ->
                    if (speaker.key == updatedSpeaker.key) {
                        speaker.isFavorite = updatedSpeaker.isFavorite
                        filteredSpeakers.clear()
                        filteredSpeakers.addAll(speakers)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
    // endregion

    // region - Search and Menu Handling
    @Override
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater?.inflate(R.menu.search, menu)

        val searchViewItem = menu?.findItem(R.id.search)
        searchViewItem?.setOnActionExpandListener(this)

        // The cast assumes the search item's action view is a SearchView; any other view type
        // throws here.
        val searchView = searchViewItem?.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        // Apply styling to the search UI components
        ThemeManager.styleSearchView(searchView)

        // Let the search item expand and collapse freely
        searchViewItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // This listener replaces the one set to the activity above, because a menu item holds
            // a single expand listener.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean = true
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true
        })

        return super.onCreateOptionsMenu(menu)
    }

    @Override
    override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

    @Override
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true

    /**
     * Filtering already happens as the text changes, so submit only consumes the event.
     */
    @Override
    override fun onQueryTextSubmit(query: String?): Boolean = true

    @Override
    override fun onQueryTextChange(newText: String?): Boolean {
        // Rebuilds the shown list on each change: with Ann Lee and Bob Ward loaded and "an" typed,
        // only Ann Lee matches, case ignored. A null text leaves the list empty, while an empty
        // string matches every speaker with a non-null name.
        filteredSpeakers.clear()

        newText?.let { searchText ->
            speakers.forEach { speaker ->
                if (speaker.name?.contains(searchText, ignoreCase = true) == true) {
                    filteredSpeakers.add(speaker)
                }
            }
        }

        adapter.notifyDataSetChanged()
        return true
    }
    // endregion

    // region - UI Methods
    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button navigates back and still falls through to the superclass handler.
        if (item.itemId == android.R.id.home) navigateBack()
        return super.onOptionsItemSelected(item)
    }

    fun setupLayout() {
        ThemeManager.applyActionBarStyle(this)
        val rootLayout = findCachedView(ViewIds.rootLayout) as LinearLayout?
        ThemeManager.styleStandardBackground(rootLayout)
    }
    // endregion

    // region - View Cache
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Calls findViewById only until a view is found, then serves it from viewCache; misses are not
     * cached, so an id with no view is searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
    // endregion
}
