/*
 * Declares a single no-argument refresh callback for components that can reload themselves.
 */
package app.callbacks

interface Refreshable {
    fun refresh()
}
