/*
 * Binds a list of alerts to swipeable list rows. generateView inflates a row, and fillValues looks
 * up that row's views and fills the title, description, date, arrow and checkmark from the alert
 * at the given position. Taps on a row's surface and on its revealed bottom view are passed by
 * position to the ItemClickListener set with setClickListener. The constructor's list is held by
 * reference, so setAlerts and markAsRead change it in place and then call notifyDataSetChanged to
 * rebind the rows.
 */
package app.alerts

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.ThemeStyler
import app.format.DateUtils
import com.daimajia.swipe.adapters.BaseSwipeAdapter
import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.messages.Alert
import com.dornera.mainSDK.data.models.messages.AlertDetail

class AlertsAdapter(context: Context, items: ArrayList<Alert>) : BaseSwipeAdapter() {
    private val viewContext : Context
    private val alerts : ArrayList<Alert>
    /**
     * Optional; while it is null, row and bottom-view taps are ignored because each call goes
     * through a safe call.
     */
    private var clickListener : ItemClickListener? = null
    /**
     * Read only in fillValues, so a change made with setSwipeEnabled reaches a row only when that
     * row is bound again.
     */
    private var swipeEnabled = true
    private var selectedPositions : SparseBooleanArray? = SparseBooleanArray()

    interface ItemClickListener {
        fun onItemClick(itemPosition : Int)
        fun onBottomViewClick(itemPosition: Int)
    }

    init {
        this.viewContext = context
        this.alerts = items
    }

    private inner class AlertViewHolder {
        var titleView : TextView? = null
        var descriptionView : TextView? = null
        var dateView : TextView? = null
        var swipeLayout : SwipeLayout? = null
        var arrowImage : ImageView? = null
        var iconCheckmark : ImageView? = null
    }

    /**
     * Every position uses the same swipe layout id, so it must match the id looked up in
     * createViewHolder.
     */
    override fun getSwipeLayoutResourceId(i: Int): Int {
        return R.id.swipe
    }

    /**
     * Views are looked up again on every bind; each id must exist in the inflated layout with the
     * matching view type, or the cast fails.
     */
    private fun createViewHolder(convertView : View) : AlertViewHolder {
        var viewHolder = AlertViewHolder()
        viewHolder.titleView = convertView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.title) as TextView
        viewHolder.descriptionView = convertView.findViewById<View>(R.id.description) as TextView
        viewHolder.dateView = convertView.findViewById<View>(R.id.date) as TextView
        viewHolder.swipeLayout = convertView.findViewById<View>(R.id.swipe) as SwipeLayout
        viewHolder.arrowImage = convertView.findViewById<View>(R.id.arrowImage) as ImageView
        viewHolder.iconCheckmark = convertView.findViewById<View>(R.id.icon_checkmark) as ImageView

        return viewHolder
    }

    override fun fillValues(position: Int, convertView: View) {
        val viewHolder = createViewHolder(convertView)

        // A recycled row may still be open from an earlier swipe, so it is closed first and its
        // bottom view is attached at the left drag edge.
        viewHolder.swipeLayout?.let {
            it.close()
            it.showMode = SwipeLayout.ShowMode.PullOut
            it.addDrag(SwipeLayout.DragEdge.Left, convertView.findViewById(R.id.bottom))
            it.isLeftSwipeEnabled = false
        }

        viewHolder.titleView?.let {
            it.text = getItem(position)!!.title
        }

        // Both branches set a style, so a recycled row never keeps the previous alert's read or
        // unread look.
        if (!getItem(position)!!.read) {
            ThemeStyler.applyAccentTextColor(viewHolder.titleView)
        }
        else {
            ThemeStyler.applyStandardTextMedium(viewHolder.titleView)
        }

        viewHolder.descriptionView?.let {
            it.text = getItem(position)!!.description
        }
        ThemeStyler.applyStandardTextLight(viewHolder.descriptionView)

        viewHolder.dateView?.let {
            val dateStr = getItem(position)!!.dateToSend
            // dateToSend must not be null here, since the !! throws for a null date.
            val dateTimeStr = DateUtils.formatIsoDateTimeLocal(dateStr!!)
            it.text = dateTimeStr
        }
        ThemeStyler.applyStandardTextLight(viewHolder.dateView)

        //Arrow is visible if the alert has a link or details
        val alert = getItem(position)

        // The position is captured when the row is bound, so the listener receives the position
        // this row was last filled for.
        viewHolder.swipeLayout?.surfaceView?.setOnClickListener {
            //Send click event back to the listener
            clickListener?.onItemClick(position)
        }

        viewHolder.swipeLayout?.let {
            it.isSwipeEnabled = swipeEnabled
        }

        // Example: link "" with detail NONE gives false and hides the arrow; link "a" gives true
        // whatever the detail is.
        val hasLink = (alert?.link ?: "").length > 0 || alert?.getDetail() != AlertDetail.NONE
        viewHolder.arrowImage?.let {
            it.visibility = if (hasLink) View.VISIBLE else View.GONE
        }

        // The listener is told first, then the row closes so its bottom view is hidden again.
        viewHolder.swipeLayout?.currentBottomView?.setOnClickListener {
            //Send click event back to the listener
            clickListener?.onBottomViewClick(position)

            viewHolder.swipeLayout?.close()
        }

        // The checkmark is reset to hidden first so a reused row does not keep it; a selected
        // alert then shows it and hides the arrow, overriding the hasLink result.
        viewHolder.iconCheckmark?.let {
            it.visibility = View.GONE
        }
        if (alert?.isSelected == true) {
            viewHolder.iconCheckmark?.let {
                it.visibility = View.VISIBLE
            }
            viewHolder.arrowImage?.let {
                it.visibility = View.GONE
            }
        }
    }

    override fun generateView(position: Int, parent: ViewGroup): View {
        // Inflated with no parent; the row's content is set later in fillValues.
        return LayoutInflater.from(viewContext).inflate(R.layout.list_item_alert_with_arrow, null)
    }

    fun clearSelections() {
        selectedPositions!!.clear()
    }

    override fun getCount(): Int {
        return alerts.size
    }

    /**
     * The id is just the position, so ids do not follow an alert when setAlerts reorders or
     * replaces the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * An out-of-range position throws from the list access even though the return type is
     * nullable.
     */
    override fun getItem(position: Int): Alert? {
        return alerts[position]
    }

    fun setClickListener(clickListener: ItemClickListener) {
        this.clickListener = clickListener
    }

    fun setSwipeEnabled(enabled: Boolean) {
        this.swipeEnabled = enabled
    }

    /**
     * An out-of-range position is caught and ignored, leaving the list and the rows unchanged.
     */
    fun markAsRead(position: Int) {
        try {
            alerts[position].read = true
            notifyDataSetChanged()
        } catch (ex: Exception) {
        }
    }

    /**
     * Copies the given items into the held list instead of keeping the caller's list.
     */
    fun setAlerts(alerts: ArrayList<Alert>) {
        this.alerts.clear()
        this.alerts.addAll(alerts)
        notifyDataSetChanged()
    }
}
