/*
 * Exposes the theme's color entries as named string properties, each of which passes a fixed key
 * to one shared lookup over themeBase.colors; results are the raw stored strings, not parsed
 * colors.
 */
package com.dornera.mainSDK.data.models

data class ThemeColors(val themeBase: ThemeBase) {
    /**
     * Walks the whole list without stopping, so when a key repeats the last entry wins; the
     * comparison is exact and case-sensitive, and an absent key or an entry with a null Value
     * yields an empty string.
     */
    private fun getColorValue(key: String): String {
        var outValue: String = ""
        themeBase.colors.forEach {
            if (it.key == key) {
                outValue = it.value
            }
        }
        return outValue
    }

    /**
     * Getters recompute on every access, so they follow later changes to the var lists in
     * themeBase instead of caching a value.
     */
    val accent: String get() = getColorValue("color_accent")
    val background: String get() = getColorValue("color_background")
    val barBackground: String get() = getColorValue("color_bar_background")
    val barText: String get() = getColorValue("color_bar_text")
    val buttonBackground: String get() = getColorValue("color_button_background")
    val buttonText: String get() = getColorValue("color_button_text")
    val linkText: String get() = getColorValue("color_link_text")
    val secondaryButtonBackground: String get() = getColorValue("color_secondarybutton_background")
    val secondaryButtonText: String get() = getColorValue("color_secondarybutton_text")
    val segmentBackground: String get() = getColorValue("color_segment_background")
    val standardText: String get() = getColorValue("color_standard_text")
    val switchBackground: String get() = getColorValue("color_switch_background")
    val tutorialBackground: String get() = getColorValue("color_tutorial_background")
    val tutorialButtonBackground: String get() = getColorValue("color_tutorial_button_background")
    val tutorialButtonText: String get() = getColorValue("color_tutorial_button_text")
    val tutorialText: String get() = getColorValue("color_tutorial_text")
}
