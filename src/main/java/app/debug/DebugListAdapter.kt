/*
 * Feeds a list view from a list of Debug entries, where each position maps straight to an index of
 * that list and its id is the same index. Header entries get a title-only row. Other entries get a
 * row that shows either a description or an indicator image, depending on their section.
 */
package app.debug

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ThemeStyler
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.debug.Debug

/**
 * The adapter holds the list it is given rather than a copy, so the count and rows follow later
 * changes to that list.
 */
class DebugListAdapter(private val context: Context?, private val items: ArrayList<Debug>): BaseAdapter() {
    override fun getItem(position: Int): Debug {
        return items[position]
    }

    override fun getCount(): Int {
        return items.count()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A new row is inflated on every call, and item.header alone decides which of the two layouts
     * it uses.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = getItem(position)
        var view = View(context)
        if (item.header) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_debug_header, null)

            view.findViewById<TextView>(R.id.tv_title).text = item.title

            return view
        }
        else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_debug, null)

            // Only DEVICE_INFO rows show description text. INVISIBLE rather than GONE keeps the
            // hidden view's space in the layout.
            if (item.section == Debug.DebugItem.DEVICE_INFO) {
                view.findViewById<TextView>(ViewIds.descriptionText).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.indicatorImage).visibility = View.INVISIBLE

                view.findViewById<TextView>(ViewIds.descriptionText).text = item.description
            }
            else {
                view.findViewById<TextView>(ViewIds.descriptionText).visibility = View.INVISIBLE
                view.findViewById<ImageView>(ViewIds.indicatorImage).visibility = View.VISIBLE
            }

            val title = view.findViewById<TextView>(R.id.tv_title)

            title.text = item.title

            // Header titles return earlier and skip this, so only standard rows get the theme's
            // text colour.
            ThemeStyler.instance.applyStandardTextColorBook(title)

            return view
        }
    }
}
