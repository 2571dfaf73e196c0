package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.app.Activity
import android.view.animation.DecelerateInterpolator
import com.jeunesseglobal.JMobile.R
import f8.h_2
import h8.b_2

internal class TutorialTargetsCallback(
    private val originalList: List<b_2>,
    private val fragment: LeadDetailFragment
) : (List<b_2>) -> Unit {
    override fun invoke(second: List<b_2>) {
        // Example: two original targets and three new ones give an array of five with no empty
        // slots.
        val size = originalList.size + second.size
        val list = mutableListOf<b_2>()
        list.addAll(originalList)
        list.addAll(second)
        val targets = arrayOfNulls<b_2>(size)
        list.forEachIndexed { index, tapTarget ->
            targets[index] = tapTarget
        }
        h_2.v(fragment.activity as Activity)
            .p(R.color.background)
            .m(DecelerateInterpolator(2f))
            .q(*targets.copyOf(size).requireNoNulls())
            .n(true)
            .o(TutorialCompleteCallback(fragment))
            .s()
    }
}
