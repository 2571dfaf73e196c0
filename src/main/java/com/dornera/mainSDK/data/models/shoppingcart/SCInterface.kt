/*
 * Callback contract with three notifications, each taking no arguments and returning nothing.
 */
package com.dornera.mainSDK.data.models.shoppingcart

interface SCInterface {
    fun onItemsRemoved()
    fun onUpdateTotalItems()
    fun onUpdateTotalPrice()
}
