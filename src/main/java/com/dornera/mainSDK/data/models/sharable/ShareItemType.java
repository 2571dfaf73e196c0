/*
 * Enumerates the kinds of shareable content as plain constants; the shown code attaches no data or
 * behaviour to them.
 */
package com.dornera.mainSDK.data.models.sharable;

public enum ShareItemType {
    CONTENT_VIDEO,
    CONTENT_OPTIMISM,
    CONTENT_OPTIMISM_LIST,
    CONTENT_VIDEO_PLAYLIST,
    CONTENT_YOUTUBE,

    CONTENT_BASIC_MESSAGE,
    CONTENT_EMAIL_MESSAGE,
    CONTENT_EMAIL_CAMPAIGN,
    CONTENT_SAMPLE_PAGE,
    CONTENT_SIGNUP_LINK;
}
