/*
 * Shows venue sections as a list of themed buttons, each labelled with the section's short name.
 * Tapping a button passes that section to the optional VenueSectionListener. The adapter works on
 * the list given to its constructor, and updateSections replaces that list's contents in place.
 */
package app.venues

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import app.core.ThemeManager
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventVenueSection

/**
 * Without a listener the buttons still render, but taps do nothing.
 */
class VenueSectionAdapter(private var context: Context,
                          private var venueSections: ArrayList<EventVenueSection>,
                          private var listener: VenueSectionListener? = null) : BaseAdapter() {
    /**
     * The constructor's list is cleared and refilled, so the caller's list is changed as well.
     */
    fun updateSections(sections: ArrayList<EventVenueSection>) {
        venueSections.clear()
        venueSections.addAll(sections)
        notifyDataSetChanged()
    }
    override fun getCount(): Int {
        return venueSections.size
    }

    override fun getItem(position: Int): EventVenueSection {
        return venueSections[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.list_item_event_venue_section, null)
        val venueSection = getItem(position)
        val btSection = view?.findViewById<Button>(R.id.sectionButton)
        // A null short name shows as an empty label.
        btSection?.text = venueSection.shortName ?: ""
        btSection?.setOnClickListener {
            listener?.onSectionSelected(venueSection)
        }
        ThemeManager.styleButton(btSection)
        return view
    }
}
