/*
 * Shows saved logged-in accounts as a list, one row per `LoggedUser`, with the login, culture
 * name, a remotely loaded image and a delete button. The adapter only displays rows and does not
 * remove anything itself. A delete tap is passed, as the row position, to the `DeleteListener`
 * given through `setClickListener`. That listener must be set before any delete button is tapped.
 */
package app.accounts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.user.LoggedUser
import com.dornera.mainSDK.ui.activities.LoginAccounts.LoginAccountsActivity
import com.dornera.mainSDK.ui.components.RoundedProgressImage

class AccountListAdapter(
    private val activity: LoginAccountsActivity,
    private val items: ArrayList<LoggedUser>
) : BaseAdapter() {

    private var clickListener: DeleteListener? = null

    fun setClickListener(clickListener: DeleteListener) {
        this.clickListener = clickListener
    }

    interface DeleteListener {
        fun onDeleteClick(position: Int)
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Reuses `convertView` when the list supplies one and otherwise inflates a fresh row without a
     * parent. Every field is then rebound from `items[position]`, so a recycled row never keeps
     * the previous account's data.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_account, null)
        }

        val item: LoggedUser = items[position]

        val title = view!!.findViewById<View>(R.id.userAccountTitle) as TextView
        val description = view.findViewById<View>(R.id.userAccountDescription) as TextView
        val image = view.findViewById<View>(R.id.userAccountImage) as RoundedProgressImage
        val btnDelete = view.findViewById<View>(R.id.btnDelete) as Button

        title.text = item.login
        description.text = item.culturename
        image.loadUrl(item.image_url)

        // The lambda captures the position at bind time, and each rebind replaces the button's
        // listener. `clickListener` is force-unwrapped, so a tap before `setClickListener` throws.
        btnDelete.setOnClickListener {
            clickListener!!.onDeleteClick(position)
        }

        return view
    }

}
