/*
 * Shows recommended actions in a RecyclerView. When the prospector flag is on and the list is
 * empty, it first fills the list from AppState.cache, then replaces it with a fresh fetch on every
 * resume. Tapping a header opens an options dialog, and the chosen index routes to viewing,
 * changing or abandoning that lead's path. Each of those calls ApiClient with the main progress
 * dialog shown before the request and removed in its callback. Tapping an action serializes both
 * objects to JSON and presents RecommendedActionFragment through MainActivity.
 */
package com.dornera.mainSDK.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.PelraTecPathDetailActivity
import com.dornera.mainSDK.activities.PelraTecPathsActivity
import com.dornera.mainSDK.adapters.PelraTecAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.network.ApiClient

class RecommendedActionsFragment: SMFragment(), ActionListener {

    private lateinit var adapter: PelraTecAdapter

    /**
     * This same list instance is handed to the adapter in onViewCreated, so every reload clears
     * and refills it in place instead of reassigning the field.
     */
    private var actions = ArrayList<PelraTecInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommended_actions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit adapter is created here, and loadCache and the fetch callback both touch
        // it, so they depend on onViewCreated having run; onResume comes after it in the fragment
        // lifecycle.
        adapter = PelraTecAdapter(activity!!, actions, this)
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.recycler_view_actions).adapter = adapter
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.recycler_view_actions).layoutManager = LinearLayoutManager(activity)
        setActionBar(getString(R.string.prospector_recommendedactions), showBackButton = true, showUserEarnings = true)
    }

    override fun onResume() {
        super.onResume()

        // The cache is read only when the prospector flag is set and the list is still empty, so
        // returning to this fragment keeps the items already shown rather than overwriting them
        // with cached data.
        if (AppConfig2.instance.get().prospector) {

            // Load cache informations
            actions.run {
                if (isEmpty()) {
                    loadCache()
                }
            }
        }

        // Runs on every resume whatever the flag. If the cache already filled the list, this fetch
        // skips the progress dialog and refreshes quietly.
        getAllLeadRecommendedActionItems()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // For the home button, MainActivity pops the back stack, and the call still falls through
        // to super and returns its result.
        if(item?.itemId == android.R.id.home)
        {
            activity?.let {
                (it as MainActivity).popBack()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun headerPressed(actionInfo: PelraTecInfo) {
        // The order of this array matters: the dialog's which index 0, 1 or 2 is matched by
        // updateActionPath to view, change or abandon.
        val options = arrayOf(getString(R.string.prospector_viewfullpath), getString(R.string.prospector_changepath), getString(R.string.prospector_abandonpath))
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.general_options))

        builder.setItems(options, DialogInterface.OnClickListener { dialog, which ->
            updateActionPath(actionInfo, which)
        })

        // The listener body is empty, so Cancel only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.general_cancel), HeaderCancelListener)
        builder.show()
    }

    private object HeaderCancelListener:DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, i: Int) {

        }
    }

    /**
     * Both objects are passed as JSON strings, so the receiving fragment must read the same keys,
     * actionPathItem and pelraTecInfo, and parse them with Gson.
     */
    override fun actionPressed(actionInfo: PelraTecInfo, actionPathItem: PelraTecPathItem) {
        val args = Bundle()
        args.putString("actionPathItem", Gson().toJson(actionPathItem))
        args.putString("pelraTecInfo", Gson().toJson(actionInfo))

        activity?.let {
            (it as MainActivity).present(RecommendedActionFragment(), args)
        }
    }

    fun getAllLeadRecommendedActionItems() {
        // The progress dialog appears only for an empty list. Example: on a first visit with no
        // cache it shows, while a reload after abandoning a path with items still listed does not.
        if (actions.isEmpty()) {
            activity?.let {
                (it as SMActivity).showMainProgressDialog()
            }
        }

        // The callback removes the progress dialog whether or not it was shown. On failure or null
        // data the list stays unchanged and no message is shown.
        ApiClient.events.fetchRecommendedActions { response ->
            activity?.let {
                (it as SMActivity).removeMainProgressDialog()
            }

            if (response.success) {
                response.data?.let {
                    val type = PelraTecInfoListToken()
                    // This local val shadows the field, which is why the code below has to write
                    // this.actions.
                    val actions = Gson().fromJson<ArrayList<PelraTecInfo>>(it.toString(), type.type)
                    // Saving before updating the list means the next loadCache call returns this
                    // exact server result.
                    AppState.cache.save(actions)

                    this.actions.run {
                        clear()
                        addAll(actions)
                        adapter.refresh()
                        adapter.notifyDataSetChanged()
                    }
                }

            }
        }
    }

    fun getPelraTecPath(leadPK: String) {
        activity?.let {
            (it as SMActivity).showMainProgressDialog()
        }

        ApiClient.events.fetchPelraTecPath(leadPK) { response ->
            activity?.let {
                (it as SMActivity).removeMainProgressDialog()
            }

            if (response.success) {
                response.data?.let {
                    val intent = Intent(activity, PelraTecPathDetailActivity::class.java)
                    val args = Bundle()
                    // The response data is passed as its toString form under the key actionPath.
                    args.putString("actionPath", it.toString())
                    intent.putExtras(args)
                    startActivity(intent)
                }
            } else {
                activity?.let { Toast.makeText(it, response.userMessage ?: it.getString(R.string.general_error), Toast.LENGTH_SHORT).show() }
            }
        }
    }

    fun abandonPelraTecPath(leadPK: String) {
        activity?.let {
            (it as SMActivity).showMainProgressDialog()
        }

        ApiClient.events.fetchAbandonPelraTecPath(leadPK) { response ->
            activity?.let {
                (it as SMActivity).removeMainProgressDialog()
            }

            if (response.success) {
                // After a successful abandon, the whole list is reloaded so the abandoned path's
                // entry reflects the server state.
                getAllLeadRecommendedActionItems()
            } else {
                Toast.makeText(activity, response.userMessage ?: getString(R.string.general_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun getUserLead(leadPK: String) {
        activity?.let {
            (it as SMActivity).showMainProgressDialog()
        }

        ApiClient.events.fetchUserLead(leadPK, false) { response ->
            activity?.let {
                (it as SMActivity).removeMainProgressDialog()
            }

            if (response.success) {
                response.data?.let {
                    val intent = Intent(activity, PelraTecPathsActivity::class.java)
                    val args = Bundle()
                    args.putString("lead", it.toString())
                    // This is reached only from the confirm button of changePath. The lead is
                    // passed as a string along with changePath set to true.
                    args.putBoolean("changePath", true)
                    intent.putExtras(args)
                    startActivity(intent)
                }

            } else {
                Toast.makeText(activity, response.userMessage ?: getString(R.string.general_error), Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Replaces the list contents with whatever AppState.cache.load returns, then notifies the
     * adapter. onResume calls it only while the list is empty.
     */
    fun loadCache() {
        actions.let {
            it.clear()
            it.addAll(AppState.cache.load())
            adapter.refresh()
            adapter.notifyDataSetChanged()
        }
    }

    fun updateActionPath(actionPath: PelraTecInfo, which: Int) {
        val leadPK = actionPath.leadPK
        // Example: choosing the second option gives which = 1, which calls changePath with leadPK
        // converted by toString. Any index other than 0 to 2 does nothing.
        when (which) {
            0 -> getPelraTecPath(leadPK.toString())
            1 -> changePath(leadPK.toString())
            2 -> abandonPath(leadPK.toString())
            else -> {
            }
        }
    }

    fun abandonPath(leadPK: String) {
        // Nothing runs until the user presses OK. Only then does abandonPelraTecPath send the
        // request for this lead.
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.prospector_abandonpath))
        builder.setMessage(getString(R.string.leaddetails_abandonpathvalidation))
        builder.setPositiveButton(getString(R.string.general_ok), DialogInterface.OnClickListener { dialog, which ->
            abandonPelraTecPath(leadPK)
        })
        builder.setNegativeButton(getString(R.string.general_cancel), AbandonPathCancelListener)
        builder.show()
    }

    fun changePath(leadID: String) {
        // Reuses the abandon-path title and validation message. Confirming fetches the lead
        // through getUserLead instead of abandoning anything.
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.prospector_abandonpath))
        builder.setMessage(getString(R.string.leaddetails_abandonpathvalidation))
        builder.setPositiveButton(getString(R.string.general_ok), DialogInterface.OnClickListener { dialog, which ->
            getUserLead(leadID)
        })
        builder.setNegativeButton(getString(R.string.general_cancel), ChangePathCancelListener)
        builder.show()
    }

    /**
     * An empty handler, so Cancel just closes the abandon confirmation.
     */
    private object AbandonPathCancelListener:DialogInterface.OnClickListener{

        override fun onClick(di: DialogInterface, i: Int) {

        }
    }


    /**
     * An empty handler, so Cancel just closes the change-path confirmation.
     */
    private object ChangePathCancelListener:DialogInterface.OnClickListener{

        override fun onClick(di: DialogInterface, i: Int) {

        }
    }

    /**
     * A named subclass keeps the generic ArrayList of PelraTecInfo type at runtime, so Gson
     * builds PelraTecInfo items instead of generic maps.
     */
    private class PelraTecInfoListToken: TypeToken<ArrayList<PelraTecInfo>>()
}
