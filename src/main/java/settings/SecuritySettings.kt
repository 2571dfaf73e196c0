/*
 * Keeps device security values in a private SharedPreferences file and reads remembered accounts
 * from the app database. getInstance builds one instance per process on the application context.
 * lastUnlockDate and pushToken read and write the file directly. loggedUsers maps every stored
 * User to a LoggedUser, with the theme placeholder when the user has no picture. getKeySuffix
 * derives a per-user suffix from the current session.
 */
package settings

import android.content.Context
import android.content.SharedPreferences
import app.core.ThemeManager2
import app.core.UserSessionManager
import com.dornera.mainSDK.data.models.user.LoggedUser
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.user.User
import java.util.Date

/**
 * Security-related values of the device: when the app was last unlocked (signed in), the push
 * token, the accounts remembered on this device, and the suffix that scopes preferences to the
 * signed-in user.
 */
class SecuritySettings private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** When a user last unlocked the app; the epoch when that never happened. */
    var lastUnlockDate: Date
        get() = Date(prefs.getLong(KEY_LAST_UNLOCK, 0L))
        set(value) = prefs.edit().putLong(KEY_LAST_UNLOCK, value.time).apply()

    /**
     * Null when no token is stored; assigning null is passed to putString, which SharedPreferences
     * treats as removing the key.
     */
    var pushToken: String?
        get() = prefs.getString(KEY_PUSH_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_PUSH_TOKEN, value).apply()

    /** The accounts remembered on this device: the users UserSessionManager stored when they signed in. */
    val loggedUsers: ArrayList<LoggedUser>
        get() = SMApplication.instance.realmDB.where(User::class.java).findAll()
            .mapTo(ArrayList()) { LoggedUser(it.username, it.password, it.profile?.profilepicurl ?: ThemeManager2.getImages().placeholderProfile, it.cultureName) }

    fun removeUser(user: LoggedUser) {
        // Finds the stored User whose username equals the account's login; when none matches,
        // findFirst gives null and that null is passed to deleteUser as it is.
        UserSessionManager.deleteUser(SMApplication.instance.realmDB.where(User::class.java).equalTo("username", user.login).findFirst())
    }

    /** "_<MainPK>" of the signed-in user, "" when nobody is signed in. */
    fun getKeySuffix(): String {
        val user = UserSessionManager.getCurrentUser() ?: return ""
        // For example, a signed-in user with mainPK 42 gives "_42".
        return "_" + user.mainPK
    }

    companion object {
        private const val PREFS_NAME = "security_settings"
        private const val KEY_LAST_UNLOCK = "last_unlock_date"
        private const val KEY_PUSH_TOKEN = "push_token"

        private var instance: SecuritySettings? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SecuritySettings {
            // Keeps the application context so that the singleton does not hold on to an activity;
            // the given context is used only when applicationContext is null.
            return instance ?: SecuritySettings(context.applicationContext ?: context).also { instance = it }
        }
    }
}
