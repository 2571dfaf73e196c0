/*
 * Debug screen that signs a user in and then runs an API test suite, listing each test result.
 * authenticate reuses the session's first user or, if there is none, asks for credentials in a
 * dialog. Either path goes through loginUser, which logs in through DebugViewModel.updateUser and
 * makes the result the only active session user. Once that login succeeds, the callback starts
 * runTestSuite with the username and password. Results arrive through an observed LiveData list
 * and are shown through the adapter, and tapping a row opens the JSON for that result in a detail
 * screen.
 */
package com.dornera.mainSDK.ui.activities.APITest

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.EditText
import android.widget.ListView

import androidx.lifecycle.ViewModelProviders

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.debug.DebugTestResult
import com.dornera.mainSDK.data.models.user.User
import com.dornera.mainSDK.ui.activities.APITestDetails.APITestDetailActivity

import apitest.APITestAdapter
import app.crm.requests.DebugViewModel
import app.core.UserSessionManager
import app.ui.clearActionBarSubtitle
import app.ui.hideKeyboard
import app.ui.resetActionBarIfAble
import app.ui.showErrorToast
import app.ids.ViewIds
import ui.BaseActivity

class APITestActivity : BaseActivity() {
    private lateinit var apiTestViewModel: DebugViewModel
    /**
     * The adapter starts empty and is filled only by the results observer in onCreate.
     */
    private val adapter: APITestAdapter = APITestAdapter(this, ArrayList())
    
    private fun openTestDetail(index: Int) {
        // The list position is passed as the result index. When the fetch fails, the tap does
        // nothing.
        apiTestViewModel.getResultJson(index) { json: String?, success: Boolean ->
            if (success) {
                val intent = Intent(this, APITestDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putString("response", json)
                intent.putExtras(bundle)
                startActivity(intent)
                overridePendingTransition(R.anim.forward, R.anim.forward2)

            }
        }
    }
    
    /**
     * The response callback runs only after a successful login. A failed login or a cancelled
     * dialog closes the screen instead.
     */
    private fun authenticate(response: (e: String, p: String) -> Unit) {
        val session = UserSessionManager.instance
        val user = session.firstUser
        if (user == null) {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.login_login))

            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.debug_api_authenticate, null)
            if (view != null) {
                builder.setView(view)
            }

            builder.setPositiveButton(
                getString(R.string.general_ok)
            ) { _, _ ->
                hideKeyboard(this)
                // If the layout did not inflate or a field is missing, the missing fields count as
                // empty strings.
                val txtUsername = view?.findViewById<EditText>(ViewIds.usernameInput)
                val txtPassword = view?.findViewById<EditText>(ViewIds.passwordInput)
                val username = txtUsername?.text?.toString() ?: ""
                val password = txtPassword?.text?.toString() ?: ""

                val authUser = User()
                authUser.username = username
                authUser.password = password
                // The suite receives the typed credentials, not the fields of the user returned by
                // the login.
                loginUser(authUser) {
                    response(username, password)
                }
            }
            builder.setNegativeButton(getString(R.string.general_cancel)) { _, _ ->
                hideKeyboard(this)
                navigateBack()
            }
            // Because the dialog cannot be cancelled, it can only be closed with OK or Cancel.
            builder.setCancelable(false)
            builder.show()
        } else {
            // A stored user without a username or password is passed on with empty strings in
            // their place.
            loginUser(user) { authenticatedUser ->
                response(authenticatedUser.username ?: "", authenticatedUser.password ?: "")
            }
        }
    }
    
    /**
     * The subtitle is cleared while the request runs and the action bar is reset when the callback
     * returns, whatever the result.
     */
    private fun loginUser(user: User, k: (User) -> Unit) {
        clearActionBarSubtitle(this)
        
        apiTestViewModel.updateUser(user) { auth, err ->
            resetActionBarIfAble(this)

            // A null auth shows the error text from the view model, or a generic login error if
            // there is none, and then leaves the screen.
            if (auth == null) {
                showErrorToast(this, err ?: getString(R.string.login_loginerror))
                navigateBack()
            }

            if (auth != null) {
                auth.active = true
                val session = UserSessionManager.instance
                // All users are deactivated before the new one is activated, so after a login
                // exactly this user is active.
                session.deactivateAll()
                session.activateUser(auth)
                k(auth)
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apitest)
        // The view model is scoped to this activity.
        apiTestViewModel = ViewModelProviders.of(this).get(DebugViewModel::class.java)
        val list = findViewById<ListView>(ViewIds.resultsList)
        if (list != null) {
            list.setOnItemClickListener { _, _, position, _ ->
                openTestDetail(position)
            }
        }
        // The same ListView is looked up a second time to attach the adapter.
        val targetList = findViewById<ListView>(ViewIds.resultsList)
        if (targetList != null) {
            targetList.adapter = adapter
        }
        
        apiTestViewModel.getTestResults()
            .observe(this) { myResults: List<DebugTestResult>? ->
                if (myResults != null) {
                    // The results are copied into a fresh ArrayList before they reach the adapter.
                    // A null emission leaves the current list as it is.
                    val list: ArrayList<DebugTestResult> = ArrayList()
                    list.addAll(myResults)
                    adapter.updateResults(list)
                }
            }
        
        // The test suite is started only after a successful login.
        authenticate { username: String, password: String ->
            apiTestViewModel.runTestSuite(
                username,
                password
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home button navigates back, and the event is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            navigateBack()
        }
        return super.onOptionsItemSelected(item)
    }
}
