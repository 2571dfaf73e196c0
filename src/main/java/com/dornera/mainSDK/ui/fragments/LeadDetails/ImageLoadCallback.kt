/*
 * Acts as a drawable callback that puts the result, or null to clear it, into the container's
 * image view when one is found.
 */
package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import app.ids.ViewIds

internal class ImageLoadCallback(private val container: View) : (Drawable?) -> Unit {
    override fun invoke(result: Drawable?) {
        container.findViewById<ImageView>(ViewIds.imageView)?.apply {
            setImageDrawable(result)
        }
    }
}
