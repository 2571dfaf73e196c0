/*
 * Models one scheduled lead action, which carries reminder data or email campaign data next to an
 * integer ActionType.
 */
package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.models.actionpath.PelraTecReminder
import com.dornera.mainSDK.models.sharable.EmailCampaign

@Suppress("KDocUnresolvedReference")
class LeadScheduledActionItem {

    /**
     * Has no JSON key annotation, unlike the other fields.
     */
    var actionPK: SMScheduledActionItemType? = null

    @SerializedName("ReminderData")
    @Expose
    var reminderAction: PelraTecReminder? = null

    /**
     * Kept as the raw JSON number; nothing in this class maps it to SMScheduledActionItemType.
     */
    @SerializedName("ActionType")
    @Expose
    var actionItemType: Int = 0

    @SerializedName("EmailCampaignData")
    @Expose
    var emailAction: EmailCampaign? = null

    enum class SMScheduledActionItemType {
        EMAILCAMPAIGN, REMINDER
    }
}
