/*
 * Reads users from the application's Realm on every call. login picks the credential path and
 * parses the user the server returns. On success it stores that user through storeUser, which
 * encrypts tokens and replaces stored users that match by MainPK or name. logout runs login again
 * with the stored credentials and signs the user out only if that fails. Each write runs in its
 * own Realm transaction.
 */
package app.core

import app.callbacks.Refreshable
import app.network.WebApiClient
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.user.User
import com.google.gson.Gson
import io.realm.Realm
import io.realm.RealmObject
import settings.SettingsStore
import java.util.Date

/**
 * Holds the signed-in user. Users that signed in on this device are kept in Realm; the active one
 * is the current user. Signing in goes through WebApiClient.authenticate (name and password) or
 * authenticateToken (client token).
 */
object UserSessionManager {

    @JvmField
    val instance: UserSessionManager = this

    /**
     * A single listener; setting a new one replaces the old.
     */
    private var listener: Refreshable? = null

    private val realm: Realm
        get() = SMApplication.instance.realmDB

    fun getInstance(): UserSessionManager = this

    /** The active user, or null when nobody is signed in. */
    fun getCurrentUser(): User? {
        // If more than one stored user is flagged active, only the first match is returned.
        return realm.where(User::class.java).equalTo("active", true).findFirst()
    }

    val currentUser: User?
        @JvmName("currentUserValue") get() = getCurrentUser()

    /** The first user stored on this device, signed in or not. */
    val firstUser: User?
        get() = realm.where(User::class.java).findFirst()

    /** Told when the session ends on its own (the server refused the user's token). */
    fun setListener(listener: Refreshable?) {
        this.listener = listener
    }

    fun getListener(): Refreshable? = listener

    /**
     * Signs the user in: with name and password when both are given, else with the client token.
     * On success the user the server returned is stored as the active user (with the typed name
     * and password) and handed to [success]; requests parked while the session was invalid are
     * sent again. On failure [failure] gets the server's message and whether the server asks for
     * the security redirect.
     */
    fun login(user: User?, success: (User?) -> Unit, failure: (String?, Boolean) -> Unit) {
        if (user == null) {
            failure(null, false)
            return
        }
        val username = user.username
        val password = user.password
        val clientToken = user.clientToken
        val pushToken = SMApplication.instance.securitySettings.pushToken
        val handler: (WebAPIResponse) -> Unit = { response ->
            val answer: User? = try {
                // Data that fails to parse counts as no data, so the call ends in failure.
                if (response.data != null) Gson().fromJson(response.data.toString(), User::class.java) else null
            } catch (e: Exception) {
                null
            }
            if (response.success && answer != null) {
                // Keeps the typed name, or the server's email when none was typed, so sameUsers
                // can match this user on later sign-ins.
                answer.username = username ?: answer.email
                answer.password = password
                // When the reply carries no client token, the one that was sent is kept.
                if (answer.clientToken == null) answer.clientToken = clientToken
                // The user who just signed in becomes the current one, so the next calls (e.g.
                // the terms-of-service answer) carry its tokens.
                deactivateAll()
                answer.active = true
                val stored = storeUser(answer)
                // Cleared before success runs and before pending requests are retried.
                WebApiClient.authenticating = false
                success(stored)
                // Runs only after the new user is stored as active and success has returned.
                WebApiClient.retryPendingRequests()
            } else {
                // Uses the error text parsed from the reply when the response has no user message.
                // Without a parsed user, the redirect flag is false.
                failure(response.userMessage ?: answer?.errorMessage, answer?.securityRedirect ?: false)
            }
        }
        // Name and password take priority. The client token is used only when either of them is
        // empty.
        if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
            WebApiClient.authenticate(username, password, pushToken, LocaleManager.locale, handler)
        } else if (!clientToken.isNullOrEmpty()) {
            WebApiClient.authenticateToken(clientToken, pushToken, handler)
        } else {
            // No usable credentials: failure runs at once and no request is made.
            failure(null, false)
        }
    }

    /**
     * The server refused the current user's token: the session is started again with the stored
     * credentials. When that fails the user is signed out and the listener is told.
     */
    fun logout() {
        val user = getCurrentUser() ?: return
        // A detached copy, so login reads its fields outside Realm and storeUser treats the answer
        // as a new user that replaces the stored match.
        val credentials = realm.copyFromRealm(user)
        // Nothing to do on success, because login already stored the answer as the active user.
        login(credentials, { }) { _, _ ->
            clearActiveUser()
            listener?.refresh()
        }
    }

    /** Makes the user the active one (stored users with the same name or MainPK are replaced). */
    fun activateUser(user: User?) {
        if (user == null) return
        val stored = storeUser(user)
        // A separate transaction after storeUser. Users that were already active elsewhere are not
        // cleared here.
        realm.executeTransaction { stored.active = true }
        SMApplication.instance.securitySettings.lastUnlockDate = Date()
    }

    fun deactivateAll() {
        realm.executeTransaction { r ->
            for (user in r.where(User::class.java).equalTo("active", true).findAll()) {
                user.active = false
            }
        }
    }

    /** Signs the current user out; the user stays stored on the device. */
    fun clearActiveUser() {
        deactivateAll()
    }

    fun deleteUser(user: User?) {
        if (user == null) return
        realm.executeTransaction { r ->
            for (stored in sameUsers(r, user)) {
                stored.deleteFromRealm()
            }
        }
    }

    /** The stored copy of the user, made from it unless the user is already the stored one. */
    private fun storeUser(user: User): User {
        // A managed user is returned as it is: tokens are not encrypted and no matching users are
        // replaced.
        if (RealmObject.isManaged(user)) return user
        var stored: User? = null
        realm.executeTransaction { r ->
            encryptTokens(user)
            // Read before the deletes, so an active flag on a replaced copy carries over to the
            // new one.
            val wasActive = sameUsers(r, user).any { it.active }
            for (old in sameUsers(r, user)) {
                old.deleteFromRealm()
            }
            user.active = user.active || wasActive
            stored = r.copyToRealm(user)
        }
        // Set inside the synchronous transaction; if the transaction throws, the exception leaves
        // before this line.
        return stored!!
    }

    private fun sameUsers(r: Realm, user: User): List<User> {
        // Loads all users and filters in memory. A MainPK of 0 or a null name never matches, so a
        // user with neither matches only itself.
        return r.where(User::class.java).findAll().filter { stored ->
            stored === user || (user.mainPK != 0L && stored.mainPK == user.mainPK) ||
                (user.username != null && stored.username == user.username)
        }
    }

    /** Tokens are kept encrypted in the store; the User getters decrypt them. */
    private fun encryptTokens(user: User) {
        // The isEncrypted flag keeps tokens from being encrypted a second time.
        if (user.isEncrypted) return
        val token = user.token
        val clientToken = user.clientToken
        val signatureToken = user.signatureToken
        user.token = token?.let { SettingsStore.encrypt(it) }
        user.clientToken = clientToken?.let { SettingsStore.encrypt(it) }
        user.signatureToken = signatureToken?.let { SettingsStore.encrypt(it) }
        user.isEncrypted = true
    }
}
