/*
 * Holds one step of an action path, read from JSON through Gson's SerializedName keys and passed
 * between Android components as a Parcelable. Its typed content lives in fullContent. The setters
 * fill fullContent from an Optimism or a Video, and the getters rebuild an Optimism or a Campaign
 * from it by a JSON round trip. writeToParcel and createFromParcel must keep the same field order,
 * since a Parcel is read back in the order it was written.
 */
package com.dornera.mainSDK.data.models.actionpath

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.data.models.sharable.Campaign
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.Video
import java.util.Date

/**
 * Every field has a default, so Gson and callers can build an empty item. The constructor's
 * parameter order is also the order in which createFromParcel passes its values.
 */
data class PelraTecPathItem(
    @SerializedName("PelraTecPathItemPK")
    var pelraTecPathItemPK: Long = 0L,
    @SerializedName("ActionPathItemFK")
    var actionPathItemFK: Long = 0L,
    @SerializedName("PelraTecPathFK")
    var pelraTecPathFK: Long = 0L,
    @SerializedName("ActionPathFK")
    var actionPathFK: Long = 0L,
    @SerializedName("LeadFK")
    var leadFK: Long = 0L,

    @SerializedName("ActionPathItemTypeKey")
    var type: String? = null,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("Abandoned")
    var abandoned: Boolean = false,
    @SerializedName("CompletedDate")
    var completedDate: String? = null,
    @SerializedName("Priority")
    var priority: Int = 0,
    @SerializedName("IntervalHours")
    var intervalHours: Int = 0,
    @SerializedName("ActionDate")
    var actionDate: Date? = null,
    @SerializedName("ContentKey")
    var contentKey: String? = null,


    @SerializedName("ContentInfo")
    var contentInfo: String? = null,
    @SerializedName("FullContent")
    var fullContent: PelraTecItemContent? = null
) : Parcelable {

    //Actions
    fun getOptimismFromContent(): Optimism? {
        // Serializes fullContent to JSON and parses that JSON as an Optimism, so only fields whose
        // JSON names match carry over. A null fullContent gives null.
        return this.fullContent?.let { fullContent ->
            Gson().fromJson(
                Gson().toJson(fullContent),
                Optimism::class.java
            )
        }
    }

    fun getVideoCampaignFromContent(): Campaign? {
        // Uses the same JSON round trip as getOptimismFromContent, parsed as a Campaign, and
        // returns null when fullContent is null.
        return this.fullContent?.let { fullContent ->
            Gson().fromJson(
                Gson().toJson(fullContent),
                Campaign::class.java
            )
        }
    }

    //Basic
    fun isCompleted(): Boolean {
        // A null completedDate and an empty one both count as not completed, and the date text is
        // never parsed.
        return !this.completedDate.isNullOrEmpty()
    }

    fun isCurrent(): Boolean {
        // An item is current only when its key is nonzero, it has no completion date and it is not
        // abandoned. A default-built item with key 0 is never current.
        return pelraTecPathItemPK != 0L && !isCompleted() && abandoned == false
    }

    /**
     * Replaces any existing fullContent with a fresh object, so fields not copied here keep that
     * object's defaults.
     */
    fun setFullContentOptimism(optimism: Optimism) {
        //Value assignment
        this.fullContent = PelraTecItemContent()
        this.fullContent?.optimismPK = optimism.optimismPK.toLong()
        this.fullContent?.text = optimism.text
        this.fullContent?.Author = optimism.author
        this.fullContent?.imageLink = optimism.imageLink
        this.fullContent?.gender = optimism.gender.toString()
        this.fullContent?.publishDate = optimism.publishDate
        this.fullContent?.categoryKeys = optimism.categoryKeys
    }

    /**
     * Like setFullContentOptimism, this discards the old content. The thumbnail URL goes into
     * image and the category key into videoCategoryFK.
     */
    fun setFullContentVideo(video: Video) {
        //Value assignment
        this.fullContent = PelraTecItemContent()
        this.fullContent?.mainSocialPK = video.videoPK
        this.fullContent?.videoKey = video.videoKey
        this.fullContent?.videoCategoryFK = video.categoryPK
        this.fullContent?.name = video.name
        this.fullContent?.image = video.thumbImageUrl
        this.fullContent?.sortOrder = video.sortOrder
    }

    companion object CREATOR : Parcelable.Creator<PelraTecPathItem> {
        override fun createFromParcel(parcel: Parcel): PelraTecPathItem {
            // Reads the fields in exactly the order writeToParcel writes them. Any nonzero int
            // read for abandoned becomes true.
            return PelraTecPathItem(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as PelraTecItemContent?

            )
        }

        override fun newArray(size: Int): Array<PelraTecPathItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the longs, then the strings, then abandoned as 1 or 0, matching the order
     * createFromParcel reads. actionDate goes through writeSerializable, which java.util.Date
     * supports.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(pelraTecPathItemPK)
        out.writeLong(actionPathItemFK)
        out.writeLong(pelraTecPathFK)
        out.writeLong(actionPathFK)
        out.writeLong(leadFK)

        out.writeString(type)
        out.writeString(name)
        out.writeString(description)

        out.writeInt(if (abandoned) 1 else 0)
        out.writeString(completedDate)

        out.writeInt(priority)
        out.writeInt(intervalHours)
        out.writeSerializable(actionDate)
        out.writeString(contentKey)

        out.writeString(contentInfo)
        // writeSerializable needs PelraTecItemContent to be Serializable, and the read casts it
        // back to PelraTecItemContent?. A null written here comes back as null.
        out.writeSerializable(fullContent)
    }
}
