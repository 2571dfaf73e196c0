/*
 * Resolves named URL values for a theme by scanning themeBase.urls for an exact, case-sensitive
 * key match on every property read. Keys use the "url_" prefix and property names drop it, so
 * backoffice reads "url_backoffice". No value is cached, and no URL is checked or parsed; callers
 * get the raw stored string.
 */
package com.dornera.mainSDK.data.models

/*
Easy access to the URL values of a theme.
The class takes a ThemeBase and offers a getter for each URL key;
a key that is not in the theme gives an empty string.
 */

data class ThemeUrls(val themeBase: ThemeBase) {

    /**
     * The scan has no early exit, so the last entry with a matching key decides the result:
     * entries ("url_basecdn","x") then ("url_basecdn","y") give "y".
     */
    private fun getUrlValue(key: String): String {
        var urlValue: String = ""

        for (item in themeBase.urls) {
            if (item.key == key) {
                urlValue = item.value
            }
        }
        return urlValue
    }

    val appStore: String
        get() = getUrlValue("url_appstore")
    val backoffice: String
        get() = getUrlValue("url_backoffice")
    val baseCdn: String
        get() = getUrlValue("url_basecdn")
    val bonusCreditTokensReports: String
        get() = getUrlValue("url_bonuscredittokensreports")
    val bonusCreditTransactionsReports: String
        get() = getUrlValue("url_bonuscredittransactionsreports")
    val businessSnapshot: String
        get() = getUrlValue("url_businesssnapshot")
    val chinaCdn: String
        get() = getUrlValue("url_chinacdn")
    val commissionsReports: String
        get() = getUrlValue("url_commissionsreports")
    val corporateSamplePage: String
        get() = getUrlValue("url_corporatesamplepage")
    val cyclesReports: String
        get() = getUrlValue("url_cyclesreports")
    val directSignup: String
        get() = getUrlValue("url_directsignup")
    val distReports: String
        get() = getUrlValue("url_distreports")
    val freeSample: String
        get() = getUrlValue("url_freesample")
    val gettingStarted: String
        get() = getUrlValue("url_gettingstarted")
    /**
     * The jns getters read keys with an extra "jns_" segment, so jnsGenealogy looks up
     * "url_jns_genealogy", not "url_genealogy".
     */
    val jnsAffiliateSignup: String
        get() = getUrlValue("url_jns_affiliatesignup")
    val jnsDistributorSignup: String
        get() = getUrlValue("url_jns_distributorsignup")
    val jnsEnrollerTree: String
        get() = getUrlValue("url_jns_enrollertree")
    val jnsGenealogy: String
        get() = getUrlValue("url_jns_genealogy")
    val jnsGpsDashboard: String
        get() = getUrlValue("url_jns_gpsdashboard")
    val jnsMessageViewer: String
        get() = getUrlValue("url_jns_messageviewer")
    val jnsReports: String
        get() = getUrlValue("url_jns_reports")
    val jnsSponsorship: String
        get() = getUrlValue("url_jns_sponsorship")
    val leadOptInOut: String
        get() = getUrlValue("url_leadoptinout")
    val leadShopping: String
        get() = getUrlValue("url_leadshopping")
    val personalSamplePage: String
        get() = getUrlValue("url_personalsamplepage")
    /**
     * securityRedirect returns the stored string exactly as found, with no check of its scheme or
     * host.
     */
    val securityRedirect: String
        get() = getUrlValue("url_securityredirect")
    val sendForSignup: String
        get() = getUrlValue("url_sendforsignup")
    val standardVideo: String
        get() = getUrlValue("url_standardvideo")
    val subscriptionSignup: String
        get() = getUrlValue("url_subscriptionsignup")
    val termsOfService: String
        get() = getUrlValue("url_termsofservice")
    val videoPlaylist: String
        get() = getUrlValue("url_videoplaylist")
    /**
     * As with every getter here, an absent key yields "" rather than null, so an empty check is
     * needed before opening the URL.
     */
    val youtubeVideo: String
        get() = getUrlValue("url_youtubevideo")
}
