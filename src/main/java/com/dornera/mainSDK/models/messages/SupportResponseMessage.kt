/*
 * Holds one reply in a support conversation as Gson maps it, with every value passed through the
 * primary constructor. It points back to its request through supportRequestFK.
 */
package com.dornera.mainSDK.models.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * mainFK is a Long here but an Int in RequestConversation.
 */
class SupportResponseMessage(
    @SerializedName("MobileApp_SupportResponsePK") @Expose var supportResponsePK: Int,
    @SerializedName("MainFK") @Expose var mainFK: Long,
    @SerializedName("MobileApp_SupportRequestFK") @Expose var supportRequestFK: Int,
    @SerializedName("CreatedDT") @Expose var created: Date?,
    @SerializedName("Message") @Expose var message: String?,
    @SerializedName("UserPictureUrl") @Expose var userImageUrl: String?
)
