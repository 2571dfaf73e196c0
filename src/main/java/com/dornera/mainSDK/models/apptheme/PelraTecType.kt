package com.dornera.mainSDK.models.apptheme

@Suppress("KDocUnresolvedReference")
/**
 * This enum represents the different types of lead actions
 */
enum class PelraTecType {
    /**
     * Constant order defines ordinal values; reordering changes any ordinal-based mapping from the
     * Int type.
     */
    CUSTOM, SHARE_VIDEO, SEND_SIGNUP_LINK, START_EMAIL_CAMPAIGN, SEND_CORPORATE_EMAIL,
    SEND_OPTINOUT_LINK, ADD_TO_CONTACTS, SCHEDULE_REMINDER
}
