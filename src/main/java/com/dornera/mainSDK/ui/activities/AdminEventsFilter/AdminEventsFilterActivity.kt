/*
 * Reads the categories and the current choices from the intent. It builds one radio button per
 * EventSection and a single-choice list with an extra first row, and checks both from the incoming
 * values. Apply maps the checked radio id and the list row back to a section and a category id.
 */
package com.dornera.mainSDK.ui.activities.AdminEventsFilter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import app.events.EventSection
import com.dornera.mainSDK.data.models.adminevents.AdminEventsCategory
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity

/**
 * Filter of the admin events list: upcoming or past events, and one category or all of them
 * (id -1). Apply returns "selected_date" (the section label) and "selected_category".
 */
class AdminEventsFilterActivity : BaseActivity() {

    private var categories = ArrayList<AdminEventsCategory>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_events_filter)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.general_filter)

        val extras = intent.extras
        // Missing extras give an empty category list, so only the all-categories row shows.
        categories = extras?.getParcelableArrayList<AdminEventsCategory>("categories") ?: ArrayList()
        val selectedDate = EventSection.fromLabel(extras?.getString("selected_date") ?: "")
        // -1 when absent, which ticks row 0.
        val selectedCategory = extras?.getInt("selected_category", -1) ?: -1

        val dateGroup = findViewById<RadioGroup>(R.id.dateGroup)
        EventSection.values().forEachIndexed { index, section ->
            val button = RadioButton(this)
            // Ids are the index plus 1, so the second section gets id 2; applyFilter subtracts 1
            // to reverse this.
            button.id = index + 1
            button.text = section.value
            dateGroup.addView(button)
            if (section == selectedDate) dateGroup.check(button.id)
        }

        // Row 0 is "all categories"; row n is categories[n - 1].
        val names = ArrayList<String>()
        names.add(getString(R.string.adminevents_allcategories))
        categories.forEach { names.add(it.name ?: "") }
        val categoryList = findViewById<ListView>(R.id.categoryList)
        categoryList.choiceMode = ListView.CHOICE_MODE_SINGLE
        categoryList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, names)
        // The list's own "No Category" shares the all-categories id -1: that choice ticks row 0.
        val selectedRow = if (selectedCategory == -1) 0 else categories.indexOfFirst { it.id == selectedCategory } + 1
        categoryList.setItemChecked(selectedRow, true)

        findViewById<Button>(R.id.applyButton).setOnClickListener { applyFilter() }
    }

    private fun applyFilter() {
        val dateGroup = findViewById<RadioGroup>(R.id.dateGroup)
        // Checked id 3 maps to section index 2. With nothing checked the id is -1, the index is
        // -2, and getOrNull falls back to UPCOMING.
        val section = EventSection.values().getOrNull(dateGroup.checkedRadioButtonId - 1) ?: EventSection.UPCOMING
        val row = findViewById<ListView>(R.id.categoryList).checkedItemPosition
        // Row 0 and no checked row (-1) both give -1, meaning all categories.
        val categoryId = if (row > 0) categories[row - 1].id else -1
        val data = Intent()
        data.putExtra("selected_date", section.value)
        data.putExtra("selected_category", categoryId)
        setResult(Activity.RESULT_OK, data)
        goBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            goBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
