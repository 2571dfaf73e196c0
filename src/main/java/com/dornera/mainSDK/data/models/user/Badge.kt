/*
 * Data model for a badge, filled by Gson from the keyed JSON fields and passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle all
 * twelve fields in the same order and with the same types, or every later field is read shifted.
 * The CREATOR companion sends unparcelling through that constructor.
 */
package com.dornera.mainSDK.data.models.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

// Represents a badge assigned to the user.
data class Badge (
        @SerializedName ("BadgePK")
        var badgePK: Int = 0,

        @SerializedName ("BadgeKey")
        var badgeKey: String? = null,

        @SerializedName ("CultureName")
        var cultureName: String? = null,

        @SerializedName ("Name")
        var name: String? = null,

        @SerializedName ("Description")
        var description: String? = null,

        @SerializedName ("Points")
        var points: Int = 0,


        @SerializedName ("BadgeIcon")
        var badgeIcon: String? = null,

        @SerializedName ("BadgeSilhouetteIcon")
        var badgeSihouetteIcon: String? = null,

        @SerializedName ("BadgeImage")
        var badgeImage: String? = null,

        @SerializedName ("Hidden")
        var hidden: Boolean = false,

        @SerializedName ("DateAssigned")
        var dateAssigned: String? = null,

        @SerializedName ("SortOrder")
        var sortOrder: Int = 0
) : Parcelable {

    /**
     * A badge counts as earned when dateAssigned is neither null nor empty; the text is not
     * parsed, so any content counts as a date.
     */
    val isEarned: Boolean get() {
        val dateOfAssignment = dateAssigned ?: ""
        return dateOfAssignment.isNotEmpty()
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(badgePK)
        out.writeString(badgeKey)
        out.writeString(cultureName)
        out.writeString(name)
        out.writeString(description)
        out.writeInt(points)
        out.writeString(badgeIcon)
        out.writeString(badgeSihouetteIcon)
        out.writeString(badgeImage)
        // hidden is written as the int 1 or 0, and the constructor reads it back as readInt() !=
        // 0.
        out.writeInt((if (hidden) 1 else 0))
        out.writeString(dateAssigned)
        out.writeInt(sortOrder)
    }

    /**
     * Android finds the creator through the static field named CREATOR, which this named companion
     * object provides.
     */
    companion object CREATOR : Parcelable.Creator<Badge> {
        override fun createFromParcel(parcel: Parcel): Badge {
            return Badge(parcel)
        }

        /**
         * Every slot starts as null for the caller to fill.
         */
        override fun newArray(size: Int): Array<Badge?> {
            return arrayOfNulls(size)
        }
    }

    // Construct from parcelable.
    private constructor(parcel: Parcel):this(parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()!=0,
            parcel.readString(),
            parcel.readInt() )
    {
    }

}
