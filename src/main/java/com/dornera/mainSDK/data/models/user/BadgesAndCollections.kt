/*
 * Holds the lists of loose badges and badge collections parsed from JSON under the Badges and
 * Collections keys. It parcels them as two count-prefixed sequences: all badges first, then all
 * collections. createFromParcel reads the counts and items in that same order, handing each item
 * to the matching CREATOR.
 */
package com.dornera.mainSDK.data.models.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BadgesAndCollections(
    @SerializedName("Badges")
    var badges: ArrayList<Badge> = arrayListOf(),
    @SerializedName("Collections")
    var collections: ArrayList<BadgeCollection> = arrayListOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(badges.size)
        for (badge in badges) {
            badge.writeToParcel(parcel, flags)
        }
        // The collections block starts only after every badge has been written, so the reader must
        // consume exactly badgeCount badges before reading this count.
        parcel.writeInt(collections.size)
        for (collection in collections) {
            collection.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BadgesAndCollections> {
        override fun createFromParcel(parcel: Parcel): BadgesAndCollections {
            val badgeCount = parcel.readInt()
            // The count sets the initial capacity; with a count of 0 the loop does not run and an
            // empty list is kept.
            val badges = ArrayList<Badge>(badgeCount)
            for (i in 0 until badgeCount) {
                val item = Badge.CREATOR.createFromParcel(parcel)

                badges.add(item)
            }
            val collectionCount = parcel.readInt()
            val collections = ArrayList<BadgeCollection>(collectionCount)
            for (i in 0 until collectionCount) {
                val item = BadgeCollection.CREATOR.createFromParcel(parcel)

                collections.add(item)
            }
            return BadgesAndCollections(badges, collections)
        }

        override fun newArray(size: Int): Array<BadgesAndCollections?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BadgesAndCollections> = Creator()
    }
}
