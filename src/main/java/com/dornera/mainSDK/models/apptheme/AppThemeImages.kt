/*
 * Holds a flat set of mutable, nullable String properties, one per named slot, with no methods or
 * logic of its own. Every property starts as null and stays null until a caller assigns it, so
 * code that reads any slot has to handle the null case itself. The names share prefixes such as
 * general, tab, share, leads, contact, stats, cloud and more, but the declarations are not grouped
 * or sorted by those prefixes.
 */
package com.dornera.mainSDK.models.apptheme

/**
 * Takes no constructor parameters, so an instance starts empty and is filled one property at a
 * time; no property depends on any other.
 */
class AppThemeImages {
    /**
     * Nothing here checks the assigned text, so an empty string is kept as it is and stays
     * distinct from null.
     */
    var generalBack: String? = null
    var shoppingcartNavcart: String? = null
    var moreAdminEvents: String? = null
    var tabDashboard: String? = null
    var placeholderVideo: String? = null
    var shoppingcartRetailshopping: String? = null
    var tabLeads: String? = null
    var shareVideoPlaylist: String? = null
    var loginIcon: String? = null
    var loginBackground: String? = null
    var tabStats: String? = null
    var shoppingcartWholesaleshopping: String? = null
    var placeholderCamera: String? = null
    var tabMore: String? = null
    var generalDropDown: String? = null
    var generalOptions: String? = null
    var cloudVideo: String? = null
    var placeholderProfile: String? = null
    var generalChevron: String? = null
    var cloudPdf: String? = null
    var cloudUpOneLevel: String? = null
    /**
     * The tutorialProspector slots are numbered 1 to 3 but declared apart from each other; they
     * are separate properties, not an indexed list, so a fourth step would need a new property.
     */
    var tutorialProspector1: String? = null
    var shareVideos: String? = null
    var generalDragAndDrop: String? = null
    var shareCorporateEmails: String? = null
    var cloudDownload: String? = null
    var shareBySms: String? = null
    var shareFacebookPages: String? = null
    var shareByEmail: String? = null
    var generalMagnifyingGlass: String? = null
    var contactSecondPhone: String? = null
    var contactPhone: String? = null
    var shareEmailCampaigns: String? = null
    /**
     * The contactAddress slots are declared from 3 down to 1; declaration order has no effect on
     * reading or writing them by name.
     */
    var contactAddress3: String? = null
    var contactAddress2: String? = null
    var contactAddress1: String? = null
    var cloudImage: String? = null
    var cloudBasicFile: String? = null
    var shareBasicMessage: String? = null
    var shareOtherApps: String? = null
    var generalMore: String? = null
    var contactFirstName: String? = null
    var tabShare: String? = null
    var tutorialProspector2: String? = null
    var statsReports: String? = null
    var statsBusinessSnapshot: String? = null
    var moreShoppingCart: String? = null
    var moreMyTeam: String? = null
    var generalEdit: String? = null
    var leadsImageShop: String? = null
    var leadsAddToContacts: String? = null
    var contactLastName: String? = null
    var statsGpsDashboard: String? = null
    var shareOptimisms: String? = null
    var tutorialProspector3: String? = null
    var generalSettings: String? = null
    var statsGenealogy: String? = null
    var leadsEmail: String? = null
    var statsAppStats: String? = null
    var shareYoutubeVideos: String? = null
    var leadsEmailOptInOut: String? = null
    var placeholderNoStatus: String? = null
    var moreLogout: String? = null
    var leadsCall: String? = null
    var leadsSms: String? = null
    var leadsSignup: String? = null
    var contactFacebook: String? = null
    var moreParty: String? = null
    var generalDisclosureIndicator: String? = null
    var leadsFreeSample: String? = null
    var contactDisplayName: String? = null
    var contactSkype: String? = null
    var leadsScheduleReminder: String? = null
    var leadsOptInOut: String? = null
    var moreBackoffice: String? = null
    var statsVideoStats: String? = null
    var contactTwitter: String? = null
    var sharePersonalizeMessage: String? = null
    var contactCity: String? = null
    var statsEnrollerTree: String? = null
    var contactEmail: String? = null
    var contactTitle: String? = null
    var cloudAudio: String? = null
    var cloudFolder: String? = null
    var leadsSmsOptInOut: String? = null
    var moreSuccessOnDemand: String? = null
    var moreSmartCloud: String? = null
    var contactPostalCode: String? = null
}
