/*
 * Holds one reply in a support request thread, mapped from JSON by Gson and passable as a Parcel.
 * supportRequestFK links it to the request it answers. Reading and writing must follow the same
 * order: int, long, int, a serialized Date, then two strings.
 */
package com.dornera.mainSDK.data.models.messages

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class SupportResponseMessage(

  @SerializedName("MobileApp_SupportResponsePK")
  var supportResponsePK : Int = 0,

  @SerializedName("MainFK")
  var mainFK : Long = 0,

  @SerializedName("MobileApp_SupportRequestFK")
  var supportRequestFK : Int = 0,

  @SerializedName("CreatedDT")
  var created : Date? = null,

  @SerializedName("Message")
  var message : String? = null,

  @SerializedName("UserPictureUrl")
  var userImageUrl : String? = null): Parcelable
{
  // The field order must match writeToParcel, and mainFK is read as a Long to match writeLong.
  constructor(parcel : Parcel) : this()
  {
    supportResponsePK = parcel.readInt()
    mainFK = parcel.readLong()
    supportRequestFK = parcel.readInt()
    // writeSerializable stores null as null, so the cast to Date? accepts a reply with no created
    // time.
    created = parcel.readSerializable() as Date?
    message = parcel.readString()
    userImageUrl = parcel.readString()
  }

  override fun describeContents() : Int
  {
    return 0
  }

  override fun writeToParcel(out : Parcel , i : Int)
  {
    out.writeInt(supportResponsePK)
    out.writeLong(mainFK)
    out.writeInt(supportRequestFK)
    out.writeSerializable(created)
    out.writeString(message)
    out.writeString(userImageUrl)
  }

  companion object
  {
    @JvmField
    val CREATOR = object : Parcelable.Creator<SupportResponseMessage>
    {
      override fun createFromParcel(parcel : Parcel) : SupportResponseMessage
      {
        return SupportResponseMessage(parcel)
      }

      override fun newArray(i : Int) : Array<SupportResponseMessage?>
      {
        return arrayOfNulls(i)
      }
    }
  }
}
