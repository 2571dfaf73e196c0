/*
 * Holds a named group of contacts from JSON and writes it to an Android Parcel by hand.
 * writeToParcel and createFromParcel must keep the same order: id, name, description, a contact
 * count, then each contact as a Serializable. On reading, each contact is cast back to Contact.
 */
package com.dornera.mainSDK.data.models.contacts

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ContactsGroup(@SerializedName("GroupPK") var groupPK: Long = 0,
                         @SerializedName("Name") var name: String? = null,
                         @SerializedName("Description") var description: String? = null,
                         @SerializedName("Leads") var contacts: ArrayList<Contact> = ArrayList()) : Parcelable {

    /**
     * selected is outside the constructor, so it is never parceled and is not part of equals, and
     * a restored group starts unselected.
     */
    var selected = false

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(groupPK)
        out.writeString(name)
        out.writeString(description)
        out.writeInt(contacts.size)
        for (contact in contacts) out.writeSerializable(contact)
    }

    companion object CREATOR : Parcelable.Creator<ContactsGroup> {
        override fun createFromParcel(parcel: Parcel): ContactsGroup {
            val groupPK = parcel.readLong()
            val name = parcel.readString()
            val description = parcel.readString()
            // The count tells the reader how many contacts follow, so a count of 3 leads to three
            // readSerializable calls.
            val size = parcel.readInt()
            val contacts = arrayListOf<Contact>()
            (0 until size)
                    .mapTo(contacts) { parcel.readSerializable() as Contact }
            return ContactsGroup(groupPK, name, description, contacts)
        }

        override fun newArray(size: Int): Array<ContactsGroup?> {
            return arrayOfNulls(size)
        }
    }
}
