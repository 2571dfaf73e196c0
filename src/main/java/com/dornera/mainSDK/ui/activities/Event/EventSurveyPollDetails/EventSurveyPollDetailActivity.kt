/*
 * Shows a survey passed in as JSON one question at a time, lets the user pick or vote on answers,
 * and posts the chosen answers to the web API when moving forward. onCreate parses the
 * "surveyJson" extra and binds the shared answers list to PollAnswerAdapter. loadQuestion sorts
 * questions and answers by sortOrder, fills the header texts and copies the current question's
 * answers into that list. Surveys with hasLiveResults show the question text, a response count and
 * no previous button, while other surveys number their questions and take a selection from list
 * taps. After the last question, userHasAnswered is set and the survey is returned as JSON under
 * "survey".
 */
package com.dornera.mainSDK.ui.activities.Event.EventSurveyPollDetails

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventAnswer
import com.dornera.mainSDK.data.models.events.EventQuestion
import com.dornera.mainSDK.data.models.events.EventSurvey

import java.util.Collections

import app.core.ThemeManager
import app.ids.ViewIds
import app.network.WebApiClient
import app.poll.PollAnswerAdapter
import app.ui.setActionBarTitle
import ui.BaseActivity

import app.listeners.PollVoteListener

/**
 * Implements PollVoteListener so the adapter, which receives this activity as its listener, can
 * call confirmVote when a vote is cast in live-result mode.
 */
class EventSurveyPollDetailActivity : BaseActivity(), PollVoteListener {
    private var survey: EventSurvey? = null
    private var question: EventQuestion? = null
    /**
     * Zero-based index into the sorted survey.questions; onNextClicked may raise it to
     * questions.size, which showNextOrComplete treats as the end of the survey.
     */
    private var questionIndex = 0
    lateinit var adapter: PollAnswerAdapter

    /**
     * Passed to setResult when the finished survey is handed back.
     */
    private val resultCode = 10
    /**
     * The one list the adapter reads; loadQuestion replaces its contents rather than the list
     * itself. Its elements are the question's own answer objects, so flags set on them change the
     * survey that is later returned.
     */
    private val answers = ArrayList<EventAnswer>()

    /**
     * Only acts for surveys without live results; it clears myAnswer on every listed answer and
     * sets it on those whose key matches the tapped one. In live mode a tap does nothing here, and
     * voting goes through confirmVote instead.
     */
    private fun selectAnswer(answer: EventAnswer) {
        val s = this.survey ?: return
        if (!s.hasLiveResults) {
            for (answ in answers) {
                answ.myAnswer = false
                if (answer.key == answ.key) {
                    answ.myAnswer = true
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The non-local return inside getOrPut leaves the method with null before anything is stored,
     * so a view that is not found is looked up again on the next call; found views are kept by id.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById(id) ?: return null
        }
    }

    val viewCache = mutableMapOf<Int, View>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_survey_poll_detail)

        setActionBarTitle(this, getString(R.string.eventsurveydetail_title))

        // If the extra is missing, survey stays null, the adapter is built with live results off
        // and loadQuestion returns at once, leaving the list empty.
        val extras = intent
        if (extras != null) {
            val surveyJson = extras.getStringExtra("surveyJson")
            if (surveyJson != null) {
                survey = Gson().fromJson(surveyJson, EventSurvey::class.java)
            }
        }
        adapter = PollAnswerAdapter(this, answers, survey?.hasLiveResults ?: false, this)

        // The list's click listener passes the row position straight into answers, which holds the
        // same items the adapter shows.
        findCachedView(ViewIds.answersList)?.let { view ->
            (view as ListView).adapter = adapter
        }
        (findCachedView(ViewIds.answersList) as ListView?)?.setOnItemClickListener { _, _, i, _ ->
            selectAnswer(answers[i])
        }
        (findCachedView(ViewIds.nextButton) as Button?)?.setOnClickListener {
            onNextClicked()
        }
        (findCachedView(ViewIds.previousButton) as Button?)?.setOnClickListener {
            goToPreviousQuestion()
        }

        // Styling runs before the first question is filled in.
        bindViews()
        loadQuestion()
    }

    private fun bindViews() {

        ThemeManager.applyActionBarStyle(this)
        ThemeManager.styleStandardBackground(findCachedView(ViewIds.contentLayout) as LinearLayout?)

        ThemeManager.styleTableHeaderBackground(findCachedView(ViewIds.titleHeader) as RelativeLayout?)
        ThemeManager.styleTableHeaderText(findCachedView(ViewIds.titleText) as TextView?)

        ThemeManager.styleTableHeaderBackground(findCachedView(ViewIds.subtitleHeader) as RelativeLayout?)
        ThemeManager.styleTableHeaderText(findCachedView(ViewIds.subtitleText) as TextView?)

        ThemeManager.styleTableHeaderText(findCachedView(ViewIds.responsesText) as TextView?)

        ThemeManager.styleButton(findCachedView(ViewIds.previousButton) as Button?)
        ThemeManager.styleButton(findCachedView(ViewIds.nextButton) as Button?)

    }

    private fun onNextClicked() {
        // Checks the current question's answers, which are the same objects as in answers, and
        // needs at least one with myAnswer set; otherwise an error dialog is shown and the index
        // stays put.
        var ansSelected = false
        question?.let { q ->
            for (og_ans in q.answers) {
                if (og_ans.myAnswer) {
                    ansSelected = true
                }
            }
        }
        if (!ansSelected) {
            val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
            builder.setTitle(getString(R.string.general_error))
            builder.setMessage(getString(R.string.eventsurveydetail_needanswer))
            builder.setPositiveButton(getString(R.string.general_ok)) { _, _ -> }
            builder.show()
        } else {
            if (survey != null) {
                // The index stops at questions.size; for example, with 3 questions, index 2
                // becomes 3 and showNextOrComplete then completes the survey.
                if (questionIndex < survey!!.questions.size) {
                    ++questionIndex
                }
            }
            showNextOrComplete()
        }
    }

    /**
     * The question field still holds the question just answered, because loadQuestion has not yet
     * run for the new index, so its flagged answers are submitted before moving on.
     */
    private fun showNextOrComplete() {
        survey?.let { s ->
            question?.let { q ->
                for (answer in q.answers) {
                    if (answer.myAnswer) {
                        submitAnswer(answer)
                    }
                }
            }

            if (questionIndex < s.questions.size) {
                // still more questions
                loadQuestion()
            } else {
                // this was the last question
                s.userHasAnswered = true
                val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                builder.setTitle(getString(R.string.general_notice))
                builder.setMessage(getString(R.string.eventsurveydetail_surveycomplete))
                builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
                    returnSurveyResult()
                    closeActivity()
                }
                // Not cancelable, so OK is the only way out, and it returns the result and closes.
                builder.setCancelable(false)
                builder.show()
            }
        }
    }


    /**
     * Does not submit or clear anything; earlier selections remain flagged, and they are submitted
     * again when Next is pressed on that question.
     */
    private fun goToPreviousQuestion() {
        if (questionIndex > 0) {
            --questionIndex
            loadQuestion()
        }
    }

    /**
     * Null survey or question keys are passed through as they are; the callback ignores the
     * outcome, so navigation never waits for or reacts to the request.
     */
    private fun submitAnswer(answer: EventAnswer) {
        WebApiClient.setEventUserPollAnswer(
                survey?.agendaItemFK, // agendaKey
                survey?.key, // surveyKey
                question?.key, // questionKey
                answer.key // answerKey
        ) { /* no-op */ }
    }

    /**
     * Because answers are shared objects, the JSON carries userHasAnswered plus any myAnswer and
     * userVotes changes made here.
     */
    private fun returnSurveyResult() {
        val intent = Intent()
        val surveyJson = Gson().toJson(survey)
        intent.putExtra("survey", surveyJson)
        setResult(resultCode, intent)
    }

    /**
     * Sums userVotes over the current question; for example, votes of 2, 0 and 5 show as ": 7"
     * after the responses label.
     */
    private fun updateResponseCount() {
        var count = 0
        for (answer in question?.answers ?: listOf()) {
            count += answer.userVotes
        }

        val tvResponses = findCachedView(ViewIds.responsesText) as TextView?
        tvResponses?.apply {
            text = getString(R.string.general_responses) + ": " + count
        }
    }

    /**
     * Sorting happens in place on every call, so questionIndex always refers to a position in the
     * sorted order.
     */
    private fun loadQuestion() {
        if (survey == null) return
        val s = survey!!

        Collections.sort(s.questions) { t1, t2 ->
            compareQuestions(t1, t2)
        }

        // Indexing needs questionIndex below questions.size; showNextOrComplete only calls this in
        // that case, and the first call from onCreate at index 0 needs at least one question.
        if (s.questions[questionIndex] != null) {
            question = s.questions[questionIndex]
            question?.apply {
                Collections.sort(answers) { t1, t2 -> compareAnswers(t1, t2) }
            }
        }

        if (s.hasLiveResults) {
            question?.let { q ->
                val tvTitle = findCachedView(ViewIds.titleText) as TextView?
                tvTitle?.text = q.questionText

                val tvTitle1 = findCachedView(ViewIds.titleText) as TextView?
                tvTitle1?.gravity = Gravity.LEFT
            }

        } else {
            // For example, index 1 of 4 questions reads as the question label followed by "2/4".
            val tvTitle = findCachedView(ViewIds.titleText) as TextView?
            tvTitle?.text = "${getString(R.string.general_question)} ${(questionIndex + 1)}/${s.questions.size}"

            val tvTitle1 = findCachedView(ViewIds.titleText) as TextView?
            tvTitle1?.gravity = Gravity.CENTER
        }
        if (s.hasLiveResults) {
            val tvSubTitle = findCachedView(ViewIds.subtitleText) as TextView?
            tvSubTitle?.text = getString(R.string.general_open)


            var responses = 0
            for (answer in question?.answers ?: listOf()) {
                responses += answer.userVotes
            }
            val tvResponses = findCachedView(ViewIds.responsesText) as TextView?
            tvResponses?.visibility = View.VISIBLE

            // responses
            val tvResponses1 = findCachedView(ViewIds.responsesText) as TextView?
            tvResponses1?.text = getString(R.string.general_responses) + ": " + responses
        } else {
            question?.questionText?.let { title ->
                val tvSubTitle = findCachedView(ViewIds.subtitleText) as TextView?
                tvSubTitle?.text = title

                val tvResponses = findCachedView(ViewIds.responsesText) as TextView?
                tvResponses?.visibility = View.GONE


            }
        }

        // showPollResult is only ever set to true here, when the user has already answered a live
        // survey; otherwise existing flags are left as they are.
        question?.let { q ->
            // add survey answers to list
            if (s.userHasAnswered && s.hasLiveResults) {
                for (a in q.answers) {
                    a.showPollResult = true
                }
            }

            answers.clear()
            answers.addAll(q.answers)

            adapter.notifyDataSetChanged()
        }
        // The previous button is hidden in live mode and on the first question, and shown
        // otherwise.
        if (s.hasLiveResults) {
            // no previous button for live results
            val btnPrevious = findCachedView(ViewIds.previousButton) as Button?
            btnPrevious?.visibility = View.GONE
        } else {
            val btnPrevious = findCachedView(ViewIds.previousButton) as Button?
            btnPrevious?.visibility = View.VISIBLE
            if (questionIndex == 0) {
                // the first question has no previous one
                val btnPrevious1 = findCachedView(ViewIds.previousButton) as Button?
                btnPrevious1?.visibility = View.GONE
            }
        }
    }

    /**
     * Negative when the first sortOrder is smaller; for example, 1 against 3 gives -2, so the
     * questions sort in ascending order.
     */
    private fun compareQuestions(first: EventQuestion, second: EventQuestion): Int {
        return first.sortOrder - second.sortOrder
    }

    private fun compareAnswers(first: EventAnswer, second: EventAnswer): Int {
        return first.sortOrder - second.sortOrder
    }

    /**
     * On OK, the answer is marked as the user's, its local vote count goes up by one, results are
     * revealed for every listed answer and the count is refreshed. No request is sent here; the
     * vote is posted by showNextOrComplete on Next because myAnswer is now set. Cancel changes
     * nothing.
     */
    override fun confirmVote(answer: EventAnswer) {
        val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        builder.setTitle(getString(R.string.general_notice))
        builder.setMessage(getString(R.string.eventsurveydetail_voteconfirm))
        builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
            answer.myAnswer = true
            answer.userVotes += 1
            for (a in answers) {
                a.showPollResult = true
            }
            adapter.notifyDataSetChanged()
            updateResponseCount()
        }
        builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, _ -> dialog.dismiss() }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * The home item closes the activity, and the call still falls through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> closeActivity()
        }
        return super.onOptionsItemSelected(item)
    }
}
