/*
 * Callbacks reporting the list position a user tapped or asked to delete.
 */
package com.dornera.mainSDK.models.user

interface UserLoginInterface {
    fun userPressed(position: Int)
    fun deletePressed(position: Int)
}
