/*
 * Holds one step of an action path as filled from JSON by Gson, and derives its state from its
 * fields. Completion comes from a non-empty completed date, and an item is current when it has a
 * nonzero PK and is neither completed nor abandoned. The content setters copy a video or optimism
 * record into a fresh PelraTecItemContent. The getters turn that stored content back into a
 * Campaign or Optimism by serializing it and reading the JSON as the target type.
 */
package com.dornera.mainSDK.models.actionpath

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.models.sharable.Campaign
import com.dornera.mainSDK.models.sharable.Optimism
import com.dornera.mainSDK.models.sharable.Video
import java.util.Date

class PelraTecPathItem {

    @Expose
    @SerializedName("ActionPathItemFK")
    var actionPathItemFK: Long = 0

    @Expose
    @SerializedName("ActionPathFK")
    var actionPathFK: Long = 0

    @Expose
    @SerializedName("Name")
    var name: String? = null

    @Expose
    @SerializedName("Description")
    var description: String? = null

    @Expose
    @SerializedName("CompletedDate")
    var completedDate: String? = null

    @Expose
    @SerializedName("PelraTecPathItemPK")
    var pelraTecPathItemPK: Long = 0

    @Expose
    @SerializedName("PelraTecPathFK")
    var pelraTecPathFK: Long = 0

    @Expose
    @SerializedName("ActionPathItemTypeKey")
    var type: String? = null

    @Expose
    @SerializedName("ContentKey")
    var contentKey: String? = null

    @Expose
    @SerializedName("LeadFK")
    var leadFK: Long = 0

    @Expose
    @SerializedName("Abandoned")
    var abandoned: Boolean = false

    @Expose
    @SerializedName("ContentInfo")
    var contentInfo: String? = null

    @Expose
    @SerializedName("ActionDate")
    var actionDate: Date? = null

    @Expose
    @SerializedName("Priority")
    var priority: Int = 0

    /**
     * Hours this step takes. PelraTecPath sums these for its time estimates and its completed
     * hours.
     */
    @Expose
    @SerializedName("IntervalHours")
    var intervalHours: Int = 0

    @Expose
    @SerializedName("FullContent")
    var fullContent: PelraTecItemContent? = null

    fun isCompleted(): Boolean {
        // A null date and an empty date both count as not completed.
        return !this.completedDate.isNullOrEmpty()
    }

    fun isCurrent(): Boolean {
        // A zero PK, which is also what remains when the JSON omits the field, keeps an item from
        // ever being current.
        return if(this.pelraTecPathItemPK != 0L && !this.isCompleted() && !this.abandoned){
            true
        }else{
            false
        }
    }

    fun setFullContentVideo(video: Video){

        // Each setter replaces any earlier content object, so fields from the other content kind
        // do not survive.
        this.fullContent = PelraTecItemContent()

        this.fullContent?.mainSocialPK = video.videoPK
        this.fullContent?.videoKey = video.videoKey
        this.fullContent?.videoCategoryFK = video.categoryPK
        this.fullContent?.name = video.name
        this.fullContent?.image = video.thumbImageUrl
        this.fullContent?.sortOrder = video.sortOrder
    }

    fun setFullContentOptimism(optimism: Optimism){

        this.fullContent = PelraTecItemContent()

        this.fullContent?.optimismPK = optimism.optimismPK
        this.fullContent?.text = optimism.text
        this.fullContent?.author = optimism.author
        this.fullContent?.imageLink = optimism.imageLink
        this.fullContent?.gender = optimism.gender.toString()
        this.fullContent?.publishDate = optimism.publishDate
        this.fullContent?.categoryKeys = optimism.categoryKeys

    }

    fun getVideoCampaignFromContent(): Campaign? {
        fullContent?.let {
            // The round trip maps fields by their JSON names, so only fields named alike in both
            // types carry over. Without content the result is null.
            return Gson().fromJson(Gson().toJson(it), Campaign::class.java)
        }

        return null
    }

    fun getOptimismFromContent(): Optimism? {
        fullContent?.let {
            return Gson().fromJson(Gson().toJson(it), Optimism::class.java)
        }

        return null
    }

}
