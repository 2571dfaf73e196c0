/*
 * Marks a received user active, deactivates all session users before activating it, then passes it
 * to the callback with a null error.
 */
package app.crm.requests

import app.core.UserSessionManager
import com.dornera.mainSDK.data.models.user.User

class UserActivationCallback(
    private val callback: (User?, String?) -> Unit
) : (User?) -> Unit {
    override fun invoke(user: User?) {
        // A null user is dropped, and the callback is not called.
        if (user != null) {
            user.active = true
            val userSessionManager = UserSessionManager
            userSessionManager.deactivateAll()
            userSessionManager.activateUser(user)
            callback(user, null)
        }
    }
}
