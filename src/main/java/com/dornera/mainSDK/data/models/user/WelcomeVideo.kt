/*
 * Describes one welcome video that Gson reads from JSON. It is Parcelable so it can travel in
 * Android bundles. writeToParcel and createFromParcel must keep the same field order, because a
 * Parcel is read back in exactly the order it was written.
 */
package com.dornera.mainSDK.data.models.user

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WelcomeVideo(
        @SerializedName("Title") var title: String? = null,
        @SerializedName("Description") var description: String? = null,
        @SerializedName("Filename") var fileName: String? = null,
        @SerializedName("FileURL") var url: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(fileName)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WelcomeVideo> {
        override fun createFromParcel(parcel: Parcel): WelcomeVideo {
            // The four reads map by position to title, description, fileName and url.
            return WelcomeVideo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<WelcomeVideo?> {
            // Returns a null-filled array of the requested size, as Parcelable.Creator requires.
            return arrayOfNulls(size)
        }
    }
}
