/*
 * Lists the surveys and polls of the current event, or of one agenda item when the launching
 * intent has "agendaItem" set to true. Every onResume reloads from WebApiClient. populateSurveys
 * then rebuilds surveys as header rows plus survey rows, with non-live surveys first, and notifies
 * the adapter. Tapping a survey row either shows an already-completed notice or starts
 * EventSurveyPollDetailActivity for a result, with the survey as JSON. onActivityResult copies the
 * returned answered flag onto the matching row.
 */
package com.dornera.mainSDK.ui.activities.Event.EventSurveyPoll

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView
import app.core.StatReporter
import app.core.ThemeManager
import app.ids.ViewIds
import app.network.WebApiClient
import survey.SurveyListAdapter
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventSurvey
import com.dornera.mainSDK.ui.activities.Event.EventSurveyPollDetails.EventSurveyPollDetailActivity
import java.util.Collections
import ui.BaseActivity

class EventSurveyPollActivity : BaseActivity() {

    /**
     * Passed as the request code when opening a survey; onActivityResult also requires resultCode
     * to equal this value.
     */
    private val resultRequestCode = 10

    /**
     * Holds header and survey rows in display order; click positions index into it directly.
     */
    private val surveys = ArrayList<EventSurvey>()
    private val surveyAdapter = SurveyListAdapter(this, surveys)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_survey_poll)
        setActionBarTitle(this, getString(R.string.eventsurveylist_title))

        findViewById<ListView>(ViewIds.listView)?.apply {
            adapter = surveyAdapter
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                openSurvey(surveys[position])
            }
        }

        initLayout()

        // Reported once per creation, while loading happens on every resume.
        StatReporter.reportEvent(ThemeManager.getCurrentEvent()?.eventKey, "Surveys_Viewed", "1", null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) goBack()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        intent?.let { rawIntent ->
            if (rawIntent.getBooleanExtra("agendaItem", false)) {
                // A missing agendaItemFK gives null, which loads nothing; there is no fallback to
                // the event's surveys.
                loadAgendaSurveys(rawIntent.getStringExtra("agendaItemFK"))
            } else {
                loadSurveys()
            }
        }
    }

    // ---------- UI ----------
    private fun initLayout() {
        ThemeManager.applyActionBarStyle(this)
        ThemeManager.styleStandardBackground(findViewById(ViewIds.mainLayout))
    }

    // ---------- Data ----------
    private fun loadSurveys() {
        // Without a current event key no request is made and the list keeps its previous rows.
        ThemeManager.getCurrentEvent()?.eventKey?.let { eventKey ->
            clearActionBarSubtitle(this)
            WebApiClient.getEventSurveys(eventKey) { response ->
                resetActionBarIfAble(this)

                if (response.success) {
                    response.data?.let { data ->
                        val type = object : com.google.gson.reflect.TypeToken<ArrayList<EventSurvey>>() {}.type
                        val result: ArrayList<EventSurvey>? = Gson().fromJson(data.toString(), type)

                        result?.let {
                            populateSurveys(it)
                        }
                    }
                }
            }
        }
    }

    private fun loadAgendaSurveys(agendaKey: String?) {
        agendaKey?.let { key ->
            clearActionBarSubtitle(this)
            // Same parsing and population as loadSurveys, but for the surveys of one agenda item.
            WebApiClient.getAgendaItemSurveys(key) { response ->
                resetActionBarIfAble(this)

                if (response.success) {
                    response.data?.let { data ->
                        val type = object : com.google.gson.reflect.TypeToken<ArrayList<EventSurvey>>() {}.type
                        val result: ArrayList<EventSurvey>? = Gson().fromJson(data.toString(), type)

                        result?.let {
                            populateSurveys(it)
                        }
                    }
                }
            }
        }
    }

    private fun populateSurveys(list: ArrayList<EventSurvey>) {
        // Cleared first so each load rebuilds headers and rows from scratch; an empty input
        // therefore ends with no rows and no headers.
        surveys.clear()
        // Sort a copy so surveys without live results come before polls
        val copy = ArrayList<EventSurvey>().apply { addAll(list) }

        // Boolean ordering puts false before true, and the sort is stable, so the order within
        // each group is kept.
        Collections.sort(copy) { first, second -> first.hasLiveResults.compareTo(second.hasLiveResults) }

        // Each flag stays true until its header has been added, so each header appears at most
        // once, just before the first row of its group. Example: [A live, B, C] sorts to [B, C, A]
        // and becomes [Surveys header, B, C, Polls header, A].
        var printedRegular = true
        var printedLive = true
        for (survey in copy) {
            if (!survey.hasLiveResults && printedRegular) {
                val headerItem = EventSurvey().apply {
                    name = getString(R.string.event_surveys)
                    surveyItem = EventSurvey.SurveyItem.HEADER
                }

                surveys.add(headerItem)
                printedRegular = false
            }
            if (survey.hasLiveResults && printedLive) {
                val headerItem = EventSurvey().apply {
                    name = getString(R.string.event_polls)
                    surveyItem = EventSurvey.SurveyItem.HEADER
                }

                surveys.add(headerItem)
                printedLive = false
            }
            // Real rows are marked ITEM so clicks and result handling can skip header rows.
            survey.surveyItem = EventSurvey.SurveyItem.ITEM
            surveys.add(survey)
        }

        surveyAdapter.notifyDataSetChanged()
    }

    private fun openSurvey(survey: EventSurvey) {
        if (survey.surveyItem == EventSurvey.SurveyItem.ITEM) {
            // Answered surveys without live results only show a notice; answered polls with live
            // results still open the detail screen.
            if (survey.userHasAnswered && !survey.hasLiveResults) {
                AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).apply {
                    setTitle(getString(R.string.general_notice))
                    setMessage(getString(R.string.eventsurveylist_alreadycompleted))
                    setPositiveButton(getString(R.string.general_ok)) { di, i -> onDialogConfirm(di, i) }
                    show()
                }
            } else {
                Intent(this, EventSurveyPollDetailActivity::class.java).apply {
                    putExtra("surveyJson", Gson().toJson(survey))
                    startActivityForResult(this, resultRequestCode)
                }
                overridePendingTransition(R.anim.forward, R.anim.forward2)
            }
        }
    }

    private fun onDialogConfirm(di: DialogInterface, i: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Acts only when resultCode equals 10 and a "survey" extra is present; anything else,
        // including a cancelled screen, is ignored.
        if (resultCode == resultRequestCode && data != null && data.hasExtra("survey")) {
            val survey = Gson().fromJson(data.getStringExtra("survey"), EventSurvey::class.java)
            // Android calls this before onResume, so the copied flag shows until the reload
            // started there replaces the rows.
            survey?.let { surveyObj ->
                for (survey in surveys) {
                    // Matching is by key among ITEM rows only, and the adapter is notified once
                    // for each match.
                    if (survey.surveyItem == EventSurvey.SurveyItem.ITEM && survey.key == surveyObj.key) {
                        survey.userHasAnswered = surveyObj.userHasAnswered
                        surveyAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
