/*
 * Bundles a reminder and an email campaign into one scheduled entry, tagged by itemType.
 */
package com.dornera.mainSDK.data.models.contacts

import com.dornera.mainSDK.data.models.actionpath.PelraTecReminder
import com.dornera.mainSDK.data.models.sharable.EmailCampaign

/**
 * Both action fields are non-null and default to fresh instances, and itemType defaults to
 * REMINDER.
 */
data class LeadScheduledActionItem(
    var reminderAction: PelraTecReminder = PelraTecReminder(),
    var emailAction: EmailCampaign = EmailCampaign(),
    var itemType: SMScheduledActionItemType = SMScheduledActionItemType.REMINDER
)
