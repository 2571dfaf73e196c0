/*
 * Backs a swipeable list of contact groups held in a mutable list of ContactsGroup. setGroups and
 * setSelectable change the data or the mode and then call notifyDataSetChanged so rows rebind. For
 * each row, generateView inflates list_item_group and fillValues binds it: it configures the swipe
 * layout, sends rename and delete taps to GroupsInterface by row position, writes the group name
 * and lead count, and shows a checkbox or an arrow. The selectable flag is shared state that
 * decides both whether swiping is allowed and which indicator each row shows.
 */
package contactgroups

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.ThemeStyler
import app.ids.ViewIds
import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.contacts.GroupsInterface
import com.daimajia.swipe.adapters.BaseSwipeAdapter

/**
 * Takes a caller-owned mutable list that setGroups edits in place, so the caller's list object
 * changes too.
 */
class ContactsGroupAdapter(
    private val context: Context?,
    private val groups: MutableList<ContactsGroup>,
    private val groupsInterface: GroupsInterface?,
    private var selectable: Boolean

) : BaseSwipeAdapter() {

    /**
     * Replaces the contents in place and refreshes every row; an empty list leaves the adapter
     * with zero rows.
     */
    fun setGroups(groups: List<ContactsGroup>) {
        this.groups.clear()
        this.groups.addAll(groups)
        notifyDataSetChanged()
    }

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        notifyDataSetChanged()
    }

    // Id of the swipe layout inside each row
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return ViewIds.swipeLayout
    }

    // Fills a row view with the group at the given position
    override fun fillValues(position: Int, view: View?) {
        // All binding runs only when a view is supplied; a null view is ignored.
        view?.apply {
            val item = getItem(position)

            // Pull-out mode attaches ll_bottom at the left drag edge; right swipe is allowed only
            // when rows are not selectable, and left swipe is always off.
            with(findViewById<SwipeLayout>(ViewIds.swipeLayout)) {
                this?.showMode = SwipeLayout.ShowMode.PullOut
                this?.addDrag(SwipeLayout.DragEdge.Left, this@apply.findViewById(R.id.ll_bottom))
                this?.isRightSwipeEnabled = !selectable
                this?.isLeftSwipeEnabled = false
            }

            // Closes the row's swipe before calling back, and passes the bound position rather
            // than an id, so the callback must index the same list.
            findViewById<LinearLayout>(ViewIds.renameGroupLayout).setOnClickListener {
                findViewById<SwipeLayout>(ViewIds.swipeLayout).close()
                groupsInterface?.renameGroup(position)
            }

            findViewById<LinearLayout>(ViewIds.deleteGroupLayout).setOnClickListener {
                findViewById<SwipeLayout>(ViewIds.swipeLayout).close()
                groupsInterface?.deleteGroup(position)
            }

            findViewById<TextView>(ViewIds.groupNameText)?.apply {
                text = item.name.orEmpty()
            }

            findViewById<TextView>(ViewIds.groupNameText).apply {
                ThemeStyler.instance.applyStandardTextColorBook(this)
            }

            findViewById<TextView>(ViewIds.leadsCountText)?.apply {
                // Shows the label string, a colon and the contact count, e.g. the label followed
                // by ': 3' for a group with three contacts.
                text = this@ContactsGroupAdapter.context?.getString(R.string.general_leads) + ": " + item.contacts.size.toString()
            }

            findViewById<TextView>(ViewIds.leadsCountText).apply {
                ThemeStyler.instance.applyStandardTextColorBook(this)
            }

            findViewById<CheckBox>(ViewIds.selectCheckBox).apply {
                ThemeStyler.instance.tintCheckBox(this)
            }

            // Both branches set both views because rows are recycled and may still carry the other
            // mode's visibility.
            if (selectable) {
                findViewById<CheckBox>(ViewIds.selectCheckBox)?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.arrowImage)?.visibility = View.GONE
            } else {
                findViewById<CheckBox>(ViewIds.selectCheckBox)?.visibility = View.GONE
                findViewById<ImageView>(ViewIds.arrowImage)?.visibility = View.VISIBLE
            }

            // The checked state is read from the group model on each bind; this adapter sets no
            // listener that writes checkbox taps back.
            findViewById<CheckBox>(ViewIds.selectCheckBox)?.apply {
                isChecked = item.selected
            }

        }
    }

    // Inflates a new row view
    override fun generateView(position: Int, group: ViewGroup?): View {
        // Inflates without a parent, so the layout params on the root of list_item_group are not
        // resolved against the list.
        return LayoutInflater.from(context).inflate(R.layout.list_item_group, null)
    }

    override fun getCount(): Int {
        return groups.size
    }

    override fun getItemId(position: Int): Long {
        // Uses the group's key as the id, so ids follow the group rather than its row position.
        return groups[position].groupPK
    }

    override fun getItem(position: Int): ContactsGroup {
        return groups[position]
    }


}
