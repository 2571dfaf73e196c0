/*
 * Keeps process-wide theming and event state: the active EventTheme, a current event and a list of
 * upcoming events. `init` must run before any method that reads `application`. It stores the
 * application, used for resources, preferences and fallback colors. It also refills
 * `upcomingEvents` from ContactApi, then drops events that have ended and stores the list back.
 * Theme lookups scan the theme's colors, images and features by key, and the style helpers apply
 * the matched colors to views and toolbars. `buildEventList` and `mergeUpcomingEvents` turn the
 * upcoming list into display rows and carry user flags onto fresh data, and `removeEndedEvents`
 * and `mergeUpcomingEvents` both end by persisting through `saveUpcomingEvents`.
 */
package app.core

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.scale

import ui.BaseActivity

import com.google.android.material.tabs.TabLayout
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.events.EventTheme
import com.dornera.mainSDK.data.models.events.EventUpcomingEvent
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent

import java.text.SimpleDateFormat
import java.util.Date


/**
 * Being a Kotlin object, there is one instance per process, and every field below is shared by all
 * callers.
 */
object ThemeManager {


    /**
     * Reading this before `init` throws UninitializedPropertyAccessException, so the
     * `getThemeColor` fallback, the server-time methods and `styleSearchView` all depend on `init`
     * having run.
     */
    private lateinit var application: SMApplication
    /**
     * While null, `hasFeature` returns false, `getThemeColor` returns the resource color and
     * `getThemeImageValue` returns "". The style helpers then leave colors untouched but still set
     * text sizes and typefaces.
     */
    private var currentTheme:EventTheme? = null
    var currentEvent: EventUpcomingEvent? = null
    /**
     * The list is a val that is mutated in place, so a reference obtained from `getUpcomingEvents`
     * sees later clears and refills.
     */
    val upcomingEvents = ArrayList<EventUpcomingEvent>()

    // The forms callers use (ThemeManager.instance, ThemeManager.getCurrentEvent() ...).
    val instance: ThemeManager = this
    /**
     * The JvmName annotations rename these functions on the JVM, because the property getters for
     * `currentEvent` and `upcomingEvents` already use the names `getCurrentEvent` and
     * `getUpcomingEvents`.
     */
    @JvmName("currentEventOf") fun getCurrentEvent(): EventUpcomingEvent? = currentEvent
    @JvmName("upcomingEventsOf") fun getUpcomingEvents(): ArrayList<EventUpcomingEvent> = upcomingEvents


    /**
     * These image keys are matched with exact, case-sensitive equality against theme image keys;
     * `backgroundKey` is also read by `buildEventList` to pick each event's background.
     */
    val agendaKey = "dashboard_agenda"
    val announcementsKey = "dashboard_announcements"
    val backgroundKey = "dashboard_background"
    val myScheduleKey = "dashboard_myschedule"
    val pollsAndSurveysKey = "dashboard_pollsandsurveys"
    val resourcesKey = "dashboard_resources"
    val speakersKey = "dashboard_speakers"
    val sponsorsKey = "dashboard_sponsors"
    val venueMapKey = "dashboard_venuemap"
    val ticketKey = "dashboard_ticket"
    val qrKey = "dashboard_qr"

    /**
     * `eventIconKey` and `eventTitleKey` are read only by `buildEventList`, where the title key's
     * image fills `logoImageURL`.
     */
    private val eventIconKey = "general_eventicon"
    val eventLogoKey = "general_eventlogo"
    private val eventTitleKey = "general_eventtitle"
    val favoriteActiveKey = "general_favoritebuttonactive"
    val favoriteInactiveKey = "general_favoritebuttoninactive"

    val audioFileKey = "materials_audiofile"
    val basicFileKey = "materials_basicfile"
    val downloadKey = "materials_download"
    val imageFileKey = "materials_imagefile"
    val pdfFileKey = "materials_pdffile"
    val videoFileKey = "materials_videofile"

    /**
     * The image under this key replaces the up-arrow in `applyActionBarStyle` and `styleToolbar`.
     */
    private val backNaviconKey = "navicon_back"
    val detailDisclosureKey = "navicon_detaildisclosure"
    private val menuNaviconKey = "navicon_menu"


    fun init(application: SMApplication){
        this.application = application

        // Clearing happens before the load, so a repeated `init` does not keep old entries; the
        // callback below appends to whatever the list holds when it fires.
        upcomingEvents.clear()

        ContactApi.loadUpcomingEvents { events ->
            upcomingEvents.addAll(events)
            // Filtering runs inside the callback, after the loaded events are appended, and it
            // also persists the filtered list.
            removeEndedEvents()
        }
    }

    fun setTheme(theme: EventTheme?){
        currentTheme = theme
    }

    /**
     * Returns null for null, empty or unparseable input. The pattern has no zone, so the text is
     * read in the device's default time zone. `DateFormat.parse(String)` needs only a leading
     * match, so trailing text after the seconds is ignored.
     */
    private fun parseEndDate(dateString:String?):Date?{
        // A new formatter is built per call; SimpleDateFormat instances are not thread-safe, so
        // none is shared.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        var date:Date?
        try {
            if (dateString != null && !dateString.isEmpty()) {
                date = format.parse(dateString)
                return date
            }
        }catch (e:java.text.ParseException){

        }
        return null
    }

    /**
     * Keeps only events whose end is strictly after now. `Date.compareTo` gives -1 only when now
     * is earlier: with now at 10:00 and an end at 12:00 the event stays, and an end exactly equal
     * to now (0) drops it. Events with a missing or unparseable end date are dropped too.
     */
    private fun removeEndedEvents(){
        val newList = ArrayList<EventUpcomingEvent>()
        val currentDate = Date()
        upcomingEvents.forEach {
            val endDate = parseEndDate(it.endDate)
            if (endDate != null){
                if (currentDate.compareTo(endDate) == -1){
                    newList.add(it)
                }
            }
        }

        // The list is replaced in place rather than reassigned, because `upcomingEvents` is a val
        // that others may hold.
        upcomingEvents.clear()
        upcomingEvents.addAll(newList)
        saveUpcomingEvents()
    }

    /**
     * Key matching ignores case, and a null key is treated as "". The first entry whose key
     * matches and whose value is non-null decides the result: "TRUE" or "True" give true, and any
     * other text gives false. Matching entries with null values are skipped.
     */
    fun hasFeature(key:String?):Boolean{
        var k = ""
        if (key != null)
            k = key

        currentTheme?.features?.forEach {feature ->
            val fk = feature.key ?: ""

            if (k.toLowerCase() == fk.toLowerCase()) {
                val value = feature.value
                if (value != null) {
                    return value.toLowerCase() == "true"
                }
            }
        }

        return false
    }



    @SuppressLint("ResourceAsColor")
    fun getThemeColor(colorKey:String): Int {
        var c: Int? = null

        // The last entry with this key whose value parses wins. Values Color.parseColor rejects
        // are logged and skipped, keeping the previous result. With no theme or no match the
        // main_color resource color is returned.
        currentTheme?.colors?.forEach {color ->
            if (colorKey == color.key){
                if (color.value != null){
                    try{
                        c = Color.parseColor(color.value)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }
        }

        return c ?: application.resources.getColor(com.jeunesseglobal.JMobile.R.color.main_color)
    }

    /**
     * `value` ends as the last matching image value, or stays "" when none matches. The cache id
     * is the theme's `themePK` followed by the key, so theme "7" with key "navicon_back" becomes
     * "7navicon_back". A null key is appended as the text "null".
     */
    fun loadThemeImageByKey(key:String?, image: (Drawable?) -> Unit){
        if (key != null && key.isEmpty()) image(null)

        var value: String? = ""
        val keyId = (currentTheme?.themePK ?: "") + key

        currentTheme?.images?.forEach {
            if (it.key == key){
                value = it.value
            }
        }

        ImageCache.loadImage(keyId, value, ImageCachedType.EVENTTHEME, image)
    }

    /**
     * Uses the same per-theme cache id as `loadThemeImageByKey`, but with a URL supplied by the
     * caller instead of one looked up in the theme.
     */
    fun loadThemeImage(key:String?, url:String?, image: (Drawable?) -> Unit){
        if (key != null && key.isEmpty()) image(null)


        val keyId = (currentTheme?.themePK ?: "") + key

        ImageCache.loadImage(keyId, url, ImageCachedType.EVENTTHEME, image)
    }

    /**
     * The last matching image with a non-null value wins; a null value keeps whatever was found
     * before.
     */
    fun getThemeImageValue(key:String?):String{

        var value = ""

        currentTheme?.images?.forEach {
            if (it.key == key){
                value = it.value ?: value
            }
        }

        return value
    }

    /**
     * Stored as epoch milliseconds in the app preferences; `getServerTime` rebuilds a new Date
     * from that number on each call.
     */
    fun setServerTime(value:Date){
        application.preferences().saveServerTime(value.time)
    }

    fun getServerTime():Date{
        val date = Date()
        date.time = application.preferences().serverTime()

        return date
    }


    /**
     * Only rows built by `buildEventList(true)` carry the "upcoming_event_arrow" type. Rows of
     * type "upcoming_event", and any key not in the list, return null. The first event with an
     * equal key is returned.
     */
    fun findUpcomingEvent(event:MyEvent):EventUpcomingEvent?{

        if (event.eventType == "upcoming_event_arrow"){
            upcomingEvents.forEach {
                if (it.eventKey == event.upcomingEventKey){
                    return it
                }
            }
        }

        return null
    }

    fun applyActionBarStyle(activity:BaseActivity?){
        if (activity != null){

            try {
                // The navbar background color comes from `getThemeColor`, which falls back to the
                // resource color when the theme has no usable value.
                activity.titleBar()?.setBackgroundDrawable(ColorDrawable(getThemeColor("color_navbarbackground")))
            } catch (e: StringIndexOutOfBoundsException) {
            }

            if(activity.titleBar() != null){
                try {
                    // Assumes the title is the toolbar's first child and is an AppCompatTextView;
                    // any lookup or cast failure is logged and the title keeps its color.
                    val toolbar = activity.findViewById(com.jeunesseglobal.JMobile.R.id.action_bar) as Toolbar
                    val textViewTitle = toolbar.getChildAt(0) as AppCompatTextView
                    textViewTitle.setTextColor(getThemeColor("color_navbartext"))
                }catch (e: Exception){
                    e.printStackTrace()
                }

            }

            activity.titleBar()?.setDisplayHomeAsUpEnabled(true)
            var img:Drawable? = null
            // `img` is set only if the callback runs before `loadThemeImageByKey` returns;
            // otherwise the check below sees null and the default up-indicator stays.
            loadThemeImageByKey(backNaviconKey) {
                img = it
            }


            if (img != null){

                val drawable = img as BitmapDrawable
                var image:Drawable? = null

                if (drawable.bitmap != null) {
                    // The bitmap is scaled to 50 by 50 pixels, and SRC_ATOP tinting keeps the
                    // icon's alpha shape while replacing its color with the navbar text color.
                    image = BitmapDrawable(WebHelper.getApplication().resources,
                            drawable.bitmap?.scale(50, 50))
                }

                if (image != null){
                    try {
                        image?.setColorFilter(getThemeColor("color_navbartext"), PorterDuff.Mode.SRC_ATOP)
                        activity.titleBar()?.setHomeAsUpIndicator(image!!)
                    }
                    catch (e: Exception){

                    }
                }
            }
        }
    }

    /**
     * Order matters here. The toolbar is installed with `setToolbar` before any `titleBar()` call,
     * so that later calls style this toolbar. A bundled back arrow is set first and replaced only
     * when the themed image arrives as a BitmapDrawable. The transparent-navbar feature is applied
     * last, so it overrides the themed background.
     */
    fun styleToolbar(activity:BaseActivity?, toolbar: Toolbar?){

        if (activity != null) {
            toolbar?.setTitleTextColor(getThemeColor("color_dashboardbartext"))
            activity.setToolbar(toolbar)
            activity.titleBar()?.setDisplayHomeAsUpEnabled(true)
            try {
                var drawable = activity.resources?.getDrawable(com.jeunesseglobal.JMobile.R.drawable.ic_arrow_back_black_24dp)
                activity.titleBar()?.setHomeAsUpIndicator(drawable)
            }
            catch (e: Exception){

            }


            loadThemeImageByKey(backNaviconKey) {
                // Non-bitmap or null results are ignored, leaving the bundled arrow in place.
                if (it is BitmapDrawable) {
                    val drawable = it
                    var image:Drawable? = null

                    if (drawable.bitmap != null) {
                        image =  BitmapDrawable(WebHelper.getApplication().resources,
                                drawable.bitmap?.scale(50, 50))
                    }

                    if (image != null){
                        try {
                            image?.setColorFilter(getThemeColor("color_dashboardbartext"), PorterDuff.Mode.SRC_ATOP)

                            activity.titleBar()?.setHomeAsUpIndicator(image!!)
                        }
                        catch (e: Exception){

                        }
                    }
                }

            }



            //for navbar up icon
            toolbar?.navigationIcon?.setColorFilter(getThemeColor("color_dashboardbartext"), PorterDuff.Mode.SRC_ATOP)

            // Elevation is set to 0, so no shadow shows under the bar, whichever background is
            // used.
            activity.titleBar()?.setBackgroundDrawable(ColorDrawable(getThemeColor("color_dashboardbarbackground")))
            activity.titleBar()?.setElevation(0f)

            if (hasFeature("feature_transparentnavbar")){
                activity.titleBar()?.setBackgroundDrawable(ColorDrawable(activity.resources.getColor(com.jeunesseglobal.JMobile.R.color.tw__transparent)))
            }

        }

    }



    /**
     * Like the helpers below, this scans every color entry, so with duplicate keys the last one
     * applies. `Color.parseColor` is not wrapped here, so a malformed value throws
     * IllegalArgumentException to the caller.
     */
    fun styleTableHeaderBackground(view:View?){
        currentTheme?.colors?.forEach {
            if (it.key == "color_tableheaderbackground"){
                it.value?.apply {
                    view?.setBackgroundColor(Color.parseColor(this))
                }
            }
        }
    }
    fun styleTableCellBackground(view:View){
        currentTheme?.colors?.forEach {
            if (it.key == "color_tablecellbackground"){
                it.value?.apply {
                    view.setBackgroundColor(Color.parseColor(this))
                }
            }
        }
    }
    /**
     * One theme value sets both the normal and selected tab text colors, so tabs differ only by
     * the indicator color.
     */
    fun styleTabLayout(layout:TabLayout?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_tabaccent") {
                it.value?.apply {
                    layout?.setSelectedTabIndicatorColor(Color.parseColor(this))

                }
            }

            if (it.key == "color_tabtext") {
                it.value?.apply {
                    layout?.setTabTextColors(Color.parseColor(this), Color.parseColor(this))
                }
            }
        }

    }
    /**
     * Reaches into SearchView's internal views by the appcompat ids `search_src_text` and
     * `search_close_btn`. The hint color comes from a resource, while the query text and the close
     * icon use the theme's navbar text color.
     */
    fun styleSearchView(view:SearchView?){
        if (view != null) {
            view.queryHint = application.getString(com.jeunesseglobal.JMobile.R.string.general_search)
            val searchEditText = view.findViewById(com.jeunesseglobal.JMobile.R.id.search_src_text) as EditText
            searchEditText.setHintTextColor(application.resources.getColor(com.jeunesseglobal.JMobile.R.color.button_material_light))
            // This second lookup returns the same EditText as the first.
            val searchEditText2 = view.findViewById(com.jeunesseglobal.JMobile.R.id.search_src_text) as EditText
            searchEditText2.setTextColor(getThemeColor("color_navbartext"))
            val searchDelText: ImageView = view.findViewById(com.jeunesseglobal.JMobile.R.id.search_close_btn) as ImageView
            searchDelText.setColorFilter(getThemeColor("color_navbartext"))
        }
    }


    /**
     * `textSize` is set in scaled pixels, and the size and bold typeface are applied even when the
     * theme has no matching color.
     */
    fun styleTableCellTitle(view:TextView?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_tablecelltitletext"){
                it.value?.apply {
                    view?.setTextColor(Color.parseColor(this))
                }
            }
        }
        view?.textSize = 15f
        view?.setTypeface(null, Typeface.BOLD)
    }
    fun styleTableCellSubtitle(view:TextView?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_tablecellsubtitletext"){
                it.value?.apply {
                    view?.setTextColor(Color.parseColor(this))
                }
            }
        }
        view?.textSize = 13f
    }
    fun styleTableHeaderText(view:TextView?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_tableheadertext"){
                it.value?.apply {
                    view?.setTextColor(Color.parseColor(this))
                }
            }
        }
        view?.textSize = 15f
        view?.setTypeface(null, Typeface.BOLD)
    }
    fun styleTitleText(view:TextView?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_titletext"){
                it.value?.apply {
                    view?.setTextColor(Color.parseColor(this))
                }
            }
        }
        view?.textSize = 15f
        view?.setTypeface(null, Typeface.BOLD)
    }
    fun styleSubtitleText(view:TextView?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_subtitletext"){
                it.value?.apply {
                    view?.setTextColor(Color.parseColor(this))
                }
            }
        }
        view?.textSize = 13f
    }
    fun styleStandardText(view:TextView?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_standardtext"){
                it.value?.apply {
                    view?.setTextColor(Color.parseColor(this))
                }
            }
        }
        view?.textSize = 15f
    }
    fun styleLinkText(button:Button?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_linktext"){
                it.value?.apply {
                    button?.setTextColor(Color.parseColor(this))
                }
            }
        }
    }
    /**
     * A GradientDrawable background is recolored in place, which keeps its shape and corners; any
     * other background is replaced by a flat color.
     */
    fun styleButton(button:Button?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_buttonbackground"){

                var drawable = button?.background
                it.value?.apply {

                    if (drawable is GradientDrawable){
                        drawable.setColor(Color.parseColor(this))
                    }
                    else button?.setBackgroundColor(Color.parseColor(this))
                }
            }

            if (it.key == "color_buttontext"){
                it.value?.apply {
                    button?.setTextColor(Color.parseColor(this))
                }
            }
        }
    }

    fun styleStandardBackground(view:View?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_standardbackground"){
                it.value?.apply {
                    view?.setBackgroundColor(Color.parseColor(this))
                }
            }
        }
    }
    fun styleGraphBackground(view:View?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_graphbackground"){
                it.value?.apply {
                    view?.setBackgroundColor(Color.parseColor(this))
                }
            }
        }
    }
    fun styleGraphFill(view:View?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_graphfill"){
                it.value?.apply {
                    view?.setBackgroundColor(Color.parseColor(this))
                }
            }
        }
    }
    fun styleGraphText(view:TextView?){

        currentTheme?.colors?.forEach {
            if (it.key == "color_graphtext"){
                it.value?.apply {
                    view?.setTextColor(Color.parseColor(this))
                }
            }
        }

        view?.textSize = 17f
    }


    // isUpcoming: only active events, shown as "upcoming_event_arrow" entries
    fun buildEventList(isUpcoming:Boolean): ArrayList<MyEvent> {
        val eventList = ArrayList<MyEvent>()

        if (!isUpcoming) {
            upcomingEvents.forEach { upevt ->

                val evt = MyEvent()

                evt.eventType = "upcoming_event"
                evt.upcomingEventKey = upevt.eventKey


                upevt.theme?.images?.forEach {
                    if (it.key == eventIconKey) {
                        evt.iconImageURL = it.value
                    }

                    if (it.key == eventTitleKey) {
                        evt.logoImageURL = it.value
                    }

                    if (it.key == backgroundKey) {
                        evt.backgroundURL = it.value
                    }
                }

                eventList.add(evt)
            }
        }
        else {
            upcomingEvents.forEach { upevt ->
                if (upevt.isActive){
                    val evt = MyEvent()

                    evt.eventType = "upcoming_event_arrow"
                    evt.upcomingEventKey = upevt.eventKey


                    upevt.theme?.images?.forEach {
                        if (it.key == eventIconKey) {
                            evt.iconImageURL = it.value
                        }

                        if (it.key == eventTitleKey) {
                            evt.logoImageURL = it.value
                        }

                        if (it.key == backgroundKey) {
                            evt.backgroundURL = it.value
                        }
                    }

                    eventList.add(evt)
                }
            }
        }

        return eventList
    }

    /**
     * Rebuilds the list from `currentEvents`, so stored events absent from it are dropped.
     * Incoming objects are mutated and kept, not copied.
     */
    fun mergeUpcomingEvents(currentEvents:ArrayList<EventUpcomingEvent>){

        val tmpUpcomingEvents = ArrayList<EventUpcomingEvent>()
        currentEvents.forEach {uevt ->

            upcomingEvents.forEach {
                if (uevt.eventKey == it.eventKey) {
                    uevt.isActive = it.isActive
                    uevt.userPreferences = it.userPreferences
                    uevt.setManually = it.setManually
                }
            }

            // Events that need a ticket keep the copied flags unchanged. For the others, a user
            // with preferences who did not set the flag manually is made active. An event with no
            // preferences yet gets preferences and becomes active; for example (prefs false,
            // manual true) becomes (true, active).
            if (!uevt.isRequiredTicketToShow){
                if (uevt.userPreferences){
                    if (!uevt.setManually){
                        uevt.isActive = true
                    }
                }
                else{
                    uevt.userPreferences = true
                    uevt.isActive = true
                }
            }

            tmpUpcomingEvents.add(uevt)
        }

        upcomingEvents.clear()
        upcomingEvents.addAll(tmpUpcomingEvents)

        saveUpcomingEvents()
    }


    /**
     * Persists the whole in-memory list through ContactApi, and is also called by
     * `removeEndedEvents` and `mergeUpcomingEvents` after each change.
     */
    fun saveUpcomingEvents(){
        ContactApi.storeUpcomingEvents(upcomingEvents)
    }

}
