/*
 * Shows one row per ResultItem with its title, a description and a colored indicator. Sent items
 * show the fixed sent text with a green indicator. The other items show their own description, or
 * a fallback text, with red. The list is taken as given at construction, and the adapter has no
 * method to replace it.
 */
package leads2

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.ResultItem
import ui.BaseActivity

class LeadEmailAdapter(private var activity: BaseActivity, private var arrayItems: ArrayList<ResultItem>) : RecyclerView.Adapter<LeadEmailAdapter.EmailResultViewHolder>() {

    inner class EmailResultViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {
        var titleView: TextView = view.findViewById(R.id.title)
        var descriptionView: TextView = view.findViewById(R.id.description)
        var indicatorView: CardView = view.findViewById(R.id.view_indicator)
    }

    override fun onBindViewHolder(viewHolder: EmailResultViewHolder, position: Int) {
        val item: ResultItem = arrayItems[position]
        viewHolder.titleView.text = item.title ?: ""
        // For a sent item, its own description is ignored.
        if (item.isSend) {
            viewHolder.descriptionView.text = activity.getString(R.string.myleads_leademail)
            viewHolder.indicatorView.setBackgroundColor(Color.GREEN)
        } else {
            // The item's description is used when present; only a null description falls back to
            // the no-email string.
            viewHolder.descriptionView.text = item.description ?: activity.getString(R.string.myleads_noleademail)
            viewHolder.indicatorView.setBackgroundColor(Color.RED)
        }
    }

    override fun getItemCount(): Int {
        return arrayItems.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): EmailResultViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_email_result, viewGroup, false)
        return EmailResultViewHolder(itemView)
    }
}
