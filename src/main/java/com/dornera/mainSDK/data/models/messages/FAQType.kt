/*
 * Marks whether an FAQItem is a section header or a question.
 */
package com.dornera.mainSDK.data.models.messages

enum class FAQType {
    FAQ_TYPE_HEADER,
    FAQ_TYPE_FAQ
}
