/*
 * Lets the user choose a path for one lead or several leads, which arrive as JSON extras and are
 * handed to LeadViewModel. The path LiveData is observed, and each non-null emission is copied
 * into a list for the adapter, while the filter button shows the count. Tapping a row asks the
 * view model to select that path. Its callback then leads to saving all contacts, asking whether
 * to abandon the current path, or submitting the choice; a successful save sets a result from
 * ContactFilterState and finishes. The adapter reports preview taps through onPathSelected, which
 * opens the detail screen.
 */
package com.dornera.mainSDK.ui.activities.PelraTecPaths

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ContactFilterState
import app.core.ThemeStyler
import app.ids.ViewIds
import app.lead.PelraTecPathsAdapter
import app.lead.LeadViewModel
import app.lead.PathSelectionListener
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import app.ui.showErrorToast
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.actionpath.PelraTecPath
import com.dornera.mainSDK.ui.activities.Filter.FilterActivity
import com.dornera.mainSDK.ui.activities.PelraTecPathDetails.PelraTecPathDetailActivity
import ui.BaseActivity

class PelraTecPathsActivity : BaseActivity(), PathSelectionListener {

    private lateinit var pelraTecPathsViewModel: LeadViewModel
    /**
     * Starts empty and gets this activity as its PathSelectionListener, so preview taps come back
     * to onPathSelected; showPaths fills it.
     */
    private val adapter = PelraTecPathsAdapter(ArrayList(), this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lead_action_paths)
        setActionBarTitle(getString(R.string.actionpathpicker_title))

        // The view model must exist before the extras below are loaded into it.
        pelraTecPathsViewModel = ViewModelProviders.of(this).get(LeadViewModel::class.java)

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("lead"))
                pelraTecPathsViewModel.loadLead(extras.getString("lead"))
            if (extras.containsKey("changePath")) {
                // The changePath flag is stored on the view model as refreshNeeded.
                pelraTecPathsViewModel.refreshNeeded = extras.getBoolean("changePath")
            }
            if (extras.containsKey("leads"))
                pelraTecPathsViewModel.loadLeads(extras.getString("leads"))
        }

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener {
            pelraTecPathsViewModel.refresh()
        }
        val lv = findViewById<ListView>(ViewIds.listView)
        lv?.adapter = adapter
        // Only the row position is used; the view model resolves the path from it.
        lv?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            requestPathChange(position)
        }

        findViewById<TextView>(ViewIds.filterButton)?.setOnClickListener {
            openFilter()
        }
        styleFilterButton()

        // Observing with this activity as owner ties updates to its lifecycle; null emissions
        // leave the list unchanged.
        pelraTecPathsViewModel.getActionPaths().observe(this) { paths: List<PelraTecPath>? ->
            if (paths != null) {
                val actionPaths = ArrayList<PelraTecPath>()
                actionPaths.addAll(paths)
                showPaths(actionPaths)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the filter (or a preview) the paths are loaded again, in the language picked there.
        pelraTecPathsViewModel.refresh()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun requestPathChange(position: Int) {
        // When switched is false, every lead is saved. When switched is true and promptAbandon is
        // true, the dialog is shown. When switched is true and promptAbandon is false, the path is
        // submitted directly.
        pelraTecPathsViewModel.selectActionPath(position) { switched, promptAbandon ->
            when {
                !switched -> finishAbandoned()
                promptAbandon -> showAbandonDialog()
                else -> applySelectedPath()
            }
        }
    }

    private fun abandonPath() {
        // Reached only through the dialog's OK button. The lead is saved first; only if that
        // succeeds is the path submitted, otherwise the error message is shown and nothing is
        // submitted.
        pelraTecPathsViewModel.saveLead { saved, errorMessage ->
            if (saved) {
                applySelectedPath()
            } else {
                showErrorToast(this, errorMessage)
            }
        }
    }

    private fun applySelectedPath() {
        clearActionBarSubtitle()
        // The subtitle is cleared before the request and reset in the callback whatever the
        // outcome.
        pelraTecPathsViewModel.submitActionPath { saved, errorMessage ->
            resetActionBarIfAble()
            if (saved) {
                // The result is the company type id here and the lead type id in finishAbandoned,
                // so the caller can tell which branch closed the screen.
                setResult(ContactFilterState.getCompanyTypeId())
                finish()
            } else {
                showErrorToast(this, errorMessage)
            }
        }
    }

    private fun finishAbandoned() {
        clearActionBarSubtitle()
        // saveAllContacts calls back once every lead has answered; the screen finishes only if
        // all were assigned, otherwise an error toast is shown.
        pelraTecPathsViewModel.saveAllContacts { allSaved ->
            resetActionBarIfAble()

            if (allSaved) {
                setResult(ContactFilterState.getLeadTypeId())
                finish()
            } else {
                showErrorToast(this, getString(R.string.general_error))
            }
        }
    }

    private fun showAbandonDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.leaddetails_abandonpath))
        builder.setMessage(getString(R.string.leaddetails_abandonpathvalidation))
        // OK abandons the current path. Cancel does nothing and leaves this screen open.
        builder.setPositiveButton(getString(R.string.general_ok)) { dialogInterface, i ->
            abandonPath()
        }
        builder.setNegativeButton(getString(R.string.general_cancel)) { dialogInterface, i ->
        }
        builder.show()
    }

    override fun onPathSelected(position: Int) {
        // The JSON arrives through a callback. backAnimation true makes the detail screen's home
        // button use goBack.
        pelraTecPathsViewModel.getActionPathJson(position) { actionPath ->
            val intent = Intent(this, PelraTecPathDetailActivity::class.java)
            val bundle = Bundle()

            bundle.putString("actionPath", actionPath)
            bundle.putBoolean("backAnimation", true)
            intent.putExtras(bundle)
            startActivity(intent)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    private fun styleFilterButton() {
        val filterButton = findViewById<TextView>(ViewIds.filterButton)
        ThemeStyler.applyLinkColor(filterButton)
    }

    private fun openFilter() {
        val intent = Intent(this, FilterActivity::class.java)
        // Opened with request code 0.
        startActivityForResult(intent, 0)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun showPaths(contacts: ArrayList<PelraTecPath>) {
        val filterButton = findViewById<TextView>(ViewIds.filterButton)
        // For example, 12 paths give the filter label followed by " (12)".
        filterButton?.text = "${getString(R.string.general_filter)} (${contacts.count()})"
        adapter.setItems(contacts)
    }
}
