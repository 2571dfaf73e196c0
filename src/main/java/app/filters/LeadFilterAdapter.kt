/*
 * Shows the options of one lead filter as checkbox rows and keeps each option's `isActive` flag in
 * step with its box. Toggling a box writes the new state into the shared `LeadSortFilterItem` and
 * reports the row position to `FilterChangeListener`. `setItems`, `selectAll` and `toggleAll`
 * change the list in bulk and then refresh it. The typed getters read the result back, and only
 * the one matching `filterType` returns anything. Alert, status and type getters copy each row's
 * flag onto its data model, while the path getters report the rows flagged on or off the path.
 */
package app.filters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.ContactStatus
import com.dornera.mainSDK.data.models.contacts.ContactType
import com.dornera.mainSDK.data.models.messages.AlertType
import com.dornera.mainSDK.data.models.sort_filter.LeadSortFilterItem
import com.dornera.mainSDK.data.models.sort_filter.LeadSortFilterItem.LeadSortFilterType

import app.core.ThemeStyler

class LeadFilterAdapter(
    private val listener: FilterChangeListener,
    private val filterType: LeadSortFilterType
) : BaseAdapter() {

    interface FilterChangeListener {
        fun onFilterChanged(position: Int)
    }

    private lateinit var context: Context
    private val items = ArrayList<LeadSortFilterItem>()

    /**
     * Returns null for other filter types or for lists with fewer than two rows, so one alert row
     * also gives null. Otherwise each row's `data` is cast to `AlertType` and its `isActive` is
     * overwritten in place from the row.
     */
    val selectedAlerts: ArrayList<AlertType>?
        get() {
            if (filterType != LeadSortFilterType.TYPE_ALERT || items.size <= 1) {
                return null
            }

            return items.map {
                val alertType = it.data as AlertType
                alertType.apply { isActive = it.isActive }
            } as? ArrayList<AlertType>
        }

    // Null when the filter is not a path filter or no item matches
    val pathOffState: Boolean?
        get() {
            // When several rows have `isOnPathActive` false, the last one wins. Rows where it is
            // null match neither path getter.
            var state: Boolean? = null
            if (filterType == LeadSortFilterType.TYPE_PATH) {
                for (item in items) {
                    if (item.isOnPathActive == false) {
                        state = item.isActive
                    }
                }
            }
            return state
        }

    /**
     * Mirrors `pathOffState` for rows with `isOnPathActive` true, and again the last match decides
     * the result.
     */
    val pathOnState: Boolean?
        get() {
            var state: Boolean? = null
            if (filterType == LeadSortFilterType.TYPE_PATH) {
                for (item in items) {
                    if (item.isOnPathActive == true) {
                        state = item.isActive
                    }
                }
            }
            return state
        }

    /**
     * Same rules as `selectedAlerts`, applied to `ContactStatus` data.
     */
    val selectedStatuses: ArrayList<ContactStatus>?
        get() {
            if (filterType != LeadSortFilterType.TYPE_STATUS || items.size <= 1) {
                return null
            }

            return items.map {
                val contactStatus = it.data as ContactStatus
                contactStatus.apply { isActive = it.isActive }
            } as? ArrayList<ContactStatus>
        }

    /**
     * Same rules as `selectedAlerts`, applied to `ContactType` data.
     */
    val selectedTypes: ArrayList<ContactType>?
        get() {
            if (filterType != LeadSortFilterType.TYPE_TYPES || items.size <= 1) {
                return null
            }

            return items.map {
                val contactType = it.data as ContactType
                contactType.apply { isActive = it.isActive }
            } as? ArrayList<ContactType>
        }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a new row on every call and ignores `convertView`. `context` is only initialised
     * here, so it stays unset until the first row is drawn.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        context = parent.context
        val inflater = LayoutInflater.from(context)
        val rowView = inflater.inflate(R.layout.list_item_filter_switch, parent, false)

        val switchText: TextView = rowView.findViewById(R.id.tv_title)
        val switchController: CheckBox = rowView.findViewById(R.id.checkbox)
        ThemeStyler.instance.tintCheckBox(switchController)

        val item = items[position]
        switchText.text = item.title
        // The initial state is set before the change listener is attached, so binding a row does
        // not fire `onFilterChanged`.
        switchController.isChecked = item.isActive
        switchController.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            item.isActive = isChecked
            this.listener.onFilterChanged(position)
        }

        return rowView
    }

    /**
     * Returns true for an empty list, because no row is inactive.
     */
    fun areAllActive(): Boolean {
        var allActive = true
        for (item in items) {
            if (!item.isActive) allActive = false
        }
        return allActive
    }

    /**
     * Copies the row references into the internal list. Later changes to `arr` itself do not
     * affect the adapter, but checkbox changes are made on the same item objects the caller holds.
     */
    fun setItems(arr: ArrayList<LeadSortFilterItem>) {
        items.clear()
        if (!arr.isEmpty()) {
            items.addAll(arr)
        }
        notifyDataSetChanged()
    }

    fun selectAll() {
        for (item in items) {
            item.isActive = true
        }
        notifyDataSetChanged()
    }

    /**
     * When every row is on, all rows are switched off; otherwise all rows are switched on. For
     * example, [on, off] becomes [on, on], and [on, on] becomes [off, off]. An empty list counts
     * as all on, so nothing changes.
     */
    fun toggleAll() {
        var toggleState = true
        if (areAllActive()) toggleState = false
        for (item in items) {
            item.isActive = toggleState
        }
        notifyDataSetChanged()
    }
}
