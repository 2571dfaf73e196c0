package com.dornera.mainSDK.data.models.images

enum class ImageCachedType {
    //To add types you have to add a new Enum. Enums have specific order.
    GENERAL,
    /**
     * New types go at the end only, because inserting or reordering shifts the ordinals stored in
     * ImageCached.type.
     */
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
    ORDER,
    MATRIX,
    SAMPLE_PAGE,
    LEAD_LOG

}
