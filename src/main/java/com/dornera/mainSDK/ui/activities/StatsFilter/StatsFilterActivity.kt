/*
 * Works on the shared DateRange object. setCurrentDates copies its ISO strings into two text views
 * as slash dates. The pickers write new dates only into those text views, and applyPressed parses
 * the text back and writes it to DateRange. Nothing reaches DateRange until Apply passes its
 * check, except Reset, which clears it at once. The start picker reads the end date's text to set
 * its upper bound, so the two text views hold all of the screen's state.
 */
package com.dornera.mainSDK.ui.activities.StatsFilter

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import com.jeunesseglobal.JMobile.R
import app.core.DateRange
import app.core.ThemeStyler
import app.ids.ViewIds
import ui.BaseActivity
import com.dornera.mainSDK.dialogs.DatePickerFragment
import app.format.DateUtils

/**
 * Lets the user pick a start and end date for video stats and saves them to DateRange only when
 * Apply passes the order check.
 */
class StatsFilterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_stats_filter)
        supportActionBar?.apply { title = ""; setDisplayHomeAsUpEnabled(true) }

        val startDateTextView = findViewById<TextView>(ViewIds.tv_start_date)
        // findViewById returns null when the layout lacks the id, so each listener is attached
        // only when its view exists.
        if (startDateTextView != null) {
            startDateTextView.setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) {
                    startDatePressed()
                }
            })
        }

        val endDateTextView = findViewById<TextView>(ViewIds.tv_end_date)
        if (endDateTextView != null) {
            endDateTextView.setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) {
                endDatePressed()
            }
            })
        }

        val applyButton = findViewById<Button>(ViewIds.btn_apply)
        if (applyButton != null) {
            applyButton.setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) {
                applyPressed()
            }
            })
        }

        ThemeStyler.applyButtonTheme(findViewById<Button>(ViewIds.btn_apply))
        ThemeStyler.applyStandardTextMedium(findViewById<TextView>(ViewIds.tv_start_date_title))
        ThemeStyler.applyStandardTextMedium(findViewById<TextView>(ViewIds.tv_end_date_title))
        // Fills both dates from DateRange when the screen opens.
        setCurrentDates()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu holds only the reset item, handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.reset, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Runs each time the menu is prepared, so the tint and theme are applied again to the
        // current items.
        ThemeStyler.tintMenuItems(menu)
        ThemeStyler.applyMenuThemeCompat(this, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            // Finishes without setting a result, so the caller gets RESULT_CANCELED and DateRange
            // keeps its values.
            finish()
        } else if (item != null && item.itemId == R.id.reset) {
            resetPressed()
        }
        // The reset item still falls through to the superclass after resetPressed runs.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears the stored filter and reloads the text fields from whatever DateRange now holds.
     */
    private fun resetPressed() {
        // Takes effect immediately, even if the user then leaves with Up without applying.
        DateRange.reset()
        setCurrentDates()
    }

    private fun startDatePressed() {
        val dialog = DatePickerFragment.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
                // The picker's month is zero-based, so 1 is added: picking March 5, 2024 (month 2)
                // builds "3-5-2024" for toDisplayDate.
                var date = "" + (month + 1).toString() + '-' + day.toString() + '-' + year.toString()
                val tv = findViewById<TextView>(ViewIds.tv_start_date)
                // The dashed string goes through convertDashToSlashDate, so the view shows the
                // same slash format that setCurrentDates writes and applyPressed parses.
                tv.text = DateUtils.convertDashToSlashDate(date)
            }
        }, false)
        dialog.show(supportFragmentManager, "datePicker")
        // Runs the pending show transaction now so getDialog returns the created dialog instead of
        // null.
        supportFragmentManager.executePendingTransactions()
        // Safe to cast only after executePendingTransactions has created the dialog.
        val mDialog = dialog.getDialog() as DatePickerDialog
        val mDatePicker = mDialog.getDatePicker()
        val endTextView = findViewById<TextView>(ViewIds.tv_end_date)
        // The start picker is capped at the end date currently shown, so a start after the end
        // cannot be picked here; the end picker gets no matching lower bound.
        val date = DateUtils.parseShortDate(endTextView.text.toString())
        if (date != null) {
            // Only applied when the end text parses; otherwise the picker keeps no upper limit.
            mDatePicker.maxDate = date.time
        }
    }

    private fun endDatePressed() {
        val dialog = DatePickerFragment.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
                // Built the same way as the start date, with the month raised by 1.
                var date = "" + (month + 1).toString() + '-' + day.toString() + '-' + year.toString()
                val tv = findViewById<TextView>(ViewIds.tv_end_date)
                tv.text = DateUtils.convertDashToSlashDate(date)
            }
        }, true)
        // applyPressed's order check is the only thing that rejects an end date before the start.
        dialog.show(supportFragmentManager, "datePicker")
    }

    /**
     * Dates are read back from the displayed text, so the stored filter always matches what the
     * user sees.
     */
    private fun applyPressed() {
        val endTextView = findViewById<TextView>(ViewIds.tv_end_date)
        // Both dates are parsed from the text views with parseShortDate, the same parser the start
        // picker uses for its bound.
        val endDate = DateUtils.parseShortDate(endTextView.text.toString())
        val startTextView = findViewById<TextView>(ViewIds.tv_start_date)
        val startDate = DateUtils.parseShortDate(startTextView.text.toString())
        // An end before the start shows an error and keeps the screen open; equal dates are
        // accepted.
        if (endDate.before(startDate)) {
            val message = this.getString(R.string.general_error)
            // Only a general error string is shown. The entered dates stay as they are for
            // correction.
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        } else {
            // Start is widened to its start-of-day millis and end to its end-of-day millis, so a
            // single-day range covers that whole day.
            DateRange.startDate = DateUtils.formatIsoDateTime(startDate)
            DateRange.endDate = DateUtils.formatEndOfDay(endDate)
            // RESULT_OK carries no data. The caller reads the new range from DateRange.
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun setCurrentDates() {
        // DateRange holds ISO strings, which are turned into the slash format that applyPressed
        // later parses back.
        val startDateString = DateUtils.formatIsoToSlashDate(DateRange.startDate)
        val endDateString = DateUtils.formatIsoToSlashDate(DateRange.endDate)
        val startTextView = findViewById<TextView>(ViewIds.tv_start_date)
        if (startTextView != null) {
            startTextView.text = startDateString
        }
        val endTextView = findViewById<TextView>(ViewIds.tv_end_date)
        if (endTextView != null) {
            endTextView.text = endDateString
        }

        // The text style is applied again each time the dates are refilled, including after Reset.
        ThemeStyler.applyStandardTextBook(findViewById<TextView>(ViewIds.tv_start_date))
        ThemeStyler.applyStandardTextBook(findViewById<TextView>(ViewIds.tv_end_date))
    }
}
