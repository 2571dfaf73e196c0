/*
 * Orders PelraTecInfo by recentDate with the smaller value first, using compareValues, so an entry
 * with a null recentDate sorts ahead of every entry that has one.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedActions

import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo

class RecentDateAscComparator : Comparator<PelraTecInfo> {
    override fun compare(lhs: PelraTecInfo, rhs: PelraTecInfo): Int {
        val recentDateLHS = lhs.recentDate
        val recentDateRHS = rhs.recentDate
        return compareValues(recentDateLHS, recentDateRHS)
    }
}
