package com.dornera.mainSDK.data.models.sample

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SampleProduct(

    @SerializedName("ProductID")
    var productId: Int = 0,

    @SerializedName("ImageUrls")
    var imageUrls: ArrayList<String> = arrayListOf(),

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("Price")
    var price: SamplePrice? = null

) {

    //[getter ImageUrl] equal to the first image url from List<ImageUrls>
    var imageUrl: String = ""
        get() {
            // Always derived from imageUrls; an empty list yields "" and the setter's value is
            // ignored.
            return if (imageUrls.isNotEmpty()) {
                imageUrls[0]
            } else {
                ""
            }
        }
        set(value) {
            field = value
        }

    //passes the product id and the first image url to the callback when there is one
    fun getImage(response: (imageKey: String, imageUrl: String) -> Unit) {
        // With no image urls the callback is never called.
        if (imageUrls.isNotEmpty()) {
            // The product id, turned into text, serves as the image key, e.g. 42 gives "42".
            response("${productId}", imageUrls[0])
        }
    }
}
