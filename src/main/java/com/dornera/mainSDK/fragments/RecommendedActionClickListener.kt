package com.dornera.mainSDK.fragments

import android.view.View
import android.widget.Button

import com.dornera.mainSDK.models.actionpath.PelraTecPathItem

/**
 * Passes a tap on the recommended action button on to the fragment.
 */
internal class RecommendedActionClickListener(
        private val item: PelraTecPathItem?
        , private val button: Button?
        , private val actionItem: PelraTecPathItem
        , private val fragment: LeadDetailFragment
) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        // Always acts on actionItem; the item and button given to the constructor are not used
        // here.
        fragment.recommendedActionDoItPressed(actionItem)
    }
}
