/*
 * Lists the surveys and polls either of the current event or of one agenda item, grouped under
 * section headers. `onResume` picks the source from the intent's "agendaItem" flag and reloads on
 * each resume. Both load paths pass the parsed list to `configureSurveysArray`, which sorts
 * non-live surveys before live polls and inserts synthetic header rows into the shared `surveys`
 * list. Tapping an item opens `EventSurveyPollDetailActivity` for a result, and `onActivityResult`
 * copies the returned answered flag onto the matching row by key. Header rows are `EventSurvey`
 * objects marked `HEADER` that ignore taps.
 */
package com.dornera.mainSDK.activities.Event

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.adapters.listadapters.SurveyListAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.models.events.EventSurvey
import com.dornera.mainSDK.network.ApiClient

import java.util.ArrayList
import java.util.Collections

class EventSurveyPollActivity : SMActivity() {

    /**
     * Used both as the request code at `startActivityForResult` and as the expected result code in
     * `onActivityResult`, where only `resultCode` is compared.
     */
    private val SURVEY_DETAIL_RESPONSE = 10

    /**
     * Shared with the adapter and holds header rows as well as real surveys, so row positions
     * include headers.
     */
    val surveys = ArrayList<EventSurvey>()
    val adapter =
        SurveyListAdapter(
            this,
            surveys
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_survey_poll)
        setActivityActionBar(findViewById(AppResources.ViewIds.toolbar), getString(R.string.eventsurveylist_title), true)

        findViewById<ListView>(AppResources.ViewIds.lv)?.adapter = adapter
        findViewById<ListView>(AppResources.ViewIds.lv)?.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            surveyPressed(surveys[i])
        }

        customizeUI()

        AnalyticsTracker.track(EventHelper.currentEvent()?.eventKey, AnalyticsTracker.surveysScreenName(), "1", null)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // `requestCode` is not checked; any returned result with code 10 is handled.
        if (resultCode == SURVEY_DETAIL_RESPONSE) {
            if (data != null) {
                if (data.hasExtra("survey")) {
                    // Only `ITEM` rows whose key matches the returned survey are updated; if none
                    // match, the adapter is not notified.
                    Gson().fromJson(data.getStringExtra("survey"), EventSurvey::class.java)?.let { sur ->
                        surveys.filter { i -> i.surveyItem == EventSurvey.SurveyItem.ITEM && i.key == sur.key }.forEach { s ->
                            s.userHasAnswered = sur.userHasAnswered
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Android delivers `onActivityResult` before `onResume`, so after returning from the detail
     * screen the list is first patched locally and then reloaded from the server.
     */
    override fun onResume() {
        super.onResume()

        intent?.let {
            // For agenda items, the "agendaItemFK" extra is the lookup key; if it is missing,
            // `getAgendaItemSurveys` receives null and nothing is loaded.
            if (it.getBooleanExtra("agendaItem", false)) {
                getAgendaItemSurveys(it.getStringExtra("agendaItemFK"))
            } else {
                getEventSurveys()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                android.R.id.home -> {
                    goBack()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun surveyPressed(survey: EventSurvey) {
        when(survey.surveyItem) {
            EventSurvey.SurveyItem.ITEM -> {
                /*
                     *  Check if user already answered the survey
                     */
                if (survey.userHasAnswered == true && !survey.hasLiveResults) {
                    // Reached only for a survey already answered without live results; an answered
                    // poll with live results still opens the detail screen.
                    val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    builder.setTitle(getString(R.string.general_notice))
                    builder.setMessage(getString(R.string.eventsurveylist_alreadycompleted))
                    // The button listener is empty, so pressing OK only dismisses the dialog.
                    builder.setPositiveButton(getString(R.string.general_ok),
                        DialogInterface.OnClickListener { _, _ ->
                        })
                    builder.show()
                } else {
                    // The survey goes out under "surveyJson", while the detail screen is expected
                    // to send it back under "survey".
                    startActivityForResult(Intent(this, EventSurveyPollDetailActivity::class.java).putExtra("surveyJson", Gson().toJson(survey)), SURVEY_DETAIL_RESPONSE)
                    overridePendingTransition(R.anim.forward, R.anim.forward2)
                }
            }

            // Header rows do nothing when tapped.
            EventSurvey.SurveyItem.HEADER -> {

            }
        }
    }

    /*
     *  This method executes an API call to get the list of event surveys
     */

    private fun getEventSurveys() {
        // With no current event key, no request is made and the list keeps its current rows.
        EventHelper.currentEvent()?.eventKey?.let { eventKey ->
            showMainProgressDialog()
            ApiClient.getEventSurveys(eventKey) { apiResponse ->
                removeMainProgressDialog()

                // On failure or null data the dialog is still removed, and the existing rows
                // remain.
                if (apiResponse.success) {
                    apiResponse.data?.let { data ->
                        Gson().fromJson<ArrayList<EventSurvey>>(data.toString(), object : TypeToken<java.util.ArrayList<EventSurvey>>() {}.type)?.let { surs ->
                            configureSurveysArray(surs)
                        }
                    }
                }
            }
        }
    }

    private fun getAgendaItemSurveys(agendaItemKey: String?) {
        agendaItemKey?.let {
            showMainProgressDialog()
            ApiClient.getAgendaItemSurveys(agendaItemKey) { apiResponse ->
                removeMainProgressDialog()

                if (apiResponse.success) {
                    apiResponse.data?.let { data ->
                        Gson().fromJson<ArrayList<EventSurvey>>(data.toString(), object : TypeToken<java.util.ArrayList<EventSurvey>>() {}.type)?.let { surs ->
                            configureSurveysArray(surs)
                        }
                    }
                }
            }
        }
    }

    private fun customizeUI() {
        EventHelper.styleToolbar(findViewById(AppResources.ViewIds.toolbar), this)
        EventHelper.styleBackground(findViewById(AppResources.ViewIds.ll_background))
    }

    /**
     * Example: input [P1 live, S1, P2 live, S2] is sorted stably to [S1, S2, P1, P2] and becomes
     * [Surveys header, S1, S2, Polls header, P1, P2]; an empty input leaves `surveys` empty with
     * no headers.
     */
    private fun configureSurveysArray(theSurveys: ArrayList<EventSurvey>) {
        surveys.clear()

        // Holds every incoming survey, live or not; sorting this copy leaves the caller's list
        // untouched.
        val nonLiveSurveys = ArrayList<EventSurvey>()

        nonLiveSurveys.addAll(theSurveys)

        Collections.sort(nonLiveSurveys, SurveyLiveResultsComparator.BY_LIVE_RESULTS)

        // Each flag turns false after its header is added, so at most one header of each kind
        // appears, right before the first row of that kind.
        var shouldShowSurveyHeader = true
        var shouldShowPollHeader = true

        for (survey in nonLiveSurveys) {
            if (!survey.hasLiveResults && shouldShowSurveyHeader) {
                /*
                 *  Add Header
                 */
                EventSurvey().apply {
                    this.name = getString(R.string.event_surveys)
                    this.surveyItem = EventSurvey.SurveyItem.HEADER
                }.also { h -> surveys.add(h) }

                shouldShowSurveyHeader = false
            }

            if (survey.hasLiveResults && shouldShowPollHeader) {
                /*
                 *  Add Header
                 */
                EventSurvey().apply {
                    this.name = getString(R.string.event_polls)
                    this.surveyItem = EventSurvey.SurveyItem.HEADER
                }.also { h -> surveys.add(h) }

                shouldShowPollHeader = false
            }

            // Every incoming row is forced to `ITEM`, whatever the JSON carried, so tap handling
            // and `onActivityResult` treat it as a real survey.
            survey.surveyItem = EventSurvey.SurveyItem.ITEM
            surveys.add(survey)
        }

        // A single notify after the whole list is rebuilt.
        adapter.notifyDataSetChanged()
    }

    /**
     * Orders surveys without live results before those with live results; it holds no state.
     */
    private class SurveyLiveResultsComparator : Comparator<EventSurvey> {
        override fun compare(o1: EventSurvey, o2: EventSurvey): Int {
            return compareLiveResults(o1, o2)
        }

        fun compareLiveResults(o1: EventSurvey, o2: EventSurvey): Int {
            // `Boolean.compare` needs API 19; the fallback gives the same result: 0 when equal, -1
            // when only `o1` is false, otherwise 1.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                return java.lang.Boolean.compare(o1.hasLiveResults, o2.hasLiveResults)
            } else {
                return if (o1.hasLiveResults == o2.hasLiveResults) {
                    0
                } else {
                    if (!o1.hasLiveResults) {
                        -1
                    } else {
                        1
                    }
                }
            }
        }

        companion object {
            /**
             * A single shared instance is enough because the comparator has no fields.
             */
            val BY_LIVE_RESULTS = SurveyLiveResultsComparator()
        }
    }
}
