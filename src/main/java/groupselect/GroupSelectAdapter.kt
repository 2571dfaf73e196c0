/*
 * Backs a list of contact groups with swipeable rows that show each group's name and lead count.
 * The swipe adapter calls generateView to inflate a row and fillValues to bind it. Selected groups
 * show a checkbox, and other groups show an arrow and an info icon. Taps on the info icon and on
 * the swiped-open bottom view go to the listener with the row position, and updateGroups replaces
 * the contents in place and refreshes the rows.
 */
package groupselect

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.contacts.GroupsInterface

import app.core.ThemeStyler

import com.daimajia.swipe.adapters.BaseSwipeAdapter

class GroupSelectAdapter(
    private val context: Context,
    private val groups: MutableList<ContactsGroup>,
    private val listener: GroupsInterface?
) : BaseSwipeAdapter() {

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    override fun getCount(): Int {
        return groups.size
    }

    override fun getItemId(position: Int): Long {
        // The row id is the group's primary key, so an id follows its group rather than its row
        // position.
        return groups[position].groupPK.toLong()
    }

    override fun getItem(position: Int): ContactsGroup {
        return groups[position]
    }

    /**
     * The list passed to the constructor is cleared and refilled here, so the caller holding that
     * list sees the same change.
     */
    fun updateGroups(leadGroups: List<ContactsGroup>) {
        groups.clear()
        groups.addAll(leadGroups)
        notifyDataSetChanged()
    }

    override fun generateView(position: Int, parent: ViewGroup?): View {
        // With a null root, inflation does not apply the layout parameters declared on the row's
        // XML root.
        return LayoutInflater.from(context).inflate(R.layout.list_item_group_select, null)
    }

    override fun fillValues(position: Int, view: View?) {
        if (view == null) return
        val group = getItem(position)
        val swipe = view.findViewById<View>(R.id.swipe) as SwipeLayout

        // Configure swipe
        swipe.showMode = SwipeLayout.ShowMode.PullOut
        swipe.addDrag(SwipeLayout.DragEdge.Left, view.findViewById(R.id.ll_bottom))
        swipe.isLeftSwipeEnabled = false
        // The bottom view revealed by the swipe acts as the delete control for this row's
        // position.
        swipe.currentBottomView?.setOnClickListener { v -> onDeleteClicked(swipe, this, position, v) }

        val groupName = view.findViewById<TextView>(com.jeunesseglobal.JMobile.R.id.title)
        groupName?.text = group.name ?: ""
        ThemeStyler.instance.applyStandardTextColorBook(groupName)
        val groupCount = view.findViewById<TextView>(R.id.description)
        // The count is the resource label followed by ": " and the group's contact count, so a
        // group with three contacts ends in ": 3".
        groupCount?.text = context.getString(R.string.general_leads) + ": " + group.contacts.size
        ThemeStyler.instance.applyStandardTextColorBook(groupCount)
        val arrow = view.findViewById<ImageView>(R.id.img_arrow)
        val info = view.findViewById<ImageView>(R.id.img_info)
        val checkBox = view.findViewById<CheckBox>(R.id.cb_selected)
        // The checkbox is display-only and only reflects the group's selected flag.
        checkBox?.isClickable = false
        ThemeStyler.instance.tintCheckBox(checkBox)
        info?.setOnClickListener { v -> onDetailClicked(this, position, v) }

        // A selected row swaps the arrow and info icon for the checkbox. The arrow becomes
        // INVISIBLE, so it still keeps its space, while the info icon is GONE.
        if (group.selected) {
            arrow?.visibility = View.INVISIBLE
            info?.visibility = View.GONE
            checkBox?.visibility = View.VISIBLE
        } else {
            arrow?.visibility = View.VISIBLE
            info?.visibility = View.VISIBLE
            checkBox?.visibility = View.GONE
        }
    }

    private fun onDetailClicked(adapter: GroupSelectAdapter, position: Int, v: View) {
        listener?.groupDetailPressed(position)
    }

    private fun onDeleteClicked(swipe: SwipeLayout, adapter: GroupSelectAdapter, position: Int, v: View) {
        // The row is closed before the listener is told, so it does not stay pulled open while the
        // group is being deleted.
        swipe.close()
        listener?.deleteGroup(position)
    }
}
