/*
 * Holds one section of a venue: its key, name, short name, map image URL, sort order and
 * landmarks, filled from JSON by Gson and parceled inside EventVenue. Its parcel layout is four
 * strings, the sort order, the landmark count, then each landmark written by
 * EventVenueLandmark.writeToParcel. createFromParcel reads the same sequence and builds each
 * landmark with EventVenueLandmark.CREATOR. EventVenue's reader calls this Creator directly for
 * each section, so changing the order here also changes the venue's parcel format.
 */
package com.dornera.mainSDK.data.models.events

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventVenueSection(
    @SerializedName("Key")
    var key: String? = null,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("ShortName")
    var shortName: String? = null,
    @SerializedName("MapImageUrl")
    var mapImageURL: String? =null,
    @SerializedName("SortOrder")
    var sortOrder: Int = 0,
    @SerializedName("VenueLandmarks")
    var venueLandmarks:ArrayList<EventVenueLandmark> = arrayListOf()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.key)
        out.writeString(this.name)
        out.writeString(this.shortName)
        out.writeString(this.mapImageURL)
        out.writeInt(this.sortOrder)
        // With two landmarks, for example, this writes 2 followed by two landmark records of four
        // strings and one int each.
        out.writeInt(venueLandmarks.size)
        for (landmark in venueLandmarks) {
            landmark.writeToParcel(out, flags)
        }
    }

    class Creator : Parcelable.Creator<EventVenueSection> {
        override fun createFromParcel(parcel: Parcel): EventVenueSection {
            val key = parcel.readString()
            val name = parcel.readString()
            val shortName = parcel.readString()
            val mapImageURL = parcel.readString()
            val sortOrder = parcel.readInt()
            val listSize = parcel.readInt()
            val landmarkList = ArrayList<EventVenueLandmark>(listSize)
            // The loop runs listSize times, and a count of 0 leaves the list empty. Each call
            // moves the parcel past exactly one landmark.
            for (i in 0..<listSize) {
                landmarkList.add(EventVenueLandmark.CREATOR.createFromParcel(parcel))
            }
            return EventVenueSection(
                key = key,
                name = name,
                shortName = shortName,
                mapImageURL = mapImageURL,
                sortOrder = sortOrder,
                venueLandmarks = landmarkList
            )
        }

        override fun newArray(size: Int): Array<EventVenueSection?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventVenueSection> = Creator()
    }
}
