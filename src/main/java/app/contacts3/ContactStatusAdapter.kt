/*
 * Lists contacts with a display name, a status message and a colored marker. The marker is red
 * when leadPK is zero and light green otherwise. Each getView call builds the row fresh from the
 * layout, and setContacts replaces the list and triggers a redraw.
 */
package app.contacts3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.Contact

class ContactStatusAdapter(private val contacts: ArrayList<Contact>) : BaseAdapter() {

    override fun getCount(): Int = contacts.size
    override fun getItem(position: Int): Contact = this.contacts[position]
    override fun getItemId(i: Int): Long = contacts[i].leadPK

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View = LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_add_lead_contacts_status, null)
        val tvTitle: TextView? = view.findViewById(R.id.tv_title)
        ThemeStyler.applyStandardTextColorBook(tvTitle)
        val vwStatus: View? = view.findViewById(R.id.vw_status)
        val tvDescription: TextView? = view.findViewById(R.id.tv_description)
        ThemeStyler.applyStandardTextColorBook(tvDescription)
        val contact: Contact = getItem(position)
        // Only a leadPK of exactly 0 gives red. Any other value, even a negative one, gives green.
        if (contact.leadPK == 0L) {
            vwStatus?.setBackgroundColor(SMApplication.context.resources.getColor(R.color.red))
        } else {
            vwStatus?.setBackgroundColor(SMApplication.context.resources.getColor(android.R.color.holo_green_light))
        }
        tvTitle?.text = contact.displayName
        // A null status message shows as empty text, so any placeholder text from the layout is
        // never seen.
        tvDescription?.text = contact.statusMessage ?: ""
        return view
    }

    fun setContacts(contacts: ArrayList<Contact>) {
        this.contacts.clear()
        this.contacts.addAll(contacts)
        notifyDataSetChanged()
    }

}
