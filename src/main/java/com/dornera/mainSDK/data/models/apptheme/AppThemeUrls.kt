/*
 * Holds a set of URL strings as mutable, nullable properties with no behaviour of its own. Every
 * property starts as null and stays so until something assigns it, so each read needs a null check
 * before use.
 */
package com.dornera.mainSDK.data.models.apptheme

/**
 * Carries no serialization annotations, so any key mapping depends on the property names exactly
 * as written.
 */
class AppThemeUrls {

    var appStore: String? = null

    var backoffice: String? = null

    var baseCdn: String? = null

    var businessSnapshot: String? = null

    var chinaCdn: String? = null

    var corporateSamplePage: String? = null

    var directSignup: String? = null

    var freeSample: String? = null

    var gettingStarted: String? = null

    var jnsAffiliateSignup: String? = null

    var jnsDistributorSignup: String? = null

    var jnsEnrollerTree: String? = null

    var jnsGenealogy: String? = null

    var jnsGpsDashboard: String? = null

    var jnsMessageViewer: String? = null

    var jnsReports: String? = null

    var jnsSponsorship: String? = null

    var leadOptInOut: String? = null

    var leadShopping: String? = null

    var personalSamplePage: String? = null

    var securityRedirect: String? = null

    var sendForSignup: String? = null

    var successOnDemand: String? = null

    var termsOfService: String? = null

    var videoPlaylist: String? = null

    var standardVideo: String? = null

    var youtubeVideo: String? = null
}
