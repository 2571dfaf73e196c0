/*
 * Reports which venue section the user picked from the section buttons.
 */
package app.venues

import com.dornera.mainSDK.data.models.events.EventVenueSection

interface VenueSectionListener {
    fun onSectionSelected(section: EventVenueSection)
}
