/*
 * Holds a landmark's key, the key of its section, its name, a polygon point string and a sort
 * order, filled from JSON by Gson and parcelable for Android. It is the innermost record of the
 * venue parcel format and has no nested list. writeToParcel writes four strings and one int, and
 * createFromParcel reads them back in the same order.
 */
package com.dornera.mainSDK.data.models.events

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventVenueLandmark(
    @SerializedName("Key")
    var key: String? = null,

    @SerializedName("VenueSectionFK")
    val venueSectionFK: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("PolygonPoints")
    var polygonPoints: String? = null,

    @SerializedName("SortOrder")
    var sortOrder: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString and readString carry null across the parcel, so fields missing from the JSON are
     * still null after unparceling.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.key)
        out.writeString(this.venueSectionFK)
        out.writeString(this.name)
        out.writeString(this.polygonPoints)
        // sortOrder is written last and read last; inside a section's parcel, the next landmark's
        // key starts right after it.
        out.writeInt(this.sortOrder)

    }

    class Creator : Parcelable.Creator<EventVenueLandmark> {
        override fun createFromParcel(parcel: Parcel): EventVenueLandmark {
            val key = parcel.readString()
            val venueSectionFK = parcel.readString()
            val name = parcel.readString()
            val polygonPoints = parcel.readString()
            val sortOrder = parcel.readInt()

            return EventVenueLandmark(
                key = key,
                venueSectionFK = venueSectionFK,
                name = name,
                polygonPoints = polygonPoints,
                sortOrder = sortOrder
            )
        }

        override fun newArray(size: Int): Array<EventVenueLandmark?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventVenueLandmark> = Creator()
    }
}
