package com.dornera.mainSDK.data.models.jmobile.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Message {
    @SerializedName("date")
    @Expose
    var date: String? = null
    /**
     * Parsed as a Long, so a non-numeric value in this key makes parsing fail.
     */
    @SerializedName("encReferenceID")
    @Expose
    var encReferenceId: Long = 0
    @SerializedName("folderID")
    @Expose
    var folderId: Int = 0
    @SerializedName("from")
    @Expose
    var from: String? = null
    @SerializedName("isRead")
    @Expose
    var read: Boolean = false
    @SerializedName("mailboxID")
    @Expose
    var mailboxId: Long = 0
    @SerializedName("memberID")
    @Expose
    var memberId: Long = 0
    /**
     * Boolean despite the name; a text body under "message" would fail to parse.
     */
    @SerializedName("message")
    @Expose
    var message: Boolean = false
    @SerializedName("referenceID")
    @Expose
    var referenceId: Long = 0
    @SerializedName("subject")
    @Expose
    var subject: String? = null
    @SerializedName("success")
    @Expose
    var success: Boolean = false

    /**
     * Not annotated, so it is never read from JSON and starts false.
     */
    var deleted: Boolean = false

}
