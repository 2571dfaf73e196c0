package app.crm.requests

import com.dornera.mainSDK.data.models.debug.DebugTestResult

/**
 * Lambda for sorting debug test results
 */
object SectionKeySelector : (DebugTestResult) -> Comparable<*> {
    /**
     * Groups debug test results by their section when sorting.
     */
    override fun invoke(result: DebugTestResult): Comparable<*> = result.section
}
