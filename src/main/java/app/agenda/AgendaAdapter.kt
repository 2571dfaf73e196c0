/*
 * Renders a flat list of TalteTix entries as a table in which each entry is either a date header
 * row or an agenda row. getView picks the layout from agendaItem, fills in the text, applies
 * ThemeManager styling and wires the follow icon to toggleFollow. toggleFollow swaps the icon and
 * passes the entry to the optional AgendaFollowListener. The caller owns the backing list, and
 * updateAgendas replaces its contents in place.
 */
package app.agenda

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ThemeManager
import app.format.DateUtils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.events.TalteTix

class AgendaAdapter(
        private val agendas: ArrayList<TalteTix>,
        private val listener: AgendaFollowListener?
) : BaseAdapter() {

    override fun getCount(): Int {
        return agendas.size
    }

    override fun getItem(position: Int): TalteTix {
        return agendas[position]
    }

    /**
     * Ids are positions, so they change whenever updateAgendas replaces or reorders the rows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Mutates the list passed to the constructor, so the caller's reference sees the same
     * contents; notifyDataSetChanged then redraws every row.
     */
    fun updateAgendas(newAgendas: ArrayList<TalteTix>) {
        agendas.clear()
        agendas.addAll(newAgendas)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val agenda = getItem(position)
        val view: View

        // Only HEADER gets the header layout, which shows just the name; every other agendaItem
        // value takes the agenda-row layout below.
        if (agenda.agendaItem == TalteTix.AgendaItem.HEADER) {
            // Header row
            view = LayoutInflater.from(SMApplication.appContext)
                .inflate(R.layout.list_item_event_header, parent, false)

            val headerText = view.findViewById<TextView>(R.id.headerText)
            headerText?.text = agenda.name ?: ""

            ThemeManager.styleTableHeaderBackground(view)
            ThemeManager.styleTableHeaderText(headerText)
        } else {
            // Item row
            view = LayoutInflater.from(SMApplication.appContext)
                .inflate(R.layout.list_item_event_agenda, parent, false)

            val favoriteIcon = view.findViewById<ImageView>(R.id.followIcon)
            // The row is inflated fresh on each call, so the lambda always toggles the agenda
            // bound to this position at bind time.
            favoriteIcon?.setOnClickListener { v ->
                toggleFollow(agenda, this, favoriteIcon, v)
            }

            val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
            val dateTextView = view.findViewById<TextView>(R.id.dateTextView)
            val arrowIcon = view.findViewById<ImageView>(R.id.arrowIcon)

            ThemeManager.styleTableCellBackground(view)
            ThemeManager.styleTableCellTitle(titleTextView)
            ThemeManager.styleTableCellSubtitle(dateTextView)

            // Follow Icon
            if (agenda.isFollowed) {
                // The icon reflects isFollowed at bind time; a tap later shows the opposite image
                // without rebuilding the row.
                ThemeManager.loadThemeImageByKey(ThemeManager.favoriteActiveKey) { drawable ->
                    favoriteIcon?.setImageDrawable(drawable)
                }
            } else {
                ThemeManager.loadThemeImageByKey(ThemeManager.favoriteInactiveKey) { drawable ->
                    favoriteIcon?.setImageDrawable(drawable)
                }
            }

            titleTextView?.text = agenda.name ?: ""

            // Date Label
            if (agenda.startDate == null && agenda.endDate == null) {
                dateTextView?.visibility = View.GONE
            } else {
                // The label is shown when at least one bound is present, so formatEventTimeRange
                // may receive a null start or end.
                dateTextView?.visibility = View.VISIBLE
                dateTextView?.text = DateUtils.formatEventTimeRange(agenda.startDate, agenda.endDate)
            }

            // Chevron using Theme Drawable
            ThemeManager.loadThemeImageByKey(ThemeManager.detailDisclosureKey) { drawable ->
                arrowIcon?.setImageDrawable(drawable)
            }
        }

        return view
    }
    /**
     * Loads the image opposite to the current isFollowed, so a followed agenda gets the inactive
     * icon. It does not change isFollowed itself, and the listener is called after the image
     * request is made.
     */
    private fun toggleFollow(agenda: TalteTix, adapter: AgendaAdapter, followIcon: ImageView?, view: View) {
        val isFollowed = agenda.isFollowed
        if (isFollowed) {
            ThemeManager.loadThemeImageByKey(ThemeManager.favoriteInactiveKey) { drawable ->
                followIcon?.setImageDrawable(drawable)
            }
        } else {
            ThemeManager.loadThemeImageByKey(ThemeManager.favoriteActiveKey) { drawable ->
                followIcon?.setImageDrawable(drawable)
            }
        }

        adapter.listener?.onFollowToggled(agenda)
    }
}
