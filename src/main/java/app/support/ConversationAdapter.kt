/*
 * Adapts support requests to a ListView of swipeable rows. Each bind resets the row's SwipeLayout
 * and fills in the message, status and date. It then wires the row and its delete button to a
 * ConversationListener by position. updateItems refills the list in place.
 */
package app.support

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.core.ThemeStyler
import app.format.DateUtils
import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.messages.RequestConversation

/**
 * Lists the user's support requests: message, status and the date it was logged. A row swipes
 * open to a delete button; tapping the row opens the conversation.
 */
class ConversationAdapter(
    private val context: Context?,
    private val items: ArrayList<RequestConversation>,
    private val listener: ConversationListener
) : BaseAdapter() {

    fun updateItems(conversations: ArrayList<RequestConversation>) {
        items.clear()
        items.addAll(conversations)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): RequestConversation = items[position]

    override fun getItemId(position: Int): Long = items[position].supportRequestPK.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // When no context is given, the parent's context inflates the row.
        val view = convertView ?: LayoutInflater.from(context ?: parent?.context)
            .inflate(R.layout.list_item_support_request, parent, false)
        val item = items[position]

        val swipe = view.findViewById<SwipeLayout>(R.id.swipe)
        // A recycled row may still be swiped open, so it is closed without animation before reuse.
        swipe.close(false)
        swipe.setShowMode(SwipeLayout.ShowMode.PullOut)
        // The bottom view is pulled out from the right edge as the row is swiped left.
        swipe.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.bottom))

        val messageText = view.findViewById<TextView>(R.id.messageText)
        messageText.text = item.message.orEmpty()
        ThemeStyler.applyStandardTextMedium(messageText)

        val statusText = view.findViewById<TextView>(R.id.statusText)
        statusText.text = item.getStatus()
        ThemeStyler.applyStandardTextLight(statusText)

        val dateText = view.findViewById<TextView>(R.id.dateText)
        // A missing date shows as empty text.
        dateText.text = item.dateLogged?.let { DateUtils.formatIsoAsShortDateUtc(it) }.orEmpty()
        ThemeStyler.applyStandardTextLight(dateText)

        view.findViewById<View>(R.id.background).setOnClickListener { listener.onConversationClick(position) }
        view.findViewById<View>(R.id.btnDelete).setOnClickListener {
            // The swipe is shut before the listener acts on the position.
            swipe.close(false)
            listener.onItemDelete(position)
        }
        return view
    }
}
