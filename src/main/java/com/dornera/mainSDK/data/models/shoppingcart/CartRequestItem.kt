/*
 * Plain pair of item id and quantity, with no Gson annotations.
 */
package com.dornera.mainSDK.data.models.shoppingcart

class CartRequestItem(var itemID: Int, var quantity: Int)
