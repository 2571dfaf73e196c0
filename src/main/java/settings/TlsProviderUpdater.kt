/*
 * Creating a TLS 1.2 context and initialising it with the default keys, trust and randomness is
 * the whole check. A failure is only logged together with the package name, and nothing is
 * installed or changed.
 */
package settings

import android.content.Context
import android.util.Log
import javax.net.ssl.SSLContext

/**
 * Makes sure the security provider offers current TLS before the first network call. The
 * platform's own provider is used; this checks that it supports TLS 1.2 and reports when not.
 */
object TlsProviderUpdater {

    @JvmStatic
    fun update(context: Context) {
        try {
            SSLContext.getInstance("TLSv1.2").init(null, null, null)
        } catch (e: Exception) {
            Log.e("TlsProviderUpdater", "TLS 1.2 is not available in ${context.packageName}", e)
        }
    }
}
