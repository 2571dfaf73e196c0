/*
 * Holds one on/off switch for each app feature as plain Kotlin Booleans, with no Gson annotations,
 * and is not a RealmObject.
 */
package com.dornera.mainSDK.data.models.apptheme

/**
 * All 46 flags are non-null and start false, so there is no unknown state: a feature stays
 * disabled until something sets its flag to true.
 */
class AppThemeFeatures {

    var newOrderAlerts: Boolean = false
    var shoppingCart: Boolean = false
    var alerts: Boolean = false
    var termsOfService: Boolean = false
    var eventTickets: Boolean = false
    var newsFeed: Boolean = false
    var profile: Boolean = false
    var alertsSettings: Boolean = false
    var faq: Boolean = false
    var leadTypes: Boolean = false
    var optimisms: Boolean = false
    var prospector: Boolean = false
    var gpsDashboard: Boolean = false
    var myLeads: Boolean = false
    var myTeam: Boolean = false
    var supportRequests: Boolean = false
    var mailbox: Boolean = false
    var sendCorporateEmail: Boolean = false
    var businessSnapshot: Boolean = false
    var winterSnow: Boolean = false
    var enrollerTree: Boolean = false
    var loginSignup: Boolean = false
    var communicationOptIn: Boolean = false
    var trainingVideos: Boolean = false
    var myCustomers: Boolean = false
    var startEmailCampaign: Boolean = false
    var manageGroups: Boolean = false
    var renmeNex: Boolean = false
    var appStats: Boolean = false
    var reports: Boolean = false
    var adminEvents: Boolean = false
    var badges: Boolean = false
    var youtubeVideos: Boolean = false
    var videoStats: Boolean = false
    var videoPlaylist: Boolean = false
    var welcomeVideos: Boolean = false
    var videos: Boolean = false
    var galdeRex: Boolean = false
    var sendLeadFreeSample: Boolean = false
    var smartCloud: Boolean = false
    var autodrip: Boolean = false
    var genealogy: Boolean = false
    var sponsorship: Boolean = false
    var gettingStarted: Boolean = false
    var events: Boolean = false
    /**
     * Like every other flag, this one defaults to false, so an instance built with no assignments
     * reports each feature as off.
     */
    var backofficeWeb: Boolean = false

}
