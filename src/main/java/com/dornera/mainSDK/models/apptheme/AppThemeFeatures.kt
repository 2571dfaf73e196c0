/*
 * Set of on/off flags, one per app feature, such as login, customers, leads, events, videos,
 * genealogy, dashboards and terms of service. Every flag starts false, so a feature stays disabled
 * unless something sets its flag to true. The class carries no serialization or Realm annotations.
 */
package com.dornera.mainSDK.models.apptheme

/**
 * Each flag is a primitive Boolean, so it can never be null, and a flag that was never set looks
 * the same as one that was set to false.
 */
class AppThemeFeatures {

    var loginSignup: Boolean = false
    var myCustomers: Boolean = false
    var myLeads: Boolean = false
    var events: Boolean = false
    var eventTickets: Boolean = false
    var alerts: Boolean = false
    var reports: Boolean = false
    var badges: Boolean = false
    var profile: Boolean = false
    var shoppingCart: Boolean = false
    var mailbox: Boolean = false
    var optimisms: Boolean = false
    var supportRequests: Boolean = false
    var leadTypes: Boolean = false
    var faq: Boolean = false
    var newsFeed: Boolean = false
    var youtubeVideos: Boolean = false
    var videoStats: Boolean = false
    var videoPlaylist: Boolean = false
    var trainingVideos: Boolean = false
    var enrollerTree: Boolean = false
    var businessSnapshot: Boolean = false
    var smartCloud: Boolean = false
    var autodrip: Boolean = false
    var communicationOptIn: Boolean = false
    var sendCorporateEmail: Boolean = false
    var startEmailCampaign: Boolean = false
    var appStats: Boolean = false
    var adminEvents: Boolean = false
    var manageGroups: Boolean = false
    var winterSnow: Boolean = false
    var genealogy: Boolean = false
    var backofficeWeb: Boolean = false
    var alertsSettings: Boolean = false
    var myTeam: Boolean = false
    var prospector: Boolean = false
    var gpsDashboard: Boolean = false
    var videos: Boolean = false
    var termsOfService: Boolean = false

}
