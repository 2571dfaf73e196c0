/*
 * Runs a debug suite of web API calls and collects each reply as a sorted list of DebugTestResult
 * rows, exposed through LiveData. runTestSuite posts section title rows and the first calls. Only
 * after authenticate succeeds does fetchAllApis fire the remaining calls, and some of those chain
 * further calls using keys parsed from earlier replies. Every reply passes through addDebugResult,
 * which rebuilds the list and sorts it by section and then order, so rows land in place whichever
 * reply arrives first. getResultJson lets a view fetch one non-title row as JSON by its position,
 * and updateUser separately forwards a login to UserSessionManager.
 */
package app.crm.requests

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.BuildConfig
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.debug.DebugTestResult
import com.dornera.mainSDK.data.models.events.EventUpcomingEvent
import com.dornera.mainSDK.data.models.messages.Alert
import com.dornera.mainSDK.data.models.messages.RequestConversation
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.reports.Report
import com.dornera.mainSDK.data.models.sharable.YouTubeVideo
import com.dornera.mainSDK.data.models.user.Profile
import com.dornera.mainSDK.data.models.user.User
import java.io.ByteArrayOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.UUID
import kotlin.jvm.internal.Ref
import app.core.ContactFilterState
import app.core.LocaleManager
import app.core.ThemeManager
import app.core.UserSessionManager
import app.network.WebApiClient
import app.format.DateUtils

class DebugViewModel : ViewModel() {
    /**
     * Null until the first addDebugResult call. After that it is replaced with a new list on each
     * add and is never changed in place.
     */
    private val testResults = MutableLiveData<List<DebugTestResult>>()

    /**
     * The same response lambda is wrapped in both the activation callback and the error callback,
     * so success and failure both reach the caller through one function.
     */
    fun updateUser(user: User?, response: (user: User?, errorMessage: String?) -> Unit) {
        val activationCallback = UserActivationCallback(response)
        val activationErrorCallback = ActivationErrorCallback(response)
        UserSessionManager.login(user, activationCallback, activationErrorCallback)
    }

    /**
     * index is a position in the sorted list as it stands now. If the list is still null, response
     * is never called. Title rows answer (null, false). An out-of-range index throws
     * IndexOutOfBoundsException, which is caught and printed, so response is not called then
     * either.
     */
    fun getResultJson(index: Int, response: (json: String?, isItem: Boolean) -> Unit) {
        testResults.value?.let { list ->
            try {
                val result = list[index]
                if (result.isTitle)
                    response(null, false)
                else
                    response(Gson().toJson(result), true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handing out the MutableLiveData as LiveData leaves addDebugResult as the only writer.
     */
    fun getTestResults(): LiveData<List<DebugTestResult>> {
        return testResults
    }

    /**
     * Title rows are added at once with order 0, so after sorting each heads its section. For
     * example, the title (1, 0) sorts above GetLanguages (1, 1) even if the GetLanguages reply was
     * stored first. The API calls themselves are asynchronous and may answer in any order.
     */
    fun runTestSuite(username: String, password: String) {
        addDebugResult(WebAPIResponse(), "Mobile App Theme", 0, 0, true)

        WebApiClient.apply {
            getActiveMobileTheme(null, null) { response ->
                addDebugResult(response, "GetActiveMobileTheme", 0, 1)
            }
            getMobileMenuActions { response ->
                addDebugResult(response, "GetMobileMenuActions", 0, 2)
            }

            addDebugResult(WebAPIResponse(), "International Standards", 1, 0, true)
            getLanguages { response ->
                addDebugResult(response, "GetLanguages", 1, 1)
            }
            getCountriesAndStates(true) { response ->
                addDebugResult(response, "GetCountriesAndStates", 1, 2)
            }

            addDebugResult(WebAPIResponse(), "Authentication", 2, 0, true)
            // Only a successful authentication starts fetchAllApis. On failure the list stops at
            // sections 0 to 2.
            authenticate(username, password, "", "") { response ->
                addDebugResult(response, "Authenticate", 2, 1)
                if (response.success) {
                    fetchAllApis()
                }
            }
        }
    }

    /**
     * Title rows skip status and data, and only the title text, section and order matter for them.
     * For API rows, a null user or developer message is shown as an empty string. response.data is
     * turned into a String before gson.toJson. Gson then writes it as one quoted JSON string with
     * escapes, so pretty printing does not indent its contents.
     */
    fun addDebugResult(response: WebAPIResponse, api: String, section: Int, order: Int, isTitle: Boolean = false) {
        val result = DebugTestResult().apply {
            apiTitle = api
            this.order = order
            this.section = section
            this.isTitle = isTitle
            isDataNotNull = response.data != null

            if (!isTitle) {
                status = response.success
                val gson = GsonBuilder().setPrettyPrinting().create()
                data = "API Response: \n" +
                        "User message: " + (response.userMessage?.let { it } ?: "") + "\n" +
                        "Developer message: " + (response.developerMessage?.let { it } ?: "") + "\n" +
                        "success: " + response.success + "\n" +
                        "data: " + gson.toJson(response.data?.toString()?.let { it } ?: "")
            }
        }

        // A fresh list is built and assigned so that observers receive a new instance.
        // LiveData.setValue may only be called on the main thread, so every callback that reaches
        // this method has to run there.
        val list: MutableList<DebugTestResult> = ArrayList()
        testResults.value?.let { list.addAll(it) }

        list.add(result)
        // sortWith is a stable sort, so rows with equal section and order keep the order in which
        // they were added.
        list.sortWith(compareBy(DebugTestResult::section, DebugTestResult::order))
        testResults.value = list
    }

    /**
     * Runs only from the authenticate callback, after login has succeeded.
     */
    private fun fetchAllApis() {
        // The drawable is cast to BitmapDrawable and encoded once. The same Base64 string is used
        // later for both the lead picture upload and the profile picture upload. JPEG quality 100
        // means the least compression. Base64.DEFAULT adds line breaks to the output.
        val bitmap = (ContextCompat.getDrawable(SMApplication.context, R.drawable.image_login_icon) as BitmapDrawable).bitmap
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val base64ImageData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)

        WebApiClient.apply {
            updateUserTosAcceptanceStatus(true) { response ->
                addDebugResult(response, "UpdateUserTOSAcceptanceStatus", 2, 2)
            }

            addDebugResult(WebAPIResponse(), "Events", 3, 0, true)
            getRegisteredEvents("105") {
                addDebugResult(WebAPIResponse(), "GetRegisteredEvents", 3, 1)
            }
            // Only the first upcoming event is used. Its eventKey feeds eight follow-up calls,
            // each answered through a handler bound to this ViewModel. The agenda call takes its
            // key from ThemeManager.currentEvent rather than from the fetched event, and it runs
            // only when the list is non-empty.
            getUpcomingEvents { response ->
                addDebugResult(response, "GetUpcomingEvents", 3, 1)
                // If data is null, toString() gives "null", and Gson returns null for it, so the
                // chain stops. Malformed JSON is caught and printed, and the chain stops.
                try {
                Gson().fromJson<ArrayList<EventUpcomingEvent>>(response.data.toString(), object : TypeToken<ArrayList<EventUpcomingEvent>>() {}.type)
                        ?.firstOrNull()?.let { event ->
                            ThemeManager.currentEvent?.eventKey?.let{WebApiClient.getCurrentAgendaItems(it, CurrentAgendaItemsHandler(this@DebugViewModel)) }
                            event.eventKey?.let {
                                WebApiClient.getEventVenue(it, EventVenueHandler(this@DebugViewModel))
                                WebApiClient.getMyEventSchedule(it, response = MyEventScheduleHandler(this@DebugViewModel))
                                WebApiClient.getAllEventSpeakers(it, AllEventSpeakersHandler(this@DebugViewModel))
                                WebApiClient.getTalteTix(it, response = TalteTixHandler(this@DebugViewModel))
                                WebApiClient.getEventResources(it, EventResourcesHandler(this@DebugViewModel))
                                WebApiClient.getEventSurveys(it, EventSurveysHandler(this@DebugViewModel))
                                WebApiClient.getEventAnnouncements(it, EventAnnouncementsHandler(this@DebugViewModel))
                                WebApiClient.getEventSponsors(it, EventSponsorsHandler(this@DebugViewModel))
                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            addDebugResult(WebAPIResponse(), "News Feed", 4, 0, true)
            getSmartNewsFeed(10) { response ->
                addDebugResult(response, "GetSmartNewsFeed", 4, 1)
            }
            getNewsFeedCategories { response ->
                addDebugResult(response, "GetNewsFeedCategories", 4, 2)
            }

            addDebugResult(WebAPIResponse(), "Optimisms", 5, 0, true)
            getOptimismLibrary { response ->
                addDebugResult(response, "GetOptimismLibrary", 5, 1)
            }
            getOptimismCategories(LocaleManager.getLocale()) { response ->
                addDebugResult(response, "GetOptimismCategories", 5, 2)
            }

            addDebugResult(WebAPIResponse(), "Lead", 6, 0, true)
            getLeadContactTypes { response ->
                addDebugResult(response, "GetLeadContactTypes", 6, 1)
            }
            getLeadStatuses { response ->
                addDebugResult(response, "GetLeadStatuses", 6, 2)
            }
            getUserLeads(null, true, null, null, 0, 10) { response ->
                addDebugResult(response, "GetUserLeads", 6, 3)
            }

            // Five characters of a random UUID, which are hex digits, are appended to the names
            // and email, so each run creates a distinct test lead.
            val contact: Contact = Contact().apply {
                leadPK = 0
                originFK = 1
                firstName = "TestName_" + UUID.randomUUID().toString().subSequence(0, 5)
                lastName = "Lead_" + UUID.randomUUID().toString().subSequence(0, 5)
                cultureName = null
                address1 = "100, Example Street"
                address2 = null
                address3 = null
                city = "Sampletown"
                state = "FL"
                postalCode = "00000"
                country = "US"
                phone1 = ""
                phone2 = ""
                email = "test_" + UUID.randomUUID().toString().subSequence(0, 5) + "@gmail.com"
            }
            // The callback reads leadPK from the saved contact into a LongRef. If the add fails or
            // the data does not parse, the element keeps its default of 0, and every follow-up
            // call still goes out with the key "0". Handlers given leadRef share this one holder.
            addUpdateUserLead(contact) { response ->
                addDebugResult(response, "AddUpdateUserLead", 6, 5)
                // Lead key shared with the follow-up lead callbacks
                val leadRef = Ref.LongRef()
                if (response.success) {
                    try {
                        Gson().fromJson(response.data.toString(), Contact::class.java)?.leadPK?.let { leadRef.element = (it) }
                    } catch (e: java.lang.Exception) {
                    }
                }
                // The follow-up lead calls below are all fired at once with no ordering between
                // them, so their handlers may run in any order.
                WebApiClient.getUserLead(leadRef.element.toString(), false, LeadFetchHandler(this@DebugViewModel))
                WebApiClient.uploadLeadProfilePicture(leadRef.element.toString(), base64ImageData, ProfilePictureUploadHandler(this@DebugViewModel, leadRef))
                WebApiClient.getLeadLogs(leadRef.element.toString(), LeadLogsHandler(this@DebugViewModel))
                WebApiClient.addLeadLog(leadRef.element.toString(), ContactFilterState.getVideoTypeId().toString(), null, LeadLogAddHandler(this@DebugViewModel))
                WebApiClient.getLeadRenmeNex(leadRef.element.toString(), LeadRenmeNexHandler(this@DebugViewModel))
                WebApiClient.getLeadVideoStats(leadRef.element.toString(), LeadVideoStatsHandler(this@DebugViewModel))
                WebApiClient.getPelleVel(leadRef.element.toString(), PelleVelHandler(this@DebugViewModel, leadRef))
                WebApiClient.getPelraTecPath(leadRef.element.toString(), PelraTecPathHandler(this@DebugViewModel, leadRef))
                // The user key comes from UserSessionManager.currentUser. That user is read with
                // !!, so this line throws if no user is signed in when the callback runs.
                WebApiClient.getLeadRecommendedActionItems(leadRef.element.toString(), UserSessionManager.currentUser!!.mainPK.toString(), RecommendedActionItemsHandler(this@DebugViewModel, leadRef))
                val c: Calendar = Calendar.getInstance()
                val minute: Int = c.get(Calendar.MINUTE)
                val hour: Int = c.get(Calendar.HOUR_OF_DAY)
                val month: Int = c.get(Calendar.MONTH) + 1
                val day: Int = c.get(Calendar.DATE)
                val year: Int = c.get(Calendar.YEAR)
                // Calendar.MONTH is zero-based, so one is added, and HOUR_OF_DAY gives the 24-hour
                // clock. convertToUtc reads "yy-dd-M HH:mm", so at 3:07 PM on 14 March the string is
                // "2024-14-3 15:7".
                WebApiClient.scheduleLeadReminder(leadRef.element.toString(), "Schedule Title", "schedule lead text message", DateUtils.convertToUtc("$year-$day-$month $hour:$minute"), ScheduleLeadReminderHandler(this@DebugViewModel, leadRef))
                WebApiClient.getLeadGroups(LeadGroupsHandler(this@DebugViewModel, leadRef))
            }
            // Orders 27, 29, 16 and 17 place these rows among the lead rows by number, not by the
            // order of the calls.
            getEmailCampaignCategories(LocaleManager.getLocale()) { response ->
                addDebugResult(response, "GetEmailCampaignCategories", 6, 27)
            }
            getEmailMessageCategories(LocaleManager.getLocale()) { response ->
                addDebugResult(response, "GetEmailMessageCategories", 6, 29)
            }
            getAllLeadRecommendedActionItems { response ->
                addDebugResult(response, "GetAllLeadRecommendedActionItems", 6, 16)
            }
            getActionPaths { response ->
                addDebugResult(response, "GetActionPaths", 6, 17)
            }

            addDebugResult(WebAPIResponse(), "Promotions", 7, 0, true)
            getVideos { response ->
                addDebugResult(response, "GetVideos", 7, 1)
            }
            getVideoCategories(LocaleManager.getLocale()) { response ->
                addDebugResult(response, "GetVideoCategories", 7, 2)
            }
            getUserVideoPlaylist { response ->
                addDebugResult(response, "GetUserVideoPlaylist", 7, 3)
            }
            getYouTubeVideos { response ->
                addDebugResult(response, "GetYouTubeVideos", 7, 4)
            }
            // videoPK 0L goes out with the add request. The reply's videoPK is then read back to
            // delete the same video, which keeps test videos from accumulating when the add
            // succeeds.
            val video: YouTubeVideo = YouTubeVideo().apply {
                videoPK = 0L
                pageName = "Test YouTube Name"
                pageTitle = "Test Page Title"
                description = "Test Video Description"
                name = "Test Video Name"
                link = "https://www.youtube.com"
            }
            addUpdateYouTubeVideo(video) { response ->
                addDebugResult(response, "AddUpdateYouTubeVideo", 7, 5)
                var videoPK = 0L
                if (response.success) {
                    try {
                        Gson().fromJson(response.data.toString(), YouTubeVideo::class.java)?.videoPK?.let { videoPK = it }
                    } catch (e: java.lang.Exception) {
                    }
                }
                // The delete runs even when the add failed. In that case videoPK stays 0L, so the
                // delete is attempted with key 0.
                deleteYouTubeVideo(videoPK, YouTubeVideoDeleteHandler(this@DebugViewModel))
            }

            addDebugResult(WebAPIResponse(), "Badges", 8, 0, true)
            getBadgesAndCollections { response ->
                addDebugResult(response, "GetUserBadgesAndCollections", 8, 1)
            }
            processUserBadges { response ->
                addDebugResult(response, "ProcessUserBadges", 8, 2)
            }

            addDebugResult(WebAPIResponse(), "Alerts", 9, 0, true)
            getUnreadUserAlertCount { response ->
                addDebugResult(response, "GetUnreadUserAlertCount", 9, 1)
            }
            // Only the first alert in the reply is marked read. Unlike the upcoming-events parse,
            // this parse is not inside a try, so malformed data throws out of this callback.
            getUserAlerts { response ->
                addDebugResult(response, "GetUserAlerts", 9, 2)
                Gson().fromJson<ArrayList<Alert>>(response.data.toString(), object : TypeToken<ArrayList<Alert>>() {}.type)
                        ?.firstOrNull()?.let { alert ->
                            WebApiClient.markUserAlertsAsRead(arrayListOf(alert), AlertsReadHandler(this@DebugViewModel))
                        }
            }
            // Fired alongside getUserAlerts with no ordering, so it may run before or after the
            // single-alert mark above.
            markAllUserAlertsAsRead { response ->
                addDebugResult(response, "MarkAllUserAlertsAsRead", 9, 3)
            }

            addDebugResult(WebAPIResponse(), "Mobile Profile", 10, 0, true)
            getProfile { response ->
                addDebugResult(response, "GetMobileProfile", 10, 1)
            }
            // Fixed test values are saved to the signed-in user's mobile profile. profilepicurl is
            // left null, while the picture itself is deleted and then uploaded by the two calls
            // below, which also run unordered.
            val profile: Profile = Profile().apply {
                fname = "firstName"
                lname = "lastName"
                displayname = "displayName"
                phone = "1234567890"
                email = "test@gmail.com"
                title = "title"
                profilepicurl = null
                shouldShowPhone = true
                shouldShowEmail = true
            }
            saveProfile(profile) { response ->
                addDebugResult(response, "SaveMobileProfile", 10, 2)
            }
            deleteProfilePicture { response ->
                addDebugResult(response, "DeleteMobileProfilePicture", 10, 3)
            }
            uploadProfilePicture(base64ImageData) { response ->
                addDebugResult(response, "UploadMobileProfilePicture", 10, 4)
            }
            // The start of the range is seven days before now. Formatting with "MMM dd, yyyy"
            // keeps only the day and drops the time before DateUtils parses it back.
            // SimpleDateFormat here uses the default locale for month names. Both stats calls
            // share the same start and end strings.
            val currentTime: Date = Date()
            val originalFormat: DateFormat = SimpleDateFormat("MMM dd, yyyy")
            val weekAgo: Calendar = Calendar.getInstance().apply {
                time = currentTime
                add(Calendar.DAY_OF_YEAR, -7)
            }
            val startDateParamString = DateUtils.formatIsoDateTime(DateUtils.parseMonthDayYear(originalFormat.format(weekAgo.time)))
            // The end of the range is derived from the current moment through
            // DateUtils.formatEndOfDay.
            val endDateParamString = DateUtils.formatEndOfDay(currentTime)
            getUserAppStats(startDateParamString, endDateParamString) { response ->
                addDebugResult(response, "GetUserAppStats", 10, 5)
            }
            getUserVideoStats(startDateParamString, endDateParamString) { response ->
                addDebugResult(response, "GetUserVideoStats", 10, 6)
            }

            // getA3Items is called with an empty string and null. The same call is made again in
            // section 13 when that block runs.
            addDebugResult(WebAPIResponse(), "SmartCloud", 11, 0, true)
            getA3Items("", null) { response ->
                addDebugResult(response, "GetA3Path", 11, 1)
            }

            addDebugResult(WebAPIResponse(), "Help Center", 12, 0, true)
            getTrainingVideos { response ->
                addDebugResult(response, "GetTrainingVideos", 12, 1)
            }
            getTrainingVideoCategories(LocaleManager.getLocale()) { response ->
                addDebugResult(response, "GetTrainingVideoCategories", 12, 2)
            }
            getSupportRequests { response ->
                addDebugResult(response, "GetSupportRequests", 12, 3)
                // Only the first support request in the reply is used. Its supportRequestPK,
                // converted to a string, feeds both the detail call and the responses call.
                Gson().fromJson<ArrayList<RequestConversation>>(
                        response.data.toString(),
                        object : TypeToken<ArrayList<RequestConversation>>() {}.type
                )?.firstOrNull()?.let {
                    getSupportRequest(
                            it.supportRequestPK.toString(),
                            SupportRequestHandler(this@DebugViewModel)
                    )
                    getSupportResponses(
                            it.supportRequestPK.toString(),
                            SupportResponsesHandler(this@DebugViewModel)
                    )
                }
            }
            // The support request is added only when a user is signed in. A null locale or
            // username is sent as an empty string. The app's versionName comes from PackageManager
            // for this package.
            val user = UserSessionManager.currentUser
            if (user != null) {
                addSupportRequest(
                        user.mainPK.toString(),
                        "addSupportRequest test message",
                        Build.MODEL,
                        Build.VERSION.RELEASE,
                        LocaleManager.getLocale() ?: "",
                        SMApplication.context.packageManager.getPackageInfo(SMApplication.context.packageName, 0).versionName,
                        user.username ?: ""
                ) { response ->
                    addDebugResult(response, "AddResponseToSupportRequest", 12, 5)
                }
            }
            getFaqs { response ->
                addDebugResult(response, "GetFAQs", 12, 7)
            }

            // This block runs only in builds whose application ID equals the literal checked here.
            // Its explicit orders 1, 2, 4, 5 and 6 fix the row order within section 13, whatever
            // order the replies arrive in.
            if (BuildConfig.APPLICATION_ID == "com.sampleco.mobile") {
                addDebugResult(WebAPIResponse(), "Sampleco Only API Calls", 13, 0, true)
                getProductCategories { response ->
                    addDebugResult(response, "GetProductCategories", 13, 6)
                }
                getUserMessages(-1, false, 1, 1, null) { response ->
                    addDebugResult(response, "GetMessages", 13, 1)
                }
                getReports { response ->
                    addDebugResult(response, "GetReports", 13, 2)
                    // Only the first report's id is used to request report details. As with
                    // alerts, this parse is not inside a try.
                    Gson().fromJson<ArrayList<Report>>(response.data.toString(), object : TypeToken<ArrayList<Report>>() {}.type)
                            ?.firstOrNull()?.let { report ->
                                WebApiClient.getReportDetails(report.id.toString(), ReportDetailsHandler(this@DebugViewModel))
                            }
                }
                getA3Items("", null) { response ->
                    addDebugResult(response, "GetA3Path", 13, 5)
                }
                getMyEvents { response ->
                    addDebugResult(response, "GetMyEvents", 13, 4)
                }
            }
        }
    }
}
