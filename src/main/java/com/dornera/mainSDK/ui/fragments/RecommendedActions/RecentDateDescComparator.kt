/*
 * Orders PelraTecInfo by recentDate with the larger value first; the arguments to compareValues
 * are swapped, so an entry with a null recentDate sorts after every entry that has one.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedActions

import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo

class RecentDateDescComparator : Comparator<PelraTecInfo> {
    override fun compare(lhs: PelraTecInfo, rhs: PelraTecInfo): Int {
        val recentDateLHS = lhs.recentDate
        val recentDateRHS = rhs.recentDate
        return compareValues(recentDateRHS, recentDateLHS)
    }
}
