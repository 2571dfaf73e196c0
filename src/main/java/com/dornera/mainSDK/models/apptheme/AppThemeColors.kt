/*
 * Plain holder of color strings for the theme's roles, covering buttons, bars, switches, segments,
 * tutorial screens, links and general text. Each value starts null, so any role that is never set
 * stays null.
 */
package com.dornera.mainSDK.models.apptheme

class AppThemeColors {

    var buttonText: String? = null
    var buttonBackground: String? = null
    var secondaryButtonText: String? = null
    var secondaryButtonBackground: String? = null
    var barText: String? = null
    var barBackground: String? = null
    var switchBackground: String? = null
    var segmentBackground: String? = null
    var accent: String? = null
    var background: String? = null
    var standardText: String? = null
    var tutorialText: String? = null
    var tutorialBackground: String? = null
    var tutorialButtonBackground: String? = null
    var tutorialButtonText: String? = null
    var linkText: String? = null

}
