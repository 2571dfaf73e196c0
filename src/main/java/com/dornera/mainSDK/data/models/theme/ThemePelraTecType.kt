/*
 * Lists eleven constants that carry no stored values.
 */
package com.dornera.mainSDK.data.models.theme

enum class ThemePelraTecType {
    /**
     * Declaration order sets each ordinal, so CUSTOM is 0 and inserting entries shifts later
     * ordinals.
     */
    CUSTOM,
    SHARE_VIDEO,
    SEND_SIGNUP_LINK,
    START_EMAIL_CAMPAIGN,
    SEND_CORPORATE_EMAIL,
    SEND_OPTINOUT_LINK,
    ADD_TO_CONTACTS,
    SCHEDULE_REMINDER,
    SEND_DISTRIBUTOR_SIGNUP_LINK,
    SEND_AFFILIATE_SIGNUP_LINK,
    SAMPLE_PAGE
}
