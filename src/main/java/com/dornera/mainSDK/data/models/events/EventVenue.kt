/*
 * Holds a venue's key, name, three address lines, image and its list of sections, filled from JSON
 * by Gson through the SerializedName keys and passed between Android components as a Parcelable.
 * writeToParcel writes the six strings in a fixed order, then the section count, then each section
 * inline through that section's own writeToParcel. Creator.createFromParcel reads the same
 * sequence back and rebuilds each section with EventVenueSection.CREATOR. The parcel carries no
 * field names, so the writer and reader must change together: reordering one shifts every later
 * read.
 */
package com.dornera.mainSDK.data.models.events

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventVenue(
    @SerializedName("EventVenueKey")
    var eventVenueKey: String? = null,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("Address1")
    var address1: String? = null,
    @SerializedName("Address2")
    var address2: String? = null,
    @SerializedName("Address3")
    var address3: String? = null,
    @SerializedName("Image")
    var image: String? = null,
    @SerializedName("VenueSections")
    var venueSections:ArrayList<EventVenueSection> = arrayListOf()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.eventVenueKey)
        out.writeString(this.name)
        out.writeString(this.address1)
        out.writeString(this.address2)
        out.writeString(this.address3)
        out.writeString(this.image)
        // The count goes before the sections so the reader knows how many nested records follow;
        // an empty list writes only 0.
        out.writeInt(venueSections.size)
        for (sec in venueSections) {
            sec.writeToParcel(out, flags)
        }
    }

    class Creator : Parcelable.Creator<EventVenue> {
        override fun createFromParcel(parcel: Parcel): EventVenue {
            val eventVenueKey = parcel.readString()
            val name = parcel.readString()
            val address1 = parcel.readString()
            val address2 = parcel.readString()
            val address3 = parcel.readString()
            val image = parcel.readString()

            val listSize = parcel.readInt()
            // The capacity is preset to the count; a count of 0 gives an empty list, and the loop
            // below does not run.
            val venueSectionList = ArrayList<EventVenueSection>(listSize)
            for (i in 0..<listSize) {
                // Each section reads its own fields and landmarks, so the parcel is left at the
                // start of the next section or at the end.
                venueSectionList.add(EventVenueSection.CREATOR.createFromParcel(parcel))
            }
            return EventVenue(
                eventVenueKey = eventVenueKey,
                name = name,
                address1 = address1,
                address2 = address2,
                address3 = address3,
                image = image,
                venueSections = venueSectionList
            )
        }

        override fun newArray(size: Int): Array<EventVenue?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventVenue> = Creator()
    }
}
