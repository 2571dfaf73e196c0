/*
 * Resolves named image values for a theme by scanning the key/value entries of the wrapped
 * ThemeBase. Each public property is a computed getter that passes one fixed key to getImageValue.
 * Nothing is cached, so every read walks the whole images collection again and sees its current
 * contents. Keys follow a lower-case "image_<section>_<name>" pattern, and matching is exact and
 * case-sensitive. These properties are declared in the class body, so the data class's equals,
 * hashCode, copy and toString cover only themeBase.
 */
package com.dornera.mainSDK.data.models

/*
Easy access to the image values of a theme.
The class takes a ThemeBase and offers a getter for each image key;
a key that is not in the theme gives an empty string.
 */

data class ThemeImages(val themeBase: ThemeBase) {

    /**
     * The loop never stops at the first hit, so when a key appears more than once the last
     * matching entry wins: entries ("image_tab_more","a") then ("image_tab_more","b") give "b".
     * Each call costs time linear in the number of images.
     */
    private fun getImageValue(key: String): String {
        var imageValue: String = ""

        // themeBase.images is read at call time, not at construction, so if that collection's
        // contents change later, the next getter call reflects the change.
        for (item in themeBase.images) {
            // String == compares content exactly, so "Image_Tab_More" or a key with a trailing
            // space will not match "image_tab_more".
            if (item.key == key) {
                imageValue = item.value
            }
        }
        return imageValue
    }

    /**
     * Each getter below hands a literal key to getImageValue. Renaming a property changes nothing
     * at runtime, but editing a key string changes which entry is read.
     */
    val cloudAudio: String
        get() = getImageValue("image_cloud_audio")
    val cloudBasicFile: String
        get() = getImageValue("image_cloud_basicfile")
    val cloudDownload: String
        get() = getImageValue("image_cloud_download")
    val cloudFolder: String
        get() = getImageValue("image_cloud_folder")
    val cloudImage: String
        get() = getImageValue("image_cloud_image")
    val cloudPdf: String
        get() = getImageValue("image_cloud_pdf")
    val cloudUpOneLevel: String
        get() = getImageValue("image_cloud_uponelevel")
    val cloudVideo: String
        get() = getImageValue("image_cloud_video")
    /**
     * The three address getters differ only in the trailing digit of their keys. Each reads its
     * own entry, so any one can be empty while the others are set.
     */
    val contactAddress1: String
        get() = getImageValue("image_contact_address1")
    val contactAddress2: String
        get() = getImageValue("image_contact_address2")
    val contactAddress3: String
        get() = getImageValue("image_contact_address3")
    val contactCity: String
        get() = getImageValue("image_contact_city")
    val contactDateOfBirth: String
        get() = getImageValue("image_contact_dateofbirth")
    val contactDisplayName: String
        get() = getImageValue("image_contact_displayname")
    val contactEmail: String
        get() = getImageValue("image_contact_email")
    val contactFacebook: String
        get() = getImageValue("image_contact_facebook")
    val contactFirstName: String
        get() = getImageValue("image_contact_firstname")
    val contactLastName: String
        get() = getImageValue("image_contact_lastname")
    val contactPhone: String
        get() = getImageValue("image_contact_phone")
    val contactPostalCode: String
        get() = getImageValue("image_contact_postalcode")
    val contactSecondPhone: String
        get() = getImageValue("image_contact_secondphone")
    val contactSkype: String
        get() = getImageValue("image_contact_skype")
    val contactTitle: String
        get() = getImageValue("image_contact_title")
    val contactTwitter: String
        get() = getImageValue("image_contact_twitter")
    /**
     * Callers receive "" rather than null for a missing key, so a check such as isEmpty() is
     * needed before using the value.
     */
    val generalBack: String
        get() = getImageValue("image_general_back")
    val generalChevron: String
        get() = getImageValue("image_general_chevron")
    val generalDisclosureIndicator: String
        get() = getImageValue("image_general_disclosureindicator")
    val generalDragAndDrop: String
        get() = getImageValue("image_general_draganddrop")
    val generalDropdown: String
        get() = getImageValue("image_general_dropdown")
    val generalEdit: String
        get() = getImageValue("image_general_edit")
    val generalMagnifyingGlass: String
        get() = getImageValue("image_general_magnifyingglass")
    val generalMore: String
        get() = getImageValue("image_general_more")
    val generalOptions: String
        get() = getImageValue("image_general_options")
    val generalSettings: String
        get() = getImageValue("image_general_settings")
    val generalTooltip: String
        get() = getImageValue("image_general_tooltip")
    val leadsAddToContacts: String
        get() = getImageValue("image_leads_addtocontacts")
    val leadsCall: String
        get() = getImageValue("image_leads_call")
    val leadsEmail: String
        get() = getImageValue("image_leads_email")
    /**
     * leadsEmailOptInOut and leadsSmsOptInOut read keys separate from "image_leads_optinout", so a
     * theme must supply each key for that getter to return a non-empty value.
     */
    val leadsEmailOptInOut: String
        get() = getImageValue("image_leads_emailoptinout")
    val leadsFreeSample: String
        get() = getImageValue("image_leads_freesample")
    val leadsOptInOut: String
        get() = getImageValue("image_leads_optinout")
    val leadsScheduleReminder: String
        get() = getImageValue("image_leads_schedulereminder")
    val leadsShop: String
        get() = getImageValue("image_leads_shop")
    val leadsSignup: String
        get() = getImageValue("image_leads_signup")
    val leadsSms: String
        get() = getImageValue("image_leads_sms")
    val leadsSmsOptInOut: String
        get() = getImageValue("image_leads_smsoptinout")
    val loginBackground: String
        get() = getImageValue("image_login_background")
    val loginIcon: String
        get() = getImageValue("image_login_icon")
    val moreAdminEvents: String
        get() = getImageValue("image_more_adminevents")
    val moreBackoffice: String
        get() = getImageValue("image_more_backoffice")
    val moreGettingStarted: String
        get() = getImageValue("image_more_gettingstarted")
    val moreLogout: String
        get() = getImageValue("image_more_logout")
    val moreMyTeam: String
        get() = getImageValue("image_more_myteam")
    val moreParty: String
        get() = getImageValue("image_more_party")
    val moreShoppingCart: String
        get() = getImageValue("image_more_shoppingcart")
    val moreSmartCloud: String
        get() = getImageValue("image_more_smartcloud")
    val moreSuccessOnDemand: String
        get() = getImageValue("image_more_successondemand")
    /**
     * Placeholder keys are read the same way as all the others, and no getter supplies a fallback
     * value when its key is absent.
     */
    val placeholderCamera: String
        get() = getImageValue("image_placeholder_camera")
    val placeholderNoStatus: String
        get() = getImageValue("image_placeholder_nostatus")
    val placeholderProfile: String
        get() = getImageValue("image_placeholder_profile")
    val placeholderVideo: String
        get() = getImageValue("image_placeholder_video")
    val shareBasicMessage: String
        get() = getImageValue("image_share_basicmessage")
    val shareByEmail: String
        get() = getImageValue("image_share_byemail")
    val shareBySms: String
        get() = getImageValue("image_share_bysms")
    val shareCorporateEmails: String
        get() = getImageValue("image_share_corporateemails")
    val shareEmailCampaigns: String
        get() = getImageValue("image_share_emailcampaigns")
    val shareFacebookPages: String
        get() = getImageValue("image_share_facebookpages")
    val shareOptimisms: String
        get() = getImageValue("image_share_optimisms")
    val shareOtherApps: String
        get() = getImageValue("image_share_otherapps")
    val sharePersonalizeMessage: String
        get() = getImageValue("image_share_personalizemessage")
    /**
     * shareGaldeRex reads "image_share_galderex". The property's mixed case has no effect on the
     * lookup, which uses only the all-lowercase literal.
     */
    val shareGaldeRex: String
        get() = getImageValue("image_share_galderex")
    val shareVideoPlaylist: String
        get() = getImageValue("image_share_videoplaylist")
    val shareVideos: String
        get() = getImageValue("image_share_videos")
    val shareYoutubeVideos: String
        get() = getImageValue("image_share_youtubevideos")
    /**
     * Keys in this group use "shoppingcart" as one unbroken section name, as in
     * "image_shoppingcart_navcart", matching the property prefix shoppingcart.
     */
    val shoppingcartNavCart: String
        get() = getImageValue("image_shoppingcart_navcart")
    val shoppingcartRetailShopping: String
        get() = getImageValue("image_shoppingcart_retailshopping")
    val shoppingcartWholesaleShopping: String
        get() = getImageValue("image_shoppingcart_wholesaleshopping")
    val statsAppStats: String
        get() = getImageValue("image_stats_appstats")
    val statsBonusCreditTokensReports: String
        get() = getImageValue("image_stats_bonuscredittokensreports")
    val statsBonusCreditTransactionsReports: String
        get() = getImageValue("image_stats_bonuscredittransactionsreports")
    val statsBusinessSnapshot: String
        get() = getImageValue("image_stats_businesssnapshot")
    val statsCommissionsReports: String
        get() = getImageValue("image_stats_commissionsreports")
    val statsCyclesReports: String
        get() = getImageValue("image_stats_cyclesreports")
    val statsDistReports: String
        get() = getImageValue("image_stats_distreports")
    val statsRenmeNex: String
        get() = getImageValue("image_stats_renmenex")
    val statsEnrollerTree: String
        get() = getImageValue("image_stats_enrollertree")
    val statsGenealogy: String
        get() = getImageValue("image_stats_genealogy")
    val statsGpsDashboard: String
        get() = getImageValue("image_stats_gpsdashboard")
    val statsReports: String
        get() = getImageValue("image_stats_reports")
    val statsSponsorship: String
        get() = getImageValue("image_stats_sponsorship")
    val statsVideoStats: String
        get() = getImageValue("image_stats_videostats")
    /**
     * None of these properties has a backing field. Reading tabDashboard twice performs two full
     * scans and can return different values if the images collection changes between reads.
     */
    val tabDashboard: String
        get() = getImageValue("image_tab_dashboard")
    val tabLeads: String
        get() = getImageValue("image_tab_leads")
    val tabMore: String
        get() = getImageValue("image_tab_more")
    val tabShare: String
        get() = getImageValue("image_tab_share")
    val tabStats: String
        get() = getImageValue("image_tab_stats")
    /**
     * The three tutorial getters read separate numbered keys. A theme that defines only some of
     * them returns "" for the rest, so a caller counting tutorial images has to check each one.
     */
    val tutorialProspector1: String
        get() = getImageValue("image_tutorial_prospector1")
    val tutorialProspector2: String
        get() = getImageValue("image_tutorial_prospector2")
    val tutorialProspector3: String
        get() = getImageValue("image_tutorial_prospector3")
}
