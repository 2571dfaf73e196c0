/*
 * Loads the alert types from WebApiClient and parses them with Gson. It shows them in a
 * multiple-choice list and ticks each type that is not in AlertTypeFilter's hidden set. Done
 * stores the types of the unticked rows as the new hidden set.
 */
package com.dornera.mainSDK.ui.activities.AlertFilter

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.alerts.AlertTypeFilter
import app.network.WebApiClient
import app.ui.setActionBarTitle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.messages.AlertType
import ui.BaseActivity

/**
 * Which alert types the alerts list shows: the server's alert types, each ticked when shown.
 * Done keeps the unticked ones hidden (AlertTypeFilter); the list applies it when it comes back.
 */
class AlertFilterActivity : BaseActivity() {

    /**
     * Row i of the list is types[i], because the adapter is built from this list in order; Done
     * relies on this.
     */
    private val types = ArrayList<AlertType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_filter)
        setActionBarTitle(this, getString(R.string.general_filter))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val list = findViewById<ListView>(R.id.alertTypesList)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        WebApiClient.getAlertTypes { response ->
            val loaded: ArrayList<AlertType>? = if (response.success && response.data != null) {
                try {
                    Gson().fromJson<ArrayList<AlertType>>(response.data.toString(), object : TypeToken<ArrayList<AlertType>>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else null
            // Cleared before refilling, so a repeated callback does not double the rows.
            types.clear()
            loaded?.let { types.addAll(it) }
            val hidden = AlertTypeFilter.hiddenTypes()
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, types.map { it.title ?: "" })
            // A type is ticked unless it is in the hidden set, so with nothing hidden every row
            // starts ticked.
            types.forEachIndexed { index, type -> list.setItemChecked(index, type.type !in hidden) }
            findViewById<TextView>(R.id.alertTypesEmpty).visibility = if (types.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            R.id.done -> {
                val list = findViewById<ListView>(R.id.alertTypesList)
                // Pressing Done before the types load gives an empty hidden set, so every type is
                // shown again.
                val hidden = types.filterIndexed { index, _ -> !list.isItemChecked(index) }.map { it.type }.toSet()
                AlertTypeFilter.setHiddenTypes(hidden)
                goBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
