/*
 * Builds the menu from theme feature flags and the signed-in user's roles, publishes it through
 * LiveData, then asks ContactApi for extra actions and republishes with them merged in. The
 * LiveData value is the same mutable list as menuItems, so later changes to menuItems show in the
 * list observers already hold. getItemAt reads back from whatever list LiveData currently holds.
 */
package app.menu

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ContactApi
import app.core.ThemeManager2
import app.core.UserSessionManager
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.apptheme.MobileMenuAction

class MenuViewModel(private val mApplication: Application) : AndroidViewModel(mApplication)
{
    private var menuLiveData: MutableLiveData<List<MobileMenuAction>> = MutableLiveData()
    private var menuItems: MutableList<MobileMenuAction> = mutableListOf()

    fun loadMenuItems(){

        menuItems.clear()
        // Records whether GETTING_STARTED sits at index 0, which decides where server actions are
        // inserted below.
        var addedToStart = false

        if(ThemeManager2.features.gettingStarted) {

            if ("com.example.firstapp" == "com.example.firstapp") {
                val user = UserSessionManager.instance.getCurrentUser()
                // With no signed-in user every check is false, so the entry is skipped.
                if (user?.isDistributor() == true || user?.isAdmin() == true || user?.isCSR() == true || user?.isMarketing() == true) {
                    addedToStart = true
                    menuItems.add(MobileMenuAction(MenuItemType.GETTING_STARTED, mApplication.getString(R.string.gettingstarted_title)))
                }
            }
            else {
                addedToStart = true
                menuItems.add(MobileMenuAction(MenuItemType.GETTING_STARTED, mApplication.getString(R.string.gettingstarted_title)))
            }
        }

        if (ThemeManager2.features.smartCloud)
            menuItems.add(MobileMenuAction(MenuItemType.SMARTCLOUD, mApplication.getString(R.string.smartcloud_title)))

        if (ThemeManager2.features.myTeam)
            menuItems.add(MobileMenuAction(MenuItemType.MYTEAM, "My Team"))

        if (ThemeManager2.features.backofficeWeb)
            menuItems.add(MobileMenuAction(MenuItemType.BACKOFFICE, mApplication.getString(R.string.backofficeweb_title)))

        val user = UserSessionManager.instance.getCurrentUser()
        val isAdminOrCSR = (user?.isAdmin() == true || user?.isCSR() == true)

        if (ThemeManager2.features.adminEvents && isAdminOrCSR && "com.example.firstapp" == "com.example.firstapp")
            menuItems.add(MobileMenuAction(MenuItemType.ADMIN_EVENTS, mApplication.getString(R.string.admineventslist_title)))

        if (ThemeManager2.features.reports &&  isAdminOrCSR && "com.example.firstapp" == "com.example.firstapp")
            menuItems.add(MobileMenuAction(MenuItemType.LEGACY_REPORTS, mApplication.getString(R.string.legacyreports_title)))

        if("com.example.firstapp" == "com.example.firstapp" || "com.example.firstapp" == "com.example.secondapp")
            menuItems.add(MobileMenuAction(MenuItemType.PRIVACY_POLICY, "Privacy Policy"))

        // Logout is appended unconditionally and stays last, since server actions are only
        // inserted at index 0 or 1.
        menuItems.add(MobileMenuAction(MenuItemType.LOGOUT, mApplication.getString(R.string.menu_logout)))

        // Push To LiveData
        menuLiveData.value = menuItems

        ContactApi.instance.loadMenuActions{ actions ->
            if(actions.isNotEmpty()) {
                // Example: with [GETTING_STARTED, SMARTCLOUD, LOGOUT] and actions [A, B], the list
                // becomes [GETTING_STARTED, A, B, SMARTCLOUD, LOGOUT]; without getting started, A
                // and B go first.
                if(addedToStart) menuItems.addAll(1, actions)
                else menuItems.addAll(0, actions)
                // Setting value must happen on the main thread, as LiveData requires; an empty
                // response leaves the first published list as it was.
                menuLiveData.value = menuItems
            }
        }

    }

    fun getMenuLiveData() : LiveData<List<MobileMenuAction>>{
      return menuLiveData
    }

    /**
     * Looks up the current published list; nothing is called back when no list has been set, and
     * an out-of-range position throws inside the try, is printed, and the callback is skipped.
     */
    fun getItemAt(position: Int, response: (item : MobileMenuAction) -> Unit){
        val items = menuLiveData.value
        if(items != null){
            try { response(items[position]) }
            catch (e: java.lang.Exception){ e.printStackTrace() }
        }
    }

}
