/*
 * Holds one lead's contact details and its path items, mapped from JSON keys by Gson, and passes
 * the whole object between Android components through a Parcel. Two computed properties derive a
 * display name and the latest item date. Writing and reading the Parcel must use the same field
 * order.
 */
package com.dornera.mainSDK.data.models.actionpath

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class PelraTecInfo(
    @SerializedName("LeadPK")
    var leadPK: Long = 0,
    @SerializedName("FirstName")
    var firstName: String? = null,
    @SerializedName("LastName")
    var lastName: String? = null,
    @SerializedName("Phone")
    var phone: String? = null,
    @SerializedName("Email")
    var email: String? = null,
    @SerializedName("ActionPathItems")
    var actionItems: ArrayList<PelraTecPathItem> = arrayListOf()
) : Parcelable {
    // Always built from first and last name; a value set here is stored but never read back.
    var fullName: String? = null
        get() {
            // Each part is added only when non-null, so "Ann" with no last name gives "Ann " with
            // a trailing space; both null give an empty string, never null.
            var result = ""
            if (firstName != null) result += firstName + " "
            if (lastName != null) result += lastName
            return result
        }

    val recentDate: Date?
        get() {
            var date: Date? = null
            // Keeps the latest non-null actionDate; returns null when the list is empty or no item
            // has a date.
            for (item in actionItems) {
                if (item.actionDate != null) {
                    if (date == null || item.actionDate!!.after(date)) date = item.actionDate
                }
            }
            return date
        }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(leadPK)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(phone)
        out.writeString(email)
        // The count goes first so createFromParcel knows how many items follow; each item then
        // writes its own fields inline.
        out.writeInt(actionItems.size)
        for (item in actionItems) {
            item.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PelraTecInfo> {
        override fun createFromParcel(parcel: Parcel): PelraTecInfo {
            // Reads follow the exact order of writeToParcel; any mismatch shifts every later
            // value.
            val leadPK = parcel.readLong()
            val firstName = parcel.readString()
            val lastName = parcel.readString()
            val phone = parcel.readString()
            val email = parcel.readString()
            val size = parcel.readInt()
            val items = mutableListOf<PelraTecPathItem>()
            for (i in 0 until size) {
                items.add(PelraTecPathItem.CREATOR.createFromParcel(parcel))
            }
            // Copied into an ArrayList because the constructor parameter needs that type.
            return PelraTecInfo(leadPK, firstName, lastName, phone, email, ArrayList(items))
        }

        override fun newArray(size: Int): Array<PelraTecInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field so the Android Parcelable framework can find the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PelraTecInfo> = Creator()
    }
}
