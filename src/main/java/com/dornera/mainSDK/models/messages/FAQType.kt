/*
 * Tells an FAQItem apart as a section header or as a question-and-answer entry.
 */
package com.dornera.mainSDK.models.messages

enum class FAQType {
    FAQ_TYPE_HEADER,
    FAQ_TYPE_FAQ
}
