/*
 * Callback a contact row uses to report its swipe delete tap.
 */
package app.contacts2

interface ContactActionListener {
    fun onSwipeDelete(position: Int)
}
