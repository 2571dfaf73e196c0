/*
 * Holds a page's name, category, id, access token and icon; isSelected starts false.
 */
package com.dornera.mainSDK.data.models.sharable

data class FacebookPage (
    var name: String? = null,
    var category: String? = null,
    var id: String? = null,
    var accessToken: String? = null,
    var isSelected: Boolean = false,
    var icon: String? = null
)
