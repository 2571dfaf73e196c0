/*
 * Callbacks for edit, rename, open and delete taps on a playlist row.
 */
package app.playlists

interface PlaylistActionListener {
    fun onEditClick(pos: Int)
    fun onRenameClick(pos: Int)
    fun onItemClick(pos:Int)
    fun onDeleteClick(pos: Int)
}
