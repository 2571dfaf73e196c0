/*
 * One row of a flat FAQ list, either a section header or a question with answer, whose answer can
 * be wrapped as an HTML page.
 */
package com.dornera.mainSDK.data.models.messages

class FAQItem {
    lateinit var type: FAQType
    var question: String? = null
    var answer: String? = null
    /**
     * header has no initializer, so each constructor must assign it; the question constructor sets
     * null.
     */
    var header: String?

    constructor(type: FAQType, header: String?) {
        this.type = type
        this.header = header
    }

    constructor(type: FAQType, question: String?, answer: String?) {
        this.type = type
        this.question = question
        this.answer = answer
        header = null
    }

    fun formatAnswerHTML(): String {
        var htmlDoc = "<html><head>"
        htmlDoc += "\n            <meta name='viewport' content='width=device-width'>"
        htmlDoc += "\n            <meta name='mobile-web-app-capable' content='yes'>"
        htmlDoc += "\n        <style>html, body { margin:0px; font-family: 'AvenirNext-Regular', sans-serif; font-size:0.9em; } </style></head>"
        htmlDoc += "<body>"
        htmlDoc += "<div id='containerDiv' style='padding:8px 8px'>"
        // A null answer leaves the padded container div empty instead of inserting "null".
        htmlDoc += answer ?: ""
        htmlDoc += "</div>"
        htmlDoc += "</body></html>"
        return htmlDoc
    }
}
