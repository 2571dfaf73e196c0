/*
 * Represents one row of an FAQ list, either a section header or a question with its answer, chosen
 * by FAQType. Each constructor fills only the fields its kind uses and leaves the others null.
 * formatAnswerHTML wraps the answer in a small HTML page with a viewport tag and base font
 * styling.
 */
package com.dornera.mainSDK.models.messages

class FAQItem {

    // model properties
    lateinit var type: FAQType
    var header: String? = null
    var question: String? = null
    var answer: String? = null

    /**
     * Header row: question and answer stay null.
     */
    constructor(type: FAQType, header: String?) {
        this.type = type
        this.header = header
    }

    /**
     * Question row: header stays null.
     */
    constructor(type: FAQType, question: String?, answer: String?) {
        this.type = type
        this.question = question
        this.answer = answer
    }

    /**
     * A null answer gives an empty padded div, so the page still has its full structure. The
     * answer text goes in as is, so any markup in it is rendered.
     */
    fun formatAnswerHTML(): String {
        var html: StringBuilder = StringBuilder()

        return "<html><head>\n            " +
                "<meta name='viewport' content='width=device-width'>\n            " +
                "<meta name='mobile-web-app-capable' content='yes'>\n        " +
                "<style>" +
                "html, body { " +
                "margin:0px; " +
                "font-family: 'AvenirNext-Regular', sans-serif; " +
                "font-size:0.9em; " +
                "} " +
                "</style>" +
                "</head><body>" +
                html.append("<div id='containerDiv' style='padding:8px 8px'>")
                    .append(answer ?: "")
                    .append("</div>")
                    .toString() +
                "</body></html>"
    }

}
