/*
 * Holds an admin event parsed by Gson and carries it between Android components as a Parcelable.
 * The last three fields have no JSON mapping and hold list display state. writeToParcel and
 * createFromParcel must write and read fields in the same order.
 */
package com.dornera.mainSDK.data.models.adminevents

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Represents an admin event. Might be paid or free.
 * A Parcelable
 */
data class AdminEvent (
	@SerializedName(value = "EventID") val eventId: Int = 0,
	@SerializedName(value = "CatID") val categoryId: Int = 0,
	@SerializedName(value = "Name") val name: String? = null,
	@SerializedName(value = "IsPaidEvent") val isPaidEvent: Boolean = false,
	@SerializedName(value = "StartDate") val startDate: String? = null,
	@SerializedName(value = "EndDate") val endDate: String? = null,
	@SerializedName(value = "LocationName") val locationName: String? = null,
	var view: AdminEventTypeView = AdminEventTypeView.EVENT,
	var date: Date = Date(),
	var headerIndex: Int = 0): Parcelable {

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeInt(eventId)
		out.writeInt(categoryId)
		out.writeString(name)
		// Written as 1 or 0, and read back as true for any nonzero int.
		out.writeInt(if (isPaidEvent) 1 else 0)
		out.writeString(startDate)
		out.writeString(endDate)
		out.writeString(locationName)
		// Stored by enum name and rebuilt with valueOf, which throws on a name with no matching
		// constant.
		out.writeString(view.name)
		out.writeSerializable(date)
		out.writeInt(headerIndex)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<AdminEvent> {
		override fun createFromParcel(parcel: Parcel): AdminEvent {
			// Arguments follow the order used in writeToParcel.
			return AdminEvent(
				parcel.readInt(),
				parcel.readInt(),
				parcel.readString(),
				parcel.readInt() != 0,
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				AdminEventTypeView.valueOf(parcel.readString()!!),
				parcel.readSerializable() as Date,
				parcel.readInt()
			)
		}

		override fun newArray(size: Int): Array<AdminEvent?> {
			return arrayOfNulls(size)
		}
	}
}
