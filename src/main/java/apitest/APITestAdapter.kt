/*
 * Shows a list of test results in a list view, choosing one of two layouts per row by the isTitle
 * flag. updateResults refills the same list object that was passed to the constructor, so the
 * caller's list changes too. getView inflates a new view on every call.
 */
package apitest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.ThemeStyler
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.debug.DebugTestResult

/**
 * Rows of the API test run: a header per section, then one row per call with its result
 * ("Passed" in green, "Failed" in red).
 */
class APITestAdapter(private val context: Context?, private val results: ArrayList<DebugTestResult>) : BaseAdapter() {

    /**
     * Passing the adapter's own list leaves it empty, because clear() runs before addAll copies
     * from it.
     */
    fun updateResults(newResults: ArrayList<DebugTestResult>) {
        results.clear()
        results.addAll(newResults)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = results.size

    override fun getItem(position: Int): DebugTestResult = results[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Header rows report disabled, so the list does not treat them as tappable.
     */
    override fun isEnabled(position: Int): Boolean = !results[position].isTitle

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val result = results[position]
        // Uses the parent's context when the adapter was built with a null context.
        val inflater = LayoutInflater.from(context ?: parent?.context)
        if (result.isTitle) {
            val view = inflater.inflate(R.layout.list_item_debug_header, parent, false)
            view.findViewById<TextView>(R.id.tv_title).text = result.apiTitle
            return view
        }

        val view = inflater.inflate(R.layout.list_item_debug, parent, false)
        val title = view.findViewById<TextView>(R.id.tv_title)
        title.text = result.apiTitle
        ThemeStyler.instance.applyStandardTextColorBook(title)

        val status = view.findViewById<TextView>(ViewIds.descriptionText)
        status.visibility = View.VISIBLE
        // A status of true shows the passed string and false the failed one; the colour below
        // follows the same flag.
        status.setText(if (result.status) R.string.apitest_passed else R.string.apitest_failed)
        status.setTextColor(ContextCompat.getColor(view.context,
            if (result.status) android.R.color.holo_green_light else android.R.color.holo_red_light))
        return view
    }
}
