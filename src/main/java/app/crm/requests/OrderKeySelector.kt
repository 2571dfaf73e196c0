/*
 * Selector for sorting DebugTestResult items by their order field.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.debug.DebugTestResult

object OrderKeySelector : (DebugTestResult) -> Comparable<*> {
    override fun invoke(result: DebugTestResult): Comparable<*> = result.order
}
