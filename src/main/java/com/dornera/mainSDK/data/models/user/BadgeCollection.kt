/*
 * Holds one named, sortable group of badges as parsed from JSON by Gson through the SerializedName
 * keys, and carries it between Android components as a Parcelable. writeToParcel flattens the
 * scalar fields and then the badge list as a count followed by each badge's own parcel data.
 * Creator.createFromParcel reads the same values back in exactly the same order and rebuilds the
 * list with Badge.CREATOR. The static CREATOR field is what the Android framework looks up when
 * unparcelling.
 */
package com.dornera.mainSDK.data.models.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BadgeCollection(
    @SerializedName("BadgeCollectionPK")
    var badgeCollectionPK: Long = 0L,
    @SerializedName("BadgeCollectionKey")
    var badgeCollectionKey: String? = null,
    @SerializedName("CultureName")
    var cultureName: String? = null,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("IsHidden")
    var isHidden: Boolean = false,
    @SerializedName("SortOrder")
    var sortOrder: Int = 0,
    @SerializedName("CollectionBadges")
    var collectionBadges: ArrayList<Badge> = arrayListOf()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(badgeCollectionPK)
        parcel.writeString(badgeCollectionKey)
        parcel.writeString(cultureName)
        parcel.writeString(name)
        // The flag is written as an int, 1 for true and 0 for false, and the reader treats any
        // nonzero value as true.
        parcel.writeInt(if (isHidden) 1 else 0)
        parcel.writeInt(sortOrder)
        // The size is written before the items so the reader knows how many badges follow; an
        // empty list writes just 0.
        parcel.writeInt(collectionBadges.size)
        for (badge in collectionBadges) {
            badge.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BadgeCollection> {
        override fun createFromParcel(parcel: Parcel): BadgeCollection {
            val badgeCollectionPK = parcel.readLong()
            val badgeCollectionKey = parcel.readString()
            val cultureName = parcel.readString()
            val name = parcel.readString()
            val isHidden = parcel.readInt() != 0
            val sortOrder = parcel.readInt()

            val count = parcel.readInt()
            val collectionBadges = ArrayList<Badge>(count)
            for (i in 0 until count) {
                val badge =
                    Badge.CREATOR.createFromParcel(parcel)
                collectionBadges.add(badge)
            }
            return BadgeCollection(
                badgeCollectionPK,
                badgeCollectionKey,
                cultureName,
                name,
                isHidden,
                sortOrder,
                collectionBadges
            )
        }

        override fun newArray(size: Int): Array<BadgeCollection?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BadgeCollection> = Creator()
    }
}
