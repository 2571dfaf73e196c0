/*
 * Shows the user's support request conversations in a list, opens one in a chat destination,
 * deletes one, or starts a new request in a separate activity. onViewCreated gets the
 * ConversationViewModel, attaches a ConversationAdapter with this fragment as its listener, and
 * observes the conversation LiveData. onResume calls fetchConversations, and the results reach the
 * adapter through handleConversations. Clicks and deletes come back through ConversationListener
 * callbacks keyed by list position, and the view model resolves those positions. Views come from
 * findCachedView, whose cache is emptied in onDestroyView so that a recreated view never gets old
 * references.
 */
package com.dornera.mainSDK.ui.fragments.SupportRequests

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeStyler
import app.ids.ViewIds
import app.support.ConversationAdapter
import app.support.ConversationListener
import messages.ConversationViewModel
import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.messages.RequestConversation
import com.dornera.mainSDK.ui.activities.SupportRequest.SupportRequestActivity
import ui.BaseFragment

class SupportRequestsFragment : BaseFragment(), ConversationListener {

    /**
     * Assigned in onViewCreated. The fragment lifecycle runs that before onResume, which calls
     * fetchConversations on it.
     */
    private lateinit var supportRequestViewModel: ConversationViewModel
    private lateinit var adapter: ConversationAdapter
    /**
     * Insertion-ordered map from view id to view, filled by findCachedView. It holds references
     * into the current view hierarchy only.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private fun openNewRequest() {
        try {
            startActivity(Intent(activity, SupportRequestActivity::class.java))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The action bar is reset on every emission, even a null one. A null list leaves the adapter's
     * current items in place.
     */
    private fun handleConversations(items: List<RequestConversation>?) {
        resetFragmentActionBar(this)
        items?.let { updateAdapter(ArrayList(it)) }
    }

    private fun updateAdapter(items: ArrayList<RequestConversation>) {
        adapter.updateItems(items)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.add_icon, menu)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_support_requests, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * The position goes to the view model unchanged, so the adapter's order must match the view
     * model's list.
     */
    override fun onItemDelete(position: Int) {
        supportRequestViewModel.deleteConversation(position)
    }

    /**
     * Both handled cases still return the superclass result rather than true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        } else if (item.itemId == R.id.add_icon) {
            openNewRequest()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        ThemeStyler.instance.applyMenuTheme(activity, menu)
    }

    override fun onResume() {
        super.onResume()
        // Refetched on every resume, so a request added in SupportRequestActivity shows on return.
        supportRequestViewModel.fetchConversations()
    }


    override fun onConversationClick(position: Int) {
        // Navigation happens only inside the callback, once the view model has supplied the value.
        // That value is passed to the chat destination under the key "conversation".
        supportRequestViewModel.getConversationJson(position) { caseId ->
            val bundle = Bundle()
            bundle.putString("conversation", caseId)
            navigateToDestination(this, R.id.navigation_support_request_chat, bundle)
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        supportRequestViewModel = ViewModelProviders.of(this).get(ConversationViewModel::class.java)

        // The adapter starts empty. Items arrive only through the LiveData observer below.
        adapter = ConversationAdapter(activity, ArrayList(), this)
        (findCachedView(ViewIds.listView) as ListView?)?.setAdapter(adapter)

        clearFragmentSubtitle(this)

        // Observed with the fragment as the lifecycle owner, so updates stop when the fragment's
        // lifecycle ends.
        supportRequestViewModel.getConversations().observe(this) { items -> handleConversations(items) }
    }

    // Looks a view up by id once and keeps it until the cache is cleared.
    fun findCachedView(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) return cached
        // When there is no view yet, or the id is not found, null is returned without caching, so
        // a later call tries again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}
