/*
 * Holds login, password, image URL and culture name for one user.
 */
package com.dornera.mainSDK.models.user

class LoggedUser(var login: String?, var password: String?, var image_url: String?, var culturename: String?) {}
