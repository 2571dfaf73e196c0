/*
 * Maps a SortBy value and an ascending flag to two sets of radio buttons and back again. onCreate
 * checks the buttons from the extras, and applySort reads them back into the result. Action date
 * is the fallback in both directions, so any unknown incoming value shows as action date.
 */
package com.dornera.mainSDK.ui.activities.Sort

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.RadioButton
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sort_filter.SortBy
import ui.BaseActivity

/**
 * Lets the user pick the field (first name, last name, action date) and the order the
 * recommended actions are sorted by. Starts from the extras "SortByValue" and "ASCValue"; Apply
 * returns RESULT_OK with "SortBy" (a SortBy value) and "ASC".
 */
class SortActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort)
        supportActionBar?.title = getString(R.string.general_sort)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With no extras, the screen starts on action date, ascending.
        val sortBy = intent.getIntExtra("SortByValue", SortBy.SORT_BY_ACTION_DATE.value)
        val ascending = intent.getBooleanExtra("ASCValue", true)

        // Any value other than first name or last name, including an unknown one, checks action
        // date.
        when (sortBy) {
            SortBy.SORT_BY_FIRST_NAME.value -> findViewById<RadioButton>(R.id.rb_firstname).isChecked = true
            SortBy.SORT_BY_LAST_NAME.value -> findViewById<RadioButton>(R.id.rb_lastname).isChecked = true
            else -> findViewById<RadioButton>(R.id.rb_actiondate).isChecked = true
        }
        if (ascending) {
            findViewById<RadioButton>(R.id.rb_asc).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rb_desc).isChecked = true
        }

        val applyButton = findViewById<Button>(R.id.btn_apply)
        ThemeStyler.applyButtonTheme(applyButton)
        applyButton.setOnClickListener { applySort() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            goBack()
            // Up is consumed here and leaves without setting a result.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun applySort() {
        // If neither name button is checked, action date is returned.
        val sortBy = when {
            findViewById<RadioButton>(R.id.rb_firstname).isChecked -> SortBy.SORT_BY_FIRST_NAME.value
            findViewById<RadioButton>(R.id.rb_lastname).isChecked -> SortBy.SORT_BY_LAST_NAME.value
            else -> SortBy.SORT_BY_ACTION_DATE.value
        }
        val result = Intent()
        result.putExtra("SortBy", sortBy)
        // Descending is sent as ASC false.
        result.putExtra("ASC", findViewById<RadioButton>(R.id.rb_asc).isChecked)
        setResult(Activity.RESULT_OK, result)
        goBack()
    }
}
