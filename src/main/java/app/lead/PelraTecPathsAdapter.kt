/*
 * Adapts a list of action paths to a ListView, reusing recycled rows and filling in each name and
 * description. Taps on a row's preview link report the row position to a PathSelectionListener.
 * setItems replaces the contents in place and refreshes the list.
 */
package app.lead

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.actionpath.PelraTecPath

/**
 * Backs the action path picker: each row shows a path's name and description; the preview link
 * hands the row position to the listener, a tap on the row itself goes to the list's own click
 * listener.
 */
class PelraTecPathsAdapter(
    private val paths: ArrayList<PelraTecPath>,
    private val listener: PathSelectionListener
) : BaseAdapter() {

    fun setItems(items: ArrayList<PelraTecPath>) {
        paths.clear()
        paths.addAll(items)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = paths.size

    override fun getItem(position: Int): PelraTecPath = paths[position]

    /**
     * The path's key serves as the stable row id.
     */
    override fun getItemId(position: Int): Long = paths[position].actionPathPK.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused, so every field below is set again, including the description's
        // visibility.
        val view = convertView
            ?: LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_action_path, parent, false)
        val path = getItem(position)

        val name = view.findViewById<TextView>(R.id.tv_title)
        name.text = path.name ?: ""
        ThemeStyler.applyStandardTextColor(name)

        val description = view.findViewById<TextView>(R.id.tv_description)
        description.text = path.description ?: ""
        // An empty description hides the line instead of leaving a blank gap.
        description.visibility = if (path.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        ThemeStyler.applyStandardTextColor(description)

        val preview = view.findViewById<TextView>(R.id.tv_preview)
        ThemeStyler.applyLinkColor(preview)
        // The listener is replaced on each bind, so a recycled row reports the position it now
        // shows, not the one it was inflated for.
        preview.setOnClickListener { listener.onPathSelected(position) }
        return view
    }
}
