/*
 * Shows a grid of up to nine dashboard tiles, each with an image, a title and a badge count, built
 * from a list of EventDashboardItem. newInstance turns the list into JSON with Gson and stores it
 * in the fragment arguments. onCreate parses it back through ItemListTypeToken into
 * dashboardItems. onViewCreated then calls updateUI, which sets tap listeners and fills the tiles
 * through updateUIIcons and setDashboardItem, and then customizeUI, which colors the titles. A tap
 * hands the item to itemPressed, which opens a screen chosen by the item type, or a browser for an
 * external URL.
 */
package com.dornera.mainSDK.fragments.Event

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.activities.Event.TalteTixActivity
import com.dornera.mainSDK.activities.Event.EventAnnouncementActivity
import com.dornera.mainSDK.activities.Event.EventResourceActivity
import com.dornera.mainSDK.activities.Event.EventScheduleActivity
import com.dornera.mainSDK.activities.Event.EventSpeakerActivity
import com.dornera.mainSDK.activities.Event.EventSponsorActivity
import com.dornera.mainSDK.activities.Event.EventSurveyPollActivity
import com.dornera.mainSDK.activities.Event.EventVenueMapActivity
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.models.events.EventDashboardItem
import com.dornera.mainSDK.models.events.EventDashboardItemType
import com.dornera.mainSDK.models.images.ImageCachedType

class EventDashboardFragment : Fragment() {

    companion object {
        /**
         * The list is stored as a JSON string under the key "dashboardItems", the same key
         * onCreate reads, so the two must change together. An empty list is stored as "[]" and
         * gives a dashboard with no filled tiles.
         */
        fun newInstance( dashboardItems : ArrayList<EventDashboardItem>): EventDashboardFragment {
            val fragment =  EventDashboardFragment()
            val args = Bundle()
            val gson = Gson()
            val dashboardItemsJSON = gson.toJson(dashboardItems)
            args.putString("dashboardItems", dashboardItemsJSON)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the items in tile order: index n drives tile n+1, which is made of img_{n+1}, tv_{n+1}
     * and tv_badge_{n+1}. It is filled only in onCreate, before any view exists, so every UI
     * method below can read it.
     */
    private val dashboardItems : ArrayList<EventDashboardItem> = ArrayList<EventDashboardItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is null when the fragment was built without newInstance, or when the arguments lack
        // the key. The list then stays empty, every tap is ignored and every tile keeps its layout
        // content.
        val dashboardItemsJSON : String? = arguments?.getString("dashboardItems")

        if (dashboardItemsJSON != null) {

            // Json se trasforma en Objetos
            val gson = Gson()

            // The type token gives Gson the generic List<EventDashboardItem> type, so the elements
            // come back as EventDashboardItem objects. The JSON text "null" yields null, which the
            // check below handles.
            val dashboardItemsFromJSON : ArrayList<EventDashboardItem>? = gson.fromJson(dashboardItemsJSON, ItemListTypeToken().type)

            if (dashboardItemsFromJSON != null){
                dashboardItems.addAll(dashboardItemsFromJSON)
            }

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_dashboard, container, false)
    }


    /**
     * updateUI and customizeUI both find views through view!!. They run here, after onCreateView
     * has returned the inflated layout, because in onCreate they would throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateUI()
        customizeUI()
    }


    /**
     * Maps the tapped item's type to one target activity and starts it with no extras. Each
     * activity branch then sets the forward/forward2 transition on the host activity. A null
     * itemType does nothing. Any type missing from the when below also does nothing, because a
     * when used as a statement need not cover every case.
     */
    fun itemPressed(item: EventDashboardItem){


        val itemType = item.itemType

        if (itemType != null) {

            when (itemType){
                EventDashboardItemType.AGENDA -> {
                    val intent = Intent(activity, TalteTixActivity::class.java)
                    startActivity(intent)

                    // overridePendingTransition must follow startActivity, so that it applies to
                    // the transition that call just began. If the fragment is detached and
                    // activity is null, the safe call skips it.
                    activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
                }
                EventDashboardItemType.MY_SCHEDULE -> {
                    val intent = Intent(activity, EventScheduleActivity::class.java)
                    startActivity(intent)

                    activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
                }
                EventDashboardItemType.SPEAKERS -> {
                    val intent = Intent(activity, EventSpeakerActivity::class.java)
                    startActivity(intent)

                    activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
                }
                EventDashboardItemType.VENUE_MAP -> {
                    val intent = Intent(activity, EventVenueMapActivity::class.java)
                    startActivity(intent)

                    activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
                }

                EventDashboardItemType.MATERIALS -> {
                    val intent = Intent(activity, EventResourceActivity::class.java)
                    startActivity(intent)

                    activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
                }

                EventDashboardItemType.SURVEYS_POLLS -> {
                    val intent = Intent(activity, EventSurveyPollActivity::class.java)
                    startActivity(intent)

                    activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
                }

                EventDashboardItemType.ANNOUNCEMENTS -> {
                    val intent = Intent(activity, EventAnnouncementActivity::class.java)
                    startActivity(intent)

                    activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
                }

                EventDashboardItemType.SPONSORS -> {
                    val intent = Intent(activity, EventSponsorActivity::class.java)
                    startActivity(intent)

                    activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
                }

                // Only this branch leaves the app's own screens: it opens the item's externalURL
                // in whatever app handles ACTION_VIEW for that URI.
                EventDashboardItemType.MENU_ACTIONS -> {

                    if(item.externalURL != null){

                        val url : String? = item.externalURL

                        // Both a null URL and an empty string skip the launch, so a tile with
                        // externalURL "" does nothing when tapped.
                        if (url != null && url.isNotEmpty()){

                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(item.externalURL))
                            // If no installed app can handle the URI, ActivityNotFoundException is
                            // caught and only printed, so the tap has no visible effect.
                            try {
                                startActivity(browserIntent)
                            } catch (exception: ActivityNotFoundException) {
                                exception.printStackTrace()
                            }

                        }


                    }

                }

            }

        }


    }

    /**
     * Each listener reads dashboardItems[n] when the tap happens, not when it is set. A tap on
     * slot n does nothing unless the list holds more than n items. Slot 9 needs all nine items.
     */
    fun updateUI(){

        // view!! throws if this runs while the fragment has no view, for example before
        // onCreateView or after onDestroyView. The nullable cast gives null if the layout lacks
        // img_1, and the safe call then skips that listener.
        val img_1 : ImageView? = view!!.findViewById(AppResources.ViewIds.img_1) as ImageView?
        img_1?.setOnClickListener {
            dashboardItems.getOrNull(0)?.let { itemPressed(it) }}

        val img_2 : ImageView? = view!!.findViewById(AppResources.ViewIds.img_2) as ImageView?
        img_2?.setOnClickListener {
            dashboardItems.getOrNull(1)?.let { itemPressed(it) }}

        val img_3 : ImageView? = view!!.findViewById(AppResources.ViewIds.img_3) as ImageView?
        img_3?.setOnClickListener {
            dashboardItems.getOrNull(2)?.let { itemPressed(it) }}

        val img_4 : ImageView? = view!!.findViewById(AppResources.ViewIds.img_4) as ImageView?
        img_4?.setOnClickListener {
            dashboardItems.getOrNull(3)?.let { itemPressed(it) }}

        val img_5 : ImageView? = view!!.findViewById(AppResources.ViewIds.img_5) as ImageView?
        img_5?.setOnClickListener {
            dashboardItems.getOrNull(4)?.let { itemPressed(it) }}

        val img_6 : ImageView? = view!!.findViewById(AppResources.ViewIds.img_6) as ImageView?
        img_6?.setOnClickListener {
            dashboardItems.getOrNull(5)?.let { itemPressed(it) }}

        val img_7 : ImageView? = view!!.findViewById(AppResources.ViewIds.img_7) as ImageView?
        img_7?.setOnClickListener {
            dashboardItems.getOrNull(6)?.let { itemPressed(it) }}

        val img_8 : ImageView? = view!!.findViewById(AppResources.ViewIds.img_8) as ImageView?
        img_8?.setOnClickListener {
            dashboardItems.getOrNull(7)?.let { itemPressed(it) }}

        val img_9 : ImageView? = view!!.findViewById(AppResources.ViewIds.img_9) as ImageView?
        img_9?.setOnClickListener {
            dashboardItems.getOrNull(8)?.let { itemPressed(it) }}

        // Runs after all nine listeners are set. Listeners and content are independent, so
        // swapping the order would not change what a tap opens.
        updateUIIcons()


    }

    /**
     * All nine titles get the single color returned by
     * EventHelper.getColor("color_dashboarditemtext"). The try covers the whole block, so one
     * StringIndexOutOfBoundsException stops every later title from being colored. For example, if
     * it escapes the call for tv_4, then tv_4 through tv_9 keep their layout color. No other
     * exception type is caught.
     */
    fun customizeUI(){
        try{

            val tv_1: TextView? = view!!.findViewById(AppResources.ViewIds.tv_1) as TextView?
            tv_1?.setTextColor(EventHelper.getColor("color_dashboarditemtext"))

            val tv_2: TextView? = view!!.findViewById(AppResources.ViewIds.tv_2) as TextView?
            tv_2?.setTextColor(EventHelper.getColor("color_dashboarditemtext"))

            val tv_3: TextView? = view!!.findViewById(AppResources.ViewIds.tv_3) as TextView?
            tv_3?.setTextColor(EventHelper.getColor("color_dashboarditemtext"))

            val tv_4: TextView? = view!!.findViewById(AppResources.ViewIds.tv_4) as TextView?
            tv_4?.setTextColor(EventHelper.getColor("color_dashboarditemtext"))

            val tv_5: TextView? = view!!.findViewById(AppResources.ViewIds.tv_5) as TextView?
            tv_5?.setTextColor(EventHelper.getColor("color_dashboarditemtext"))

            val tv_6: TextView? = view!!.findViewById(AppResources.ViewIds.tv_6) as TextView?
            tv_6?.setTextColor(EventHelper.getColor("color_dashboarditemtext"))

            val tv_7: TextView? = view!!.findViewById(AppResources.ViewIds.tv_7) as TextView?
            tv_7?.setTextColor(EventHelper.getColor("color_dashboarditemtext"))

            val tv_8: TextView? = view!!.findViewById(AppResources.ViewIds.tv_8) as TextView?
            tv_8?.setTextColor(EventHelper.getColor("color_dashboarditemtext"))

            val tv_9: TextView? = view!!.findViewById(AppResources.ViewIds.tv_9) as TextView?
            tv_9?.setTextColor(EventHelper.getColor("color_dashboarditemtext"))


        }catch (e: StringIndexOutOfBoundsException){


        }
    }


    /**
     * Walks the list in order and passes each position as the tile index. With 5 items, tiles 1 to
     * 5 are filled, while tiles 6 to 9 keep their layout content and ignore taps. A tenth item or
     * beyond (index 9 or more) matches no branch in setDashboardItem and is never shown.
     */
    fun updateUIIcons(){

        val itemsCount = dashboardItems.size

        for (i in 0 until itemsCount){

            // Indexing is safe here, because i stays below itemsCount, which is read once before
            // the loop.
            val item : EventDashboardItem = dashboardItems[i]

            setDashboardItem(i, item)

        }

    }

    /**
     * Every branch does the same three steps for its own tile: it loads the image into
     * img_{index+1}, shows or hides tv_badge_{index+1}, and sets the title on tv_{index+1}. Only
     * indices 0 to 8 have a branch, matching the nine listeners in updateUI.
     */
    private fun setDashboardItem(index : Int, item : EventDashboardItem){

        when(index){

            0 -> {

                // The callback looks up the ImageView again through view?. rather than keeping a
                // reference. If it runs while the fragment has no view, nothing is set and nothing
                // throws.
                ImageLoader.load(item.imageURL, item.imageURL, ImageCachedType.EVENTTHEME)  {
                    val imageNormal_1 = view?.findViewById<ImageView>(AppResources.ViewIds.img_1)
                    imageNormal_1?.setImageDrawable(it)
                }

                // A count above zero shows the badge with that number, so badgeCounter 3 shows
                // "3". A count of zero or less hides the badge with GONE, so it also takes no
                // layout space.
                if(item.badgeCounter > 0){

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_1) as TextView?
                    tvBadge?.visibility = View.VISIBLE

                    // This finds the same tv_badge_1 view a second time, so visibility and text
                    // are both set on one TextView.
                    val tvBadgeText: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_1) as TextView?
                    tvBadgeText?.text = item.badgeCounter.toString()

                }else{

                    // This cast is non-null, unlike the other tiles, so this branch requires
                    // tv_badge_1 to exist in the layout. Without it, the cast throws here.
                    val tvBadge: TextView = view!!.findViewById(AppResources.ViewIds.tv_badge_1) as TextView
                    tvBadge.visibility = View.GONE

                }

                // A null title becomes "", so the layout's placeholder text is cleared rather than
                // kept.
                val tv: TextView? = view!!.findViewById(AppResources.ViewIds.tv_1) as TextView?
                tv?.text = item.title ?: ""

            }
            // Same steps as tile 1, on img_2, tv_badge_2 and tv_2. Here a missing badge view is
            // skipped through the nullable cast.
            1 -> {

                ImageLoader.load(item.imageURL, item.imageURL, ImageCachedType.EVENTTHEME) {
                    val imageNormal_2 = view?.findViewById<ImageView>(AppResources.ViewIds.img_2)
                    imageNormal_2?.setImageDrawable(it)
                }

                if(item.badgeCounter > 0){

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_2) as TextView?
                    tvBadge?.visibility = View.VISIBLE

                    val tvBadgeText: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_2) as TextView?
                    tvBadgeText?.text = item.badgeCounter.toString()

                }else{

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_2) as TextView?
                    tvBadge?.visibility = View.GONE

                }

                val tv: TextView? = view!!.findViewById(AppResources.ViewIds.tv_2) as TextView?
                tv?.text = item.title ?: ""

            }
            // Same steps for tile 3: img_3, tv_badge_3, tv_3.
            2 -> {

                ImageLoader.load(item.imageURL, item.imageURL, ImageCachedType.EVENTTHEME) {
                    val imageNormal_3 = view?.findViewById<ImageView>(AppResources.ViewIds.img_3)
                    imageNormal_3?.setImageDrawable(it)
                }

                if(item.badgeCounter > 0){

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_3) as TextView?
                    tvBadge?.visibility = View.VISIBLE

                    val tvBadgeText: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_3) as TextView?
                    tvBadgeText?.text = item.badgeCounter.toString()

                }else{

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_3) as TextView?
                    tvBadge?.visibility = View.GONE

                }

                val tv: TextView? = view!!.findViewById(AppResources.ViewIds.tv_3) as TextView?
                tv?.text = item.title ?: ""

            }
            3 -> {

                ImageLoader.load(item.imageURL, item.imageURL, ImageCachedType.EVENTTHEME) {
                    val imageNormal_4 = view?.findViewById<ImageView>(AppResources.ViewIds.img_4)
                    imageNormal_4?.setImageDrawable(it)
                }

                if(item.badgeCounter > 0){

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_4) as TextView?
                    tvBadge?.visibility = View.VISIBLE

                    val tvBadgeText: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_4) as TextView?
                    tvBadgeText?.text = item.badgeCounter.toString()

                }else{

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_4) as TextView?
                    tvBadge?.visibility = View.GONE

                }

                val tv: TextView? = view!!.findViewById(AppResources.ViewIds.tv_4) as TextView?
                tv?.text = item.title ?: ""

            }
            4 -> {

                ImageLoader.load(item.imageURL, item.imageURL, ImageCachedType.EVENTTHEME) {
                    val imageNormal_5 = view?.findViewById<ImageView>(AppResources.ViewIds.img_5)
                    imageNormal_5?.setImageDrawable(it)
                }

                if(item.badgeCounter > 0){

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_5) as TextView?
                    tvBadge?.visibility = View.VISIBLE

                    val tvBadgeText: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_5) as TextView?
                    tvBadgeText?.text = item.badgeCounter.toString()

                }else{

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_5) as TextView?
                    tvBadge?.visibility = View.GONE

                }

                val tv: TextView? = view!!.findViewById(AppResources.ViewIds.tv_5) as TextView?
                tv?.text = item.title ?: ""

            }
            // Same steps for tile 6: img_6, tv_badge_6, tv_6.
            5 -> {

                ImageLoader.load(item.imageURL, item.imageURL, ImageCachedType.EVENTTHEME) {
                    val imageNormal_6 = view?.findViewById<ImageView>(AppResources.ViewIds.img_6)
                    imageNormal_6?.setImageDrawable(it)
                }

                if(item.badgeCounter > 0){

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_6) as TextView?
                    tvBadge?.visibility = View.VISIBLE

                    val tvBadgeText: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_6) as TextView?
                    tvBadgeText?.text = item.badgeCounter.toString()

                }else{

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_6) as TextView?
                    tvBadge?.visibility = View.GONE

                }

                val tv: TextView? = view!!.findViewById(AppResources.ViewIds.tv_6) as TextView?
                tv?.text = item.title ?: ""

            }
            6 -> {

                ImageLoader.load(item.imageURL, item.imageURL, ImageCachedType.EVENTTHEME) {
                    val imageNormal_7 = view?.findViewById<ImageView>(AppResources.ViewIds.img_7)
                    imageNormal_7?.setImageDrawable(it)
                }

                if(item.badgeCounter > 0){

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_7) as TextView?
                    tvBadge?.visibility = View.VISIBLE

                    val tvBadgeText: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_7) as TextView?
                    tvBadgeText?.text = item.badgeCounter.toString()

                }else{

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_7) as TextView?
                    tvBadge?.visibility = View.GONE

                }

                val tv: TextView? = view!!.findViewById(AppResources.ViewIds.tv_7) as TextView?
                tv?.text = item.title ?: ""

            }
            7 -> {

                ImageLoader.load(item.imageURL, item.imageURL, ImageCachedType.EVENTTHEME) {
                    val imageNormal_8 = view?.findViewById<ImageView>(AppResources.ViewIds.img_8)
                    imageNormal_8?.setImageDrawable(it)
                }

                if(item.badgeCounter > 0){

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_8) as TextView?
                    tvBadge?.visibility = View.VISIBLE

                    val tvBadgeText: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_8) as TextView?
                    tvBadgeText?.text = item.badgeCounter.toString()

                }else{

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_8) as TextView?
                    tvBadge?.visibility = View.GONE

                }

                val tv: TextView? = view!!.findViewById(AppResources.ViewIds.tv_8) as TextView?
                tv?.text = item.title ?: ""

            }
            // This is the highest index handled. Supporting a tenth tile would need a branch here,
            // a listener in updateUI and a title color in customizeUI, together with the matching
            // views in the layout.
            8 -> {

                ImageLoader.load(item.imageURL, item.imageURL, ImageCachedType.EVENTTHEME) {
                    val imageNormal_9 = view?.findViewById<ImageView>(AppResources.ViewIds.img_9)
                    imageNormal_9?.setImageDrawable(it)
                }

                if(item.badgeCounter > 0){

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_9) as TextView?
                    tvBadge?.visibility = View.VISIBLE

                    val tvBadgeText: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_9) as TextView?
                    tvBadgeText?.text = item.badgeCounter.toString()

                }else{

                    val tvBadge: TextView? = view!!.findViewById(AppResources.ViewIds.tv_badge_9) as TextView?
                    tvBadge?.visibility = View.GONE

                }

                // This is the last view touched for the list's final tile. No view of a tile
                // beyond the list size is ever reset by this method.
                val tv: TextView? = view!!.findViewById(AppResources.ViewIds.tv_9) as TextView?
                tv?.text = item.title ?: ""

            }

        }


    }

}
