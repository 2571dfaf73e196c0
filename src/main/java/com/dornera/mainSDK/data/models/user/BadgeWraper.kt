/*
 * Holds either a badge or a badge collection, flagged by isCollection, together with a sort order,
 * and parcels these in a fixed field order.
 */
package com.dornera.mainSDK.data.models.user

import android.os.Parcel
import android.os.Parcelable

/**
 * @purpose A wrapper for either a badge or a badge collection.
 */
data class BadgeWraper(
    var isCollection: Boolean = false,
    var badge: Badge? = null,
    var collection: BadgeCollection? = null,
    var sortOrder: Int = 0
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isCollection) 1 else 0)
        // Each nullable part is preceded by a 1 or 0 presence marker so the reader knows whether a
        // nested object follows; a null writes only the 0.
        if (badge == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            badge?.writeToParcel(parcel, flags)
        }
        if (collection == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            collection?.writeToParcel(parcel, flags)
        }
        parcel.writeInt(sortOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BadgeWraper> {
        override fun createFromParcel(parcel: Parcel): BadgeWraper {
            // Kotlin evaluates these arguments left to right, so the reads happen in the same
            // order as writeToParcel wrote them; reordering the arguments would misread the
            // parcel.
            return BadgeWraper(
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else Badge.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else BadgeCollection.CREATOR.createFromParcel(parcel),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<BadgeWraper?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BadgeWraper> = Creator()
    }
}
