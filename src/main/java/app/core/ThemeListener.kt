/*
 * Declares a single callback, invoked after a new theme has been applied.
 */
package app.core

public interface ThemeListener {

    fun onThemeChanged()
}
