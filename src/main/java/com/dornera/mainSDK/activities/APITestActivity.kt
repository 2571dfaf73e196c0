/*
 * Runs a fixed series of ApiClient calls and lists each outcome as a DebugTestResult row, opening
 * a detail screen when a row is tapped. onCreate connects the ListView to `adapter`, which is
 * built over the shared `apis` list, and then starts runAPIs. runAPIs picks credentials by
 * checking which configured app id equals the hard-coded package id, then requests the app
 * configuration and authenticates. Only a successful authentication triggers runAPIsAuthenticated.
 * Every callback goes through proccess, which appends a result, re-sorts by order number and
 * refreshes the adapter, so rows follow their order numbers however the responses arrive.
 */
package com.dornera.mainSDK.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.adapters.DebugResultAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.models.debug.DebugTestResult
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.network.ApiClient

class APITestActivity : SMActivity() {

    /**
     * Rows shown in the list; proccess adds to it and keeps it sorted by order.
     */
    var apis = ArrayList<DebugTestResult>()
    /**
     * Receives the apis list; proccess calls notifyDataSetChanged after each change so the list
     * redraws.
     */
    var adapter = DebugResultAdapter(this@APITestActivity, apis)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apitest)

        setActivityActionBar(findViewById<View>(AppResources.ViewIds.toolbar) as Toolbar, "", true)

        // The click position is used directly as an index into apis, so apis must stay in the same
        // order the list displays.
        findViewById<ListView>(AppResources.ViewIds.lv).setOnItemClickListener { parent, view, position, id ->
            val api = apis[position]
            apiPressed(api)
        }
        findViewById<ListView>(AppResources.ViewIds.lv).adapter = adapter

        runAPIs()
    }

    // Open details
    fun apiPressed(api: DebugTestResult) {

        // The detail screen receives the whole result, serialized to JSON, under the "response"
        // key.
        val intent = Intent(this@APITestActivity, APITestDetailActivity::class.java)
        val bundle = Bundle()

        bundle.putString("response", Gson().toJson(api))
        intent.putExtras(bundle)
        startActivity(intent)
    }


    /**
     * Turns one response into a row, where order is the fixed number each caller passes. Null
     * messages print as empty text. The data is turned into a string before Gson encodes it, so it
     * appears as a quoted string: a toString of abc shows as "abc".
     */
    fun proccess(response: WebAPIResponse, api: String, order: Int) {

        val result = DebugTestResult()
        result.apiTitle = api
        result.order = order
        result.status = response.success
        val gson = GsonBuilder().setPrettyPrinting().create()
        result.data = ("" + "API Response: \n"
                + "User message: ${response.userMessage ?: ""}" + "\n"
                + "Developer message: ${response.developerMessage ?: ""}" + "\n"
                + "success: ${response.success}" + "\n"
                + "data: ${gson.toJson(response.data?.toString() ?: "")}")

        apis.add(result)
        // Responses can come back in any order, and sorting after every add keeps the rows
        // ascending. For example, if Authenticate (1) is added before GetAppConfiguration (0),
        // this sort moves the configuration row above it.
        apis.sortWith(OrderComparator.instance)
        adapter.notifyDataSetChanged()
    }

    fun runAPIs() {

        // When no app id matches, these stay empty and authenticate is still called with them.
        var email = ""
        var pass = ""
        // Every branch compares the same package id against a different configured app id, and the
        // first one that matches sets the credentials.
        if ("com.jeunesseglobal.JMobile" == AppConfig.AppUtils.getPrimaryAppId()) {
            email = "test_user_1"
            pass = "PASSWORD_PLACEHOLDER_1"
        } else if ("com.jeunesseglobal.JMobile" == AppConfig.AppUtils.getSecondaryAppId()) {
            email = "test_user_2"
            pass = "PASSWORD_PLACEHOLDER_2"
        } else if ("com.jeunesseglobal.JMobile" == AppConfig.AppUtils.getTertiaryAppId()) {
            email = "replaceme"
            pass = "password"
        } else if ("com.jeunesseglobal.JMobile" == AppConfig.AppUtils.getQuaternaryAppId()) {
            email = "replaceme"
            pass = "password"
        } else if ("com.jeunesseglobal.JMobile" == AppConfig.AppUtils.getQuinaryAppId()) {
            email = "test_user_3"
            pass = "PASSWORD_PLACEHOLDER_3"
        }

        // Requested without waiting for authentication, since its result is not used by the later
        // calls.
        ApiClient.getAppConfiguration { response -> proccess(response, "GetAppConfiguration", 0) }

        ApiClient.authenticate(email, pass, "", "") { response ->
            proccess(response, "Authenticate", 1)
            // A failed authentication leaves only rows 0 and 1, because every later call is
            // started from here.
            if (response.success) runAPIsAuthenticated()
        }
    }

    /**
     * Orders 2 to 20 are requested for every app, and 21 to 25 only when the primary app id
     * matches. No call waits for another, so rows fill in as responses return.
     */
    private fun runAPIsAuthenticated() {

        ApiClient.getLanguages { response -> proccess(response, "GetLanguages", 2) }

        ApiClient.getLatestOptimism { response -> proccess(response, "GetLatestOptimism", 3) }

        ApiClient.getOptimismLibrary { response -> proccess(response, "GetOptimismLibrary", 4) }

        ApiClient.getOptimismCategories(AppConfig.AppUtils.getSessionToken()) { response -> proccess(response, "getOptimismCategories", 5) }

        ApiClient.getUserLeads(null, true, null, null, 0, 10) { response -> proccess(response, "GetUserLeads", 6) }

        ApiClient.getLeadGroups { response -> proccess(response, "GetLeadGroups", 7) }

        ApiClient.getVideos { response -> proccess(response, "GetVideos", 8) }

        ApiClient.getVideoCategories(AppConfig.AppUtils.getSessionToken()) { response -> proccess(response, "GetVideoCategories", 9) }

        ApiClient.getYouTubeVideos { response -> proccess(response, "GetYouTubeVideos", 10) }

        ApiClient.getUserBadgesAndCollections { response -> proccess(response, "GetUserBadgesAndCollections", 11) }

        ApiClient.processUserBadges { response -> proccess(response, "ProcessUserBadges", 12) }

        ApiClient.getUserAlerts { response -> proccess(response, "GetUserAlerts", 13) }

        ApiClient.markAllUserAlertsAsRead { response -> proccess(response, "MarkAllUserAlertsAsRead", 14) }

        ApiClient.getUnreadUserAlertCount { response -> proccess(response, "GetUnreadUserAlertCount", 15) }

        ApiClient.getMobileProfile { response -> proccess(response, "GetMobileProfile", 16) }

        var user = SessionManager.getUser()
        // With no stored user, the safe call yields null and toString sends the string "null".
        ApiClient.getAutoDripSchedule(user?.mainPK.toString()) { response -> proccess(response, "GetAutoDripSchedule", 17) }

        ApiClient.getTrainingVideos { response -> proccess(response, "GetTrainingVideos", 18) }

        ApiClient.getSupportRequests { response -> proccess(response, "GetSupportRequests", 19) }

        ApiClient.getSMARTNewsFeed(10) { response -> proccess(response, "GetSmartNewsFeed", 20) }

        // Same check as the first branch in runAPIs, so only that configuration gets the extra
        // calls.
        if ("com.jeunesseglobal.JMobile" == AppConfig.AppUtils.getPrimaryAppId()) {
            ApiClient.getMessages("") { response -> proccess(response, "GetMessages", 21) }

            ApiClient.getReports { response -> proccess(response, "getReports", 22) }

            ApiClient.getA3Path("", null) { response -> proccess(response, "GetA3Path", 23) }

            ApiClient.getMyEvents({ response -> proccess(response, "GetMyEvents", 24) })

            ApiClient.getAdminEvents({ response -> proccess(response, "GetAdminEvents", 25) })
        }
    }

    /**
     * The home item calls goBack and then still passes the item to the superclass handler.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> goBack()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Sorts ascending by order. The order numbers used here run from 0 to 25, so the subtraction
     * in compareByOrder stays small.
     */
    private class OrderComparator : Comparator<DebugTestResult> {
        override fun compare(o1: DebugTestResult, o2: DebugTestResult): Int =  compareByOrder(o1, o2)

        private fun compareByOrder(o1: DebugTestResult, o2: DebugTestResult): Int {
            return o1.order - o2.order
        }

        companion object {
            /**
             * The comparator holds no state, so one shared instance serves every sort.
             */
            val instance = OrderComparator()
        }
    }
}
