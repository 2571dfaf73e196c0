/*
 * Feeds a spinner or list widget with report parameter values, showing each value's name as the
 * title of a generic spinner row. A row passed back by the widget is reused; otherwise a new one
 * is inflated from the layout service of the given context.
 */
package app.report

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.reports.ReportParameterValue

class ReportParameterAdapter(private val context: Context?, private val items : ArrayList<ReportParameterValue>) : BaseAdapter() {

    override fun getCount(): Int = items.size
    override fun getItem(position: Int): Any = items[position]
    /**
     * The row's position doubles as its id, so ids are not stable if the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()
    override fun getView(index: Int, convertView: View?, parent: ViewGroup): View {
        val view = if (convertView != null) convertView else {
            val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // With a null parent, the layout params of the row's root are not applied.
            inflater.inflate(R.layout.spinner_item_generic, null)
        }
        val str = items[index].name
        view.findViewById<TextView>(com.jeunesseglobal.JMobile.R.id.title).text = str
        return view
    }
}
