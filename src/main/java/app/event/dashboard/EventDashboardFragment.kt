/*
 * Shows up to nine event dashboard tiles and opens the screen each tile stands for. The item list
 * arrives as a JSON string in the fragment arguments, written by newInstance. onCreate hands that
 * string to the view model, and onViewCreated observes the view model's item list so that each
 * delivery runs bindItems. bindItems binds item i to tile i through bindItemView, which loads the
 * image, sets the badge and title, and attaches a tap handler that calls openItem. openItem picks
 * a target from the item type and starts it through launchWithTransition, except for external
 * links, which start a view intent directly.
 */
package app.event.dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.core.ImageCache
import app.core.ThemeManager
import app.ids.ViewIds
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventDashboardItem
import com.dornera.mainSDK.data.models.events.EventDashboardItemType
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.ui.activities.Event.TalteTix.TalteTixActivity
import com.dornera.mainSDK.ui.activities.Event.EventAnnouncement.EventAnnouncementActivity
import com.dornera.mainSDK.ui.activities.Event.EventResource.EventResourceActivity
import com.dornera.mainSDK.ui.activities.Event.EventScanner.EventScannerActivity
import com.dornera.mainSDK.ui.activities.Event.EventSchedule.EventScheduleActivity
import com.dornera.mainSDK.ui.activities.Event.EventSpeaker.EventSpeakerActivity
import com.dornera.mainSDK.ui.activities.Event.EventSponsor.EventSponsorActivity
import com.dornera.mainSDK.ui.activities.Event.EventSurveyPoll.EventSurveyPollActivity
import com.dornera.mainSDK.ui.activities.Event.EventVenueMap.EventVenueMapActivity
import com.dornera.mainSDK.ui.activities.Event.MyEvents.MyEventDetailActivity
import com.dornera.mainSDK.ui.activities.Event.MyEvents.MyEventsActivity

/**
 * The fragment keeps no references to tile views. Each bind looks them up again from the current
 * view, so it never holds views from a destroyed layout.
 */
class EventDashboardFragment : Fragment() {
    /**
     * Assigned in onCreate, which runs before onViewCreated and before any tap can reach openItem,
     * so later uses find it set. Touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var eventDashboardViewModel: EventDashboardViewModel
    /**
     * Image view ids in tile order: position i holds the image of tile i, matching the branch for
     * index i in bindItemView. bindItems reads this array to set content descriptions, so adding a
     * tile means extending both this array and that when.
     */
    private val tileImages = intArrayOf(ViewIds.itemImage0, ViewIds.itemImage1, ViewIds.itemImage2, ViewIds.itemImage3, ViewIds.itemImage4,
        ViewIds.itemImage5, ViewIds.itemImage6, ViewIds.itemImage7, ViewIds.itemImage8)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes the model to this fragment, so the same instance
        // comes back after a configuration change and the loaded items survive it.
        eventDashboardViewModel = ViewModelProviders.of(this).get(EventDashboardViewModel::class.java)
        // Passes the raw JSON that newInstance wrote under the same key. The value is null when
        // the fragment was created without arguments. This runs on every onCreate, including
        // recreation, because arguments are kept across it.
        eventDashboardViewModel.loadEventItems(arguments?.getString("dashboardItems"))
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_event_dashboard, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Observing with viewLifecycleOwner stops updates once the view is destroyed. Because LiveData
     * hands its latest value to a new observer, the tiles are rebound each time the view is
     * recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observe changes to eventItemsLiveData
        eventDashboardViewModel.eventItemsLiveData.observe(viewLifecycleOwner) { dashboardItems ->
            bindItems(dashboardItems)
        }
    }

    /**
     * Binds items in list order, so list position decides the tile: the first item fills tile 0.
     * Items past the ninth get no tile in bindItemView, and for them the getOrElse fallback of 0
     * returns an id instead of throwing on tileImages. An empty list changes nothing and leaves
     * the tiles as the layout or an earlier bind left them.
     */
    private fun bindItems(eventItems: ArrayList<EventDashboardItem>) {
        eventItems.forEachIndexed { index, item ->
            bindItemView(index, item)
            // The image takes the tap, so it carries the tile's title for accessibility services.
            view?.findViewById<View>(tileImages.getOrElse(index) { 0 })?.contentDescription = item.title

        }
    }


    /**
     * Each branch runs the same four steps against its own tile ids: image load, tap handler,
     * badge and themed title. An index outside 0..8 matches no branch and is skipped. Tiles are
     * rebound whenever the observed list changes, so each step writes both outcomes, for example
     * hiding a badge that an earlier bind showed.
     */
    private fun bindItemView(index: Int, item: EventDashboardItem) {

        when (index) {
            0 -> {
                // The callback looks up the image view when it runs, not now. If the fragment's
                // view has been destroyed by then, view is null and the drawable is dropped
                // instead of being set on a detached layout.
                ImageCache.loadImage(item?.imageURL, item?.imageURL, ImageCachedType.EVENTTHEME) { drawable ->
                    val imageView = view?.findViewById<ImageView>(ViewIds.itemImage0)
                    imageView?.setImageDrawable(drawable)
                }
                val imageView = view?.findViewById<ImageView>(ViewIds.itemImage0)
                // The listener captures this item, so a later rebind replaces it with one for
                // whichever item then sits at this position.
                imageView?.setOnClickListener {
                    openItem(item)
                }
                // Only a positive counter shows. A badgeCounter of 3 shows "3", while 0 or any
                // negative value hides the badge with GONE, which also frees its layout space.
                if (item.badgeCounter > 0) {
                    val textView = view?.findViewById<TextView>(ViewIds.itemBadge0)
                    textView?.visibility = View.VISIBLE
                    textView?.text = item.badgeCounter.toString()
                } else {
                    val textView = view?.findViewById<TextView>(ViewIds.itemBadge0)
                    textView!!.visibility = View.GONE
                }

                // A null title becomes an empty string, so the tile clears any title left by an
                // earlier bind.
                view?.findViewById<TextView>(ViewIds.itemTitle0)?.text = (item.title ?: "")
                // The color is fetched by its theme key on every bind, so a theme change applied
                // before a rebind is picked up.
                view?.findViewById<TextView>(ViewIds.itemTitle0)?.setTextColor(ThemeManager.getThemeColor("color_dashboarditemtext"))

            }

            // Same steps as tile 0, against the tile 1 ids.
            1 -> {
                ImageCache.loadImage(item?.imageURL, item?.imageURL, ImageCachedType.EVENTTHEME) { drawable ->
                    val imageView = view?.findViewById<ImageView>(ViewIds.itemImage1)
                    imageView?.setImageDrawable(drawable)
                }
                val imageView = view?.findViewById<ImageView>(ViewIds.itemImage1)
                imageView?.setOnClickListener {
                    openItem(item)
                }
                if (item.badgeCounter > 0) {
                    val textView = view?.findViewById<TextView>(ViewIds.itemBadge1)
                    textView?.visibility = View.VISIBLE
                    textView?.text = item.badgeCounter.toString()
                } else {
                    view?.findViewById<TextView>(ViewIds.itemBadge1)?.visibility = View.GONE
                }
                view?.findViewById<TextView>(ViewIds.itemTitle1)?.text = (item.title ?: "")
                view?.findViewById<TextView>(ViewIds.itemTitle1)?.setTextColor(ThemeManager.getThemeColor("color_dashboarditemtext"))
            }

            2 -> {
                ImageCache.loadImage(item?.imageURL, item?.imageURL, ImageCachedType.EVENTTHEME) { drawable ->
                    val imageView = view?.findViewById<ImageView>(ViewIds.itemImage2)
                    imageView?.setImageDrawable(drawable)
                }
                val imageView = view?.findViewById<ImageView>(ViewIds.itemImage2)
                imageView?.setOnClickListener {
                    openItem(item)
                }
                if (item.badgeCounter > 0) {
                    val textView = view?.findViewById<TextView>(ViewIds.itemBadge2)
                    textView?.visibility = View.VISIBLE
                    textView?.text = item.badgeCounter.toString()
                } else {
                    view?.findViewById<TextView>(ViewIds.itemBadge2)?.visibility = View.GONE
                }
                view?.findViewById<TextView>(ViewIds.itemTitle2)?.text = (item.title ?: "")
                view?.findViewById<TextView>(ViewIds.itemTitle2)?.setTextColor(ThemeManager.getThemeColor("color_dashboarditemtext"))
            }

            3 -> {
                ImageCache.loadImage(item?.imageURL, item?.imageURL, ImageCachedType.EVENTTHEME) { drawable ->
                    val imageView = view?.findViewById<ImageView>(ViewIds.itemImage3)
                    imageView?.setImageDrawable(drawable)
                }
                val imageView = view?.findViewById<ImageView>(ViewIds.itemImage3)
                imageView?.setOnClickListener {
                    openItem(item)
                }
                if (item.badgeCounter > 0) {
                    val textView = view?.findViewById<TextView>(ViewIds.itemBadge3)
                    textView?.visibility = View.VISIBLE
                    textView?.text = item.badgeCounter.toString()
                } else {
                    view?.findViewById<TextView>(ViewIds.itemBadge3)?.visibility = View.GONE
                }
                view?.findViewById<TextView>(ViewIds.itemTitle3)?.text = (item.title ?: "")
                view?.findViewById<TextView>(ViewIds.itemTitle3)?.setTextColor(
                    ThemeManager.getThemeColor("color_dashboarditemtext")
                )
            }

            4 -> {
                ImageCache.loadImage(item?.imageURL, item?.imageURL, ImageCachedType.EVENTTHEME) { drawable ->
                    val imageView = view?.findViewById<ImageView>(ViewIds.itemImage4)
                    imageView?.setImageDrawable(drawable)
                }
                val imageView = view?.findViewById<ImageView>(ViewIds.itemImage4)
                imageView?.setOnClickListener {
                    openItem(item)
                }
                if (item.badgeCounter > 0) {
                    val textView = view?.findViewById<TextView>(ViewIds.itemBadge4)
                    textView?.visibility = View.VISIBLE
                    textView?.text = item.badgeCounter.toString()
                } else {
                    view?.findViewById<TextView>(ViewIds.itemBadge4)?.visibility = View.GONE
                }
                view?.findViewById<TextView>(ViewIds.itemTitle4)?.text = (item.title ?: "")
                view?.findViewById<TextView>(ViewIds.itemTitle4)?.setTextColor(ThemeManager.getThemeColor("color_dashboarditemtext"))
            }

            5 -> {
                ImageCache.loadImage(item?.imageURL, item?.imageURL, ImageCachedType.EVENTTHEME) { drawable ->
                    val imageView = view?.findViewById<ImageView>(ViewIds.itemImage5)
                    imageView?.setImageDrawable(drawable)
                }
                val imageView = view?.findViewById<ImageView>(ViewIds.itemImage5)
                imageView?.setOnClickListener {
                    openItem(item)
                }
                if (item.badgeCounter > 0) {
                    val textView = view?.findViewById<TextView>(ViewIds.itemBadge5)
                    textView?.visibility = View.VISIBLE
                    textView?.text = item.badgeCounter.toString()
                } else {
                    view?.findViewById<TextView>(ViewIds.itemBadge5)?.visibility = View.GONE
                }
                view?.findViewById<TextView>(ViewIds.itemTitle5)?.text = (item.title ?: "")
                view?.findViewById<TextView>(ViewIds.itemTitle5)?.setTextColor(ThemeManager.getThemeColor("color_dashboarditemtext"))
            }

            6 -> {
                ImageCache.loadImage(item?.imageURL, item?.imageURL, ImageCachedType.EVENTTHEME) { drawable ->
                    val imageView = view?.findViewById<ImageView>(ViewIds.itemImage6)
                    imageView?.setImageDrawable(drawable)
                }
                val imageView = view?.findViewById<ImageView>(ViewIds.itemImage6)
                imageView?.setOnClickListener {
                    openItem(item)
                }
                if (item.badgeCounter > 0) {
                    val textView = view?.findViewById<TextView>(ViewIds.itemBadge6)
                    textView?.visibility = View.VISIBLE
                    textView?.text = item.badgeCounter.toString()
                } else {
                    view?.findViewById<TextView>(ViewIds.itemBadge6)?.visibility = View.GONE
                }
                view?.findViewById<TextView>(ViewIds.itemTitle6)?.text = (item.title ?: "")
                view?.findViewById<TextView>(ViewIds.itemTitle6)?.setTextColor(ThemeManager.getThemeColor("color_dashboarditemtext"))
            }

            7 -> {
                ImageCache.loadImage(item?.imageURL, item?.imageURL, ImageCachedType.EVENTTHEME) { drawable ->
                    val imageView = view?.findViewById<ImageView>(ViewIds.itemImage7)
                    imageView?.setImageDrawable(drawable)
                }
                val imageView = view?.findViewById<ImageView>(ViewIds.itemImage7)
                imageView?.setOnClickListener {
                    openItem(item)
                }
                if (item.badgeCounter > 0) {
                    val textView = view?.findViewById<TextView>(ViewIds.itemBadge7)
                    textView?.visibility = View.VISIBLE
                    textView?.text = item.badgeCounter.toString()
                } else {
                    view?.findViewById<TextView>(ViewIds.itemBadge7)?.visibility = View.GONE
                }
                view?.findViewById<TextView>(ViewIds.itemTitle7)?.text = (item.title ?: "")
                view?.findViewById<TextView>(ViewIds.itemTitle7)?.setTextColor(ThemeManager.getThemeColor("color_dashboarditemtext"))
            }

            // Last tile: index 8 is the final position that both tileImages and this when cover.
            8 -> {
                ImageCache.loadImage(item?.imageURL, item?.imageURL, ImageCachedType.EVENTTHEME) { drawable ->
                    val imageView = view?.findViewById<ImageView>(ViewIds.itemImage8)
                    imageView?.setImageDrawable(drawable)
                }

                view?.findViewById<ImageView>(ViewIds.itemImage8)?.setOnClickListener {
                    openItem(item)
                }

                if (item.badgeCounter > 0) {
                    view?.findViewById<TextView>(ViewIds.itemBadge8)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(ViewIds.itemBadge8)?.text = item.badgeCounter.toString()
                } else {
                    view?.findViewById<TextView>(ViewIds.itemBadge8)?.visibility = View.GONE
                }

                view?.findViewById<TextView>(ViewIds.itemTitle8)?.text = (item.title ?: "")


                view?.findViewById<TextView>(ViewIds.itemTitle8)?.setTextColor(
                    ThemeManager.getThemeColor("color_dashboarditemtext")
                )
            }

        }
    }


    /**
     * Chooses the target from itemType alone. Every listed type except TICKET and MENU_ACTIONS
     * opens a fixed activity with no extras. Types without a branch fall to the empty else, so the
     * tap does nothing.
     */
    private fun openItem(item: EventDashboardItem ) {
        when (item.itemType) {
            EventDashboardItemType.AGENDA -> {
                val intent = Intent(activity, TalteTixActivity::class.java)
                launchWithTransition(intent)
            }

            EventDashboardItemType.MY_SCHEDULE -> {
                val intent = Intent(activity, EventScheduleActivity::class.java)
                launchWithTransition(intent)
            }

            EventDashboardItemType.SPEAKERS -> {
                val intent = Intent(activity, EventSpeakerActivity::class.java)
                launchWithTransition(intent)
            }

            EventDashboardItemType.VENUE_MAP -> {
                val intent = Intent(activity, EventVenueMapActivity::class.java)
                launchWithTransition(intent)
            }

            EventDashboardItemType.MATERIALS -> {
                val intent = Intent(activity, EventResourceActivity::class.java)
                launchWithTransition(intent)
            }

            EventDashboardItemType.SURVEYS_POLLS -> {
                val intent = Intent(activity, EventSurveyPollActivity::class.java)
                launchWithTransition(intent)
            }

            EventDashboardItemType.ANNOUNCEMENTS -> {
                val intent = Intent(activity, EventAnnouncementActivity::class.java)
                launchWithTransition(intent)
            }

            EventDashboardItemType.SPONSORS -> {
                val intent = Intent(activity, EventSponsorActivity::class.java)
                launchWithTransition(intent)
            }

            EventDashboardItemType.TICKET -> {
                // Reads the view model's list at tap time, not bind time, so it reflects the
                // events held when the tile is pressed.
                val myEvents = eventDashboardViewModel.myEvents
                // Three cases apply. With no events, nothing opens. With exactly one, say a single
                // ticket, its detail screen opens directly with that event serialized to JSON.
                // With two or more, the list screen opens so the user can choose.
                if (myEvents.isNotEmpty()) {
                    if (myEvents.size == 1) {
                        val intent = Intent(activity, MyEventDetailActivity::class.java)
                        val bundle = Bundle()
                        val myeventgson = eventDashboardViewModel.toJson(myEvents.first())
                        // The event travels as a JSON string built by the view model's toJson,
                        // stored under the "myevent" key.
                        bundle.putString("myevent", myeventgson)
                        intent.putExtras(bundle)
                        launchWithTransition(intent)
                    } else {
                        val intent = Intent(activity, MyEventsActivity::class.java)
                        launchWithTransition(intent)
                    }
                }
            }

            EventDashboardItemType.QR -> {
                val intent = Intent(activity, EventScannerActivity::class.java)
                launchWithTransition(intent)
            }

            EventDashboardItemType.MENU_ACTIONS -> {
                val externalURL = item.externalURL
                // Only non-empty URLs are opened. This path calls startActivity directly, outside
                // launchWithTransition, so an URL no installed app can handle is caught and
                // logged here.
                if (externalURL != null && externalURL.isNotEmpty()) {
                    // ACTION_VIEW with the parsed URI lets the system choose the handling app,
                    // usually a browser for http links. No transition animation is applied on this
                    // path.
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(externalURL))
                    try {
                        startActivity(browserIntent)
                    } catch (exception: ActivityNotFoundException) {
                        exception.printStackTrace()
                    }
                }
            }

            else -> {
            }
        }
    }

    // Helper function to launch activity with transition animation
    private fun launchWithTransition(intent: Intent) {
        try {
            // Any exception thrown by startActivity lands in the catch below. When that happens,
            // the transition call never runs.
            startActivity(intent)
            // overridePendingTransition applies to the activity start just requested, so it has to
            // come right after startActivity.
            activity?.overridePendingTransition(R.anim.forward, R.anim.forward2)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    companion object {
        /**
         * Builds the fragment with its items serialized by Gson under "dashboardItems", the key
         * onCreate reads. Storing them in arguments lets the system restore them when it recreates
         * the fragment.
         */
        fun newInstance(dashboardItems: ArrayList<EventDashboardItem>) =
            EventDashboardFragment().apply {
                arguments = Bundle().apply {
                    putString("dashboardItems", Gson().toJson(dashboardItems))
                }
            }
    }
}
