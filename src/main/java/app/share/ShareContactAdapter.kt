/*
 * Shows a swipeable list of contacts to share with, one freshly inflated row per contact, and lets
 * the user drop a contact with the row's delete button. Each row shows the name, phone and email,
 * with red placeholder text in place of a missing phone or email. When the communication opt-in
 * feature is on and a share option is set, the row also shows a red notice if the contact opted
 * out of that channel. replaceContacts and clearContacts edit the list in place and then redraw
 * it.
 */
package app.share

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.sharable.ShareOptionsType
import com.dornera.mainSDK.customElements.RefreshSwipeListView.RefreshSwipeListView
import androidx.core.content.ContextCompat
import ui.BaseActivity

class ShareContactAdapter(private val context: Context, private var array : ArrayList<Contact>
                ,private var lv : RefreshSwipeListView
                ,private var shareOptionsType : ShareOptionsType?) : BaseAdapter() {

    override fun getCount(): Int {
        return array.count()
    }

    override fun getItem(i: Int): Contact {
        return array[i]
    }

    override fun getItemId(i: Int): Long {
        // The id is the position, so a contact's id shifts down by one when a contact before it is
        // removed.
        return i.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(index: Int, view: View?, parent: ViewGroup): View {

        // Each call inflates a new row, so no text, color or visibility carries over from an
        // earlier row.
        val viewObject = LayoutInflater.from(context).inflate(R.layout.list_item_swipe_delete_contact,null)

        val contact = array[index]

        // The listener keeps the index this row was built for; removing a contact shifts later
        // contacts down, and notifyDataSetChanged rebuilds the rows so each listener gets its new
        // index.
        viewObject.findViewById<Button>(ViewIds.deleteButton).setOnClickListener { removeContact(index) }

        val txt = viewObject.findViewById<TextView>(ViewIds.nameText)
        txt.text = contact.displayName ?: this.context.getString(R.string.general_unknownname)

        val phone = viewObject.findViewById<TextView>(ViewIds.phoneText)
        if (contact.phone1 != null) {
            phone.text = contact.phone1
            ThemeStyler.applyStandardTextColorBook(phone)
        } else {
            phone.text = parent.context.getString(R.string.general_nophone)
            phone.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red)))
        }

        val email = viewObject.findViewById<TextView>(ViewIds.emailText)
        if (contact.email != null) {
            email.text = contact.email
            ThemeStyler.applyStandardTextLight(email)
        } else {
            email.text = parent.context.getString(R.string.general_noemail)
            email.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red)))
        }

        // The opt-out label is optional in the layout
        val notification: TextView? = viewObject.findViewById(ViewIds.notificationText)
        // Hidden by default, so the notice appears only for a matching opt-out below; the ?. calls
        // skip layouts that lack the label.
        notification?.visibility = View.GONE

        if (ThemeManager2.features.communicationOptIn && shareOptionsType != null) {
            // SHARE_BY_EMAIL checks only the email opt-out and SHARE_BY_SMS only the SMS opt-out;
            // any other option leaves the notice hidden.
            when (shareOptionsType) {
                ShareOptionsType.SHARE_BY_EMAIL -> if (contact.isEmailOptedOut) {

                    notification?.text = context.getString(R.string.leaddetails_emailoptedout)
                    notification?.setTextColor(ContextCompat.getColor(context,R.color.red))
                    notification?.visibility = View.VISIBLE
                }
                ShareOptionsType.SHARE_BY_SMS -> if (contact.isSMSOptedOut) {

                    notification?.text = context.getString(R.string.leaddetails_smsoptedout)
                    notification?.setTextColor(ContextCompat.getColor(context,R.color.red))
                    notification?.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
        ThemeStyler.applyStandardTextColorBook(txt)
        ThemeStyler.applySecondaryButtonBackground(viewObject.findViewById<LinearLayout>(ViewIds.background));

        return viewObject
    }

    private fun removeContact(index: Int) {
        val lead = array[index]

        val app = (context as BaseActivity).application as SMApplication

        array.removeAt(index)
        notifyDataSetChanged()
        lv.closeOpenedItems()
    }

    fun replaceContacts(leads : ArrayList<Contact>)
    {
        // The adapter's own list is emptied and refilled, so the list given to the constructor
        // changes as well.
        array.clear()
        array.addAll(leads)

        notifyDataSetChanged()
    }

    fun clearContacts()
    {
        array.clear()
        notifyDataSetChanged()
    }
}
