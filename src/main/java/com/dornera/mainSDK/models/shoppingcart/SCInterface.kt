/*
 * No-argument callbacks that signal changed cart totals, item counts or removed items.
 */
package com.dornera.mainSDK.models.shoppingcart

interface SCInterface {

    fun onUpdateTotalPrice()
    fun onUpdateTotalItems()
    fun onItemsRemoved()

}
