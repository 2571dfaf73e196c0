/*
 * Top-level function that forwards to SuppressHelper.addSuppressed, same-object check included.
 */
package app.util

fun addSuppressed(e: Throwable, exception: Throwable) {
    SuppressHelper.addSuppressed(e, exception)
}
