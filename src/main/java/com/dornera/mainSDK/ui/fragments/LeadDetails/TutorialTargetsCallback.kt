/*
 * Combines the fragment's first set of spotlight targets with a second set given to this callback,
 * then starts one spotlight tour over all of them on the fragment's activity. When the tour ends,
 * TutorialCompleteCallback takes over.
 */
package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.app.Activity
import android.view.animation.DecelerateInterpolator
import com.jeunesseglobal.JMobile.R
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.target.SimpleTarget

internal class TutorialTargetsCallback(
    private val originalList: List<SimpleTarget>,
    private val fragment: LeadDetailFragment
) : (List<SimpleTarget>) -> Unit {
    override fun invoke(second: List<SimpleTarget>) {
        // For example, 3 original targets and 2 new ones give a size of 5, with the original
        // targets first and the new ones after them in order.
        val size = originalList.size + second.size
        val list = mutableListOf<SimpleTarget>()
        list.addAll(originalList)
        list.addAll(second)
        val targets = arrayOfNulls<SimpleTarget>(size)
        list.forEachIndexed { index, tapTarget ->
            targets[index] = tapTarget
        }
        // If the fragment has no activity, the cast to Activity throws, because activity is then
        // null.
        Spotlight.with(fragment.activity as Activity)
            .setOverlayColor(R.color.background)
            .setAnimation(DecelerateInterpolator(2f))
            .setTargets(*targets.copyOf(size).requireNoNulls())
            .setClosedOnTouchedOutside(true)
            .setOnSpotlightStateListener(TutorialCompleteCallback(fragment))
            .start()
    }
}
