/*
 * Interface that hands a single list position to its implementer.
 */
package ui.smartcloud

interface IndexCallback {
    fun onIndex(position: Int)
}
