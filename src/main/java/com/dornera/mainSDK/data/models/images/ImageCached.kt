/*
 * Realm-stored record of a cached image: its URL, identifier, integer type and last-access time.
 */
package com.dornera.mainSDK.data.models.images

import io.realm.RealmObject

import java.util.Date

open class ImageCached : RealmObject() {
    var dateLastAccessed: Date = Date()
    var identifier: String? = null
    var type: Int = 0
    var url: String? = null
}
