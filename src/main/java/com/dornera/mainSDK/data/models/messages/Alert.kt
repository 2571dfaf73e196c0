/*
 * Holds one alert message as Gson parses it from PascalCase JSON keys, moves it between Android
 * components through a Parcel, and maps its numeric type code to an AlertDetail category in
 * getDetail.
 */
package com.dornera.mainSDK.data.models.messages

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Alert(

    @SerializedName("AlertPK")
    var alertPK: Long = 0,

    @SerializedName("Title")
    var title: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("Link")
    var link: String? = null,

    @SerializedName("DateToSend")
    var dateToSend: String? = null,

    @SerializedName("Type")
    var type: Int = 0,

    @SerializedName("TypeContentKey")
    var contentKey: String? = null,

    @SerializedName("IsRead")
    var read: Boolean = false,

    var isSelected: Boolean = false

) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. The two booleans travel as ints, and any nonzero value means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(alertPK)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(link)
        parcel.writeString(dateToSend)
        parcel.writeInt(type)
        parcel.writeString(contentKey)
        parcel.writeInt(if (read) 1 else 0)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Several codes share one category: 2, 11, 12 and 15 all give LEAD_DETAIL, while 9 and 13 give
     * LEAD_ORDER. Codes with no branch, such as 6, 7, 8 or 10, fall back to NONE, as 0 does.
     */
    fun getDetail() : AlertDetail {
        return when(type){
            0 -> AlertDetail.NONE
            1 -> AlertDetail.VIDEO
            2 -> AlertDetail.LEAD_DETAIL
            3 -> AlertDetail.BADGE
            4 -> AlertDetail.RECOMMENDED_ACTIONS
            5 -> AlertDetail.SUPPORT_REQUEST
            9 -> AlertDetail.LEAD_ORDER
            11 -> AlertDetail.LEAD_DETAIL
            12 -> AlertDetail.LEAD_DETAIL
            13 -> AlertDetail.LEAD_ORDER
            14 -> AlertDetail.SAMPLE_ORDER
            15 -> AlertDetail.LEAD_DETAIL
            else -> AlertDetail.NONE
        }
    }

    /**
     * Android looks up CREATOR to rebuild Alerts from a Parcel; newArray returns an all-null array
     * of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Alert> {
        override fun createFromParcel(parcel: Parcel): Alert {
            return Alert(parcel)
        }

        override fun newArray(size: Int): Array<Alert?> {
            return arrayOfNulls(size)
        }
    }

}
