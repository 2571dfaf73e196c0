/*
 * Base fragment that sets up shared lifecycle behaviour. Every fragment except DashboardFragment
 * cancels pending WebApiClient requests when created. Each fragment opts into the options menu and
 * asks the activity to rebuild it once, and the tab action bar is configured on each resume.
 * viewCreated records whether a view has been created.
 */
package ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.fragment.app.Fragment
import app.network.WebApiClient
import app.ui.configureTabActionBar
import com.dornera.mainSDK.ui.fragments.Dashboard.DashboardFragment

open class BaseFragment : Fragment() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    private var viewCreated: Boolean = false
    private var optionsMenuPending: Boolean = true

    private fun trackNonDashboard() {
        if (this !is DashboardFragment) {
            // Requests started by an earlier screen are cancelled whenever a non-dashboard
            // fragment is created, while the dashboard leaves them running.
            WebApiClient.cancelRequests()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is required or the onCreateOptionsMenu() method won't be called
        setHasOptionsMenu(true)
        trackNonDashboard()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Ensure Activity options menu is refreshed only once
        if (optionsMenuPending) {
            optionsMenuPending = !optionsMenuPending
            activity?.invalidateOptionsMenu()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset only in onDestroy, not in onDestroyView, so isViewCreated stays true between the
        // view being torn down and the fragment being destroyed.
        viewCreated = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        configureTabActionBar(this)
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    fun isViewCreated(): Boolean {
        return viewCreated
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
    }

    fun logEvent(eventName: String, hasExtra: Boolean, extraBundle: Boolean) {

    }
}
