/*
 * Shows the user's support requests in a list, filled first from the local cache and then
 * refreshed from the server each time the fragment resumes. The adapter wraps the same `requests`
 * list that the cache load, the server refresh and delete all change in place, and each of them
 * then calls `notifyDataSetChanged`. Tapping a row sends the conversation as JSON to a chat
 * fragment. The add menu item opens an activity for creating a new request.
 */
package com.dornera.mainSDK.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.SupportRequestActivity
import com.dornera.mainSDK.adapters.RequestsAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.messages.RequestConversation
import com.dornera.mainSDK.network.ApiClient

class SupportRequestsFragment : SMFragment(), RequestActionListener {
    lateinit var adapter: RequestsAdapter
    /**
     * The adapter holds this exact list, so it is always changed with clear/addAll/remove and
     * never reassigned. A new list would leave the adapter showing the old one.
     */
    var requests = ArrayList<RequestConversation>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_support_requests, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(
            getString(R.string.supportrequests_title),
            true,
            true
        )
        // The adapter is `lateinit` and is built here, before `loadCache` and the fetch in
        // `onResume` call `notifyDataSetChanged` on it.
        adapter = RequestsAdapter(activity, requests, this)
        val listView = requireView().findViewById<ListView>(AppResources.ViewIds.lv)
        listView.adapter = adapter
        loadCache()
    }

    override fun onResume() {
        super.onResume()
        getSupportRequests()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.add_icon, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        ViewStyler.applyStyle(activity, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            activity?.let {
                (it as MainActivity).popBack()
            }
        } else if (item != null && item.itemId == R.id.add_icon) {
            addPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun requestPressed(request: RequestConversation) {
        val bundle = Bundle()
        var gson = Gson()
        var reqJson = gson.toJson(request)
        // The chat fragment reads the serialized conversation under the key "conversation".
        bundle.putString("conversation", reqJson)
        activity?.let {
            (it as MainActivity).present(SupportRequestChatFragment(), bundle)
        }
    }

    override fun delete(request: RequestConversation) {
        deleteSupportRequest(request)
        // The row disappears locally right away, without waiting for the server call.
        requests.remove(request)
        adapter.notifyDataSetChanged()
    }

    //Create-New Support Request Activity
    fun addPressed() {
        startActivity(Intent(activity, SupportRequestActivity::class.java))
    }

    fun getSupportRequests() {
        // The progress dialog is shown only when nothing is listed yet, such as on an empty cache.
        // A refresh over cached rows stays silent.
        if(requests.isEmpty())
            activity?.let { (it as SMActivity).showMainProgressDialog()    }
        ApiClient.loadRequests { response ->
            activity?.let { (it as SMActivity).removeMainProgressDialog()    }
            // On failure or null data the current rows are kept, but the adapter is still
            // notified.
            if(response.success) {
                response.data?.let { data ->
                    val loadedRequests =
                        Gson().fromJson<ArrayList<RequestConversation>>(data.toString(), object : TypeToken<ArrayList<RequestConversation>>() {}.type)
                    requests.clear()
                    requests.addAll(loadedRequests)
                    // Stores the fresh server list so that `loadCache` can show it the next time
                    // the view is created.
                    AppState.save(loadedRequests)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    fun deleteSupportRequest(request: RequestConversation) {
        // The delete result is not used
        ApiClient.deleteRequest(
            request.supportRequestPK.toString()
        ) { _ -> }
    }

    fun loadCache() {
        requests.clear()
        requests.addAll(AppState.load())
        adapter.notifyDataSetChanged()
    }

}
