/*
 * Records one throwable as suppressed by another through SuppressionSupport, and does nothing when
 * both are the same object.
 */
package app.util

import errors.SuppressionSupport

object SuppressHelper {
    @JvmStatic
    fun addSuppressed(throwable: Throwable, exception: Throwable) {
        if (throwable !== exception) {
            SuppressionSupport.implementation.addSuppressed(throwable, exception)
        }
    }
}
