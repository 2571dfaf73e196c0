package com.dornera.mainSDK.data.models.adminevents

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Represents a Category for Admin Events.
 * A Parcelable.
 *
 * @property id Unique identifier
 * @property name Name of the category
 */
data class AdminEventsCategory (
	@SerializedName(value = "ID") val id: Int =0,
	@SerializedName(value = "Name") val name: String? = null
): Parcelable {

	/**
	 * Write order must mirror createFromParcel: id first, then name.
	 */
	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeInt(id)
		out.writeString(name)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<AdminEventsCategory> {
		override fun createFromParcel(parcel: Parcel): AdminEventsCategory {
			// Reads id then name, the same order writeToParcel wrote them; a nullable name
			// round-trips as null.
			return AdminEventsCategory(parcel.readInt(), parcel.readString())
		}

		override fun newArray(size: Int): Array<AdminEventsCategory?> {
			return arrayOfNulls(size)
		}
	}
}
