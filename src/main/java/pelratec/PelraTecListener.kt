package pelratec

import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem

/**
 * Click callbacks from PelraTecAdapter; each gets the lead of the tapped row.
 */
interface PelraTecListener {
    fun onLeadOptions(pelraTecInfo: PelraTecInfo)
    fun onLeadClicked(leadPk: Long)
    fun onPathItemClicked(pelraTecInfo: PelraTecInfo, item: PelraTecPathItem)
}
