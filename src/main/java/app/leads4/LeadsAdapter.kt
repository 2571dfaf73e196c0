package app.leads4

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

class LeadsAdapter
(

    leads : ArrayList<Contact>

) : BaseAdapter()
{

    /** Leads shown by this adapter */

    private var leads : ArrayList<Contact> = leads


    /***********/
    /** Logic **/
    /***********/

    override fun getItem(pos : Int) : Contact = leads[pos]

    // The row id is the lead's primary key rather than its position, so ids stay tied to the
    // contact.
    override fun getItemId(pos : Int) = leads[pos].leadPK

    override fun getCount() = leads.count()

    override fun getView(pos : Int, vReuse : View?, vParent : ViewGroup?) : View
    {

        // A fresh row view is inflated every time

        val li = LayoutInflater
            .from(SMApplication.appContext())
        // The reused view is ignored and a new row is inflated on every call, so nothing from an
        // earlier lead carries over.
        val view = li.inflate(R.layout.list_item_group_details_add_leads, null)

        // Grab the desired data item at this position
        val item = getItem(pos)

        // Sort out the contents of the main list item template

        // Contact title

        if (true)
        {
            val tv = view.findViewById<TextView>(R.id.tv_title)
            tv.text = item.displayName
            ThemeStyler.applyStandardTextColorBook(tv)
        }

        // Checkbox is used to indicat this list item is selected

        if (true)
        {
            val cb = view.findViewById(R.id.cb) as CheckBox
            // The checkbox only shows the selection state, and taps are left to the row itself.
            cb.isClickable = false
            cb.isChecked = item.selected
        }

        return view
    }

}
