/*
 * Callback contract that reports the index of a chosen path.
 */
package app.lead

interface PathSelectionListener {
    fun onPathSelected(index: Int)
}
