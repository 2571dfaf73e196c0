/*
 * Wraps one of four content models behind one card interface, so display code can read a key,
 * title, description and image links without knowing which model it holds. Each property switches
 * on type and safe-casts dataObject to the matching model, so a type that does not match the
 * object yields null instead of throwing. A null dataObject makes every property return an empty
 * string. A missing field returns null, except in itemKey, which falls back to an empty string.
 * Both type and dataObject are mutable, so results follow their current values.
 */
package com.dornera.mainSDK.data.models.customcontrols

import com.dornera.mainSDK.data.models.news.News
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.Optimism
import com.dornera.mainSDK.data.models.sharable.Video

import java.io.Serializable

class CardItemObject(var type:CardItemType, var dataObject:Any?) : Serializable{


    /**
     * The Int codes are never read in this class; each property branches on the enum constant
     * itself.
     */
    enum class CardItemType(val value:Int){
        TYPE_OPTIMISM(1),
        TYPE_NEWS(2),
        TYPE_VIDEO(3),
        TYPE_SAMPLE_PAGE(4)
    }



    /**
     * Only property that never returns null: a null dataObject, a failed cast or a missing key all
     * give an empty string. Sample pages use their name as the key.
     */
    val itemKey: String get() {
        if (dataObject == null) return ""
        val key:String? = when(this.type){
                CardItemType.TYPE_OPTIMISM -> {

                    val optimism = dataObject as? Optimism
                    optimism?.optimismKey
                }
                CardItemType.TYPE_NEWS -> {

                    val news = dataObject as? News
                    news?.articleKey
                }
                CardItemType.TYPE_VIDEO -> {

                    val video = dataObject as? Video
                    video?.videoKey
                }
                CardItemType.TYPE_SAMPLE_PAGE -> {

                    val samplePage = dataObject as? SamplePage
                    samplePage?.name
                }
            }


        return key ?: ""
    }

    /**
     * Optimism cards take the author as the title. Sample pages reuse name, so their title equals
     * their itemKey unless the name is null, in which case title is null and itemKey is empty.
     */
    val title: String? get() {
        if (dataObject == null) return ""
        val title:String? = when(this.type){
                CardItemType.TYPE_OPTIMISM -> {

                    val optimism = dataObject as? Optimism
                    optimism?.author
                }
                CardItemType.TYPE_NEWS -> {

                    val news = dataObject as? News
                    news?.title
                }
                CardItemType.TYPE_VIDEO -> {

                    val video = dataObject as? Video
                    video?.name
                }
                CardItemType.TYPE_SAMPLE_PAGE -> {

                    val samplePage = dataObject as? SamplePage
                    samplePage?.name
                }
            }
        return title
    }

    /**
     * News items supply name here rather than title, which goes to the title property.
     */
    val description: String? get() {
        if (dataObject == null) return ""
        val description:String? = when(this.type){
                CardItemType.TYPE_OPTIMISM -> {
                    val optimism = dataObject as? Optimism
                    optimism?.text
                }
                CardItemType.TYPE_NEWS -> {
                    val news = dataObject as? News
                    news?.name
                }
                CardItemType.TYPE_VIDEO -> {

                    val video = dataObject as? Video
                    video?.description
                }
                CardItemType.TYPE_SAMPLE_PAGE -> {

                    val samplePage = dataObject as? SamplePage
                    samplePage?.description
                }
            }
        return description
    }

    /**
     * Videos expose their thumbImageUrl as the main image link.
     */
    val imageUrl: String? get() {
        if (dataObject == null) return ""
        val image:String? = when(this.type){
                CardItemType.TYPE_OPTIMISM -> {
                    val optimism = dataObject as? Optimism
                    optimism?.imageLink
                }
                CardItemType.TYPE_NEWS -> {
                    val news = dataObject as? News
                    news?.imageUrl

                }
                CardItemType.TYPE_VIDEO -> {

                    val video = dataObject as? Video
                    video?.thumbImageUrl
                }
                CardItemType.TYPE_SAMPLE_PAGE -> {

                    val samplePage = dataObject as? SamplePage
                    samplePage?.imageUrl
                }
            }
        return image
    }

    /**
     * News and video always give null here, even when imageUrl has a value. Sample pages return
     * the same link as imageUrl.
     */
    val thumbImageUrl: String? get() {
        if (dataObject == null) return ""
        val image:String? = when(this.type){
                CardItemType.TYPE_OPTIMISM -> {
                    val optimism = dataObject as? Optimism
                    optimism?.imageLinkThumbnail
                }
                CardItemType.TYPE_NEWS -> {
                    null
                }
                CardItemType.TYPE_VIDEO -> {
                    null
                }
                CardItemType.TYPE_SAMPLE_PAGE -> {
                    val samplePage = dataObject as? SamplePage
                    samplePage?.imageUrl
                }
            }
        return image
    }
}
