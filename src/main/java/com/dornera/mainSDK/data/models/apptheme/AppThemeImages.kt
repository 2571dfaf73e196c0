/*
 * Holds the app theme's image strings as one flat set of nullable, mutable properties, each named
 * with a prefix for the screen area it serves. The class has no methods, constructor parameters or
 * serialization annotations, so callers fill it by assigning properties one at a time and read
 * them back directly. Every property starts as null and stays null until it is assigned, so each
 * reader must handle a missing value.
 */
package com.dornera.mainSDK.data.models.apptheme

/**
 * Unlike AppThemeResponse, this class neither extends RealmObject nor carries Gson annotations, so
 * Realm does not store it as a model, and any Gson mapping would go by the property names exactly
 * as written.
 */
class AppThemeImages {
    /**
     * The three address lines are separate properties rather than a list, so each one is set and
     * checked for null on its own.
     */
    var contactAddress1: String? = null
    var contactAddress2: String? = null
    var contactAddress3: String? = null
    var contactCity: String? = null
    var contactDateOfBirth: String? = null
    var contactDisplayName: String? = null
    var contactEmail: String? = null
    var contactFacebook: String? = null
    var contactFirstName: String? = null
    var contactLastName: String? = null
    var contactPhone: String? = null
    var contactPostalCode: String? = null
    var contactSecondPhone: String? = null
    var contactSkype: String? = null
    var contactTitle: String? = null
    var contactTwitter: String? = null
    /**
     * The general group covers controls shared across screens rather than tied to one area.
     */
    var generalBack: String? = null
    var generalChevron: String? = null
    var generalDisclosureIndicator: String? = null
    var generalDragAndDrop: String? = null
    var generalDropDown: String? = null
    var generalEdit: String? = null
    var generalMagnifyingGlass: String? = null
    var generalMore: String? = null
    var generalOptions: String? = null
    var generalTooltip: String? = null
    var leadsAddToContacts: String? = null
    var leadsCall: String? = null
    var leadsEmail: String? = null
    var leadsEmailOptInOut: String? = null
    var leadsFreeSample: String? = null
    var leadsImageShop: String? = null
    var leadsOptInOut: String? = null
    var leadsScheduleReminder: String? = null
    var leadsSignup: String? = null
    var leadsSms: String? = null
    var leadsSmsOptInOut: String? = null
    var loginBackground: String? = null
    var loginIcon: String? = null
    var moreAdminEvents: String? = null
    var moreBackoffice: String? = null
    var moreGettingStarted: String? = null
    var moreLogout: String? = null
    var moreMyTeam: String? = null
    var moreParty: String? = null
    var moreShoppingCart: String? = null
    var moreSmartCloud: String? = null
    var moreSuccessOnDemand: String? = null
    /**
     * A null placeholder means no string was supplied for that slot, and callers must decide what
     * to show instead.
     */
    var placeholderCamera: String? = null
    var placeholderNoStatus: String? = null
    var placeholderProfile: String? = null
    var placeholderVideo: String? = null
    var shareBasicMessage: String? = null
    var shareByEmail: String? = null
    var shareBySms: String? = null
    var shareCorporateEmails: String? = null
    var shareEmailCampaigns: String? = null
    var shareFacebookPages: String? = null
    var shareOptimisms: String? = null
    var shareOtherApps: String? = null
    var sharePersonalizeMessage: String? = null
    var shareGaldeRex: String? = null
    var shareVideoPlaylist: String? = null
    var shareVideos: String? = null
    var shareYoutubeVideos: String? = null
    var shoppingcartNavcart: String? = null
    var shoppingcartRetailshopping: String? = null
    var shoppingcartWholesaleshopping: String? = null
    var statsAppStats: String? = null
    var statsBusinessSnapshot: String? = null
    var statsRenmeNex: String? = null
    var statsEnrollerTree: String? = null
    var statsGenealogy: String? = null
    var statsGpsDashboard: String? = null
    var statsReports: String? = null
    var statsSponsorship: String? = null
    var statsVideoStats: String? = null
    var tabDashboard: String? = null
    var tabLeads: String? = null
    var tabMore: String? = null
    var tabShare: String? = null
    var tabStats: String? = null
    /**
     * The tutorial steps are numbered properties, so adding a step means adding a property and
     * updating every place that reads them.
     */
    var tutorialProspector1: String? = null
    var tutorialProspector2: String? = null
    var tutorialProspector3: String? = null
    /**
     * The cloud group comes after the tutorial group rather than in prefix order, but declaration
     * order does not affect reads or writes.
     */
    var cloudAudio: String? = null
    var cloudBasicFile: String? = null
    var cloudDownload: String? = null
    var cloudFolder: String? = null
    var cloudImage: String? = null
    var cloudPdf: String? = null
    var cloudUpOneLevel: String? = null
    var cloudVideo: String? = null
}
