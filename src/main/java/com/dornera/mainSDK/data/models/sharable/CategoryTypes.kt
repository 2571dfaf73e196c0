/*
 * Lists the six category kinds that CategoryItem stores in categoryType.
 */
package com.dornera.mainSDK.data.models.sharable

import java.io.Serializable

enum class CategoryTypes : Serializable {
    CATEGORY_TYPE_VIDEO,
    CATEGORY_TYPE_NEWS,
    CATEGORY_TYPE_OPTIMISM,
    CATEGORY_TYPE_EMAILCAMPAIGN,
    CATEGORY_TYPE_EMAIL,
    CATEGORY_TYPE_TRAININGVIDEO
}
