/*
 * Turns the theme's feature entries into named Boolean flags, each a getter that passes a fixed
 * key to one shared lookup over themeBase.features. Nothing is cached, so every read rescans the
 * list and reflects its current contents. A flag is on only when its entry's value is the text
 * true in any letter case; everything else, including a missing entry, reads as off.
 */
package com.dornera.mainSDK.data.models

data class ThemeFeatures(val themeBase: ThemeBase) {
    /**
     * Scans every entry and overwrites outValue on each match, so duplicates resolve to the last
     * one: entries true and then false for the same key give false. It starts at false so a key
     * absent from the list counts as disabled.
     */
    private fun getFeatureValue(key: String): Boolean {
        var outValue: Boolean = false
        themeBase.features.forEach {
            if (it.key == key) {
                // Lowercasing makes the value check case-insensitive, so TRUE or True count as
                // enabled, while values such as 1, yes or true padded with spaces give false; a
                // null Value reads as empty text and also gives false.
                outValue = (it.value.lowercase() == "true")
            }
        }
        return outValue
    }

    /**
     * Each key is feature_ followed by lowercase letters, and it must match the payload exactly,
     * because the key comparison in the lookup does not ignore case.
     */
    val addToContacts: Boolean get() = getFeatureValue("feature_addtocontacts")
    val adminEvents: Boolean get() = getFeatureValue("feature_adminevents")
    val alertSettings: Boolean get() = getFeatureValue("feature_alertsettings")
    val alerts: Boolean get() = getFeatureValue("feature_alerts")
    val appStats: Boolean get() = getFeatureValue("feature_appstats")
    val autodrip: Boolean get() = getFeatureValue("feature_autodrip")
    val backofficeWeb: Boolean get() = getFeatureValue("feature_backofficeweb")
    val badges: Boolean get() = getFeatureValue("feature_badges")
    val bonusCreditTokensReports: Boolean get() = getFeatureValue("feature_bonuscredittokensreports")
    val bonusCreditTransactionsReports: Boolean get() = getFeatureValue("feature_bonuscredittransactionsreports")
    val businessSnapshot: Boolean get() = getFeatureValue("feature_businesssnapshot")
    val commissionsReports: Boolean get() = getFeatureValue("feature_commissionsreports")
    val communicationOptIn: Boolean get() = getFeatureValue("feature_communicationoptin")
    val cyclesReports: Boolean get() = getFeatureValue("feature_cyclesreports")
    val distReports: Boolean get() = getFeatureValue("feature_distreports")
    /**
     * This property name and its key string are used exactly as the payload spells them; changing
     * the key string makes the flag read false without any error.
     */
    val renmeNex: Boolean get() = getFeatureValue("feature_renmenex")
    val enrollerTree: Boolean get() = getFeatureValue("feature_enrollertree")
    val eventTickets: Boolean get() = getFeatureValue("feature_eventtickets")
    val events: Boolean get() = getFeatureValue("feature_events")
    val faq: Boolean get() = getFeatureValue("feature_faq")
    val genealogy: Boolean get() = getFeatureValue("feature_genealogy")
    val gettingStarted: Boolean get() = getFeatureValue("feature_gettingstarted")
    val gpsDashboard: Boolean get() = getFeatureValue("feature_gpsdashboard")
    val leadTypes: Boolean get() = getFeatureValue("feature_leadtypes")
    val loginSignup: Boolean get() = getFeatureValue("feature_loginsignup")
    val mailbox: Boolean get() = getFeatureValue("feature_mailbox")
    val manageGroups: Boolean get() = getFeatureValue("feature_managegroups")
    val myEvents: Boolean get() = getFeatureValue("feature_myevents")
    val myTeam: Boolean get() = getFeatureValue("feature_myteam")
    val newOrderAlerts: Boolean get() = getFeatureValue("feature_neworderalerts")
    val newsFeed: Boolean get() = getFeatureValue("feature_newsfeed")
    val optimisms: Boolean get() = getFeatureValue("feature_optimisms")
    val profile: Boolean get() = getFeatureValue("feature_profile")
    val prospector: Boolean get() = getFeatureValue("feature_prospector")
    val reports: Boolean get() = getFeatureValue("feature_reports")
    val galdeRex: Boolean get() = getFeatureValue("feature_galderex")
    val scheduleReminder: Boolean get() = getFeatureValue("feature_schedulereminder")
    val sendCorporateEmail: Boolean get() = getFeatureValue("feature_sendcorporateemail")
    val sendLeadFreeSample: Boolean get() = getFeatureValue("feature_sendleadfreesample")
    val sendOptInOut: Boolean get() = getFeatureValue("feature_sendoptinout")
    val sendShopLink: Boolean get() = getFeatureValue("feature_sendshoplink")
    val sendSignupLink: Boolean get() = getFeatureValue("feature_sendsignuplink")
    val shareLeadVideo: Boolean get() = getFeatureValue("feature_shareleadvideo")
    val shoppingCart: Boolean get() = getFeatureValue("feature_shoppingcart")
    val smartCloud: Boolean get() = getFeatureValue("feature_smartcloud")
    val sponsorship: Boolean get() = getFeatureValue("feature_sponsorship")
    val startEmailCampaign: Boolean get() = getFeatureValue("feature_startemailcampaign")
    val subscriptionTiers: Boolean get() = getFeatureValue("feature_subscriptiontiers")
    val supportRequests: Boolean get() = getFeatureValue("feature_supportrequests")
    val termsOfService: Boolean get() = getFeatureValue("feature_termsofservice")
    val trainingVideos: Boolean get() = getFeatureValue("feature_trainingvideos")
    val videoPlaylist: Boolean get() = getFeatureValue("feature_videoplaylist")
    val videoStats: Boolean get() = getFeatureValue("feature_videostats")
    val videos: Boolean get() = getFeatureValue("feature_videos")
    val welcomeVideos: Boolean get() = getFeatureValue("feature_welcomevideos")
    /**
     * To add a flag, add one more getter with its payload key; no other list of keys in this class
     * needs updating, because the lookup works by string.
     */
    val winterSnow: Boolean get() = getFeatureValue("feature_wintersnow")
    val youtubeVideos: Boolean get() = getFeatureValue("feature_youtubevideos")
}
