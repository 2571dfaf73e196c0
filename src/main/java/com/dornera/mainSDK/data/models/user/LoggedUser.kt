/*
 * Plain holder for a user's login, password, image URL and culture name.
 */
package com.dornera.mainSDK.data.models.user

data class LoggedUser(
    var login: String?,
    var password: String?,
    var image_url: String?,
    var culturename: String?
)
