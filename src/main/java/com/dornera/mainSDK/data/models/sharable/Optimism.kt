/*
 * Gson-mapped, serializable data class for one text entry with its author, image, category fields
 * and ordering. Reads of text run the stored value through WebHelper placeholder replacement, and
 * the thumbnail link is computed from imageLink on every read. Only constructor properties take
 * part in equals, hashCode and copy, so isSelected never affects equality.
 */
package com.dornera.mainSDK.data.models.sharable

import app.core.WebHelper
import app.format.FilePathUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Optimism(

        @SerializedName("Text")
        private var _text: String? = null,

        @SerializedName("Author")
        var author: String? = null,

        @SerializedName("ImageLink")
        var imageLink: String? = null,

        @SerializedName("Categories")
        var categories: ArrayList<String> = ArrayList(),

        @SerializedName("Optimism_Category")
        var optimism_Category: String? = null,

        @SerializedName("OptimismPK")
        var optimismPK: Int = 0,

        @SerializedName("CategoryFK")
        var categoryFK: Int = 0,

        @SerializedName("Gender")
        var gender: Int = 0,

        @SerializedName("PublishDate")
        var publishDate: String? = null,

        @SerializedName("CultureName")
        var cultureName: String? = null,

        @SerializedName("OptimismKey")
        var optimismKey: String? = null,

        @SerializedName("CategoryKeys")
        var categoryKeys: String? = null,

        @SerializedName("Order")
        var order: Int = 0) : Serializable {

    var isSelected: Boolean = false

    /**
     * JvmName renames the JVM setter so it does not clash with setText(String?) below. Reads yield
     * "" when the replacement returns null.
     */
    @set:JvmName("assignText") var text: String get() = WebHelper.replaceUserPlaceholders(_text) ?: ""
        set(value) { _text = value }

    // Always derived from imageLink; the stored value is only written by the setter
    var imageLinkThumbnail: String? = ""
        get() {
            // For imageLink "img/a.jpg", if the extension is "jpg" and the stripped path "img/a",
            // the result is "img/a_thumb.jpg"; null or empty links give null.
            return imageLink?.let { link ->
                if (link.isNotEmpty()) {
                    val extension = FilePathUtils.getExtension(link)
                    var sLink = link
                    sLink = FilePathUtils.removeExtension(sLink)
                    sLink = "${sLink}_thumb.$extension"
                    sLink
                } else null
            }
        }

    /**
     * Unlike the property setter, this accepts null.
     */
    fun setText(s: String?) {
        _text = s
    }
}
