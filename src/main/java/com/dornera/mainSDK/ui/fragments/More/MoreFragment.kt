/*
 * Shows a menu in a ListView, filled from MenuViewModel's live data, and turns each tapped row
 * into an in-app navigation or a browser intent according to its item type. onCreate gets the view
 * model first, so it exists by the time onViewCreated runs. onViewCreated builds the adapter,
 * attaches it and the click listener, asks the view model to load, then observes its live data.
 * Each emitted list is copied into a new ArrayList and handed to adapter.replaceItems. A tap
 * passes the row position to getItemAt, whose callback picks the action.
 */
package com.dornera.mainSDK.ui.fragments.More

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeManager2
import app.core.WebHelper
import app.ids.ViewIds
import app.menu.MenuAdapter
import app.menu.MenuItemType
import app.menu.MenuViewModel
import app.ui.navigateToDestination
import app.ui.resetFragmentMainNavBar
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.apptheme.MobileMenuAction
import ui.BaseFragment

class MoreFragment : BaseFragment() {
    private lateinit var moreTabViewModel: MenuViewModel
    private lateinit var adapter: MenuAdapter

    /**
     * The item is resolved through the view model's getItemAt callback, not read from the adapter.
     * Item types not listed reach the empty else branch and do nothing.
     */
    private fun openMenuItem(position: Int) {
        moreTabViewModel.getItemAt(position) {
            when (it.itemType) {
                MenuItemType.GETTING_STARTED -> navigateToDestination(this, R.id.navigation_getting_started)

                MenuItemType.SMARTCLOUD -> navigateToDestination(this, R.id.navigation_cloud)

                MenuItemType.LEGACY_REPORTS -> navigateToDestination(this, R.id.navigation_legacy_reports)

                // A CUSTOM item opens its own url after user placeholders are filled in. A null
                // url does nothing. Any exception from startActivity, such as no app handling the
                // VIEW intent, is printed rather than thrown.
                MenuItemType.CUSTOM -> {
                    it.url?.let {
                        val link = WebHelper.replaceUserPlaceholders(it)
                        try {
                            startActivity(Intent("android.intent.action.VIEW", Uri.parse(link)))
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }

                MenuItemType.BACKOFFICE -> {
                    // The back office link comes from the theme URLs, not from the menu item, and
                    // gets the same placeholder substitution as custom links.
                    var backOfficeLink: String? = ThemeManager2.getUrls().backoffice
                    backOfficeLink = WebHelper.replaceUserPlaceholders(backOfficeLink)
                    try {
                        startActivity(Intent("android.intent.action.VIEW", Uri.parse(backOfficeLink)))
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                MenuItemType.LOGOUT -> resetFragmentMainNavBar()

                MenuItemType.ADMIN_EVENTS -> navigateToDestination(this, R.id.navigation_admin_events)

                MenuItemType.PRIVACY_POLICY -> {
                    val appId = "com.example.brandone"
                    var privacyUri = ""
                    // The URL is chosen by comparing appId with two package-style names. With the
                    // value assigned just above, the first branch is the one taken.
                    if (appId == "com.example.brandone")
                        privacyUri = "https://www.brand-one.example/en-US/privacy-policy"
                    else if (appId == "com.example.brandtwo")
                        privacyUri = "https://brand-two.example/privacy-policy"

                    val browserIntent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(privacyUri))
                    startActivity(browserIntent)
                }

                else -> {}
            }
        }
    }

    /**
     * A null list is ignored, so the rows already shown stay. A non-null list is copied, so the
     * adapter never holds the list object that the LiveData emitted.
     */
    private fun onMenuItemsChanged(menuItems: List<MobileMenuAction>?) {
        menuItems?.let {
            val dataList = ArrayList<MobileMenuAction>()
            dataList.addAll(it)
            setMenuItems(dataList)
        }
    }

    private fun setMenuItems(dataList: ArrayList<MobileMenuAction>) {
        adapter.replaceItems(dataList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is returned across configuration changes.
        moreTabViewModel = ViewModelProviders.of(this).get(MenuViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_more, container, false)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            it.title = getString(R.string.tabname_more)
        }
        logEvent(getString(R.string.tabname_more), false, false)

        // A new adapter is created on every view creation. It is assigned before the listeners
        // below are registered, and those listeners are the only callers of openMenuItem and
        // onMenuItemsChanged.
        adapter = MenuAdapter(activity)

        // The lookup is nullable. If the layout has no view with this id, no adapter or click
        // listener is attached and taps never reach openMenuItem.
        val menuListView = requireView().findViewById<ListView?>(ViewIds.menuListId)
        menuListView?.let {
            it.adapter = adapter
        }
        adapter.notifyDataSetChanged()

        val menuListView2 = requireView().findViewById<ListView?>(ViewIds.menuListId)
        menuListView2?.setOnItemClickListener { _, _, position, _ -> openMenuItem(position) }

        moreTabViewModel.loadMenuItems()
        // The observer is tied to the fragment's lifecycle rather than the view's. LiveData sends
        // its current value when the observer becomes active, so items loaded earlier still reach
        // the new adapter.
        moreTabViewModel.getMenuLiveData().observe(this) { onMenuItemsChanged(it) }
    }

    companion object {
    }
}
