/*
 * A disabled section becomes GONE, so it takes no layout space; a null view is ignored.
 */
package utils

import android.view.View

/** Shows or hides a share tab section by its theme feature flag. */
object ShareVisibilityUtils {

    fun applyVisibility(section: View?, enabled: Boolean) {
        section?.visibility = if (enabled) View.VISIBLE else View.GONE
    }
}
