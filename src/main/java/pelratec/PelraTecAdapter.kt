/*
 * Shows leads and their action path items in one RecyclerView, with each lead as a header row
 * followed by one row per path item. buildRows flattens actionInfoArray into the rows list of
 * ActionRow entries, marks the headers and records the count that getItemCount reports. It runs at
 * construction and again through rebuildRows. View types come from each row's header flag, holders
 * style and wire their views once when created, and click listeners find the row by adapter
 * position before passing the lead or item to the PelraTecListener.
 */
package pelratec

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.format.DateUtils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.images.ImageCachedType
import java.util.Date

class PelraTecAdapter(
    private val context: Context,
    private var actionInfoArray: ArrayList<PelraTecInfo>,
    private val actionsInterface: PelraTecListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * onCreateViewHolder only checks for the header code, so any other type, this one included,
     * gets the action layout.
     */
    private val emptyViewType = 0
    private val headerViewType = 10
    private val actionViewType = 20

    /**
     * Click handlers in both holders read this list by adapter position, so they always see the
     * rows from the latest build.
     */
    val rows = ArrayList<ActionRow>()

    /**
     * This count is set only in buildRows, so changes to actionInfoArray appear in the list only
     * after rebuildRows.
     */
    private var itemCount = 0

    init {
        buildRows()
    }

    private fun buildRows() {
        rows.clear()
        itemCount = 0

        // A lead with no items still gets its header row; for example, lead A with 2 items and
        // lead B with none give rows A-header, A1, A2, B-header and an itemCount of 4.
        if (actionInfoArray.isNotEmpty()) {
            for (info in actionInfoArray) {
                val items = info.actionItems
                rows.add(ActionRow(info, null, true))

                if (items.isNotEmpty()) {
                    for (item in items) {
                        rows.add(ActionRow(info, item, false))
                    }
                }
            }
            itemCount = rows.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            rows.isEmpty() -> emptyViewType
            rows[position].isHeader -> headerViewType
            else -> actionViewType
        }
    }

    override fun getItemCount(): Int = itemCount

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast is chosen by the same isHeader flag that getItemViewType used, so it matches
        // the holder created for this position.
        if (rows[position].isHeader) {
            rows[position].actionInfo
            val headerHolder = holder as HeaderHolder
            val info = rows[position].actionInfo
            headerHolder.titleView.text = info.fullName
        } else {
            val actionHolder = holder as ActionHolder
            val item = rows[position].pathItem

            actionHolder.titleView.text = item?.name

            // An item counts as upcoming only when its date is strictly later than now, and a null
            // item or null date falls through to the else branch.
            if (item?.actionDate != null && item.actionDate!!.after(Date())) {
                // Upcoming rows show the upcoming label, a colon and the formatted date, and the
                // button switches to the preview text.
                actionHolder.upcomingView.text = context.getString(R.string.general_upcoming) + ": " +
                        DateUtils.formatDateTime(item.actionDate)
                actionHolder.upcomingView.visibility = View.VISIBLE

                actionHolder.actionButton.setText(R.string.general_preview)
            } else {
                // Past or undated items hide the date line and show the do-it text, which resets a
                // recycled holder that last showed an upcoming row.
                actionHolder.upcomingView.visibility = View.GONE

                actionHolder.actionButton.setText(R.string.prospector_doit)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_prospector_header, parent, false)

            val titleView = view.findViewById<View>(R.id.tv_title_header) as TextView
            val optionsView = view.findViewById<ImageView>(R.id.img_options)
            
            // The options icon is requested from ImageCache under a fixed key for the app theme
            // and is set in the callback; the ?. skips it when the layout has no img_options view.
            ImageCache.loadImage("image_general_options",
                ThemeManager2.images.generalOptions,
                ImageCachedType.APPTHEME){
                optionsView?.setImageDrawable(it)
            }

            // Styling is applied once when the holder is created rather than on each bind, because
            // it does not depend on the row.
            val styler = ThemeStyler
            styler.applyStandardTextMedium(titleView)
            styler.setFitCenterScale(optionsView)

            HeaderHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_prospector_action, parent, false)
            val titleView = view.findViewById<View>(R.id.lead_action_title) as TextView
            val button = view.findViewById<View>(R.id.lead_action_button) as Button

            val styler = ThemeStyler
            styler.applyButtonTheme(button)
            styler.applyStandardTextLight(titleView)

            ActionHolder(view)
        }
    }

    /**
     * Rebuilds the rows from the current lead actions
     */
    fun rebuildRows() {
        // This only recomputes rows and the count, so the caller must still notify the adapter
        // before the list redraws.
        buildRows()
    }

    /**
     * Header rows carry a null pathItem, while action rows carry both their lead and one path
     * item.
     */
    inner class ActionRow(
        headerPelraTecInfo: PelraTecInfo,
        val pathItem: PelraTecPathItem?,
        val isHeader: Boolean
    ) {
        val actionInfo: PelraTecInfo = headerPelraTecInfo
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title_header)
        private val optionsView: ImageView = itemView.findViewById(R.id.img_options)

        init {
            titleView.setOnClickListener {
                val position = adapterPosition
                // adapterPosition can be NO_POSITION during layout changes and may point past the
                // rows after a rebuild, so such taps are ignored.
                if (position == RecyclerView.NO_POSITION || position >= rows.size) return@setOnClickListener
                val info = rows[position].actionInfo
                actionsInterface.onLeadClicked(info.leadPK)
            }

            optionsView.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION || position >= rows.size) return@setOnClickListener
                val info = rows[position].actionInfo
                actionsInterface.onLeadOptions(info)
            }
        }
    }

    inner class ActionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.lead_action_title)
        val upcomingView: TextView = itemView.findViewById(R.id.upcoming_text)
        val actionButton = itemView.findViewById<View>(R.id.lead_action_button) as Button

        init {
            actionButton.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION || position >= rows.size) return@setOnClickListener
                val item = rows[position].pathItem
                // Only action rows reach here, but pathItem is nullable, so a missing item sends
                // no callback.
                if (item != null) {
                    actionsInterface.onPathItemClicked(rows[position].actionInfo, item)
                }
            }
        }
    }
}
