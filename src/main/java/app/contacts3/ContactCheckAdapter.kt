/*
 * Lists contacts as rows, each with a first name and a read-only checkbox that shows the contact's
 * selected flag. setContacts swaps the list contents and asks the attached list view to redraw.
 */
package app.contacts3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.Contact

class ContactCheckAdapter(private val contacts: ArrayList<Contact>) : BaseAdapter() {

    override fun getCount(): Int = contacts.size
    override fun getItem(position: Int): Contact = this.contacts[position]
    /**
     * Row ids come from leadPK, so contacts with the same leadPK get the same id.
     */
    override fun getItemId(i: Int): Long = contacts[i].leadPK

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View = LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_add_contact_check, null)
        val contact: Contact = getItem(position)
        val tvTitle: TextView? = view.findViewById(R.id.tv_title)
        tvTitle?.text = contact.firstName

        ThemeStyler.applyStandardTextColorBook(tvTitle)

        val cbSelected: CheckBox? = view.findViewById(R.id.cb_selected)
        // The box cannot be clicked, so its checked state only mirrors contact.selected and
        // changes only when the data changes.
        cbSelected?.isClickable = false
        cbSelected?.isChecked = contact.selected
        ThemeStyler.tintCheckBox(cbSelected)

        return view
    }

    fun setContacts(contacts: ArrayList<Contact>) {
        // The list passed to the constructor is modified in place rather than replaced.
        this.contacts.clear()
        this.contacts.addAll(contacts)
        notifyDataSetChanged()
    }

}
