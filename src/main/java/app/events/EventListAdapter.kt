/*
 * Adapts a list of AdminEvent rows to a list widget, drawing header rows and event rows from two
 * different layouts chosen by each item's view type. updateEvents replaces the contents and asks
 * the widget to redraw. getCount, getItem and getView then read that same list by position.
 */
package app.events

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.format.DateUtils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.adminevents.AdminEvent
import com.dornera.mainSDK.data.models.adminevents.AdminEventTypeView

class EventListAdapter(private val context: Context, private val events: ArrayList<AdminEvent> = ArrayList()) :
    BaseAdapter() {

    override fun getItem(position: Int) = events[position]
    override fun getItemId(position: Int) = events[position].categoryId.toLong()

    /**
     * Copies the given rows into the adapter's own list, so later changes to currentEvents are not
     * seen until the next call.
     */
    fun updateEvents(currentEvents: ArrayList<AdminEvent>) {
        events.clear()
        events.addAll(currentEvents)
        notifyDataSetChanged()

    }

    override fun getCount(): Int {
        return events.size
    }


    /**
     * A new row view is inflated on every call; convertView is never reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // Returned as an empty view if the item's type matches neither branch.
        var view = View(context);

        val eventItem = getItem(position)

        when (eventItem.view) {
            AdminEventTypeView.HEADER -> {
                view = LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_myevents_header, null)
                view.findViewById<TextView>(R.id.headerText)?.apply {
                    text = eventItem.name ?: ""
                }

            }
            AdminEventTypeView.EVENT -> {
                view = LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_admin_events, null)

                view.findViewById<TextView>(R.id.titleTextView)?.apply {
                    text = eventItem.name ?: ""
                }
                view.findViewById<TextView>(R.id.dateTextView)?.apply {
                    // Event rows show the parsed date field, not the raw start date string.
                    text = DateUtils.formatShortDate(eventItem.date)
                }

            }
        }

        return view;
    }

}
