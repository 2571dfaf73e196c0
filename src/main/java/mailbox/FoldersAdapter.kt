package mailbox

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.ThemeStyler
import com.dornera.mainSDK.data.models.jmobile.messages.Folder

/**
 * Keeps and edits the list it is given, so the caller's list changes whenever folders are
 * replaced.
 */
class FoldersAdapter(private val context: Context, private val folders: ArrayList<Folder>) : androidx.recyclerview.widget.RecyclerView.Adapter<FoldersAdapter.FolderViewHolder>() {
    private var listener: FolderListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder =
    	FolderViewHolder(LayoutInflater.from(parent.context).inflate(com.jeunesseglobal.JMobile.R.layout.list_item_folder, parent, false))

	fun setListener(listener: FolderListener) {
		this.listener = listener
	}

    fun replaceFolders(folders: List<Folder>) {
		// Refilled in place so the adapter keeps the same list instance.
		this.folders.clear()
		this.folders.addAll(folders)
    	notifyDataSetChanged()
    }

    class FolderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val folderName: TextView? = itemView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.folder_name) as TextView
        val icon: ImageView? = itemView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.icon) as ImageView
        val actionButton: ImageView? = itemView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.btnAction) as ImageView
    }

    override fun getItemCount(): Int = folders.size

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val folder = folders[position]
        // A folder "Inbox" with unreadCount 3 shows "Inbox (3)"; a count of zero or less shows the
        // name alone.
        holder.folderName?.text = folder.name + if (folder.unreadCount > 0) " (${folder.unreadCount})" else ""
        // Both branches set a color because rows are reused and would otherwise keep the previous
        // folder's color.
        if (folder.isAddNew) {
			ThemeStyler.applyAccentTextColor(holder.folderName)
        } else {
			ThemeStyler.applyStandardTextColorBook(holder.folderName)
        }
        when {
            // The first matching flag picks the icon; other folders get none, which clears an icon
            // left by a reused row.
            folder.isInbox -> holder.icon?.setImageResource(com.jeunesseglobal.JMobile.R.drawable.ic_action_mail)
            folder.isFavorite -> holder.icon?.setImageResource(com.jeunesseglobal.JMobile.R.drawable.ic_star_grey)
            folder.isDeleted -> holder.icon?.setImageResource(com.jeunesseglobal.JMobile.R.drawable.ic_action_delete)
            else -> {
                holder.icon?.setImageDrawable(null)
            }
        }
        holder.actionButton?.visibility = if (folder.isCustom) View.VISIBLE else View.GONE
        holder.folderName?.setOnClickListener { notifyOpened(folder) }
        holder.actionButton?.setOnClickListener { notifyAction(folder) }

    }

	private fun notifyAction(folder: Folder) {
		notifyDataSetChanged()
		(this.listener)?.onFolderAction(folder)
	}

	private fun notifyOpened(folder: Folder) {
		notifyDataSetChanged()
		(this.listener)?.onFolderOpened(folder)
	}

	interface FolderListener{
		fun onFolderOpened(folder: Folder)
		fun onFolderAction(folder: Folder)
	}

	/** The mailbox screen's side: a folder tapped, or its options button. */
	interface Listener {
		fun onFolderClicked(folder: Folder)
		fun onFolderOptions(folder: Folder)
	}

	fun setListener(screen: Listener) {
		setListener(object : FolderListener {
			override fun onFolderOpened(folder: Folder) = screen.onFolderClicked(folder)
			override fun onFolderAction(folder: Folder) = screen.onFolderOptions(folder)
		})
	}

	fun setFolders(folders: List<Folder>) = replaceFolders(folders)
}
