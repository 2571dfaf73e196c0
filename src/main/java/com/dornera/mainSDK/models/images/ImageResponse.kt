package com.dornera.mainSDK.models.images

import android.graphics.Bitmap

/**
 * Represents an image response.
 */
class ImageResponse
{
    // Null when no bitmap was produced.
    var bitmap: Bitmap? = null
}
