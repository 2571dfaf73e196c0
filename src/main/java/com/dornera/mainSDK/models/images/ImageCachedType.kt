package com.dornera.mainSDK.models.images

// This enum cannot be changed, only add to end.
enum class ImageCachedType {
    /**
     * Stored by ordinal, so reordering would remap existing cached rows.
     */
    GENERAL,
    APPTHEME,
    EVENTTHEME,
    PROFILE,
    LEAD,
    BADGE,
    OPTIMISM,
    OPTIMISM_THUMB,
    NEWS,
    VIDEO,
    CART,
    ORDER
}
