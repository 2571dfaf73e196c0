/*
 * Swipeable list adapter that shows one row per contact group, with a delete action revealed by
 * swiping. The swipe library calls generateView to inflate a row and fillValues to bind it. Each
 * bind resets the swipe state and wires the bottom view's click to OnGroupDeleteListener with the
 * row position.
 */
package app.contacts4

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daimajia.swipe.adapters.BaseSwipeAdapter
import app.core.ThemeStyler
import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.ContactsGroup

class GroupListAdapter(
        private val context: Context?,
        private var groups: ArrayList<ContactsGroup>,
        private val listener: OnGroupDeleteListener
) : BaseSwipeAdapter() {

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.sl
    }

    /**
     * Nothing is stored on the view, so the lookups repeat on every fillValues call.
     */
    private fun createHolder(convertView: View): ViewHolder {
        val holder = ViewHolder()
        holder.tvTitle = convertView.findViewById(R.id.tv_title)
        holder.deleteButton = convertView.findViewById(R.id.bt_delete)
        holder.sl = convertView.findViewById(R.id.sl)
        return holder
    }

    override fun fillValues(position: Int, convertView: View) {
        val group = groups[position]
        val holder = createHolder(convertView)

        // Closing first keeps a reused row from appearing already swiped open.
        holder.sl.close()
        holder.sl.setShowMode(SwipeLayout.ShowMode.PullOut)
        holder.sl.addDrag(SwipeLayout.DragEdge.Left, convertView.findViewById(R.id.ll_bottom))

        holder.sl.setLeftSwipeEnabled(false)
        holder.sl.setSwipeEnabled(true)

        holder.tvTitle.setText(group.name ?: "")
        ThemeStyler.applyStandardTextMedium(holder.tvTitle)

        // The listener gets the position, not the group, so it must index a list in the same order
        // as this adapter's.
        val currentBottomView: View? = holder.sl.currentBottomView
        currentBottomView?.setOnClickListener({ listener.onDelete(position) })
    }

    override fun generateView(position: Int, group: ViewGroup?): View {
        return LayoutInflater.from(context).inflate(R.layout.component_list_item_lead_group, null)
    }

    override fun getItem(position: Int): ContactsGroup {
        return groups[position]
    }

    override fun getCount(): Int {
        return groups.size
    }

    /**
     * The group's primary key serves as the item id.
     */
    override fun getItemId(position: Int): Long {
        return groups[position].groupPK.toLong()
    }

    /**
     * Clears and refills the list passed to the constructor in place, so the caller's original
     * list changes too.
     */
    fun replaceGroups(groups: ArrayList<ContactsGroup>) {
        this.groups.clear()
        this.groups.addAll(groups)

        notifyDataSetChanged()
    }

    private inner class ViewHolder {
        lateinit var tvTitle: TextView
        lateinit var deleteButton: TextView
        lateinit var sl: SwipeLayout
    }
}
