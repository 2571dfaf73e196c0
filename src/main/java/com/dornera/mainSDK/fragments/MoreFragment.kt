/*
 * Builds the More tab's menu list and handles taps on it. onViewCreated fills baseActions from the
 * AppConfig2 flags and always adds a logout entry. updateActions then places the cached category
 * actions ahead of them in items and refreshes the adapter. A tap dispatches on the action type:
 * it presents another fragment, opens a URL in an external app, or logs out through MainActivity.
 * The adapter is built with items, and the code keeps that same list instance, clearing and
 * refilling it before each notifyDataSetChanged.
 */
package com.dornera.mainSDK.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.MenuActionAdapter
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.models.apptheme.MobileMenuAction

class MoreFragment : SMFragment() {

    companion object {

        fun create(): MoreFragment {
            return MoreFragment()
        }

    }

    /**
     * Set only at the end of onViewCreated; customizeView returns early while it is false.
     */
    private var isFragmentViewCreated = false

    /**
     * Config-driven entries that follow the category actions; they are rebuilt on every
     * onViewCreated.
     */
    var baseActions = ArrayList<MobileMenuAction>()
    /**
     * The click listener indexes this list by position, so its order must match what the adapter
     * shows.
     */
    var items = ArrayList<MobileMenuAction>()
    var adapter = MenuActionAdapter(items)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.tabname_more), false, false)

        // The fragment's fields survive when its view is destroyed and recreated, so clearing here
        // stops entries from doubling each time the view comes back.
        baseActions.clear()

        if (AppConfig2.current().smartCloud){
            baseActions.add(MobileMenuAction(MobileMenuAction.MenuActionType.SMARTCLOUD, getString(R.string.smartcloud_title)))
        }

        if (AppConfig2.current().myTeam){
            baseActions.add(MobileMenuAction(MobileMenuAction.MenuActionType.MYTEAM, "My Team"))
        }

        // The cart entry needs both the config flag and a package name equal to one fixed value.
        if (AppConfig2.current().shoppingCart && AppConfig.AppUtils.packageName() == "com.example.memberapp") {
            baseActions.add(MobileMenuAction(MobileMenuAction.MenuActionType.SHOPPINGCART, getString(R.string.menu_shoppingcart)))
        }

        if (AppConfig2.current().backofficeWeb){
            baseActions.add(MobileMenuAction(MobileMenuAction.MenuActionType.BACKOFFICE, getString(R.string.backofficeweb_title)))
        }

        // Logout is added last and unconditionally, so after updateActions it is always the final
        // row and the list is never empty.
        baseActions.add(MobileMenuAction(MobileMenuAction.MenuActionType.LOGOUT, getString(R.string.menu_logout)))


        // If the list view is missing, no adapter or click listener gets attached.
        val lv: ListView? = view?.findViewById(AppResources.ViewIds.lv)
        lv?.adapter = adapter
        // items is still unfilled here; the real contents arrive when updateActions runs below.
        adapter.notifyDataSetChanged()

        requireView().findViewById<ListView>(AppResources.ViewIds.lv)?.setOnItemClickListener( object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                itemPressed(items[position])
            }

        })

        (activity as MainActivity?)?.let {
            it.hideFAB()
        }

        // Must be set before customizeView runs so that it gets past its guard.
        isFragmentViewCreated = true

        // updateActions copies baseActions, so it has to run after baseActions is built above.
        updateActions()
        customizeView()
        updateUI()

    }

    /**
     * PARTY, MYTEAM, SUCCESSONDEMAND and any type not listed here fall through with no effect.
     */
    private fun itemPressed(action: MobileMenuAction){
        when(action.itemType){
            MobileMenuAction.MenuActionType.PARTY -> {
            }

            MobileMenuAction.MenuActionType.SHOPPINGCART -> {
                (activity as MainActivity?)?.let {
                    it.present(CartSelectionFragment(), null)
                }
            }

            MobileMenuAction.MenuActionType.SMARTCLOUD -> {
                (activity as MainActivity?)?.let {
                    it.present(CloudFragment(), null)
                }
            }

            MobileMenuAction.MenuActionType.MYTEAM -> {

            }

            MobileMenuAction.MenuActionType.SUCCESSONDEMAND -> {

            }

            MobileMenuAction.MenuActionType.BACKOFFICE -> {
                // If no backoffice URL is configured, the tap does nothing.
                AppConfig2.settings().backoffice?.let {
                    try {
                        // The setting is passed through resolveUrl before being parsed into a VIEW
                        // intent.
                        val path = AppConfig.AppUtils.resolveUrl(it)
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(path)))
                    } catch (e: ActivityNotFoundException) {
                        // no app can open the link; ignore
                    }
                }
            }

            MobileMenuAction.MenuActionType.LOGOUT -> {
                (activity as MainActivity?)?.let {
                    it.logout()
                }
            }

            MobileMenuAction.MenuActionType.CUSTOM -> {
                // A custom action without a url ignores the tap.
                action.url?.let {
                    try {
                        val path = AppConfig.AppUtils.resolveUrl(it)
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(path)))
                    } catch (e: ActivityNotFoundException) {
                        // no app can open the link; ignore
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Example: with two cached actions c1, c2 and baseActions [SMARTCLOUD, LOGOUT], items becomes
     * [c1, c2, SMARTCLOUD, LOGOUT]; with no cached actions it is just baseActions.
     */
    fun updateActions(){
        items.clear()
        val subActions = AppState.CategoryCacheHolder.actions()
        if (subActions.isNotEmpty()){
            items.addAll(0, subActions)
        }
        items.addAll(baseActions)
        adapter.notifyDataSetChanged()
    }

    fun customizeView(){
        if (!isFragmentViewCreated) return
    }

    fun updateUI() {
        // The title is replaced only when the activity already has a non-null title.
        if (activity?.title != null) {
            activity?.title = getString(R.string.general_more)
        }
        customizeView()
    }

}
