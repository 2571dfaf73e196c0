/*
 * Callback for a delete tap on a group row, given its position.
 */
package app.contacts4

interface OnGroupDeleteListener {

    fun onDelete(position: Int)
}
