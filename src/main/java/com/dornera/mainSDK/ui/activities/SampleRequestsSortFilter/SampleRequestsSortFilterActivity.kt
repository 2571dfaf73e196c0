/*
 * Builds three radio groups at runtime, one for the filter, one for the field and one for the
 * order. Enum values are mapped to view ids with a fixed offset: fillGroup adds 1 when it creates
 * and checks the buttons, and Done subtracts 1 from each group's checked id. The caller's extras
 * only choose which buttons start checked. Nothing is stored here, so the result intent is the
 * only output.
 */
package com.dornera.mainSDK.ui.activities.SampleRequestsSortFilter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.RadioButton
import android.widget.RadioGroup
import app.samples.FulfilmentFilter
import app.samples.SortField
import app.samples.SortOrder
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity

/**
 * Sort and filter of the sample requests: which requests to show (unfulfilled, fulfilled, all),
 * the field to sort by and the order. It opens with the caller's "requestType", "requestSort" and
 * "requestOrder" (the enum values) and Done returns the choice under the same keys.
 */
class SampleRequestsSortFilterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sample_requests_sort_filter)
        setActionBarTitle(this, getString(R.string.general_sortandfilter))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val extras = intent.extras
        // When the extra or the whole extras bundle is missing, UNFULFILLED is preselected. The
        // next two groups fall back the same way, to DATE_REQUESTED and to NEWEST.
        fillGroup(R.id.sampleFilterGroup, listOf(
            FulfilmentFilter.UNFULFILLED.value to R.string.samplesort_unfulfilled,
            FulfilmentFilter.FULFILLED.value to R.string.samplesort_fulfilled,
            FulfilmentFilter.ALL.value to R.string.samplesort_all
        ), extras?.getInt("requestType", FulfilmentFilter.UNFULFILLED.value) ?: FulfilmentFilter.UNFULFILLED.value)
        fillGroup(R.id.sampleSortGroup, listOf(
            SortField.DATE_REQUESTED.value to R.string.samplesort_daterequested,
            SortField.DATE_FULFILLED.value to R.string.samplesort_datefulfilled,
            SortField.FIRST_NAME.value to R.string.general_firstname,
            SortField.LAST_NAME.value to R.string.general_lastname,
            SortField.PRODUCT_NAME.value to R.string.samplesort_productname
        ), extras?.getInt("requestSort", SortField.DATE_REQUESTED.value) ?: SortField.DATE_REQUESTED.value)
        fillGroup(R.id.sampleOrderGroup, listOf(
            SortOrder.NEWEST.value to R.string.samplesort_newest,
            SortOrder.OLDEST.value to R.string.samplesort_oldest,
            SortOrder.ASC.value to R.string.sortfilter_ascending,
            SortOrder.DSC.value to R.string.sortfilter_descending
        ), extras?.getInt("requestOrder", SortOrder.NEWEST.value) ?: SortOrder.NEWEST.value)
    }

    /** One radio button per choice; a button's id is the choice's enum value + 1 (ids start at 1). */
    private fun fillGroup(groupId: Int, choices: List<Pair<Int, Int>>, selected: Int) {
        val group = findViewById<RadioGroup>(groupId)
        // Buttons are added in list order, so the listed order is the order shown on screen.
        choices.forEach { (value, label) ->
            val button = RadioButton(this)
            // A value of 0, for example, gets id 1, and Done maps it back with - 1.
            button.id = value + 1
            button.text = getString(label)
            group.addView(button)
        }
        // Checks by id, so the selected value must be one of the listed choices. An unknown value
        // leaves no button checked.
        group.check(selected + 1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            R.id.done -> {
                val bundle = Bundle()
                // Each checked id minus 1 gives the enum value again. For example, id 1 is
                // returned as 0.
                bundle.putInt("requestType", findViewById<RadioGroup>(R.id.sampleFilterGroup).checkedRadioButtonId - 1)
                bundle.putInt("requestSort", findViewById<RadioGroup>(R.id.sampleSortGroup).checkedRadioButtonId - 1)
                bundle.putInt("requestOrder", findViewById<RadioGroup>(R.id.sampleOrderGroup).checkedRadioButtonId - 1)
                // The bundle keys are the same ones the screen reads at launch, so the caller can
                // pass the result straight back in next time.
                setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
                goBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
