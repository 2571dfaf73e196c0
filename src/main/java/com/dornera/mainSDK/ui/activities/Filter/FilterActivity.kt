/*
 * Edits a filter in place and returns it. The incoming categories are copied into a list, and each
 * switch or select-all writes isSelected on those same objects. Done serialises the list back to
 * the caller. The language lives in LocaleManager: it is read when the screen opens and written
 * only on Done, and only if the spinner moved. Sections with nothing to show are hidden.
 */
package com.dornera.mainSDK.ui.activities.Filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import app.category.CategoryAdapter
import app.core.LocaleManager
import app.core.ThemeStyler
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import ui.BaseActivity

/**
 * The content filter of the share, news, training and video lists: the content language and the
 * categories to show (the caller's "Categories"). Done returns the categories with their new
 * selection as "SelectedCategories", "languageChanged" when another language was picked (the
 * caller then loads its content again) and "isRefresh". Back leaves everything as it was.
 */
class FilterActivity : BaseActivity(), CategoryAdapter.SwitchListener {

    /**
     * Holds the caller's CategoryItem objects. Switches change their isSelected directly, so the
     * returned list carries the new selection.
     */
    private val categories = ArrayList<CategoryItem>()
    private lateinit var adapter: CategoryAdapter
    /**
     * The language index stored when the screen opened, compared on Done to detect a change.
     */
    private var languageIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        setActionBarTitle(this, getString(R.string.general_filter))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        (intent.getSerializableExtra("Categories") as? ArrayList<*>)?.forEach { item ->
            if (item is CategoryItem) categories.add(item)
        }

        val languages = LocaleManager.getLanguageNames()
        languageIndex = LocaleManager.getSelectedLanguageIndex()
        // With no languages, the whole language section is hidden.
        findViewById<View>(R.id.filterLanguageLayout).visibility = if (languages.isEmpty()) View.GONE else View.VISIBLE
        findViewById<Spinner>(R.id.filterLanguage).apply {
            adapter = ArrayAdapter(this@FilterActivity, android.R.layout.simple_spinner_dropdown_item, languages.map { it ?: "" })
            // setSelection is skipped when the stored index is past the end, which leaves the
            // spinner on its first entry.
            if (languageIndex < languages.size) setSelection(languageIndex)
        }

        adapter = CategoryAdapter(this)
        adapter.setSwitchListener(this)
        adapter.setCategories(categories)
        findViewById<ListView>(R.id.filterCategories).adapter = adapter
        // The same goes for categories: an empty list hides that section.
        findViewById<View>(R.id.filterCategoriesLayout).visibility = if (categories.isEmpty()) View.GONE else View.VISIBLE

        findViewById<Button>(R.id.filterSelectAll).setOnClickListener { selectAll(true) }
        findViewById<Button>(R.id.filterSelectNone).setOnClickListener { selectAll(false) }
        ThemeStyler.applyLinkButtonTheme(findViewById(R.id.filterSelectAll))
        ThemeStyler.applyLinkButtonTheme(findViewById(R.id.filterSelectNone))
        ThemeStyler.applyStandardTextBook(findViewById<TextView>(R.id.filterLanguageTitle))
        ThemeStyler.applyStandardTextBook(findViewById<TextView>(R.id.filterCategoriesTitle))
    }

    override fun onSwitchChanged(position: Int, isChecked: Boolean) {
        // getOrNull ignores a position outside the list instead of throwing.
        categories.getOrNull(position)?.isSelected = isChecked
    }

    private fun selectAll(selected: Boolean) {
        categories.forEach { it.isSelected = selected }
        // Handing the same list over again makes the adapter redraw every switch with its new
        // state.
        adapter.setCategories(categories)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            R.id.done -> applyFilter()
        }
        // Both handled items still fall through to super.
        return super.onOptionsItemSelected(item)
    }

    private fun applyFilter() {
        val picked = findViewById<Spinner>(R.id.filterLanguage).selectedItemPosition
        // The spinner reports -1 when nothing is selected, which never counts as a change.
        // Example: with a stored index of 2, picking 0 gives true and selects language 0, while
        // picking 2 again gives false.
        val languageChanged = picked >= 0 && picked != languageIndex
        if (languageChanged) {
            LocaleManager.selectLanguage(picked)
        }

        val result = Intent()
        result.putExtra("SelectedCategories", categories)
        result.putExtra("languageChanged", languageChanged)
        // Always true, whatever changed.
        result.putExtra("isRefresh", true)
        setResult(Activity.RESULT_OK, result)
        goBack()
    }
}
