/*
 * Gson model for one product shown in the cart. Server fields map through @SerializedName, and
 * ProductExtensions becomes CartProductExtension objects. Because the class is Serializable, a
 * product can be passed between components in one piece, together with the two local fields at the
 * end.
 */
package com.dornera.mainSDK.models.shoppingcart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class CartProduct : Serializable {

    @SerializedName("ID")
    @Expose
    var id : Int = 0

    @SerializedName("Name")
    @Expose
    var name : String? = null

    @SerializedName("ThumbImage")
    @Expose
    var thumbImage : String? = null

    @SerializedName("Description")
    @Expose
    var description : String? = null

    /**
     * The price comes in three forms: SalePrice and StringPrice as text, and NumPrice as a Double.
     */
    @SerializedName("SalePrice")
    @Expose
    var salePrice : String? = null

    @SerializedName("StringPrice")
    @Expose
    var stringPrice : String? = null

    @SerializedName("NumPrice")
    @Expose
    var numPrice : Double = 0.0

    @SerializedName("CurrencySymbol")
    @Expose
    var currency : String? = null

    @SerializedName("IsComingSoon")
    @Expose
    var isComingSoon : Boolean = false

    @SerializedName("FullImages")
    @Expose
    var fullImages : ArrayList<String> = arrayListOf()

    @SerializedName("ProductExtensions")
    @Expose
    var extensions : ArrayList<CartProductExtension> = arrayListOf()

    var addedToCart = false;
    var quantity = 0;


}
