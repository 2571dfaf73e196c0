/*
 * Pairs a key with an integer value and attempt count, without SerializedName mappings.
 */
package com.dornera.mainSDK.data.models.stats

data class Stat(

    var key: String? = null,
    var value: Int = 0,

    var contentKey: String? = null,
    var cultureName: String? = null,
    var attempts: Int = 0,
)
