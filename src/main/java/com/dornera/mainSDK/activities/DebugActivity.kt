/*
 * Builds a debug menu as a flat, ordered list of section rows, shows it in a ListView, and routes
 * taps by section and exact title to an environment picker or to other screens. The same items
 * list backs the adapter and the click handler, so a row position maps straight to items[i].
 * Picking an environment stores it in lowercase, clears the category cache and the session,
 * retitles the environment row, then shows a dialog asking for a restart.
 */
package com.dornera.mainSDK.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.widget.ListView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.adapters.DebugItemAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.CategoryCacheHolder
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.models.debug.Debug
import com.dornera.mainSDK.models.debug.Debug.DebugItem

class DebugActivity : SMActivity() {

    /**
     * Row order matters: the fourth Debug argument is true only on the first row of each section,
     * such as "Environment" or "Device Info".
     */
    var items: ArrayList<Debug> = ArrayList()
    /**
     * Wraps this same list instance, so rows added in onCreate appear once notifyDataSetChanged is
     * called.
     */
    var adapter: DebugItemAdapter = DebugItemAdapter(this@DebugActivity, items)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        setActivityActionBar(findViewById(ViewIds.toolbar) as Toolbar,getString(R.string.debugmenu_title), true)

        this.items.clear()
        this.items.add(Debug("Environment",null,DebugItem.ENVIRONMENT,true))
        if(AppConfig.getEnvironment() != null){
            // Maps the stored value to a title: "prod" gives "Prod", "dev" gives "Dev", and any
            // other value gives an empty title.
            var env = if(AppConfig.getEnvironment().toString() == "prod"){
                "Prod"
            }
            else if(AppConfig.getEnvironment().toString() == "dev"){
                "Dev"
            } else {
                ""
            }
            // This lands at index 1, the position changeEnvironment later retitles.
            this.items.add(Debug(env,null,DebugItem.ENVIRONMENT,false))
        }
        else{
            // With no stored environment, the row shows "Prod".
            this.items.add(Debug("Prod",null,DebugItem.ENVIRONMENT,false))

        }
        this.items.add(Debug("Device Info",null,DebugItem.DEVICE_INFO,true))
        this.items.add(Debug("Model",null,DebugItem.DEVICE_INFO,false))
        this.items.add(Debug("OS",null,DebugItem.DEVICE_INFO,false))
        this.items.add(Debug("Language",null,DebugItem.DEVICE_INFO,false))
        this.items.add(Debug("App Version",null,DebugItem.DEVICE_INFO,false))
        this.items.add(Debug("Push Token",null,DebugItem.DEVICE_INFO,false))
        this.items.add(Debug("Cache Data",null,DebugItem.CACHE_DATA,true))
        this.items.add(Debug("Mobile Config Themes",null,DebugItem.CACHE_DATA,false))
        this.items.add(Debug("Login Accounts",null,DebugItem.CACHE_DATA,false))
        this.items.add(Debug("Image Cache",null,DebugItem.CACHE_DATA,false))
        this.items.add(Debug("API Cache",null,DebugItem.CACHE_DATA,false))
        this.items.add(Debug("Events",null,DebugItem.CACHE_DATA,false))
        this.items.add(Debug("Beacons",null,DebugItem.CACHE_DATA,false))
        this.items.add(Debug("Testing",null,DebugItem.TESTING,true))
        this.items.add(Debug("API Test",null,DebugItem.TESTING,false))

        // The click listener below reads items[i] by position, so the adapter must keep the list's
        // order.
        var lv = findViewById(ViewIds.lv) as ListView
        lv.adapter = adapter
        adapter.notifyDataSetChanged()

        (findViewById(ViewIds.lv) as ListView).setOnItemClickListener { adapterView, v, i, l ->
            debugItemPressed(items[i])
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The !! throws if the framework passes a null item.
        when (item!!.itemId) {
            android.R.id.home -> this@DebugActivity.goBack()
        }

        return super.onOptionsItemSelected(item)
    }

    fun debugItemPressed(debug: Debug){
        when(debug.section){
            DebugItem.ENVIRONMENT ->{
                showEnvAlert()
            }
            DebugItem.CACHE_DATA ->{
                // Rows are matched by their exact title text, so renaming a row in onCreate also
                // needs the matching string changed here.
                if(debug.title == "Mobile Config Themes"){

                }
                else if(debug.title == "Login Accounts"){
                    startActivity(Intent(this@DebugActivity, LoginAccountsActivity::class.java))
                }
                else if(debug.title == "Image Cache"){
                    startActivity(Intent(this@DebugActivity, ImageCacheActivity::class.java))
                }
                else if(debug.title == "API Cache"){

                }
                else if(debug.title == "Events"){

                }
                else if(debug.title == "Beacons"){

                }

            }
            DebugItem.TESTING ->{
                if(debug.title == "API Test") {
                    startActivity(Intent(this@DebugActivity, APITestActivity::class.java))
                }
            }
        }
    }

    private fun showEnvAlert(){
        val builder = AlertDialog.Builder(this@DebugActivity)
        builder.setTitle("Change Environment")
        val environments = arrayOf("Prod","Dev")

        // which indexes environments, so tapping "Dev" passes "Dev", which is stored as "dev" and
        // maps back to "Dev" in onCreate.
        builder.setItems(environments, DialogInterface.OnClickListener { dialog, which ->
           changeEnvironment(environments[which])
        })

        builder.setNegativeButton(getString(R.string.general_cancel), DismissListener)

        builder.show()
    }

    private fun changeEnvironment(env: String){
        CategoryCacheHolder.clear()
        AppConfig.setEnvironment(env.toLowerCase())
        // The check is on the section only; since the header also has the ENVIRONMENT section,
        // index 1 is the value row only while onCreate adds rows in its current order.
        if(items[1].section == DebugItem.ENVIRONMENT){
            items[1].title = env
        }
        adapter.notifyDataSetChanged()
        // The category cache is cleared both before and after the session reset.
        SessionManager.reset()
        CategoryCacheHolder.clear()

        requireAppRestart()
    }

    private fun requireAppRestart(){
        val builder = androidx.appcompat.app.AlertDialog.Builder(this@DebugActivity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.login_login))
        builder.setMessage(getString(R.string.debugmenu_environmentrestart))
        // The dialog gets no buttons and cannot be cancelled, so it stays on screen until the app
        // is closed.
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * A single stateless listener object, shared by every dialog that uses it, that just dismisses
     * the dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }
}
