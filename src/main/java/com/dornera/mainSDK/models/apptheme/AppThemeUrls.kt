package com.dornera.mainSDK.models.apptheme

@Suppress("KDocUnresolvedReference")
/**
 * This class represents a complete list of URLs expected from the mobile app theme endpoint
 * The names given to class attributes must match the JSON keys pulled from the API
 */
class AppThemeUrls {

    /**
     * No SerializedName annotations here, so parsing relies on these property names matching the
     * JSON keys exactly; renaming any of them silently leaves it null.
     */
    var leadShopping: String? = null
    var businessSnapshot: String? = null
    var successOnDemand: String? = null
    var appStore: String? = null
    var backoffice: String? = null
    var standardVideo: String? = null
    var sendForSignup: String? = null
    var securityRedirect: String? = null
    var directSignup: String? = null
    var videoPlaylist: String? = null
    var jnsEnrollerTree: String? = null
    var jnsGenealogy: String? = null
    var jnsReports: String? = null
    var jnsMessageViewer: String? = null
    /**
     * Every URL is nullable and defaults to null when the key is absent, so callers must handle
     * null.
     */
    var baseCdn: String? = null
    var chinaCdn: String? = null
    var youtubeVideo: String? = null
    var termsOfService: String? = null
    var jnsGpsDashboard: String? = null
}
