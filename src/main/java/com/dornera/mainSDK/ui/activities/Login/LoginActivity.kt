/*
 * Runs the login screen. Users either pick a saved account from a horizontal list backed by a live
 * Realm query, or type a login and password into a form. Both paths, plus a deep link that carries
 * a client token, end in loginUser. loginUser hands the user to UserSessionManager and then
 * branches: it may open a redirect URL, open the terms-of-service screen, or activate the user and
 * close. Keyboard visibility callbacks move the footer and resize the scroll view, and they share
 * screenHeight and savedParams. onCreate must finish its view and user setup before the later
 * lifecycle callbacks read those fields.
 */
package com.dornera.mainSDK.ui.activities.Login

import app.ui.user.UserListAdapter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.core.EnvironmentManager
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.core.WebHelper
import app.ids.ViewIds
import app.ui.clearActionBarSubtitle
import app.ui.hideKeyboard
import app.ui.resetActionBarIfAble
import app.ui.showErrorToast
import com.jeunesseglobal.JMobile.BuildConfig
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.user.User
import com.dornera.mainSDK.data.models.user.UserLoginInterface
import com.dornera.mainSDK.ui.activities.Debug.DebugActivity
import com.dornera.mainSDK.ui.activities.TOS.TOSActivity
import io.realm.RealmResults
import keyboard.KeyboardWatcher
import ui.BaseActivity

class LoginActivity : BaseActivity(), UserLoginInterface{

    private var enabled = true
    private var clickCount = 0 // Variable para contar los clics en el versionName
    /**
     * Guards updateSignupVisibility and the label refresh in onResume, so that theme callbacks
     * arriving before setContentView do not touch views.
     */
    private var created = false // El layout ya ha sido creado?
    private var screenHeight: Int = 0

    /**
     * Holds the footer's LayoutParams object, not a copy. adjustLayoutForKeyboard changes that
     * same object, and restoreLayout undoes the changes on it.
     */
    private var savedParams: RelativeLayout.LayoutParams? = null // Almacena el layout original

    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Looks each id up once and memoizes the result. Kotlin's getOrPut treats a stored null as
     * missing, so an id that was not found is searched again on the next call.
     */
    private fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById<View>(id) }
    }

    /**
     * Live results of every stored User. They are assigned in initUsers and read by the list
     * callbacks, updateViewState and setupListeners.
     */
    lateinit var users: RealmResults<User>

    /**
     * Builds the version label, then adds the environment name in parentheses, with no space,
     * whenever the build is not PROD.
     */
    private fun updateVersionLabel() {
        val versionName = getString(R.string.login_version) + " " + VersionInfo.getVersionName()
        var text = versionName
        if (EnvironmentManager.environment != EnvironmentManager.Environment.PROD) {
            // Si este proyecto está en modo desarrollo, mostrar el ambiente en el versionName
            text += "(" + EnvironmentManager.environment.displayName + ")"
        }

        if ((findViewCached(ViewIds.txtVersion) as TextView?) != null) {
            val tv = findViewCached(ViewIds.txtVersion) as TextView?
            tv!!.text = text
        }
    }

    /**
     * The username typed into the dialog is passed to openSignupUrl only when the user presses
     * submit. Cancel does nothing.
     */
    private fun showSignupDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_signup, null)
        val txtName = dialogView.findViewById<View>(R.id.txtUsername) as EditText

        builder.setTitle(getString(R.string.general_signup))
        builder.setMessage(getString(R.string.signup_message))
        builder.setView(dialogView)
            .setPositiveButton(R.string.general_submit) { _, _ -> openSignupUrl(txtName.text.toString()) }
            .setNegativeButton(R.string.general_cancel) { _, _ -> }
        builder.create().show()
    }

    /**
     * The same id replaces both placeholders, ignoring case. If no browser can handle the intent,
     * the exception is only printed and nothing happens.
     */
    private fun openSignupUrl(id: String) {
        // Crear la URL para la barra web
        var url = ThemeManager2.getUrls().directSignup!!
        url = url.replace("[[siteUrl]]", id, true)
        url = url.replace("[[username]]", id, true)
        url = WebHelper.replaceUserPlaceholders(url) ?: ""

        // Crear un intent para implícitamente abrir el browser
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(browserIntent)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Reverses adjustLayoutForKeyboard: it drops BELOW, pins the footer to the bottom again and
     * zeroes its top margin. It then sets the scroll view to the current visible height. Before
     * the keyboard has appeared once, only the scroll view part runs.
     */
    private fun restoreLayout() {
        try {
            if(savedParams != null) {
                savedParams!!.removeRule(RelativeLayout.BELOW)
                savedParams!!.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                savedParams!!.topMargin = 0 // Restauramos el margen superior

                val llFootContainer = findViewCached(ViewIds.llFootContainer) as LinearLayout?
                llFootContainer?.setLayoutParams(savedParams)
            }

            val mainScroll = findViewCached(ViewIds.mainScroll) as ScrollView?
            val mainScrollParams =  mainScroll?.layoutParams
            mainScrollParams?.height = screenHeight
            (findViewCached(ViewIds.mainScroll) as ScrollView?)?.layoutParams = mainScrollParams
        } catch (e : Exception ) {
            e.printStackTrace()
        }
    }

    /**
     * Called when the keyboard appears. It moves the footer below the login container with a top
     * margin of 1000, so the footer leaves the area above the keyboard, and it sizes the scroll
     * view to the visible frame. If the footer is missing, the cast of null throws and the catch
     * leaves the layout unchanged.
     */
    private fun adjustLayoutForKeyboard() {
        try {
            val llFootContainer = findViewCached(ViewIds.llFootContainer) as LinearLayout?
            val layoutParams = llFootContainer?.layoutParams as RelativeLayout.LayoutParams

            // Guarda el layout original la primera vez
            if (savedParams == null) {
                // Stores the live object on the first call only, so restoreLayout always edits the
                // params that the footer really uses.
                savedParams = layoutParams
            }

            // Ajustamos el layout para mover el llFootContainer
            layoutParams.addRule(RelativeLayout.BELOW, R.id.frame_login_container)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.topMargin = 1000 // Ajustamos el margen superior

            // Aplicamos el cambio
            (findViewCached(ViewIds.llFootContainer) as LinearLayout?)?.layoutParams = layoutParams

            val mainScroll = findViewCached(ViewIds.mainScroll) as ScrollView?
            val mainScrollParams: ViewGroup.LayoutParams? =  mainScroll?.layoutParams
            mainScrollParams?.height = screenHeight
            (findViewCached(ViewIds.mainScroll) as ScrollView?)?.layoutParams = mainScrollParams

            // Desplazar la vista para que el campo de texto sea visible
            val scrollView = findViewCached(ViewIds.mainScroll) as ScrollView?
            scrollView?.let {
                // The 100 ms delay lets the new layout params take effect before scrolling.
                // Scrolling at once would measure the old layout.
                val handler = Handler()
                handler.postDelayed({
                    scrollToEmail(scrollView)
                }, 100) // 100 ms de retraso
            }
        } catch (e : Exception ) {
            e.printStackTrace()
        }
    }

    /**
     * Scrolls 150 px further down only while the login field holds focus. If the password field or
     * nothing is focused, the view stays where it is.
     */
    private fun scrollToEmail(scrollView : ScrollView ){
        // Desplazamiento aún más abajo
        val view = (findViewCached(ViewIds.txtLogin)) as EditText?
        val hasFocus: Boolean = view?.hasFocus() ?: false
        if (hasFocus) {
            scrollView.smoothScrollBy(0, 150) // Ajusta este valor según sea necesario
        }
    }

    /**
     * Shows the form if there are no saved users or if a siteUrl extra came with the intent. In
     * that second case the form wins even when accounts exist, and the URL is copied into the
     * login field. Otherwise the saved-account list is shown.
     */
    private fun updateViewState() {
        val urlFromIntent = intent?.getStringExtra("siteUrl")
        if (users.isEmpty() || urlFromIntent != null) {
            // Si no hay usuarios, mostrar el formulario de entrada
            findViewCached(ViewIds.btnLogin)?.visibility = View.VISIBLE
            findViewCached(ViewIds.tilLogin)?.visibility = View.VISIBLE
            findViewCached(ViewIds.tilPassword)?.visibility = View.VISIBLE

            // Ocultar listview de usuarios
            findViewCached(ViewIds.rvUsers)?.visibility = View.GONE
            findViewCached(ViewIds.txtShowLoginForm)?.visibility = View.GONE

            // Mostrar url de login (si aplica)
            if (urlFromIntent != null) {
                (findViewCached(ViewIds.txtLogin) as EditText?)?.setText(urlFromIntent)
            }
        } else {
            // Si hay usuarios, mostrar el listview
            findViewCached(ViewIds.txtShowLoginForm)?.visibility = View.VISIBLE
            findViewCached(ViewIds.rvUsers)?.visibility = View.VISIBLE

            // Ocultar formulario de entrada
            findViewCached(ViewIds.btnLogin)?.visibility = View.GONE
            findViewCached(ViewIds.tilLogin)?.visibility = View.GONE
            findViewCached(ViewIds.tilPassword)?.visibility = View.GONE

            // Ocultar enlace a la lista de usuarios
            findViewCached(ViewIds.txtShowUserList)?.visibility = View.GONE
        }
    }

    /**
     * An index past the end is ignored. For example, with three users lastIndex is 2, so index 3
     * does nothing. After deleting, the view state is recomputed so an empty list falls back to
     * the form.
     */
    override fun deletePressed(index: Int) {
        if (!((users.isEmpty() ) || (index > users.lastIndex))) {
            val user = users[index]
            UserSessionManager.deleteUser(user)
            updateViewState()
            usersAdapter.refresh()
        }
    }

    /**
     * If the stored user needs a security redirect or has not accepted the terms, a fresh User is
     * built with only the username, password and client token. The stored record is deleted and
     * the fresh copy is logged in. Otherwise the active user is cleared first, and the chosen
     * stored user is logged in.
     */
    override fun userPressed(index: Int) {
        if (!((users.isEmpty() ) || (index > users.lastIndex))) {
            var user = users[index]
            // Kotlin's && binds tighter than ||, so this reads as (redirect) or (terms not
            // accepted).
            if (user != null && user.securityRedirect == true || user != null && user.acceptedTermsOfService == false) {
                val tempUser = User()
                tempUser.username = user.username
                tempUser.password = user.password
                tempUser.clientToken = user.clientToken
                UserSessionManager.deleteUser(user)
                user = tempUser
            } else {
                UserSessionManager.clearActiveUser() //Clear previous user... next activity will set the active again...
            }
            loginUser(user) // login user
        }
    }

    // Listeners

    private fun setupListeners() {
        // Refreshes the list only when Realm supplies a change set. The first callback after the
        // listener is attached carries none.
        users.addChangeListener { _, changeSet ->
            if (changeSet != null) {
                usersAdapter.refresh()
            }
        }
        (findViewCached(ViewIds.rlRoot) as RelativeLayout?)?.setOnClickListener {
            hideKeyboard(this@LoginActivity)
        }
        // Every keyboard show or hide goes through onKeyboardVisibilityChanged.
        KeyboardWatcher.observe(this) { isVisible: Boolean ->onKeyboardVisibilityChanged(isVisible)}
    }

    /**
     * screenHeight is read from the visible window frame before branching, because both
     * adjustLayoutForKeyboard and restoreLayout size the scroll view from it.
     */
    private fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        val r = android.graphics.Rect()
        val view = window?.decorView
        view?.getWindowVisibleDisplayFrame(r)
        screenHeight = r.height()

        if (isVisible) {
            adjustLayoutForKeyboard()
        } else {
            restoreLayout()
        }
    }

    /**
     * A theme change reapplies the signup visibility, the styles and the images.
     */
    override fun onThemeUpdated() {
        super.onThemeUpdated()
        updateSignupVisibility()
    }

    /**
     * The empty body means the back key never leaves the login screen.
     */
    override fun onBackPressed() {
    }

    /**
     * initUsers runs first because users and usersAdapter are lateinit and the listeners set up
     * later read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initUsers()
        (findViewCached(ViewIds.txtShowLoginForm) as TextView?)?.setOnClickListener {
            showLoginForm()
        }
        (findViewCached(ViewIds.txtShowUserList) as TextView?)?.setOnClickListener {
            showUserList()
        }
        updateVersionLabel()
        (findViewCached(ViewIds.txtPassword) as EditText?)?.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@setOnEditorActionListener true
            }
            false
        }
        (findViewCached(ViewIds.btnLogin) as Button?)?.setOnClickListener {
            attemptLogin()
        }
        (findViewCached(ViewIds.btnSignup) as Button?)?.setOnClickListener {
            showSignupDialog()
        }

        // Quince toques sobre la versión abren la pantalla de depuración
        (findViewCached(ViewIds.txtVersion) as TextView?)?.setOnClickListener {
            // Fifteen taps open DebugActivity. The counter is reset, so another fifteen taps are
            // needed to open it again.
            clickCount++
            if (clickCount >= 15) {
                clickCount = 0 // Reiniciar el contador después de navegar

                val intent = Intent(this@LoginActivity, DebugActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.forward, R.anim.forward2)
            }
        }

        ThemeStyler.applyWhiteLightText(findViewCached(ViewIds.txtVersion) as TextView?)
        // created must become true before updateSignupVisibility, which does nothing while created
        // is false.
        created = true
        updateSignupVisibility()
        setupListeners()

        if (intent != null) {
            // Set when the session ended on its own. It only shows a toast and does not change
            // which view is visible.
            if (intent.getBooleanExtra("silentlogout", false)) {
                showErrorToast(
                    this@LoginActivity,
                    getString(R.string.login_expiredsession)
                )
            }
        }

        // Enlace a la política de privacidad según el flavor
        val flavor = BuildConfig.APPLICATION_ID

        // Only this application id shows the privacy link. openPrivacyPolicy chooses the URL by
        // the same id.
        if (flavor == "com.example.flavorb") {
            (findViewCached(ViewIds.txtPrivacyPolicy) as TextView?)?.visibility = View.VISIBLE
            (findViewCached(ViewIds.txtPrivacyPolicy) as TextView?)?.setOnClickListener {
                openPrivacyPolicy()
            }
        }
    }

    override fun onDestroy() {
        (findViewCached(ViewIds.rlLoginBackground) as RelativeLayout?)
            ?.viewTreeObserver
            ?.removeOnGlobalLayoutListener { /* no-op */ }
        // Detaches the Realm change listeners so that the destroyed activity's adapter is not
        // refreshed anymore.
        releaseUsers()

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        // The label is refreshed here so that an environment change made elsewhere, for example in
        // DebugActivity, shows on return.
        if (created) {
            updateVersionLabel()
        }
        super.onResume()
        // updateViewState runs before handleDeepLink, so a link without a token can override the
        // chosen view with its own updateViewState call.
        updateViewState()
        handleDeepLink()
        UserSessionManager.setListener(null)
    }

    /**
     * When the result code equals REQ_TOS_ACT (2), login is retried with the session's current
     * user. Any other result leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == REQ_TOS_ACT) {
            loginUser(UserSessionManager.getCurrentUser())
        }
    }

    //region Users list

    lateinit var usersAdapter: UserListAdapter

    /**
     * Removes every change listener on the results, including the one added in setupListeners.
     */
    private fun releaseUsers() {
        users.removeAllChangeListeners()
    }

    /**
     * The adapter receives this activity as its UserLoginInterface, so taps and deletes in the
     * list come back to userPressed and deletePressed.
     */
    private fun initUsers() {
        val realm = WebHelper.getApplication().realmDB
        users = realm.where(User::class.java).findAll()

        usersAdapter = UserListAdapter(
            users,
            this
        )

        (findViewCached(ViewIds.rvUsers) as RecyclerView?)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewCached(ViewIds.rvUsers) as RecyclerView?)?.adapter = usersAdapter
        usersAdapter.refresh()
    }

    /**
     * Hides the keyboard first, because the form fields it was typing into disappear.
     */
    private fun showUserList() {
        hideKeyboard(this@LoginActivity)

        findViewCached(ViewIds.btnLogin)?.visibility = View.GONE
        findViewCached(ViewIds.tilLogin)?.visibility = View.GONE
        findViewCached(ViewIds.tilPassword)?.visibility = View.GONE

        // Ocultar enlace a la lista de usuarios
        findViewCached(ViewIds.txtShowUserList)?.visibility = View.GONE

        // Mostrar textview de usuarios
        findViewCached(ViewIds.rvUsers)?.visibility = View.VISIBLE
        findViewCached(ViewIds.txtShowLoginForm)?.visibility = View.VISIBLE
    }

    /**
     * The reverse of showUserList. It also shows the link back to the saved-account list.
     */
    private fun showLoginForm() {
        // Mostrar el formulario de entrada
        findViewCached(ViewIds.btnLogin)?.visibility = View.VISIBLE
        findViewCached(ViewIds.tilLogin)?.visibility = View.VISIBLE
        findViewCached(ViewIds.tilPassword)?.visibility = View.VISIBLE

        // Mostrar enlace a la lista de usuarios
        findViewCached(ViewIds.txtShowUserList)?.visibility = View.VISIBLE

        // Ocultar listview de usuarios
        findViewCached(ViewIds.rvUsers)?.visibility = View.GONE
        findViewCached(ViewIds.txtShowLoginForm)?.visibility = View.GONE
    }

    //endregion

    //region Login user

    private fun updateSignupVisibility() {
        // Runs from onCreate and again on every theme update. The signup button is only ever
        // hidden here; nothing in this class makes it visible again.
        if (created) {
            if (!ThemeManager2.getFeatures().loginSignup) {
                (findViewCached(ViewIds.btnSignup) as Button).visibility = View.GONE
            }

            styleTexts()
            styleButtons()
            //Cargamos imágenes del tema
            if (findViewCached(ViewIds.rlLoginBackground) != null) {
                loadImages()
            }
        }
    }

    // Función para manejar el deep link y extraer el token
    private fun handleDeepLink() {
        // Reads the data URI that opened this activity, if any.
        val uri = intent?.data
        if (uri != null) {
            // Clearing the data stops a later onResume from processing the same link again.
            intent?.data = null // El enlace se procesa una sola vez
            val scheme = uri.scheme
            val name = getString(R.string.app_name)
            // The link is accepted only when its scheme equals the app name in lower case. Any
            // other scheme is ignored.
            val localAppName = name.toLowerCase()

            if (scheme != null && scheme == localAppName) {
                // Intentar obtener el token desde el deep link
                val clientToken = uri.getQueryParameter("clientToken")
                if (clientToken != null) {
                    val tempUser = User()
                    tempUser.clientToken = clientToken // Asigna el token al usuario

                    // Only the token is set. Username and password stay empty for this login.
                    loginUser(tempUser)  // Inicia sesión automáticamente usando el clientToken
                } else {
                    UserSessionManager.clearActiveUser()
                    updateViewState()  // Si no hay token, limpia la sesión activa y actualiza la vista
                }
            }
        }
    }

    /**
     * Passes any login that has at least two characters after trimming. For example, "a" fails and
     * "ab" passes.
     */
    private fun isValidUsername(username: String): Boolean {
        //TODO: Replace this with your own logic, for now, "email", or something long enough
        return username.trim().length > 1
    }

    /**
     * Needs at least five characters. For example, "1234" fails and "12345" passes.
     */
    private fun isValidPassword(password: String): Boolean {
        //TODO: Replace this with your own logic, for now, something long enough
        return password.length > 4
    }

    /**
     * Replaces the lower-case placeholder, matching case, with the text in the login field, or
     * with empty text if there is no field. A null URL gives null.
     */
    private fun replaceSiteUrlPlaceholder(imageUrl: String?): String? {
        if (imageUrl != null) {
            val userLogin = findViewCached(ViewIds.txtLogin) as EditText?
            val siteUrl = userLogin?.text?.toString() ?: ""
            return imageUrl.replace("[[siteurl]]", siteUrl)
        }
        return null
    }

    /**
     * Does nothing unless both fields are non-empty. The login is trimmed, and the password is
     * used exactly as typed. A failed check marks the field with an error and sets user to null,
     * which loginUser then ignores.
     */
    private fun attemptLogin() {
        var focusView: View? = null
        var user: User? = User()

        // Store values at the time of the login attempt.
        val login = (findViewCached(ViewIds.txtLogin) as EditText?)?.text?.toString()?.trim() ?: ""
        val password = (findViewCached(ViewIds.txtPassword) as EditText?)?.text?.toString() ?: ""


        if (login.isNotEmpty() && password.isNotEmpty()) {
            user?.username = login
            user?.password = password

            // Validate username, if the field is required and not set proceed to save back the user to null
            if (TextUtils.isEmpty(login)) {
                (findViewCached(ViewIds.txtLogin) as EditText).error = getString(R.string.error_field_required)
                focusView = (findViewCached(ViewIds.txtLogin) as EditText?)
                user = null //Set user to null
            } else if (!isValidUsername(login)) {
                (findViewCached(ViewIds.txtLogin) as EditText).error = getString(R.string.error_invalid_email)
                focusView = (findViewCached(ViewIds.txtLogin) as EditText?)
                user = null //Set user to null
            }

            // Validate password, if the field is required and not set proceed to save back the user to null
            if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
                (findViewCached(ViewIds.txtPassword) as EditText).error = getString(R.string.error_invalid_password)
                // The password check runs after the username check, so when both fail, focus ends
                // up on the password field.
                focusView = (findViewCached(ViewIds.txtPassword) as EditText?)
                user = null  //Set the user to null
            }

            focusView?.requestFocus()
            loginUser(user)
        }

    }

    /**
     * A null user is ignored. The action bar subtitle is cleared while the request runs and reset
     * in both callbacks.
     */
    private fun loginUser(user: User?) {
        if (user != null) {
            clearActionBarSubtitle(this@LoginActivity)
            UserSessionManager.login(
                user,
                { _user ->
                    resetActionBarIfAble(this@LoginActivity)
                    if (_user != null) {
                        // A security redirect opens the redirect URL outside the app and leaves
                        // this screen open.
                        if (_user.securityRedirect) {
                            // abort the login and just visit the redirect URL
                            var url = WebHelper.replaceUserPlaceholders(ThemeManager2.getUrls().securityRedirect)
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } else if (_user.acceptedTermsOfService == true) {
                            // Deactivating everyone first leaves exactly one active user before
                            // the screen closes.
                            UserSessionManager.deactivateAll()
                            UserSessionManager.activateUser(_user)
                            finish() // close the login activity
                        } else {
                            // The terms screen's result comes back through onActivityResult, which
                            // retries the login.
                            startActivityForResult(Intent(this@LoginActivity, TOSActivity::class.java), REQ_TOS_ACT)
                        }
                    }

                },
                { text: String?, offerRefreshToken: Boolean ->
                    val errorText  = text ?: getString(R.string.general_error)
                    resetActionBarIfAble(this@LoginActivity)
                    showErrorToast(this@LoginActivity, errorText)
                    // When a refresh is offered, a chooser opens the security URL. The URL has its
                    // user placeholders and the typed site URL filled in. Any failure while
                    // opening it is swallowed, and only the toast remains.
                    if (offerRefreshToken) {
                        try{
                            val securityUrl = WebHelper.replaceUserPlaceholders(ThemeManager2.getUrls().securityRedirect)
                            val implicit = Intent(Intent.ACTION_VIEW, Uri.parse(replaceSiteUrlPlaceholder(securityUrl)))
                            startActivity(Intent.createChooser(implicit, errorText))
                        } catch (e : Exception) { }
                    }
                },
            )
        }
    }

    //endregion

    private fun styleTexts() {
        (findViewCached(ViewIds.txtShowLoginForm) as TextView?)?.let { ThemeStyler.applyLinkColor(it) }
        (findViewCached(ViewIds.txtShowUserList) as TextView?)?.let { ThemeStyler.applyLinkColor(it) }
    }

    /**
     * The signup button gets the secondary theme and the login button the primary one.
     */
    private fun styleButtons() {
        (findViewCached(ViewIds.btnSignup) as Button?)?.let { ThemeStyler.applySecondaryButtonTheme(it) }
        (findViewCached(ViewIds.btnLogin) as Button?)?.let { ThemeStyler.applyButtonTheme(it) }
    }

    /**
     * Each image is cached under a fixed key. The callbacks put the loaded drawables into the logo
     * view and the background container.
     */
    private fun loadImages() {
        //Cargamos el logo del Login
        ImageCache.loadImage("image_login_icon",
            ThemeManager2.getImages().loginIcon,
            ImageCachedType.APPTHEME) {
                drawable ->
            ((findViewCached(ViewIds.ivLoginIcon) as ImageView?)?.setImageDrawable(drawable))
        }

        //Cargamos la imagen de fondo del Login
        ImageCache.loadImage("image_login_background",
            ThemeManager2.getImages().loginBackground,
            ImageCachedType.APPTHEME) {
                drawable ->
            ((findViewCached(ViewIds.rlLoginBackground) as RelativeLayout?)?.background = drawable)
        }
    }

    /**
     * Chooses the URL from the application id. Ids without a case give an empty URL.
     */
    private fun openPrivacyPolicy() {
        val flavor = BuildConfig.APPLICATION_ID

        val privacyPolicyUrl = when (flavor) {
            "com.example.flavora" -> "https://www.flavor-a.example/en-US/privacy-policy"
            "com.example.flavorb" -> "https://flavor-b.example/flavor-b/privacy-policy"
            else -> "" //Agregar nuevas opciones en caso de ser necesario
        }

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(privacyPolicyUrl)
        startActivity(intent)
    }

    /**
     * Request code passed to the terms screen and checked in onActivityResult.
     */
    companion object {
        private const val REQ_TOS_ACT = 2
    }

}
