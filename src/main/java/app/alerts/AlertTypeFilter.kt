/*
 * Keeps hidden alert type ids in a private preferences set as strings, and parses them back to
 * ints on every read.
 */
package app.alerts

import android.content.Context
import com.dornera.mainSDK.data.SMApplication

/** The alert types the user chose to hide from the alerts list, kept on the device. */
object AlertTypeFilter {

    private const val PREFS_NAME = "alert_filter"
    private const val KEY_HIDDEN = "hiddenTypes"

    private val prefs
        get() = SMApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Stored entries that don't parse as ints are skipped. isShown calls this each time, so it
     * reads the preferences on every check.
     */
    fun hiddenTypes(): Set<Int> =
        prefs.getStringSet(KEY_HIDDEN, emptySet())?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()

    fun setHiddenTypes(types: Set<Int>) {
        prefs.edit().putStringSet(KEY_HIDDEN, types.map { it.toString() }.toSet()).apply()
    }

    fun isShown(type: Int): Boolean = type !in hiddenTypes()
}
