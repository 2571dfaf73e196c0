package com.dornera.mainSDK.models.debug

// The description argument is not stored; it is set through the property.
class Debug (title: String, description: String?, var section: DebugItem, var header: Boolean) {
    /**
     * Title is stored as passed; description always starts null regardless of the argument.
     */
    var title: String? = title
    var description: String? = null

    enum class DebugItem { ENVIRONMENT, DEVICE_INFO, CACHE_DATA, TESTING }
}
