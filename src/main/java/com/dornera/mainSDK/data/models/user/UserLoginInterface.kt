/*
 * Callback that receives an item position when a user entry is pressed or deleted.
 */
package com.dornera.mainSDK.data.models.user

interface UserLoginInterface {
    fun userPressed(position: Int)
    fun deletePressed(position: Int)
}
