/*
 * Stores a cached image in Realm: its identifier, source url, raw bytes, a type held as an
 * ImageCachedType ordinal, and when it was last accessed. isExpired() judges staleness from
 * dateLastAccessed alone, so that date must be updated on access to restart the window.
 */
package com.dornera.mainSDK.models.images

import io.realm.RealmObject

import java.util.Calendar
import java.util.Date

open class ImageCached : RealmObject() {

    var identifier: String? = null
    var url: String? = null
    /**
     * Holds the ordinal, so reordering ImageCachedType would change which stored rows count as
     * APPTHEME.
     */
    var type: Int = 0
    var data: ByteArray? = null
    var dateLastAccessed: Date = Date()
    private var isExpired = false

    /**
     * For example, an image last accessed 15 days ago is expired as GENERAL, with a cutoff 14 days
     * back, but not as APPTHEME, with a cutoff two months back.
     */
    fun isExpired(): Boolean {
        // Return if cached content is older than 2 weeks for most content, or 2 months for AppTheme types
        if (this.type == ImageCachedType.APPTHEME.ordinal) {
            val monthAgo = Calendar.getInstance()
            monthAgo.add(Calendar.MONTH, -2)
            return dateLastAccessed.before(monthAgo.time)
        } else {
            val twoWeeksAgo = Calendar.getInstance()
            twoWeeksAgo.add(Calendar.WEEK_OF_MONTH, -2)
            return dateLastAccessed.before(twoWeeksAgo.time)
        }
    }

    fun setExpired(expired: Boolean) {
        this.isExpired = expired
    }
}
