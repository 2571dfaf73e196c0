/*
 * Holds one nullable color string for each themed UI element, with no Gson annotations, and is not
 * a RealmObject.
 */
package com.dornera.mainSDK.data.models.apptheme

class AppThemeColors {

    /**
     * Every slot defaults to null, so null means no value was assigned and a reader has to fall
     * back on its own.
     */
    var accent: String? = null
    var background: String? = null
    var buttonText: String? = null
    var buttonBackground: String? = null
    var linkText: String? = null
    var secondaryButtonText: String? = null
    var secondaryButtonBackground: String? = null
    var switchBackground: String? = null
    var barText: String? = null
    var barBackground: String? = null
    var segmentBackground: String? = null
    var standardText: String? = null
    var tutorialBackground: String? = null
    var tutorialText: String? = null
    var tutorialButtonText: String? = null
    var tutorialButtonBackground: String? = null
}
