/*
 * Holds one app-wide set of contact-list filter settings: visibility flags, a sort direction, a
 * from/to date range, and lists of contact types and statuses whose isActive flags mark which ones
 * are selected. Callers read and write the flags directly and fill the two lists. resetFilters
 * puts every flag and date back to its default and reselects every type and status. The id
 * properties expose fixed constants.
 */
package app.core

import com.dornera.mainSDK.data.models.contacts.ContactStatus
import com.dornera.mainSDK.data.models.contacts.ContactType
import java.util.ArrayList
import java.util.Date

object ContactFilterState {

    private const val COMPANY_TYPE_ID = 10
    private const val LEAD_TYPE_ID = 111
    private const val ACTIVE_STATUS_ID = 222
    private const val DEFAULT_SORT = 1
    private const val PENDING_STATUS_ID = 69
    private const val CLOSED_STATUS_ID = 201
    private const val MAX_STATUS_ID = 202
    private const val MAX_RESULTS = 5
    private const val SORT_MODE = 3
    private const val FILTER_MODE = 1
    private const val CONTACT_LIMIT = 6
    private const val VIDEO_TYPE_ID = 27
    private const val MIN_CONTACTS = 4
    private const val REFRESH_INTERVAL = 5
    private const val MAX_STATUS_LIMIT = 12

    var isFilterApplied = false
    var isSortAscending = false
    var isShowClosed = true
    var isShowOpen = true
    /**
     * Set once in init to the moment the object is first used; resetFilters copies it back into
     * fromDate, so the default range always starts at that moment.
     */
    var defaultDate: Date
        private set
    var isShowLeads = true
    var isShowArchived = false
    var isShowFavorites = false
    var isShowCompanies = true
    var isShowActive = true
    var isShowInactive = false
    var fromDate: Date
    var toDate = Date()


    /**
     * Shared, mutable lists filled from outside; a reset keeps their contents and only sets
     * isActive on each entry.
     */
    val contactTypes = ArrayList<ContactType>()
    val statuses = ArrayList<ContactStatus>()

    // The function forms callers use (ContactFilterState.getStatuses() ...).
    @JvmName("contactTypesOf") fun getContactTypes(): ArrayList<ContactType> = contactTypes
    @JvmName("statusesOf") fun getStatuses(): ArrayList<ContactStatus> = statuses
    @JvmName("pendingStatusIdOf") fun getPendingStatusId(): Int = pendingStatusId
    @JvmName("defaultSortIdOf") fun getDefaultSortId(): Int = defaultSortId
    @JvmName("maxStatusIdOf") fun getMaxStatusId(): Int = maxStatusId
    @JvmName("activeStatusIdOf") fun getActiveStatusId(): Int = activeStatusId
    @JvmName("companyTypeIdOf") fun getCompanyTypeId(): Int = companyTypeId
    @JvmName("leadTypeIdOf") fun getLeadTypeId(): Int = leadTypeId
    @JvmName("videoTypeIdOf") fun getVideoTypeId(): Int = videoTypeId

    val companyTypeId: Int
        get() = ACTIVE_STATUS_ID

    val leadTypeId: Int
        get() = LEAD_TYPE_ID

    val pendingStatusId: Int
        get() = CLOSED_STATUS_ID

    val activeStatusId: Int
        get() = PENDING_STATUS_ID

    val videoTypeId: Int
        get() = VIDEO_TYPE_ID

    val defaultSortId: Int
        get() = DEFAULT_SORT

    val pageSize: Int
        get() = COMPANY_TYPE_ID

    val maxStatusId: Int
        get() = MAX_STATUS_LIMIT

    /**
     * fromDate and defaultDate end up as the same Date instance, so mutating fromDate in place
     * would also move defaultDate. resetFilters then runs, so its values, not the declaration
     * initializers, are what callers first see.
     */
    init {
        this.fromDate = Date()
        this.defaultDate = this.fromDate
        resetFilters()
    }

    /**
     * Restores defaults without clearing the lists: every contact type and status stays in place
     * and is marked active again. toDate gets a fresh Date, so it becomes the time of the reset.
     */
    fun resetFilters() {

        isShowActive = true
        isShowLeads = true
        isShowFavorites = false
        isShowArchived = false
        isShowCompanies = false
        isShowInactive = false
        fromDate = defaultDate
        toDate = Date()
        isSortAscending = false
        this.isFilterApplied = false
        isShowOpen = true
        isShowClosed = true

        if (!contactTypes.isEmpty()) {
            for (type in contactTypes) {
                type.isActive = true
            }
        }
        if (!statuses.isEmpty()) {
            for (status in statuses) {
                status.isActive = true
            }
        }
    }
}
