/*
 * Names the two kinds of scheduled action item: email campaign and reminder.
 */
package com.dornera.mainSDK.data.models.contacts

enum class SMScheduledActionItemType {
    EMAILCAMPAIGN,
    REMINDER;
}
