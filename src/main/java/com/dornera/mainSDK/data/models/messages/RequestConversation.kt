/*
 * Holds one support request as mapped from JSON by Gson, and lets it be passed between Android
 * components as a Parcel. The Parcel constructor and writeToParcel must handle the nine fields in
 * the same order, three ints then six strings. getStatus turns the numeric status into a localized
 * label for display.
 */
package com.dornera.mainSDK.data.models.messages

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication

data class RequestConversation(
  /**
   *  Support Request Primary Key.
   */
  @SerializedName("SupportRequestPK")
  var supportRequestPK : Int = 0,

  /**
   * 1: New, 2: Open, 3: Closed, 4: Invalid.
   */
  @SerializedName("MobileApp_SupportRequestStatusFK")
  var supportRequestStatusFK : Int = 0,

  @SerializedName("MainFK")
  var mainFK : Int = 0,

  /**
   * Device Model.
   */
  @SerializedName("DeviceModel")
  var deviceModel : String? = null,

  /**
   * Device OS Information.
   */
  @SerializedName("DeviceOS")
  var deviceOS : String? = null,

  /**
   *  App Version.
   */
  @SerializedName("AppVersion")
  var appVersion : String? = null,

  /**
   *  User Requesting Username.
   */
  @SerializedName("Username")
  var username : String? = null,

  /**
   * Date Logged.
   */
  @SerializedName("DateLogged")
  var dateLogged : String? = null,

  /**
   *  Request Message.
   */
  @SerializedName("Message")
  var message : String? = null

) : Parcelable
{

  val REQUEST_STATUS_NEW = 1
  val REQUEST_STATUS_OPEN = 2
  val REQUEST_STATUS_CLOSED = 3
  val REQUEST_STATUS_INVALID = 4

  // Looks the label up through SMApplication.context; for example status 3 gives general_closed.
  // Status 1 (new), 0 and any unlisted value fall to the else branch and give general_open, the
  // same as status 2.
  fun getStatus() : String
  {
    return when(supportRequestStatusFK)
    {
      REQUEST_STATUS_INVALID -> {
        SMApplication.context.getString(R.string.general_invalid)
      }

      REQUEST_STATUS_OPEN -> {
        SMApplication.context.getString(R.string.general_open)
      }

      REQUEST_STATUS_CLOSED -> {
        SMApplication.context.getString(R.string.general_closed)
      }

      else -> {
        SMApplication.context.getString(R.string.general_open)
      }
    }
  }

  // Reads in exactly the order writeToParcel writes. Changing one side without the other shifts
  // every later field to the wrong value.
  constructor(parcel : Parcel) : this()
  {
    supportRequestPK = parcel.readInt()
    supportRequestStatusFK = parcel.readInt()
    mainFK = parcel.readInt()
    deviceModel = parcel.readString()
    deviceOS = parcel.readString()
    appVersion = parcel.readString()
    username = parcel.readString()
    dateLogged = parcel.readString()
    message = parcel.readString()
  }

  // Zero tells Android that the parcel carries no file descriptors.
  override fun describeContents() : Int
  {
    return 0
  }

  override fun writeToParcel(out : Parcel , i : Int)
  {
    out.writeInt(supportRequestPK)
    out.writeInt(supportRequestStatusFK)
    out.writeInt(mainFK)
    out.writeString(deviceModel)
    out.writeString(deviceOS)
    out.writeString(appVersion)
    out.writeString(username)
    out.writeString(dateLogged)
    out.writeString(message)
  }

  // Android finds the creator through a static field named CREATOR, and @JvmField exposes it as
  // one.
  companion object
  {
    @JvmField
    val CREATOR = object : Parcelable.Creator<RequestConversation>
    {
      override fun createFromParcel(parcel : Parcel) : RequestConversation
      {
        return RequestConversation(parcel)
      }

      // Returns an array of the requested size with every slot null.
      override fun newArray(i : Int) : Array<RequestConversation?>
      {
        return arrayOfNulls(i)
      }
    }
  }
}
