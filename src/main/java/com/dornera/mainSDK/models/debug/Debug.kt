package com.dornera.mainSDK.models.debug

// The description argument is stored; it can also be set through the property.
class Debug (title: String, description: String?, var section: DebugItem, var header: Boolean) {
    /**
     * Title and description are stored as passed.
     */
    var title: String? = title
    var description: String? = description

    enum class DebugItem { ENVIRONMENT, DEVICE_INFO, CACHE_DATA, TESTING }
}
