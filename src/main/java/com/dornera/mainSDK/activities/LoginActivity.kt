/*
 * Login screen that shows either a picker of saved accounts or a username/password form, and signs
 * the chosen user in through SessionManager. Every path ends in authenticate, which sends the user
 * on to a security-redirect page, the terms-of-service screen, or MainActivity. The saved accounts
 * are live Realm results shared with UsersAdapter, whose row callbacks come back through
 * userPressed and deletePressed. onResume attaches Realm change listeners for the theme and the
 * user list, and onPause removes them. onResume also applies any deep link the screen was started
 * with. A soft-keyboard layout listener shifts the form up while the keypad is open.
 */
package com.dornera.mainSDK.activities

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.UsersAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppManager
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.apptheme.AppTheme
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.user.User
import com.dornera.mainSDK.models.user.UserLoginInterface

import io.realm.ObjectChangeSet
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity: SMActivity(), UserLoginInterface {

    private val isAsNewUser = true
    // Kept in a field so that removeListeners can detach the listener that addListeners put on
    // this same record.
    private var appTheme: AppTheme? = null
    // Set at the end of onCreate; customizeView does nothing until then.
    private var isActivityCreated = false
    // Live Realm results of every saved User, also given to UsersAdapter, so adapter positions
    // index into this collection.
    lateinit var users : RealmResults<User>
    lateinit var usersAdapter : UsersAdapter
    // Counts taps on the version label; the 15th tap opens DebugActivity and resets the count to
    // zero.
    private var tapVersionCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setupActionBar()
        initUsers()

        if (login_as_new_user != null) {
             login_as_new_user?.setOnClickListener { loginAsNewUserPressed() }
        }

        if (login_my_accounts != null) {
            login_my_accounts?.setOnClickListener{ myAccountsPressed() }
        }

        setVersion()

        password?.setOnEditorActionListener({ _, id, _ ->
            return@setOnEditorActionListener when (id) {
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_UNSPECIFIED -> {
                    loginPressed()
                    true
                }
                else -> false
            }
        })

        login_button?.setOnClickListener { loginPressed() }

        signup_button?.setOnClickListener { signUpPressed() }

        version?.setOnClickListener {
            tapVersionCount += 1
            if (tapVersionCount >= 15) {
                tapVersionCount = 0
                val intent = Intent(this, DebugActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.forward, R.anim.forward2)
            }
        }

        ViewStyler.styleVersionLabel(version)

        isActivityCreated = true
        customizeView()
        addKeyboardListener()
    }

    // TOSActivity is started with tosResultCode as its request code, and here the same value is
    // matched as the result code; a match retries login for the current session user.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == MainActivity.tosResultCode()) {
            authenticate(SessionManager.currentUser())
        }
    }

    override fun onResume() {
        // Rebuilds the version label on every resume, so a changed environment shows without
        // recreating the screen.
        if (isActivityCreated) {
            setVersion()
        }
        super.onResume()
        // Listeners are attached here and detached in onPause, so Realm changes only reach the
        // screen while it is in the foreground.
        addListeners()
        updateUI()
        securityRedirectScheme()
    }

    override fun onPause() {
        removeListeners()
        super.onPause()
    }

    override fun onDestroy() {
        val main = main_login_container
        if (main != null) {
            val viewTreeObserver = main.viewTreeObserver
            viewTreeObserver?.removeOnGlobalLayoutListener(EmptyGlobalLayoutListener)
        }
        super.onDestroy()
    }


    // A saved account that still needs a security redirect or has not accepted the terms is logged
    // in again from scratch; any other account becomes the current user directly, with no network
    // call.
    override fun userPressed(position : Int) {
        if (users.count() > 0 && position <= users.lastIndex) {
            val user : User? = users[position]
            if (user != null && user.securityRedirect || user != null && !user.acceptedTermsOfService) {
                // The username, password and client token are copied out before removeUser runs,
                // so the new login does not depend on the saved entry.
                val authenticateUser = User()
                authenticateUser.username = user.username
                authenticateUser.password = user.password
                authenticateUser.clientToken = user.clientToken
                SessionManager.removeUser(user)
                authenticate(authenticateUser)
            } else {
                SessionManager.clearCurrentUser()
                SessionManager.saveCurrentUser(user)
                userAuthenticated()
            }
        }
    }


    // Removes the saved account and refreshes the layout; after the last account is removed,
    // updateUI switches the screen to the login form.
    override fun deletePressed(position : Int) {
        if (users.count() > 0 && position <= users.lastIndex) {
            val user : User?= users[position]
            SessionManager.removeUser(user)
            updateUI()
            usersAdapter.notifyDataSetChanged()
        }
    }

    // Whatever the user types in the dialog's field is handed to submitPressed as the site value.
    private fun signUpPressed() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_signup, null)
        val username = dialogView.findViewById<View>(R.id.txtUsername) as EditText
        builder.setTitle(getString(R.string.general_signup))
        builder.setMessage(getString(R.string.signup_message))

        builder.setView(dialogView)
                .setPositiveButton(R.string.general_submit) { _, _ ->
                    submitPressed(username.text.toString())
                }
                .setNegativeButton(R.string.general_cancel, EmptyDialogClickListener)
        builder.create().show()
    }

    // Does nothing unless both fields hold text. Any failed check sets user to null, so
    // authenticate returns without a request while the field shows its error.
    private fun loginPressed() {
        var user : User? = User()
        val username : String = login?.text?.toString() ?: ""
        val passwordText : String = password?.text?.toString() ?: ""

        if (username.isEmpty() || passwordText.isEmpty())  {
            return
        }

        user?.username = username
        user?.password = passwordText

        var focusView: View? = null

        if (TextUtils.isEmpty(username)) {
            login.error = getString(R.string.error_field_required)
            focusView = login
            user = null
        } else if (!isLoginValid(username)) {
            login.error = getString(R.string.error_invalid_email)
            focusView = login
            user = null
        }

        // A password needs at least five characters: "abcd" fails and "abcde" passes.
        if (!TextUtils.isEmpty(passwordText) && !isPasswordValid(passwordText)) {
            password.error = getString(R.string.error_invalid_password)
            focusView = password
            user = null
        }

        focusView?.requestFocus()
        authenticate(user)
    }

    // Switches to the form: shows the fields, the login button and the link back to saved
    // accounts, and hides the account list.
    private fun loginAsNewUserPressed() {
        login_button?.visibility  = View.VISIBLE
        text_input_layout_login?.visibility  = View.VISIBLE
        text_input_layout_password?.visibility  = View.VISIBLE
        login_my_accounts?.visibility = View.VISIBLE
        rv_users?.visibility = View.GONE
        login_as_new_user?.visibility = View.GONE

    }

     // Switches back to the saved-account list, the reverse of loginAsNewUserPressed.
     private fun myAccountsPressed() {
        login_button?.visibility  = View.GONE
        text_input_layout_login?.visibility  = View.GONE
        text_input_layout_password?.visibility  = View.GONE
         login_my_accounts?.visibility = View.GONE
         rv_users?.visibility = View.VISIBLE
         login_as_new_user?.visibility = View.VISIBLE

    }

    private fun submitPressed(siteUrl: String) {
        // Every "[[siteUrl]]" in the direct-signup template is replaced with the typed text,
        // ignoring case, and the result is opened with ACTION_VIEW.
        val site = AppConfig.urls().directSignup!!.replace("[[siteUrl]]", siteUrl, true)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(site))
        startActivity(intent)
    }

    // A null user comes from a form that failed validation and is ignored. The progress dialog is
    // shown here and removed first thing in each callback.
    private fun authenticate(user: User?) {
        if (user == null) { return }
        showMainProgressDialog()
        SessionManager.login(user,{ authenticatedUser ->
            removeMainProgressDialog()

            if (authenticatedUser != null) {

                // On success, the security redirect takes priority over the terms check. Only a
                // user who needs neither gets a reset session and is saved as the current user.
                if (authenticatedUser.securityRedirect ) {
                    val site = AppManager.buildUrl(AppConfig.urls().securityRedirect)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(site))
                    startActivity(intent)
                } else if (!authenticatedUser.acceptedTermsOfService) {
                    val intent = Intent(this@LoginActivity, TOSActivity::class.java)
                    startActivityForResult(intent, MainActivity.tosResultCode())
                } else {
                    SessionManager.resetSession()
                    SessionManager.saveCurrentUser(authenticatedUser)
                    userAuthenticated()
                }
            }

        }, { errorMessage, isSecurityRedirect ->
            removeMainProgressDialog()
            val loginError : String = errorMessage ?: getString(R.string.general_error)
            Toast.makeText(this, loginError, Toast.LENGTH_SHORT).show()

            // On failure with a security redirect, the redirect URL gets the login field's text in
            // place of its placeholder and opens through a chooser titled with the error message.
            // Any exception while building or launching it is ignored.
            if (isSecurityRedirect) {
                try {
                    val site = AppManager.buildUrl(AppConfig.urls().securityRedirect)

                    val url = formatSecurityRedirect(site)

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(Intent.createChooser(intent, loginError))
                } catch (e: Exception) {}
            }
        })
    }

    // Does nothing unless a current user was saved. A "main" extra of true means MainActivity
    // opened this screen, so it returns loginResultCode and finishes. Otherwise it starts
    // MainActivity with CLEAR_TOP.
    private fun userAuthenticated() {
        if (SessionManager.currentUser() != null) {
            val intent = intent
            val extras = intent?.extras
            val isMain = extras?.getBoolean("main") ?: false
            if (isMain) {
                setResult(MainActivity.loginResultCode())
                finish()
                overridePendingTransition(R.anim.forward, R.anim.forward2)

            } else {
                val goHome = Intent(this@LoginActivity, MainActivity::class.java)
                goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                this@LoginActivity.startActivity(goHome)
                overridePendingTransition(R.anim.forward, R.anim.forward2)
            }
        }
    }

    // Must run before anything reads users or usersAdapter, since both are lateinit; onCreate
    // calls it right after the layout is set. The list scrolls horizontally.
    private fun initUsers() {
        users = AppManager.application.realm.where(User::class.java).findAll()
        usersAdapter = UsersAdapter(users, this)
        rv_users?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_users?.adapter = usersAdapter
        usersAdapter.notifyDataSetChanged()
    }

    // Handles a deep link whose scheme equals the app name in lower case. The intent's data is
    // cleared first, so a later onResume does not handle the same link again.
    private fun securityRedirectScheme() {
        val intent = intent
        val data = intent?.data
        val scheme = data?.scheme ?: return

        val appname = getString(R.string.app_name).toLowerCase()
        if (scheme == appname) {
            intent.data = null
            //set clientToken
            val token = data.getQueryParameter("clientToken")

            // A clientToken query parameter logs in with a User that holds only the token. A link
            // without one clears the current user and refreshes the layout.
            if (token != null) {
                val tokenUser = User()
                tokenUser.clientToken = token
                authenticate(tokenUser)
            } else {
                SessionManager.clearCurrentUser()
                updateUI()
            }
        }
    }

    private fun setVersion() {
        // Gives "<login_version text> <versionName>". In the "dev" environment "(Dev)" is appended
        // with no space, e.g. "Version 2.1(Dev)".
        var versionText : String =  "${getString(R.string.login_version)} ${application.versionName()}"
        if (AppManager.environment() == "dev") {
            versionText += "(Dev)"
        }

        val textView = version
        if (version != null) {
            textView.text = versionText
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val actionbar = supportActionBar
            actionbar?.hide()
        }
    }

    // Runs once from onCreate and again whenever the stored AppTheme changes, through the listener
    // set in addListeners. The signup button is hidden when the loginSignup feature is off.
    private fun customizeView() {
        if (isActivityCreated) {
            if (!AppConfig.features().loginSignup) {
                signup_button.visibility = View.GONE
            }
            customizeTextView()
            customizeButtons()
            if (main_login_container != null) {
                customizeLoginView()
            }
        }
    }

    // Saved accounts and no "siteUrl" extra show the account picker. Otherwise the form is shown,
    // with the login field prefilled from that extra when it is present.
    private fun updateUI() {
        val intent = intent
        val instanceUrl = intent?.getStringExtra("siteUrl")
        if (users.isNotEmpty() && instanceUrl == null)  {
            login_as_new_user?.visibility = View.VISIBLE
            rv_users?.visibility = View.VISIBLE
            login_button?.visibility  = View.GONE
            text_input_layout_login?.visibility  = View.GONE
            text_input_layout_password?.visibility  = View.GONE
            login_my_accounts?.visibility = View.GONE
        } else {
            login_button?.visibility  = View.VISIBLE
            text_input_layout_login?.visibility  = View.VISIBLE
            text_input_layout_password?.visibility  = View.VISIBLE
            rv_users?.visibility = View.GONE
            login_as_new_user?.visibility = View.GONE
            if (instanceUrl != null) {
                login?.setText(instanceUrl)
            }
        }

    }

    // Loads the theme's icon and background by cache key; the callbacks check the views for null
    // before using them.
    private fun customizeLoginView() {
        ImageLoader.loadImage(AppConfig.loginIconCacheKey(), AppConfig.theme().loginIcon, ImageCachedType.APPTHEME) {
            img_appicon?.setImageDrawable(it)
        }
        ImageLoader.loadImage(AppConfig.loginBackgroundCacheKey(), AppConfig.theme().loginBackground, ImageCachedType.APPTHEME){
             if (main_login_container != null) {
                 main_login_container.background = it
             }
        }
    }

    private fun customizeButtons() {
        signup_button?.let { ViewStyler.styleSecondaryButton(it) }
        login_button?.let { ViewStyler.stylePrimaryButton(it) }
    }

    private fun customizeTextView() {
        login_as_new_user?.let { ViewStyler.styleLinkLabel(it) }
        login_my_accounts?.let { ViewStyler.styleLinkLabel(it) }
    }

    private fun addKeyboardListener() {
        val main = main_login_container
        if (main != null) {
            val viewTreeObserver = main.viewTreeObserver
            // Runs on every layout pass of the container and moves the form according to how much
            // of the window the keyboard covers.
            viewTreeObserver?.addOnGlobalLayoutListener {
                val r = Rect()
                window?.decorView?.getWindowVisibleDisplayFrame(r)
                val screenHeight = main_login_container?.rootView?.height ?: 1

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - (r.bottom - r.top)

                val container = frame_login_container
                val params = container?.layoutParams as RelativeLayout.LayoutParams

                if (keypadHeight > 500) {
                    params.topMargin = 150
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, 0)
                } else {
                    params.topMargin = 0
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
                }
                frame_login_container?.layoutParams = params
            }
        }
    }

    // appTheme is the first AppTheme record in Realm, or null, in which case no theme listener is
    // attached. Changes to the user list refresh the adapter only when a change set is delivered.
    private fun addListeners() {
        appTheme = AppManager.application.realm.where(AppTheme::class.java).findFirst()
        appTheme?.addChangeListener(RealmObjectChangeListener { _: AppTheme, _: ObjectChangeSet? ->  customizeView() })
        users.addChangeListener(OrderedRealmCollectionChangeListener { _: RealmResults<User>, changeSet: OrderedCollectionChangeSet? ->
            if (changeSet != null) {
                usersAdapter.notifyDataSetChanged()
            }
        })
    }
    private fun removeListeners() {
        appTheme?.removeAllChangeListeners()
        users.removeAllChangeListeners()
    }

    // The empty body keeps back presses from leaving the login screen.
    override fun onBackPressed() {
        //disable back press
    }

    //Check if login is valid
    private fun isLoginValid(login: String): Boolean {
        return login.trim().length > 1
    }

    //Check if password is valid
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 4
    }

    // Unlike submitPressed, this replacement matches the lower-case "[[siteurl]]" exactly, with
    // case respected, and puts the login field's text in its place.
    private fun formatSecurityRedirect(url: String?) : String? {
        if (url == null) { return null }
        val loginName = login?.text?.toString() ?: ""
        return url.replace("[[siteurl]]", loginName, false)
    }
}
