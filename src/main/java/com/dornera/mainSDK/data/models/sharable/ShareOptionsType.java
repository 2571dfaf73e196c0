/*
 * Enumerates three share channels as plain constants, with no attached behaviour.
 */
package com.dornera.mainSDK.data.models.sharable;

public enum ShareOptionsType {
    SHARE_BY_EMAIL,
    SHARE_BY_SMS,
    SHARE_BY_FACEBOOK;

}
