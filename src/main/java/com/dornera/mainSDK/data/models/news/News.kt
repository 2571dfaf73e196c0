/*
 * Describes a news article parsed from JSON, renders it as a standalone HTML preview, and moves it
 * between Android components through a Parcel. writeToParcel and Creator.createFromParcel must
 * write and read the fourteen fields in the same order and encoding, because a Parcel carries no
 * field names. Adding or reordering a field means changing both sides together.
 */
package com.dornera.mainSDK.data.models.news

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.format.DateUtils

/**
 * Model class for News jsonObjects
 */
data class News(
    @SerializedName("Author")
    val author: String? = null,
    @SerializedName("Content")
    val content: String? = null,
    @SerializedName("CultureName")
    val culture: String? = null,
    @SerializedName("PublishDate")
    val date: String? = null,
    @SerializedName("ArticlePK")
    val articlePK: Int = 0,
    @SerializedName("Image")
    val imageUrl: String? = null,
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("Title")
    val title: String? = null,
    @SerializedName("ArticleKey")
    val articleKey: String? = null,
    @SerializedName("CategoryKeys")
    val categoryKeys: ArrayList<String> = ArrayList(),
    @SerializedName("IsPinned")
    var isPinned: Boolean = false,
    @SerializedName("PinPriority")
    var pinPriority: Int = 0,
    @SerializedName("FilterFK")
    val filterFK: Int? = 0,
    @SerializedName("ExpireDate")
    val expireDate: String? = null
) : Parcelable {

    /**
     * Builds the page by string concatenation. A null image, title, author or content becomes an
     * empty string, and content goes in as raw HTML without escaping. The stylesheet href is
     * relative, so it resolves against whatever base URL the page is loaded with.
     */
    fun formatPreviewHTML(): String {
        return "<html>" +
                "<head>\n" +
                "            <meta name='viewport' content='width=device-width'>\n" +
                "            <meta name='mobile-web-app-capable' content='yes'>\n" +
                "        <link rel='stylesheet' type='text/css' href='NewsFeedStyles.css'></head><body>" +
                (
                        "<img src='" +
                                (imageUrl ?: "") +
                                "' class='headerImage'/>" +
                                "<div class='titleLabel'>" +
                                (title ?: "") +
                                "</div>" +
                                "<div class='authorLabel'>" +
                                (author ?: "") +
                                " | " +
                                DateUtils.formatIsoToSlashDate(date) +
                                "</div>" +

                                "<div class='contentLabel'>" +
                                (content ?: "") +
                                "</div>"
                        ) + "</body></html>"
    }

    class Creator : Parcelable.Creator<News> {
        /**
         * Reads values in exactly writeToParcel's order. The flag int before filterFK decides
         * whether a second int is read, so a flag of 0 yields null.
         */
        override fun createFromParcel(parcel: Parcel) =
            News(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readInt() != 0,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<News?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * Exposed as a static field named CREATOR, which Android requires to rebuild Parcelable
         * objects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<News> = Creator()
    }


    /**
     * Zero, because no file descriptors are carried.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.author)
        out.writeString(this.content)
        out.writeString(this.culture)
        out.writeString(this.date)
        out.writeInt(this.articlePK)
        out.writeString(this.imageUrl)
        out.writeString(this.name)
        out.writeString(this.title)
        out.writeString(this.articleKey)
        out.writeStringList(this.categoryKeys)
        // Booleans travel as ints, 1 for true and 0 for false.
        out.writeInt(if (this.isPinned) 1 else 0)
        out.writeInt(this.pinPriority)
        // Nullable filterFK is written as a presence flag followed by its value. A value of 42
        // writes 1, 42 and null writes only 0. A real 0 writes 1, 0 and reads back as 0, not null.
        if(this.filterFK == null){
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            out.writeInt(this.filterFK)
        }
        out.writeString(this.expireDate)
    }
}
