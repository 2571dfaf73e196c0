/*
 * Holds one mailbox message as Gson maps it from JSON, and lets Android pass it between components
 * as a Parcelable. Gson fills the annotated fields by their serialized names, and the mailbox
 * screens add the favorite flag, the body and the selection tick. The parcel constructor and
 * writeToParcel must handle the same fields in the same order. The isRead, isDeleted and
 * displayTime aliases sit beside the plain properties under JVM names that do not clash.
 */
package com.dornera.mainSDK.data.models.jmobile.messages

import android.os.Parcel
import android.os.Parcelable
import app.format.DateUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Message() : Parcelable {
    @SerializedName("date")
    @Expose
    var date: String? = null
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

    var deleted: Boolean = false


    // Added for the mailbox screens: the flags and text they show and edit.

    @SerializedName("isFavorite")
    @Expose
    var isFavorite: Boolean = false

    /** The HTML body; GetUserMessage fills it, the list pages leave it empty. */
    @SerializedName("body")
    @Expose
    var body: String? = null

    /** Ticked in the list's selection mode; never sent or read. */
    @Transient
    var isSelected: Boolean = false

    /**
     * Alias of read. The JvmName stops its setter from clashing on the JVM with read's own
     * setRead.
     */
    @set:JvmName("setIsRead") var isRead: Boolean
        get() = read
        set(value) { read = value }

    /**
     * Alias of deleted, renamed to avoid the same clash with setDeleted.
     */
    @set:JvmName("setIsDeleted") var isDeleted: Boolean
        get() = deleted
        set(value) { deleted = value }

    /** The date as local date and time, e.g. for the list rows and the details header. */
    fun getDisplayTime(): String = date?.let { DateUtils.formatIsoDateTimeLocal(it) } ?: ""

    /**
     * Renamed because a getter named getDisplayTime would clash with the function above. A null
     * date yields an empty string.
     */
    @get:JvmName("displayTimeText")
    val displayTime: String get() = getDisplayTime()

    /**
     * Reads in exactly the order writeToParcel writes, with booleans stored as ints where 1 means
     * true. isSelected is not parceled, so it always comes back false.
     */
    constructor(parcel: Parcel) : this() {
        date = parcel.readString()
        encReferenceId = parcel.readLong()
        folderId = parcel.readInt()
        from = parcel.readString()
        read = parcel.readInt() == 1
        mailboxId = parcel.readLong()
        memberId = parcel.readLong()
        message = parcel.readInt() == 1
        referenceId = parcel.readLong()
        subject = parcel.readString()
        success = parcel.readInt() == 1
        deleted = parcel.readInt() == 1
        isFavorite = parcel.readInt() == 1
        body = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeLong(encReferenceId)
        parcel.writeInt(folderId)
        parcel.writeString(from)
        parcel.writeInt(if (read) 1 else 0)
        parcel.writeLong(mailboxId)
        parcel.writeLong(memberId)
        parcel.writeInt(if (message) 1 else 0)
        parcel.writeLong(referenceId)
        parcel.writeString(subject)
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeInt(if (deleted) 1 else 0)
        parcel.writeInt(if (isFavorite) 1 else 0)
        parcel.writeString(body)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so that Android finds the static field it needs to rebuild messages from a
     * parcel.
     */
    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message = Message(parcel)
        override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
    }
}
