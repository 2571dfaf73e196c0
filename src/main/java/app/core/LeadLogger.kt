/*
 * Sends a lead activity record to the server through WebApiClient without waiting for or checking
 * the result.
 */
package app.core

import app.network.WebApiClient

object LeadLogger {

    /**
     * A null leadId is sent as an empty string, and the type is sent as its number in text, so
     * VIDEO_SENT goes as "27".
     */
    fun logLead(leadId: String?, leadLogType: LeadLogger.LeadLogType, logText: String?) {
        WebApiClient.addLeadLog(leadId?:"", leadLogType.value.toString(), logText) {
        }
    }


    /**
     * The explicit value, not the ordinal, is what logLead sends.
     */
    enum class LeadLogType(val value: Int) {
        LEAD_CALLED(3),
        SMS_SENT(1),
        EMAIL_SENT(6),
        CORPORATE_SAMPLE_PAGE_SENT(36),
        PERSONAL_SAMPLE_PAGE_SENT(37),
        VIDEO_SENT(27),
        SIGNUP_LINK_SENT(4),
        FREE_SAMPLE_LINK_SENT(5),
        YOUTUBE_VIDEO_SENT(33),
        OPTIMISM_SENT(34),
        VIDEO_PLAYLIST_SENT(35),
        PERSONAL_SAMPLE_REQUESTED(38),
        CORPORATE_SAMPLE_ORDERED(39),
        PERSONAL_SAMPLE_FULFILLED(40)
    }
}
