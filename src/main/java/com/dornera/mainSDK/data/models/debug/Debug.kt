/*
 * One row of a debug listing: title and description under a section, with header marking a heading
 * row.
 */
package com.dornera.mainSDK.data.models.debug

data class Debug(var title: String? = null, var description: String? = null, var section: DebugItem = DebugItem.DEVICE_INFO, var header: Boolean = false) {
    enum class DebugItem {
        ENVIRONMENT,
        DEVICE_INFO,
        CACHE_DATA,
        TESTING
    }
}
