/*
 * Shows an event survey or live poll one question at a time, using a survey parsed from the
 * "surveyJson" intent extra. The answers list is handed to the adapter, and updateUI refills it
 * from the current question, so the adapter must exist before updateUI first runs. Next requires a
 * chosen answer, then sends the chosen answers to EventApi and moves on. Past the last question it
 * marks the survey answered and returns it as JSON. Live-results polls show vote totals, hide
 * Previous and take votes through castVotePressed, which the adapter calls.
 */
package com.dornera.mainSDK.activities.Event

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.adapters.events.AnswerListAdapter
import com.dornera.mainSDK.adapters.events.AnswerVoteListener
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.EventRepository
import com.dornera.mainSDK.models.events.EventAnswer
import com.dornera.mainSDK.models.events.EventQuestion
import com.dornera.mainSDK.models.events.EventSurvey
import com.dornera.mainSDK.network.EventApi
import kotlinx.android.synthetic.main.activity_event_survey_poll_detail.*
import java.util.Collections

// region : EventSurveyPollDetailActivity (Surveys) ///////////////////////////////////////
class EventSurveyPollDetailActivity : SMActivity(), AnswerVoteListener {
    // Data
    private val SURVEY_DETAIL_RESPONSE = 10
    /**
     * Assigned in onCreate before updateUI runs; updateUI and castVotePressed call
     * notifyDataSetChanged on it.
     */
    lateinit var adapter: AnswerListAdapter
    var survey: EventSurvey?= null
    /**
     * Index into the sorted questions, from 0 to questions.size; questions.size means the survey
     * is finished.
     */
    var indexQuestion: Int = 0
    /**
     * Set by updateUI from indexQuestion; nextQuestion reads it before updateUI moves it on.
     */
    var currentQuestion: EventQuestion ?= null
    val answers = ArrayList<EventAnswer>()

    // region Events
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_survey_poll_detail)
        setActivityActionBar(toolbar, getString(R.string.eventsurveydetail_title),true)

        // Get initial data, if it exists.
        intent?.let {
            // With no extra, survey stays null, and updateUI then changes nothing.
            it.getStringExtra("surveyJson").let {
                val myResponse = it ?: null
                myResponse?.let {

                    val gson = Gson()
                    this.survey = gson.fromJson(
                        myResponse.toString(),
                        EventSurvey::class.java
                    )
                }
            }
        }

        // With no survey, hasLiveResults falls back to false.
        adapter = AnswerListAdapter(this, answers, this.survey?.hasLiveResults?: false, this)
        this.lv?.let {
            it.adapter = adapter
        }
        this.lv?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // The position indexes the list passed to the adapter, which updateUI refills for
                // each question.
                val answer = answers[position]
                answerPressed(answer)
            }
        })

        btn_next?.setOnClickListener {
            nextButtonPressed()
        }

        btn_previous?.setOnClickListener {
            previousButtonPressed()
        }

        customizeUI()
        updateUI()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId)
        {
            android.R.id.home -> {
                // The event then still goes to the superclass.
                goBack()
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }
    // endregion Events

    // region Functions
    override fun castVotePressed(answer: EventAnswer) {
        val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        builder.setTitle(getString(R.string.general_notice))
        builder.setMessage(getString(R.string.eventsurveydetail_voteconfirm))
        // Only the local model changes here. The server gets the vote later, when nextQuestion
        // sends answers marked myAnswer.
        builder.setPositiveButton(getString(R.string.general_ok)) { di, _ ->
            answer.myAnswer = true
            answer.userVotes = answer.userVotes + 1

            // Every row of the question shows results after any one vote, not just the chosen row.
            for (eachAnswer in answers) {
                eachAnswer.showPollResult = true
            }

            adapter.notifyDataSetChanged()
            // Updates only the response count; the title and subtitle are left as they are.
            updateResponses()
        }
        builder.setNegativeButton(getString(R.string.general_cancel), DismissClickListener)
        builder.setCancelable(false)
        builder.show()
    }

    private fun answerPressed(answer: EventAnswer) {
    }

    private fun nextButtonPressed() {
        // True if any answer of the current question has myAnswer; with no current question it
        // stays false and the error dialog shows.
        var valid = false
        currentQuestion?.let {
            for (answer in it.answers) {
                if (answer.myAnswer) {
                    valid = true
                }
            }
        }

        if (!valid) {
            val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
            builder.setTitle(getString(R.string.general_error))
            builder.setMessage(getString(R.string.eventsurveydetail_needanswer))
            builder.setPositiveButton(getString(R.string.general_ok), NoOpClickListener)
            builder.show()
        } else {
            this.survey?.let {
                // The index stops at questions.size, one past the last question, which
                // nextQuestion reads as done. For example, with 3 questions, Next on index 2 gives
                // 3.
                if (indexQuestion < it.questions.size) {
                    indexQuestion++
                }
            }

            nextQuestion()
        }
    }

    private fun previousButtonPressed() {
        // Going back re-shows the earlier question and its marked answers but sends nothing.
        if (indexQuestion > 0) {
            indexQuestion--
            updateUI()
        }
    }

    private fun setEventUserPollAnswer(answer: EventAnswer) {
        // Without a current question nothing is sent.
        val questionKey = currentQuestion?.key ?: return
        val answerKey = answer.key ?: ""

        // The response is ignored.
        EventApi.submitPollAnswer(questionKey, answerKey) { _ -> }
    }

    private fun customizeUI() {
        EventRepository.styleToolbar(toolbar, this)
        EventRepository.styleBackground(ll_background)
        EventRepository.styleLayout(rl_title)
        EventRepository.styleTextView(tv_title)
        EventRepository.styleLayout(rl_subtitle)
        EventRepository.styleTextView(tv_subtitle_left)
        EventRepository.styleTextView(tv_subtitle_right)
        EventRepository.styleButton(btn_previous)
        EventRepository.styleButton(btn_next)
    }

    private fun updateUI() {
        this.survey?.let {
            // Sorts in place on every refresh, so indexQuestion always counts in sortOrder order.
            Collections.sort(it.questions, QuestionSortOrderComparator)
            if (it.questions[indexQuestion] != null) {
                currentQuestion = it.questions[indexQuestion]
                currentQuestion?.let {
                    // Sorted in place, so the answers list below keeps the same order.
                    Collections.sort(it.answers, AnswerSortOrderComparator)
                }
            }

            if (it.hasLiveResults) {
                currentQuestion?.let {
                    tv_title?.text = it.questionText
                    tv_title?.gravity = Gravity.LEFT
                }
            } else {
                // For example, index 1 of 5 questions gives the question label followed by "2/5".
                tv_title?.text = getString(R.string.general_question) + " " + (indexQuestion + 1).toString() + "/" + it.questions.size.toString()
                tv_title?.gravity = Gravity.CENTER
            }

            // Subtitle text
            if (it.hasLiveResults) {
                tv_subtitle_left?.text = getString(R.string.general_open)
                // Sums userVotes across the current answers; votes of 3, 1 and 0 show 4.
                var totalVotes = 0
                currentQuestion?.let {
                    for (answer in it.answers) {
                        totalVotes += answer.userVotes
                    }
                }

                tv_subtitle_right?.visibility = View.VISIBLE
                tv_subtitle_right?.text = getString(R.string.general_responses) + ": " + totalVotes.toString()
            }
            else
            {
                currentQuestion?.let {
                    it.questionText?.let {
                        // Set only when questionText is non-null. Otherwise the left subtitle
                        // keeps its previous text.
                        tv_subtitle_left?.text = currentQuestion?.questionText
                        tv_subtitle_right?.visibility = View.GONE
                    }
                }
            }

            currentQuestion?.let {
                // A user who already answered a live poll sees results at once, without voting
                // again.
                if (survey!!.userHasAnswered && survey!!.hasLiveResults) {
                    for (answer in it.answers) {
                        answer.showPollResult = true
                    }
                }

                // Clears and refills rather than swapping the list object, so the list passed to
                // the adapter stays the one shown.
                answers.clear()
                answers.addAll(it.answers)
                adapter.notifyDataSetChanged()
            }

            // Previous stays hidden for live polls and on the first question.
            if (it.hasLiveResults) {
                btn_previous?.visibility = View.GONE
            } else {
                btn_previous?.visibility = View.VISIBLE

                if (indexQuestion == 0) {
                    btn_previous?.visibility = View.GONE
                }
            }
        }
    }

    private fun nextQuestion() {
        this.survey?.let {
            currentQuestion?.let {
                // Runs before updateUI, so currentQuestion is still the question just answered.
                for (answer in it.answers) {
                    if (answer.myAnswer) {
                        setEventUserPollAnswer(answer)
                    }
                }
            }

            // With 3 questions, index 3 fails this test and shows the completion dialog.
            if (indexQuestion < it.questions.size) {
                updateUI()
            } else {
                // Set before surveyResult so the returned JSON carries the flag.
                it.userHasAnswered = true

                val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                builder.setTitle(getString(R.string.general_notice))
                builder.setMessage(getString(R.string.eventsurveydetail_surveycomplete))
                // Not cancelable, so the result is set and the screen closes only through OK.
                builder.setPositiveButton(getString(R.string.general_ok)) { di, _ ->
                    surveyResult()
                    goBack()
                }
                builder.setCancelable(false)
                builder.show()
            }
        }
    }

    private fun surveyResult() {
        val resultIntent = Intent()
        val gson = Gson()
        // The returned JSON includes local changes such as myAnswer, userVotes and showPollResult.
        resultIntent.putExtra("survey", gson.toJson(survey))
        // SURVEY_DETAIL_RESPONSE (10) is passed as the result code.
        setResult(SURVEY_DETAIL_RESPONSE, resultIntent)
    }

    private fun updateResponses() {
        var totalVotes = 0
        currentQuestion?.let {
            for (answer in it.answers) {
                totalVotes += answer.userVotes
            }
        }

        // Sets only the text; the view's visibility is left as updateUI left it.
        tv_subtitle_right?.text =  getString(R.string.general_responses) + ": " + totalVotes.toString()
    }
    // endregion Functions
}
// endregion : EventSurveyPollDetailActivity (Surveys) ////////////////////////////////////
