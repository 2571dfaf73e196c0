/*
 * Supplies a list view with rows built from a mutable list of MyEvent entries. Each entry's
 * eventType string picks the layout: plain events, upcoming events with or without a toggle
 * switch, section headers, empty placeholders, or a progress row. Callers fill the list through
 * setEvents or the add methods. The add methods change the list without notifying, so the owner
 * must refresh the view after using them. Toggling an upcoming event's switch updates the matching
 * entries held by ThemeManager and saves them.
 */
package myevents

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import app.core.ImageCache
import app.core.ThemeManager
import app.core.ThemeStyler
import app.format.DateUtils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.events.EventUpcomingEvent
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent
import com.dornera.mainSDK.ui.components.TopCropImageView

/**
 * The list passed in is held by reference and changed in place, so the caller's list and
 * eventsList see every change made here.
 */
class MyEventsAdapter(private val events:ArrayList<MyEvent>) : BaseAdapter() {
    override fun getCount(): Int {
        return events.size
    }

    override fun getItem( position:Int):MyEvent {
        return events.get(position);
    }

    override fun getItemId( position:Int):Long {
        // A row's id is its member id converted to Long, not its position.
        return events.get(position).eventMemberID.toLong()
    }

    @SuppressLint("WrongViewCast")
    override fun getView( position:Int,  convertView:View? ,  parent:ViewGroup?): View {
        var convertView = convertView
        val myEvent = getItem(position)
        // Fallback row that stays empty when eventType matches none of the branches below, for
        // example null or an unknown string.
        convertView = View(SMApplication.getContext())
        if (myEvent.eventType == "event") {
            convertView = LayoutInflater.from(SMApplication.getContext())
                .inflate(R.layout.list_item_event_with_arrow, null)

            // The safe cast leaves headerName null when the layout has no title view, and the text
            // assignment is then skipped.
            val headerName =
                convertView.findViewById<View>(com.jeunesseglobal.JMobile.R.id.title) as TextView?
            headerName?.text = myEvent.name ?: ""
            ThemeStyler.applyStandardTextColorBook(headerName)

            val headerStartDateTime =
                convertView.findViewById<View>(R.id.description) as TextView
            headerStartDateTime.text =
                DateUtils.formatIsoDateTimeLocal(myEvent.startDate) ?: ""
            ThemeStyler.applyStandardTextColorBook(headerStartDateTime)
        } else if (myEvent.eventType == "upcoming_event") {
            convertView =
                LayoutInflater.from(SMApplication.getContext())
                    .inflate(R.layout.list_item_myevents_upcomingevent, null)
            // Scans every upcoming event held by ThemeManager without breaking out of the loop, so
            // with duplicate keys the last match wins; with no match the switch below shows off.
            var myUpcomingEvent: EventUpcomingEvent? = null
            for (upcomingEvent in ThemeManager.getUpcomingEvents()) {
                if (myEvent.upcomingEventKey == upcomingEvent.eventKey) {
                    myUpcomingEvent = upcomingEvent
                }
            }
            // Each image loads through ImageCache with a callback that sets the drawable only if
            // the view was found; the URL is passed as both of the first two arguments.
            val backgroundImage =
                convertView.findViewById<View>(R.id.backgroundImage) as TopCropImageView?
            ImageCache.loadImage(
                myEvent.backgroundURL,
                myEvent.backgroundURL,
                ImageCachedType.EVENTTHEME
            ) { drawable -> backgroundImage?.setImageDrawable(drawable) }
            val iconImage =
                convertView.findViewById<View>(R.id.iconImage) as ImageView?
            ImageCache.loadImage(
                myEvent.iconImageURL,
                myEvent.iconImageURL,
                ImageCachedType.EVENTTHEME
            ) { drawable -> iconImage?.setImageDrawable(drawable) }
            val logoImage =
                convertView.findViewById<View>(R.id.logoImage) as ImageView?
            ImageCache.loadImage(
                myEvent.logoImageURL,
                myEvent.logoImageURL,
                ImageCachedType.EVENTTHEME
            ) { drawable -> logoImage?.setImageDrawable(drawable) }

            // isChecked is set before the listener is attached, so showing the stored state does
            // not mark the event as set manually or trigger a save.
            val eventSwitch = convertView.findViewById<View>(R.id.eventSwitch) as Switch
            eventSwitch.isChecked = myUpcomingEvent?.isActive ?: false
            ThemeStyler.tintSwitch(eventSwitch, eventSwitch.isChecked)
            // Every ThemeManager entry with the same key is marked as set manually, given the new
            // state and flagged as a user preference. notifyDataSetChanged runs once per matched
            // entry, which rebuilds the rows, and the whole list is saved once after the loop.
            eventSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                ThemeStyler.tintSwitch(eventSwitch, isChecked)
                for (upcomingEvent in ThemeManager.getUpcomingEvents()) {
                    if (upcomingEvent.eventKey == myEvent.upcomingEventKey) {
                        upcomingEvent.setManually = true
                        upcomingEvent.isActive = isChecked
                        upcomingEvent.userPreferences = true
                        notifyDataSetChanged()
                    }
                }
                ThemeManager.saveUpcomingEvents()
            }
        } else if (myEvent.eventType == "upcoming_event_arrow") {
            convertView =
                LayoutInflater.from(SMApplication.getContext())
                    .inflate(R.layout.list_item_myevents_upcomingevent_arrow, null)
            var myUpcomingEvent: EventUpcomingEvent? = null
            for (upcomingEvent in ThemeManager.getUpcomingEvents()) {
                if (myEvent.upcomingEventKey == upcomingEvent.eventKey) {
                    myUpcomingEvent = upcomingEvent
                }
            }
            // The row shows only the event's images, so it carries the event's name for accessibility services.
            convertView.contentDescription = myUpcomingEvent?.eventName
            // This variant has no switch; MyEventsViewModel.openUpcomingEvent acts only on rows of
            // this type.
            val backgroundImage =
                convertView.findViewById<View>(R.id.backgroundImage) as TopCropImageView?
            ImageCache.loadImage(
                myEvent.backgroundURL,
                myEvent.backgroundURL,
                ImageCachedType.EVENTTHEME
            ) { drawable -> backgroundImage?.setImageDrawable(drawable) }
            val iconImage =
                convertView.findViewById<View>(R.id.iconImage) as ImageView?
            ImageCache.loadImage(
                myEvent.iconImageURL,
                myEvent.iconImageURL,
                ImageCachedType.EVENTTHEME
            ) { drawable -> iconImage?.setImageDrawable(drawable) }
            val logoImage =
                convertView.findViewById<View>(R.id.logoImage) as ImageView?
            ImageCache.loadImage(
                myEvent.logoImageURL,
                myEvent.logoImageURL,
                ImageCachedType.EVENTTHEME
            ) { drawable -> logoImage?.setImageDrawable(drawable) }
        } else if (myEvent.eventType == "header") {
            // Header rows get their name from addTicketsHeader or addOngoingHeader.
            convertView = LayoutInflater.from(SMApplication.getContext())
                .inflate(R.layout.list_item_myevents_header, null)
            val headerTextView =
                convertView.findViewById<View>(R.id.headerText) as TextView?
            headerTextView?.text = myEvent.name ?: ""
        } else if (myEvent.eventType == "event_empty") {
            convertView = LayoutInflater.from(SMApplication.getContext())
                .inflate(R.layout.empty_event_item, null)


            // The text colour is styled only when the layout actually contains this view.
            val textEventsEmpty =
                convertView.findViewById<View>(R.id.text_events_empty) as TextView?
            if (textEventsEmpty != null)
                ThemeStyler.applyStandardTextColorBook(textEventsEmpty)

        } else if (myEvent.eventType == "progress") {
            // Progress rows need no data binding; the inflated layout is returned as it is.
            convertView =
                LayoutInflater.from(SMApplication.getContext()).inflate(R.layout.progress_item, null)
        } else if (myEvent.eventType == "ticket_empty") {
            convertView =
                LayoutInflater.from(SMApplication.getContext())
                    .inflate(R.layout.empty_ticket_item, null)


            val textTicketsEmpty =
                convertView.findViewById<View>(R.id.text_tickets_empty) as TextView?
            if (textTicketsEmpty != null)
                ThemeStyler.applyStandardTextColorBook(textTicketsEmpty)
        }
        return convertView
    }

    /**
     * Replaces all entries with a single event_empty row and notifies the view; setEvents calls it
     * when given an empty list.
     */
    private fun showEmptyState() {
        events.clear()
        val emptyEvent = MyEvent()
        emptyEvent.eventType = "event_empty"
        events.add(emptyEvent)
        notifyDataSetChanged()
    }

    /**
     * Appends an event_empty row without clearing the list or notifying, unlike showEmptyState.
     */
    fun addEmptyItem() {
        val emptyEvent = MyEvent()
        emptyEvent.eventType = "event_empty"
        events.add(emptyEvent)
    }

    fun addEvent(myEvent: MyEvent) {
        events.add(myEvent)
    }

    /**
     * Appends all the given events in order, without notifying.
     */
    fun addEvents(myEvents: ArrayList<MyEvent>) {
        events.addAll(myEvents)
    }

    fun addProgressItem() {
        val progressItem = MyEvent()
        progressItem.eventType = "progress"
        events.add(progressItem)
    }

    /**
     * The header text comes from a string resource read through the application context.
     */
    fun addTicketsHeader() {
        val header = MyEvent()
        header.name =
            SMApplication.getContext().getString(R.string.myevents_tickets)
        header.eventType = "header"
        events.add(header)
    }

    fun addOngoingHeader() {
        val header = MyEvent()
        header.name =
            SMApplication.getContext().getString(R.string.myevents_ongoingevents)
        header.eventType = "header"
        events.add(header)
    }

    fun clearEvents() {
        events.clear()
    }

    /**
     * Returns the held list itself, so changes made through it affect the adapter's rows without
     * any notification.
     */
    val eventsList: ArrayList<MyEvent>
        get() = events

    /**
     * Empty input shows the single placeholder row. Otherwise the elements are copied into the
     * held list, which keeps its identity, and the view is notified.
     */
    fun setEvents(events: ArrayList<MyEvent>) {
        if (events.isEmpty()) {
            showEmptyState()
        } else {
            this.events.clear()
            this.events.addAll(events)
            notifyDataSetChanged()
        }
    }
}
