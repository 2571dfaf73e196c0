package com.dornera.mainSDK.fragments

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.models.apptheme.PelraTec

/**
 * Shows the given drawable in the lead action image of the view, if the view has one.
 */
internal class PelraTecImageSetter(
        private val view: View
        , private val fragment: LeadDetailFragment
        , private val action: PelraTec
) : (Drawable?) -> Unit {

    override fun invoke(resizedResource: Drawable?) = applyDrawable(resizedResource)

    fun applyDrawable(drawable: Drawable?) {
        // The lookup may return null when the layout has no such image, so the drawable is then
        // dropped.
        val actionGraphic: ImageView? = view.findViewById<ImageView?>(AppResources.ViewIds.img_pelratec)
        // A null drawable clears any image already shown.
        actionGraphic?.setImageDrawable(drawable)
    }
}
