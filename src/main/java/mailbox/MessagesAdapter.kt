/*
 * Shows mailbox messages in a RecyclerView, binding each row's sender, subject, time, read colour,
 * star and checkmark from a list that the caller passes in and the adapter edits in place. Callers
 * insert or swap rows through addMessage, updateMessage and replaceMessages, and change row
 * behaviour through setFolder and setSelectionMode. Every change redraws the whole list. Row and
 * star taps flip isSelected only while selectionMode is false, then report to a MessageListener,
 * which setListener(Listener) can wrap for a screen. Binding the last row of a full page asks the
 * Refreshable for more.
 */
package mailbox

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.ThemeStyler
import app.callbacks.Refreshable
import com.dornera.mainSDK.data.models.jmobile.messages.Folder
import com.dornera.mainSDK.data.models.jmobile.messages.Message

/**
 * The messages list is kept by reference, so the caller's list and the adapter's rows are the same
 * object.
 */
class MessagesAdapter(private val context: Context, private val messages: ArrayList<Message>, private var folder: Folder, private val loadMoreListener: Refreshable) : androidx.recyclerview.widget.RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {
    /**
     * Stays null until setListener is called, and while it is null tap and delete callbacks are
     * skipped.
     */
    private var listener: MessageListener? = null
    /**
     * Starts true, so no checkmarks show and taps do not toggle selection until this is set to
     * false.
     */
    private var selectionMode = true

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
    	MessageViewHolder(LayoutInflater.from(parent.context).inflate(com.jeunesseglobal.JMobile.R.layout.message_swipe_item, parent, false))

	fun addMessage(message: Message, i: Int) {
        // An index past the end appends the message: with 3 messages and i = 10, it is inserted at
        // index 3.
        messages.add(i.coerceAtMost(messages.size), message)
		notifyDataSetChanged()
	}

	open interface MessageListener {
		fun onMessageToggled(message: Message?, isUser: Boolean)
		fun onMessageDeleted(message: Message)
	}

	fun setListener(clickListener: MessageListener) {
		listener = clickListener
	}

	class MessageViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val contentLayout: RelativeLayout?
        val favoriteIcon: ImageView?
        val titleView: TextView?
        val subjectView: TextView?
        val dateView: TextView?
        val extraText: TextView? = null
        val checkmarkIcon: ImageView?

        init {
            contentLayout = itemView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.content_layout) as RelativeLayout
            favoriteIcon = itemView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.icon_favorite) as ImageView
            titleView = itemView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.titleMessage) as TextView
            subjectView = itemView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.subjectMessage) as TextView
            dateView = itemView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.dateMessage) as TextView
            checkmarkIcon = itemView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.icon_checkmarkMessage) as ImageView
        }
    }

    fun setFolder(folder: Folder) {
        this.folder = folder

		notifyDataSetChanged()
	}

	fun replaceMessages(messages: List<Message>) {
		this.messages.clear()
		this.messages.addAll(messages)
		notifyDataSetChanged()
	}

	/**
	 * Throws for a position outside the list.
	 */
	fun getMessage(position: Int): Message = messages[position]

	fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode

		notifyDataSetChanged()
	}

	override fun getItemCount(): Int = messages.size

	override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        // Recycled holders keep old state, so both branches of each read and favourite choice set
        // the view explicitly.
        holder.favoriteIcon?.setImageResource(if (message.isFavorite) com.jeunesseglobal.JMobile.R.drawable.ic_star else com.jeunesseglobal.JMobile.R.drawable.ic_star_outline)
        holder.dateView?.text = message.displayTime
        holder.titleView?.text = message.from
        holder.subjectView?.text = message.subject
        if (message.isRead) {
            ThemeStyler.applyStandardTextColorBook(holder.titleView)
            ThemeStyler.applyStandardTextColorBook(holder.dateView)
        } else {
            ThemeStyler.applyAccentTextColor(holder.titleView)
            ThemeStyler.applyAccentTextColor(holder.dateView)
        }
        if (folder.isInbox) {
            holder.extraText?.setOnClickListener { notifyDelete(position, message) }
        }
        holder.contentLayout?.setOnClickListener { notifyContentClick(message) }
        holder.favoriteIcon?.setOnClickListener { notifyFavoriteClick(message) }
        // Hides the checkmark first so a recycled row never shows a previous message's tick.
        holder.checkmarkIcon?.visibility = View.GONE
        if (!selectionMode) {
            holder.checkmarkIcon?.visibility = if (message.isSelected) View.VISIBLE else View.GONE
        }
        // Binding the last row of a full page requests the next page
        if (messages.size >= MailboxViewModel.pageSize && position == messages.size - 1) {
            // Any notifyDataSetChanged re-binds the last visible row, so this may fire more than
            // once for the same page.
            loadMoreListener.refresh()
        }
    }

	private fun notifyDelete(position: Int, message: Message) {
		try {
			// If removal fails, the error is only printed, and the listener is still told and the
			// list redrawn.
			messages.removeAt(position)
		} catch (e: Exception) {
			e.printStackTrace()
		}

		listener?.onMessageDeleted(message)
		notifyDataSetChanged()
	}

	private fun notifyContentClick(message: Message) {
		if (!selectionMode) {
			message.isSelected = !message.isSelected
		}

		notifyDataSetChanged()
		// The content tap reports isUser false, and the star tap below reports true. Through
		// setListener(Listener), that flag becomes favoriteToggle.
		listener?.onMessageToggled(message, false)
	}

	private fun notifyFavoriteClick(message: Message) {
        if (!selectionMode) {
            message.isSelected = !message.isSelected
        }

        notifyDataSetChanged()
		listener?.onMessageToggled(message, true)
	}

	/**
	 * Resets every message, including rows not on screen, then redraws.
	 */
	fun clearSelection() {messages.forEach { it.isSelected = false }; notifyDataSetChanged() }

	/**
	 * The mailbox screen's side: a row or star tap (favoriteToggle true for the star) and a
	 * delete from the row.
	 */
	interface Listener {
		fun onMessageSelected(message: Message, favoriteToggle: Boolean)
		fun deleteMessage(message: Message)
	}

	fun setListener(screen: Listener) {
		setListener(object : MessageListener {
			override fun onMessageToggled(message: Message?, isUser: Boolean) {
				// A null message is dropped here. The adapter's own taps never pass null.
				message?.let { screen.onMessageSelected(it, isUser) }
			}

			override fun onMessageDeleted(message: Message) = screen.deleteMessage(message)
		})
	}

	fun updateItems(items: List<Message>) = replaceMessages(items)

	fun refreshItems() = notifyDataSetChanged()

	fun getMessageAt(position: Int): Message = getMessage(position)

	/** Puts a message back at its old row, e.g. when a delete is undone. */
	fun updateMessage(message: Message, position: Int) {
		// The contains check uses Message equality. A message already in the list is not added
		// twice, and only a redraw happens.
		if (!messages.contains(message)) addMessage(message, position) else notifyDataSetChanged()
	}

	/** Editable is the normal list; not editable is selection mode, where taps tick rows. */
	fun setEditable(editable: Boolean) = setSelectionMode(editable)
}
