/*
 * Holds one training video record that Gson fills from JSON through the SerializedName keys, and
 * lets it pass between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor reads them back in exactly that order. Adding, removing
 * or reordering a field means changing both together, or later fields will read the wrong bytes.
 * CREATOR is the entry point the platform uses to rebuild instances.
 */
package com.dornera.mainSDK.data.models.help

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TrainingVideo(
    @SerializedName("CampaignPK")
    var campaignPK: Int = 0,
    @SerializedName("TrainingVideoPK")
    var trainingVideoPK: Long? = null,
    @SerializedName("TrainingVideoKey")
    var trainingVideoKey: String? = null,
    @SerializedName("CategoryFK")
    var categoryFK: Int = 0,
    @SerializedName("CategoryKeys")
    var categoyKeys: ArrayList<String> = ArrayList<String>(),
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("CultureName")
    var cultureName: String? = null,
    @SerializedName("Message")
    var message: String? = null,
    @SerializedName("Link")
    var link : String? = null,
    @SerializedName("ImageLink")
    var imageLink: String? = null
) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them. For trainingVideoPK, a leading int
     * of 0 means null, and any other value means a long follows; for example, 1 then 42 gives 42.
     */
    constructor(parcel: Parcel) : this(
        campaignPK = parcel.readInt(),
        trainingVideoPK = if (parcel.readInt() == 0) null else parcel.readLong(),
        trainingVideoKey = parcel.readString(),
        categoryFK = parcel.readInt(),
        categoyKeys = parcel.createStringArrayList()!!,
        name = parcel.readString(),
        description = parcel.readString(),
        cultureName = parcel.readString(),
        message = parcel.readString(),
        link = parcel.readString(),
        imageLink = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(campaignPK)
        // Writes a presence flag before the nullable key: 1 followed by the value, or just 0 when
        // it is null.
        trainingVideoPK?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(trainingVideoKey)
        parcel.writeInt(categoryFK)
        parcel.writeStringList(categoyKeys)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(cultureName)
        parcel.writeString(message)
        parcel.writeString(link)
        parcel.writeString(imageLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrainingVideo> {
        override fun createFromParcel(parcel: Parcel): TrainingVideo {
            return TrainingVideo(parcel)
        }

        /**
         * The platform fills the null slots itself.
         */
        override fun newArray(size: Int): Array<TrainingVideo?> {
            return arrayOfNulls(size)
        }
    }

}
