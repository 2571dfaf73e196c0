/*
 * Binds contacts to swipeable rows showing name, phone and email, with a checkbox shown only in
 * selectable mode. generateView inflates a row and fillValues binds it for a position, configuring
 * the swipe layout on each bind. A tap on the revealed action closes the row and passes its
 * position to the ContactActionListener. setContacts and setSelectable call notifyDataSetChanged
 * so every row is rebound.
 */
package app.contacts2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.core.ThemeStyler
import app.ids.ViewIds
import com.daimajia.swipe.adapters.BaseSwipeAdapter
import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.Contact
import java.util.ArrayList

class ContactAdapter(
    private var contacts: ArrayList<Contact>,
    private var listener: ContactActionListener?,
    private var selectable: Boolean = false
) : BaseSwipeAdapter() {

    /**
     * Copies into the list the adapter already holds, so the constructor's list instance is
     * mutated rather than replaced.
     */
    fun setContacts(contacts: ArrayList<Contact>){
        this.contacts.clear()
        this.contacts.addAll(contacts)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Contact = contacts[position]

    /**
     * Row ids come from leadPK, so they follow the contact rather than its position.
     */
    override fun getItemId(position: Int): Long = contacts[position].leadPK

    override fun getCount(): Int = contacts.size

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    override fun generateView(position: Int, parent: ViewGroup?): View {
        return LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_group_detail, null)
    }

    override fun fillValues(position: Int, view: View?) {
        view?.let {
            val item = getItem(position)

            val swipeLayout = it.findViewById<SwipeLayout>(R.id.swipe)
            swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, it.findViewById(R.id.ll_bottom));

            // Left swipe is always off and right swipe follows the mode, so in selectable mode the
            // row cannot be swiped at all.
            swipeLayout.isLeftSwipeEnabled = false
            swipeLayout.isRightSwipeEnabled = !selectable

            val actionView: View? = swipeLayout.currentBottomView
            // position is captured at bind time, so the listener receives the index from the last
            // bind; with a null listener the tap only closes the row.
            actionView?.setOnClickListener {
                swipeLayout.close()
                listener?.onSwipeDelete(position)
            }

            val tvName = it.findViewById<TextView>(com.jeunesseglobal.JMobile.R.id.title)
            tvName.text = item.displayName

            ThemeStyler.applyStandardTextColorBook(tvName)

            val tvPhoneNo = it.findViewById<TextView>(R.id.tv_phone)
            tvPhoneNo?.setText(item.phone1)

            ThemeStyler.applyStandardTextColorBook(tvPhoneNo)

            val tvEmail = it.findViewById<TextView>(R.id.tv_email)
            tvEmail?.setText(item.email)

            ThemeStyler.applyStandardTextColorBook(tvEmail)

            // The checkbox only mirrors item.selected and has no listener here; GONE outside
            // selectable mode means it takes no space.
            val cb = it.findViewById<CheckBox>(ViewIds.contactCheckBox)
            cb?.visibility = if (selectable) View.VISIBLE else View.GONE
            cb?.isChecked = item.selected

            ThemeStyler.tintCheckBox(it.findViewById<CheckBox>(ViewIds.contactCheckBox))
        }
    }

    fun setSelectable(enable:Boolean) {
        selectable = enable
        notifyDataSetChanged()
    }
}
