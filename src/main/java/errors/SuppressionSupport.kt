/*
 * Exposes one shared ThrowableSuppressor as a Java static field, created once when the object is
 * first used.
 */
package errors

/**
 * Holds the suppressor SuppressHelper hands suppressed exceptions to: the platform-aware one from
 * app.compat, which calls Throwable.addSuppressed directly where the SDK has it.
 */
object SuppressionSupport {
    @JvmField
    val implementation: ThrowableSuppressor = app.compat.ThrowableSuppressor()
}
