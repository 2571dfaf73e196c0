/*
 * Categories that Alert.getDetail sorts an alert's numeric type code into.
 */
package com.dornera.mainSDK.data.models.messages

enum class AlertDetail {
    NONE, LEAD_DETAIL, LEAD_ORDER, VIDEO, BADGE, RECOMMENDED_ACTIONS, SAMPLE_ORDER, SUPPORT_REQUEST
}
