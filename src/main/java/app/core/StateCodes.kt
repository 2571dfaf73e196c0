/*
 * Exposes two fixed state codes: errorState returns 4 and readyState returns 3.
 */
package app.core

object StateCodes {

    private const val STATE_IDLE = 1
    private const val STATE_LOADING = 2
    private const val STATE_READY = 3
    private const val STATE_ERROR = 4

    val errorState: Int
        get() = STATE_ERROR

    val readyState: Int
        get() = STATE_READY
}
