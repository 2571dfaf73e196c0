/*
 * Shows support messages as chat bubbles in a RecyclerView. Each message is classed as the current
 * user's own or as someone else's by comparing its mainFK with the user key read once at
 * construction. onCreateViewHolder inflates the right-hand or left-hand layout for that class and
 * applies theme colours once per holder, while onBindViewHolder fills in photo, text and date. The
 * adapter keeps the list it was given and changes it in place through updateMessages.
 */
package app.support

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.format.DateUtils
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.messages.SupportResponseMessage
import com.dornera.mainSDK.ui.components.RoundedProgressImage
import java.util.ArrayList

/**
 * The constructor's list is kept by reference, so updateMessages also clears and refills the
 * caller's list.
 */
class SupportMessageAdapter(private val messages: ArrayList<SupportResponseMessage>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object Constants{
        private const val VIEW_TYPE_OTHER = 0
        private const val VIEW_TYPE_MINE = 1
        private const val VIEW_TYPE_HEADER = 2
    }

    private val currentUserPk : Long

    init {
        val u = UserSessionManager.instance.getCurrentUser()
        // A signed-in user is required when the adapter is built, since !! throws when there is
        // none. The key is read only once, so a later change of user does not reclassify messages.
        currentUserPk = u!!.mainPK
    }

    override fun getItemViewType(position: Int): Int {

        // the message part

        val m = messages[position]

        // am I ?
        if(m.mainFK == currentUserPk) {
            // For example, a message with mainFK 42 seen by user 42 gets the right-hand "mine"
            // layout, and any other value gets the left-hand one.
            return VIEW_TYPE_MINE
        }
        else {
            return VIEW_TYPE_OTHER
        }
    }

    override fun getItemCount(): Int {
        return messages.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the position rather than read from the holder, which gives
        // the same result because it depends only on the message list.
        val viewType = getItemViewType(position)

        // the message part
        val event = messages[position]

        val msgHolder = (holder as MessageViewHolder)

        // fill card
        if(viewType == VIEW_TYPE_OTHER) {
            // Other people's messages always get a fixed drawable. For the user's own messages, a
            // null or empty URL leaves the photo as the recycled holder last set it.
            msgHolder.photo.loadResource(R.drawable.image_login_icon)
        }
        else {
            // load pictuire ?
            if(!event.userImageUrl.isNullOrEmpty()) {
                msgHolder.photo.loadUrl(event.userImageUrl!!)
            }
        }

        // the shared data
        msgHolder.messageText.text = event.message
        // An empty string is written when there is no date, so a recycled holder does not keep an
        // older message's date.
        msgHolder.dateTime.text = if (event.created != null) DateUtils.formatDateTime(event.created!!) else ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Theming happens here, once per holder, not on every bind. Color.parseColor throws
        // IllegalArgumentException if the theme colour string cannot be parsed.
        if(viewType == VIEW_TYPE_OTHER) {
            val viewHolder : RecyclerView.ViewHolder
            val view = LayoutInflater.from(SMApplication.appContext).inflate(R.layout.list_item_left, parent, false)
            viewHolder = MessageViewHolder(view)
            ThemeStyler.instance.applySecondaryTextColor((viewHolder as MessageViewHolder).messageText)
            ThemeStyler.instance.applySecondaryTextColor((viewHolder as MessageViewHolder).dateTime)
            ThemeManager2.colors.secondaryButtonBackground?.let {
                (viewHolder as MessageViewHolder).container.setBackgroundColor(Color.parseColor(it))
            }
            return viewHolder
        }
        else if(viewType == VIEW_TYPE_MINE) {
            val viewHolder : RecyclerView.ViewHolder
            val view = LayoutInflater.from(SMApplication.appContext).inflate(R.layout.list_item_right, parent, false)
            viewHolder = MessageViewHolder(view)
            ThemeStyler.instance.applyButtonTextToView((viewHolder as MessageViewHolder).messageText)
            ThemeStyler.instance.applyButtonTextToView((viewHolder as MessageViewHolder).dateTime)
            ThemeManager2.colors.buttonBackground?.let {
                (viewHolder as MessageViewHolder).container.setBackgroundColor(Color.parseColor(it))
            }
            return viewHolder
        }



        return super.createViewHolder(parent, viewType)
    }

    fun updateMessages(newMessages: ArrayList<SupportResponseMessage>) {
        messages.clear()
        messages.addAll(newMessages)
        // notifyDataSetChanged rebinds every row, with no per-item change animations.
        notifyDataSetChanged()
    }

    /**
     * Both row layouts must contain all four ids, because each lookup is stored in a non-null
     * property.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: RoundedProgressImage = itemView.findViewById(ViewIds.photo)
        val messageText: TextView = itemView.findViewById(ViewIds.message)
        val dateTime: TextView = itemView.findViewById(ViewIds.dateTime)
        val container: LinearLayout = itemView.findViewById(ViewIds.message_container)
    }
}
