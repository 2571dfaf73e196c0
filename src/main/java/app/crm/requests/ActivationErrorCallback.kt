/*
 * Adapts an error callback into a user callback, passing a null user and the error message.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.user.User

class ActivationErrorCallback(
    private val callback: (User?, String?) -> Unit
) : (String?, Boolean) -> Unit {
    override fun invoke(error: String?, isError: Boolean) {
        callback(null, error)
    }
}
