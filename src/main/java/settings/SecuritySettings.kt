package settings

import android.content.Context
import android.content.SharedPreferences
import app.core.UserSessionManager
import com.dornera.mainSDK.data.models.user.LoggedUser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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

    var pushToken: String?
        get() = prefs.getString(KEY_PUSH_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_PUSH_TOKEN, value).apply()

    /** The accounts remembered on this device. */
    val loggedUsers: ArrayList<LoggedUser>
        get() {
            val json = prefs.getString(KEY_LOGGED_USERS, null) ?: return ArrayList()
            return Gson().fromJson(json, object : TypeToken<ArrayList<LoggedUser>>() {}.type)
        }

    fun removeUser(user: LoggedUser) {
        val users = loggedUsers
        users.removeAll { it.login == user.login }
        prefs.edit().putString(KEY_LOGGED_USERS, Gson().toJson(users)).apply()
    }

    /** "_<MainPK>" of the signed-in user, "" when nobody is signed in. */
    fun getKeySuffix(): String {
        val user = UserSessionManager.getCurrentUser() ?: return ""
        return "_" + user.mainPK
    }

    companion object {
        private const val PREFS_NAME = "security_settings"
        private const val KEY_LAST_UNLOCK = "last_unlock_date"
        private const val KEY_PUSH_TOKEN = "push_token"
        private const val KEY_LOGGED_USERS = "logged_users"

        private var instance: SecuritySettings? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SecuritySettings {
            return instance ?: SecuritySettings(context.applicationContext ?: context).also { instance = it }
        }
    }
}
