/*
 * Collects a reminder about a lead and sends it through LeadViewModel, which receives the lead
 * from the extras. The date and time are kept in separate fields filled by picker dialogs.
 * saveReminder joins them into one local string, converts it to UTC with DateUtils and passes it
 * to scheduleReminder. The screen closes only when that call reports success.
 */
package com.dornera.mainSDK.ui.activities.LeadReminder

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeStyler
import app.format.DateUtils
import app.lead2.LeadViewModel
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.dialogs.DatePickerFragment
import com.dornera.mainSDK.dialogs.TimePickerFragment
import ui.BaseActivity
import java.util.Calendar

/**
 * Schedules a reminder about one lead: title, message, and the date and time it is sent. The lead
 * comes as JSON in "lead" or as its key in "leadPK"; a saved reminder finishes with RESULT_OK.
 */
class LeadReminderActivity : BaseActivity() {

    private lateinit var leadViewModel: LeadViewModel
    /**
     * -1 marks that no date has been picked; month and day mean something only once it is set.
     * Month is zero-based, as the picker gives it.
     */
    private var year = -1
    private var month = 0
    private var day = 0
    /**
     * -1 likewise marks that no time has been picked.
     */
    private var hour = -1
    private var minute = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_reminder)
        supportActionBar?.title = getString(R.string.leadreminder_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        leadViewModel = ViewModelProviders.of(this).get(LeadViewModel::class.java)
        intent.extras?.let { extras ->
            if (extras.containsKey("lead")) {
                leadViewModel.restoreLead(extras.getString("lead"))
            }
            if (extras.containsKey("leadPK")) {
                leadViewModel.setContactPk(extras.getLong("leadPK"))
            }
        }

        val dateText = findViewById<TextView>(R.id.tv_date)
        val timeText = findViewById<TextView>(R.id.tv_time)
        ThemeStyler.applyLinkColor(dateText)
        ThemeStyler.applyLinkColor(timeText)

        dateText.setOnClickListener {
            DatePickerFragment.newInstance({ _, y, m, d ->
                year = y
                month = m
                day = d
                // Calendar.set(y, m, d) changes only the date fields, and only the date is
                // formatted for display.
                val picked = Calendar.getInstance()
                picked.set(y, m, d)
                dateText.text = DateUtils.formatShortDate(picked.time)
            }, false).show(supportFragmentManager, "date")
        }
        timeText.setOnClickListener {
            TimePickerFragment.newInstance { _, h, min ->
                hour = h
                minute = min
                // Both parts always get two digits, so 9 and 5 become "09:05".
                timeText.text = String.format("%02d:%02d", h, min)
            }.show(supportFragmentManager, "time")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save, menu)
        ThemeStyler.tintMenuItems(menu)
        ThemeStyler.applyMenuTheme(this, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            R.id.save -> saveReminder()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun saveReminder() {
        val title = findViewById<EditText>(R.id.et_title).text.toString().trim()
        val message = findViewById<EditText>(R.id.et_message).text.toString().trim()
        // Title, date and time are required; the message may be empty.
        if (title.isEmpty() || year < 0 || hour < 0) {
            Toast.makeText(this, getString(R.string.leadreminder_missingfields), Toast.LENGTH_SHORT).show()
            return
        }

        // DateUtils.convertToUtc reads "yy-dd-M HH:mm" in the device's zone.
        val localDate = String.format("%02d-%02d-%d %02d:%02d", year % 100, day, month + 1, hour, minute)
        // Example: a year ending in 05, day 3, month index 0 and 14:07 give "05-03-1 14:07". year
        // % 100 keeps two digits, and month + 1 turns the zero-based month into 1 to 12.
        val dateToSend = DateUtils.convertToUtc(localDate)

        clearSubtitle()
        // On failure the screen stays open with the entered values and shows the returned message,
        // or a generic error.
        leadViewModel.scheduleReminder(title, message, dateToSend) { success, errorMessage ->
            if (success) {
                Toast.makeText(this, getString(R.string.leadreminder_scheduled), Toast.LENGTH_SHORT).show()
                // RESULT_OK carries no data.
                setResult(Activity.RESULT_OK)
                goBack()
            } else {
                Toast.makeText(this, errorMessage ?: getString(R.string.general_error), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
