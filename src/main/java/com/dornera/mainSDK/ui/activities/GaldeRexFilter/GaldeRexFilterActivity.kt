/*
 * A language-only version of the filter. It reuses the filter layout, hides the category section
 * and writes the picked language to LocaleManager on Done. Unlike FilterActivity, it returns no
 * data, only RESULT_OK.
 */
package com.dornera.mainSDK.ui.activities.GaldeRexFilter

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import app.core.LocaleManager
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity

/**
 * Filter of the sample pages: the language whose pages are listed. Done stores the language and
 * returns RESULT_OK, on which the list loads again; back changes nothing.
 */
class GaldeRexFilterActivity : BaseActivity() {

    /**
     * The language index stored when the screen opened, compared on Done.
     */
    private var languageIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        setActionBarTitle(this, getString(R.string.general_filter))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val languages = LocaleManager.getLanguageNames()
        languageIndex = LocaleManager.getSelectedLanguageIndex()
        findViewById<Spinner>(R.id.filterLanguage).apply {
            adapter = ArrayAdapter(this@GaldeRexFilterActivity, android.R.layout.simple_spinner_dropdown_item, languages.map { it ?: "" })
            // An out-of-range stored index leaves the spinner on its first entry.
            if (languageIndex < languages.size) setSelection(languageIndex)
        }
        // The shared layout's category section has no use here.
        findViewById<View>(R.id.filterCategoriesLayout).visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            R.id.done -> {
                val picked = findViewById<Spinner>(R.id.filterLanguage).selectedItemPosition
                // -1 means nothing is selected; an unchanged pick writes nothing.
                if (picked >= 0 && picked != languageIndex) {
                    LocaleManager.selectLanguage(picked)
                }
                // RESULT_OK is returned even when the language did not change, so the caller's
                // reload happens on any Done.
                setResult(Activity.RESULT_OK)
                goBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
