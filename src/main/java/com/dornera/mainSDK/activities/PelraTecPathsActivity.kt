/*
 * Lists assignable PelraTecPaths and assigns the tapped one to a single lead or to a batch of
 * leads, both given as JSON extras. onResume first shows the cached paths, then fetches from
 * ApiClient; a successful fetch replaces both the list and the cache. A tap goes to
 * actionPathPressed. A single lead is assigned directly, or, when changePath is set, through
 * confirm, abandon and then assign. A batch starts one request per contact at the same time and
 * counts the answers in pendingAssigns and failedAssigns. Full success sets a result code and
 * finishes the screen.
 */
package com.dornera.mainSDK.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.adapters.ActionPathAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AppSettings
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.actionpath.PelraTecPath
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.network.ApiClient

class PelraTecPathsActivity : SMActivity(), ActionPathListener {

    /**
     * Set by actionPathPressed before any assign request. The single-lead assign may run later,
     * after the confirm dialog and the abandon call, so the key has to be kept here.
     */
    var actionPathPK: Long = 0
    /**
     * When non-null it takes precedence over leads in actionPathPressed, even if leads is also
     * filled.
     */
    var lead: Contact? = null
    /**
     * Only read on the single-lead path.
     */
    var changePath: Boolean = false

    /**
     * Leads that the chosen action path gets assigned to
     */
    var leads: ArrayList<Contact> = ArrayList<Contact>()
    /**
     * Set to the batch size when a batch starts and lowered once per response; the batch ends when
     * it reaches zero.
     */
    private var pendingAssigns: Int = 0
    private var failedAssigns: Int = 0

    /**
     * ActionPaths are those that are assignable / that we're choosing amongst
     */
    var actionPaths: ArrayList<PelraTecPath> = ArrayList<PelraTecPath>()
    /**
     * The adapter gets this same list object. The code always changes it in place (clear/addAll)
     * and then calls notifyDataSetChanged, and never assigns a new list.
     */
    var adapter: ActionPathAdapter = ActionPathAdapter(actionPaths, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lead_action_paths)
        setActivityActionBar(findViewById<View>(ViewIds.toolbar) as Toolbar, getString(R.string.actionpathpicker_title), true)

        if (intent.extras != null) {
            // Lead is provided with intent
            if (intent.extras!!.containsKey("lead")) {
                lead = Gson().fromJson<Contact>(intent.extras!!.getString("lead"), Contact::class.java!!)
            }

            // Change path flag provided with intent
            if (intent.extras!!.containsKey("changePath")) {
                changePath = intent.extras!!.getBoolean("changePath")
            }

            // Leads provided with intent
            if (intent.extras!!.containsKey("leads"))
            {
                // A TypeToken is needed because of generic erasure; without the full
                // ArrayList<Contact> type, Gson cannot build Contact elements.
                val leadsFetched = Gson().fromJson<ArrayList<Contact>>(intent.extras!!.getString("leads"), object : TypeToken<ArrayList<Contact>>() {}.type)
                leads.addAll(leadsFetched)
            }
        }

        val swipeRefreshLayout = findViewById<View>(ViewIds.swipe) as SwipeRefreshLayout?
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener { fetchActionPaths() }
        }

        val list = findViewById<View>(ViewIds.lv) as ListView?
        if (list != null) {
            list.adapter = adapter
        }
        if (list != null) {
            list.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // position indexes actionPaths directly, which is the list the adapter was
                    // given.
                    actionPathPressed(actionPaths.get(position))
                }
            }
        }

        val filterButton = findViewById<View>(ViewIds.tv_filter) as TextView?
        if (filterButton != null)
        {
            filterButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(button: View?) {
                    localizationPressed()
                }
            })
        }

        customizeUI()
    }

    override fun onResume() {
        super.onResume()

        // Cached paths go in first, so rows show at once, and fetchActionPaths only shows a dialog
        // when the cache was empty.
        loadCache()

        fetchActionPaths()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /* ACTION PATH LISTENER CALLBACKS */
    override fun detailPressed(actionPath: PelraTecPath) {
        val intent = Intent(this, PelraTecPathDetailActivity::class.java)
        val bundle = Bundle()
        // The path travels as JSON and is decoded again by PelraTecPathDetailActivity.
        bundle.putString("actionPath", Gson().toJson(actionPath))
        bundle.putBoolean("backAnimation", true)
        intent.putExtras(bundle)
        startActivity(intent)

        // Must follow startActivity to replace the default transition for this launch.
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /* PRIVATE METHODS */
    private fun actionPathPressed(path: PelraTecPath) {

        actionPathPK = path.getActionPathPK()

        // Assign Lead to new Path
        if (lead != null) {
            // Request confirmation of abandon path if required
            if (changePath)
            {
                confirmAbandonPath()
            }
            else
            {
                assignPelraTecPath()
            }
        }
        // Assign Leads to new Path
        else if (!leads.isEmpty()) {
            // Example with 3 leads: pendingAssigns is 3 and failedAssigns is 0. If one response
            // fails, pendingAssigns reaches 0 with failedAssigns at 1, so a toast appears and the
            // screen stays open.
            showMainProgressDialog()

            // Requests are started together and are not chained. The activity finishes only once
            // every request has answered and all of them succeeded.
            val lastIndex = leads.size - 1
            val size = leads.size
            pendingAssigns = size
            failedAssigns = 0

            for (i in 0 until size) {
                if (i < lastIndex) {
                    assignPelraTecPath(leads.get(i), false)
                }
                else {
                    assignPelraTecPath(leads.get(i), true)
                }
            }
        }
    }

    private fun localizationPressed() {
        val intent = Intent(this, FilterActivity::class.java!!)
        // Opens FilterActivity with request code 0 and a slide-up transition.
        startActivityForResult(intent, 0)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun fetchActionPaths() {
        // The dialog only appears when there are no rows to show, so a refresh over cached rows is
        // silent.
        if (actionPaths.isEmpty()) {
            showMainProgressDialog()
        }
        // The dialog is removed for every response. On failure or null data the list is left as it
        // was, but the adapter and the count label are still refreshed.
        ApiClient.EventApi.getActionPaths { response ->
                removeMainProgressDialog()

                // Cache and add the fetched action paths
                if (response.success) {
                    val data = response.data
                    if (data != null) {
                        // Remove all previous data
                        actionPaths.clear()

                        val actionPathsFetched = Gson().fromJson<ArrayList<PelraTecPath>>(data.toString(), object : TypeToken<ArrayList<PelraTecPath>>() {}.type)
                        // Saved before display, so the next onResume's loadCache shows these same
                        // paths.
                        AppState.CategoryCacheHolder.saveActionPaths(actionPathsFetched)
                        actionPaths.addAll(actionPathsFetched)
                    }
                }

                adapter.notifyDataSetChanged()

                updateUI()

            }
    }

    private fun abandonPelraTecPath() {

        if (lead != null) {
            showMainProgressDialog()

            // The lead is released from its current path first, and only success goes on to
            // assignPelraTecPath with the stored actionPathPK. On failure the server's
            // userMessage, or a general error, is shown and no assignment is attempted.
            ApiClient.EventApi.abandonActionPath(lead!!.getLeadPK().toString())
            { response: WebAPIResponse ->
                removeMainProgressDialog()
                if (response.success) {
                    assignPelraTecPath()
                } else {
                    val errorMessage = if (response.userMessage != null) response.userMessage else getString(R.string.general_error)
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun assignPelraTecPath() {

        if (lead != null) {
            showMainProgressDialog()

            ApiClient.EventApi.assignActionPath(actionPathPK.toString(), lead!!.getLeadPK().toString())
            { response: WebAPIResponse ->
                removeMainProgressDialog()
                if (response.success) {
                    // Tells the caller that a single lead was assigned. The bulk path reports a
                    // different code.
                    setResult(AppSettings.ContactTypeRepository.resultLeadAssigned())
                    finish()
                } else {
                    val errorMessage = if (response.userMessage != null) response.userMessage else getString(R.string.general_error)
                    // The screen stays open, so the user can pick again.
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Used for bulk assignment. Failures are counted; the screen closes only when every request
     * has answered and none failed. `last` marks the final call started.
     */
    private fun assignPelraTecPath(contact: Contact, last: Boolean) {
        // Each response is counted whether it succeeds or fails, so the batch always ends once
        // every request has answered.
        ApiClient.EventApi.assignActionPath(actionPathPK.toString(), contact.getLeadPK().toString())
        { response: WebAPIResponse ->

            pendingAssigns--
            if (!response.success) {
                failedAssigns++
            }
            if (pendingAssigns == 0) {
                removeMainProgressDialog()
                if (failedAssigns == 0) {
                    setResult(AppSettings.ContactTypeRepository.resultLeadsAssigned())
                    finish()
                } else {
                    // Bulk failures show only the general error, not the server's userMessage.
                    Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun customizeUI()
    {
        ViewStyler.applyFilterStyle(findViewById<TextView>(ViewIds.tv_filter))
    }

    private fun updateUI()
    {
        val filterTV = findViewById<View>(ViewIds.tv_filter) as TextView?
        if (filterTV != null) {
            // Example: with 4 paths loaded, the label reads the general_filter string followed by
            // " (4)".
            val filter = getString(R.string.general_filter) + " " + "(" + actionPaths.size + ")"
            filterTV.text = filter
        }
    }

    private fun confirmAbandonPath() {

        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.leaddetails_abandonpath))
        builder.setMessage(getString(R.string.leaddetails_abandonpathvalidation))
        builder.setPositiveButton(getString(R.string.general_ok), object: DialogInterface.OnClickListener
        {
            override fun onClick(di: DialogInterface?, i: Int) {
                abandonPelraTecPath()
            }
        })
        // Cancel does nothing. actionPathPK stays set until the next tap overwrites it.
        builder.setNegativeButton(getString(R.string.general_cancel), DialogInterface.OnClickListener { _, _ -> })
        builder.show()
    }

    /**
     * Replaces the current rows with the cached ones and updates the count, before any network
     * fetch.
     */
    private fun loadCache() {
        // Remove all previous data
        actionPaths.clear()

        // Add cached action paths
        actionPaths.addAll(AppState.CategoryCacheHolder.loadActionPaths())

        adapter.notifyDataSetChanged()
        updateUI()
    }
}
