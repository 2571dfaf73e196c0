/*
 * Callback that reports which note index was removed.
 */
package app.pellevel

interface NoteRemovalListener {
    fun onNoteRemoved(index: Int)
}
