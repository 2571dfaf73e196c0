/*
 * Holds one decoded Bitmap, which stays null until a caller assigns it.
 */
package com.dornera.mainSDK.data.models.images

import android.graphics.Bitmap

class ImageResponse {
    //region -------------- Variables --------------

    var bitmap: Bitmap? = null
}
