/*
 * Shows the user's profile screen: picture, name and title, a QR image for their site, up to three
 * horizontal badge rows and a list of upcoming events. onViewCreated wires adapters to views and
 * then subscribes to the profile, badge and event view models. Their LiveData callbacks fill the
 * views through bindProfile, the show…Section methods and showMyEvents. View lookups go through
 * findViewCached, whose map is emptied in onDestroyView. The options menu carries an edit item,
 * and two flags make a return from the edit or events screens invalidate that menu once.
 */
package com.dornera.mainSDK.ui.fragments.Profile

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeManager
import app.core.ImageCache
import app.core.StatReporter
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.core.WebHelper
import app.ids.ViewIds
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.navigateToDestination as navigateWithBundle
import badges.BadgeAdapter
import badges.BadgeClickListener
import badges.BadgesViewModel
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent
import com.dornera.mainSDK.data.models.user.Badge
import com.dornera.mainSDK.data.models.user.Profile
import com.dornera.mainSDK.ui.activities.Event.EventActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.components.NonScrollListView
import com.dornera.mainSDK.ui.components.RoundedProgressImage
import myevents.MyEventsViewModel as EventsViewModel
import myevents.MyEventsAdapter
import ui.BaseFragment
import viewmodel.profile.ProfileViewModel

/**
 * Implements BadgeClickListener so the three badge adapters, each built with this fragment as
 * listener, report taps back to onBadgeClick.
 */
class ProfileFragment : BaseFragment(), BadgeClickListener {

    // Views already looked up by id
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Called from onDestroyView; after it, the next findViewCached call for an id searches the
     * current view afresh.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // R.menu.edit supplies the edit item handled in onOptionsItemSelected; refreshOptionsMenu
        // then invalidates the menu at most once, because that invalidation rebuilds the menu and
        // calls back into this method.
        inflater.inflate(R.menu.edit, menu)
        refreshOptionsMenu()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Runs on every menu preparation, so the theme styling is applied again after each
        // invalidation; activity is cast to MainNavActivity here.
        ThemeStyler.applyMenuThemeCompat(activity as MainNavActivity, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Both branches fall through to the superclass, whose result is returned whichever item
        // was picked.
        if (id == android.R.id.home) {
            navigateUp(this)
        } else if (id == R.id.edit) {
            openEditProfile()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache after the view is gone keeps views from the old layout from being
        // handed out once the view is created again.
        clearViewCache()
    }
    private lateinit var profileViewModel: ProfileViewModel

    private lateinit var badgesViewModel: BadgesViewModel

    private lateinit var eventsViewModel: EventsViewModel
    /**
     * Built with the fragment rather than with its view, so this adapter and its events survive a
     * view being recreated; it starts empty until showMyEvents fills it.
     */
    private val myEventsAdapter: MyEventsAdapter = MyEventsAdapter(ArrayList())
    /**
     * The three badge adapters must be assigned in onViewCreated before setupBadges registers the
     * observers that call replaceBadges on them.
     */
    private lateinit var badgesAdapter1: BadgeAdapter
    private lateinit var badgesAdapter2: BadgeAdapter
    private lateinit var badgesAdapter3: BadgeAdapter

    // optionsMenuPending2 lets the options menu be invalidated only once per refresh;
    // refreshOnResume is set on Edit/My Events navigation so the menu is refreshed on return.
    private var optionsMenuPending2: Boolean = true
    private var refreshOnResume: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProviders.of(this) scopes the three view models to the fragment, so they
        // outlive a recreated view.
        profileViewModel =
            ViewModelProviders.of(this).get(ProfileViewModel::class.java)

        badgesViewModel =
            ViewModelProviders.of(this).get(BadgesViewModel::class.java)


        eventsViewModel =
            ViewModelProviders.of(this).get(EventsViewModel::class.java)
        // The events card starts hidden and is shown only when showMyEvents receives a list while
        // the events feature is on.
        findViewCached(ViewIds.eventsCard)?.visibility = View.GONE
        (findViewCached(ViewIds.eventsList) as NonScrollListView?)?.adapter = myEventsAdapter
        (findViewCached(ViewIds.eventsList) as NonScrollListView?)?.setOnItemClickListener { _, _, i, _ -> openEvent(i) }
        findViewCached(ViewIds.eventsHeader)?.findViewById<Button>(ViewIds.viewAllButton)
            ?.setOnClickListener { openMyEvents() }

        // Each badge section holds its own RecyclerView under the shared id sectionRecycler, found
        // inside that section's container, laid out horizontally and given its own adapter.
        badgesAdapter1 = BadgeAdapter(activity, ArrayList(), this)
        findViewCached(ViewIds.badgesSection1)?.findViewById<RecyclerView>(ViewIds.sectionRecycler)?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        findViewCached(ViewIds.badgesSection1)?.findViewById<RecyclerView>(ViewIds.sectionRecycler)?.adapter =
            badgesAdapter1
        badgesAdapter2 = BadgeAdapter(activity, ArrayList(), this)
        findViewCached(ViewIds.badgesSection2)?.findViewById<RecyclerView>(ViewIds.sectionRecycler)?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        findViewCached(ViewIds.badgesSection2)?.findViewById<RecyclerView>(ViewIds.sectionRecycler)?.adapter =
            badgesAdapter2
        badgesAdapter3 = BadgeAdapter(activity, ArrayList(), this)
        findViewCached(ViewIds.badgesSection3)?.findViewById<RecyclerView>(ViewIds.sectionRecycler)?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        findViewCached(ViewIds.badgesSection3)?.findViewById<RecyclerView>(ViewIds.sectionRecycler)?.adapter =
            badgesAdapter3


        // Called only after the three adapters exist, because the badge observers it registers
        // feed them.
        setupBadges()

        // ### set the profile
        profileViewModel.observeProfile().observe(this) { profile ->
            if (profile == null) return@observe
            // Null emissions are skipped, so the last bound profile stays on screen.
            bindProfile(profile)
        }

        eventsViewModel.getUpcomingEvents().observe(this) { myevents ->
            if (myevents == null) return@observe
            // A null list is skipped; any other list is shown subject to the events feature flag.
            showMyEvents(myevents)
        }

        styleTitleView()
        findViewCached(ViewIds.qrCodeImage)?.setOnClickListener { openDistSiteQr() }
        // The QR image is loaded here, independent of the profile observer; tapping it opens the
        // site QR screen.
        loadQrCode()
    }

    private fun styleTitleView() {
        findViewCached(ViewIds.headerTitle)?.let {
            (it as TextView).run {
                ThemeStyler.applyStandardTextColorBook(this)
            }
        }
    }

    private fun openDistSiteQr() {
        if ("org.example.app" == "org.example.app") {
            navigateToDestination(this, R.id.navigation_profile_dist_site_qr)
        }
    }

    private fun openEditProfile() {
        navigateToDestination(this, R.id.navigation_profile_edit)
        // The flag is set after navigating so that onResume, on return, invalidates the options
        // menu once more.
        refreshOnResume = true
    }

    private fun openEvent(position: Int) {
        // The intent starts only once the view model calls back for this position; the stat uses
        // ThemeManager.currentEvent's key, which may be null.
        eventsViewModel.openUpcomingEvent(position) {
            // If the fragment has no activity by the time the callback runs, neither the activity
            // starts nor the stat is sent.
            activity?.let { activity ->
                val intent = Intent(activity, EventActivity::class.java)
                startActivity(intent)

                // report stat
                StatReporter.reportEvent(
                    ThemeManager.currentEvent?.eventKey,
                    "Event_Center_Visited",
                    "1",
                    ThemeManager.currentEvent?.eventKey
                )
            }
        }
    }

    private fun openMyEvents() {
        navigateToDestination(this, R.id.navigation_myevents)
        refreshOnResume = true
    }

    private fun openBadgeCollections() {
        val bundle = Bundle()
        // The whole badges-and-collections object goes under the key badge_collections, which the
        // collections destination has to read with the same key.
        bundle.putParcelable(
            "badge_collections",
            badgesViewModel.getBadgesAndCollections()
        )
        navigateWithBundle(
            this,
            R.id.navigation_badge_collections,
            bundle
        )
    }

    // Invalidates the options menu once while a refresh is pending.
    private fun refreshOptionsMenu() {
        // The flag is cleared before invalidating because invalidation leads back to
        // onCreateOptionsMenu, which calls this method again; with the flag already false that
        // second call does nothing, which stops a rebuild loop.
        if (optionsMenuPending2) {
            optionsMenuPending2 = false
            activity?.invalidateOptionsMenu()
        }
    }

    private fun loadQrCode() {
        if ("org.example.app" == "org.example.app") {
            val user = UserSessionManager.getCurrentUser()
            val siteUrl = user?.siteUrl ?: ""
            // The system property localserver.url (the local stand-in server) stands for the chart host.
            var url = (System.getProperty("localserver.url") ?: "https://chart.googleapis.com/") + "chart?cht=qr&chs="
            url += "300x300&chl=https://$siteUrl."
            url += WebHelper.getDomain()
            // The full URL is also the cache key, so a different site or domain loads a new image
            // instead of a cached one.
            val key = url
            ImageCache.loadImage(key, url, ImageCachedType.PROFILE) { drawable ->
                run {
                    val image = findViewCached(ViewIds.qrCodeImage) as ImageView?
                    image?.setImageDrawable(drawable)
                }
            }
            // The QR container is shown before the image arrives, and the profile block is
            // realigned to its parent's start edge.
            findViewCached(ViewIds.qrCodeContainer)?.visibility = View.VISIBLE
            adjustProfileLayout()
        }
    }

    private fun adjustProfileLayout() {
        val container = findViewCached(ViewIds.profileContainer) as RelativeLayout?
        val params = container?.layoutParams as RelativeLayout.LayoutParams
        // The horizontal centre rule is swapped for start alignment on the container's existing
        // params object.
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_START)
    }

    private fun bindProfile(profile: Profile?) {
        // profile pic, or the theme placeholder when there is none
        profile?.let { currentProfile ->
            var length = 0
            // A null or empty picture URL leaves length at 0 and selects the theme placeholder;
            // for example, null or "" goes to the else branch and any non-empty URL is loaded.
            val size = currentProfile.profilepicurl
            if (size != null) {
                length = size.length
            }
            if (length > 0) {
                // The email is the cache key, so pictures are cached per profile; the same
                // drawable fills both the background and the rounded avatar, whose progress
                // indicator is hidden once it arrives.
                ImageCache.loadImage(
                    currentProfile.email,
                    currentProfile.profilepicurl,
                    ImageCachedType.PROFILE
                ) { drawable ->
                    val image = findViewCached(ViewIds.profileBackgroundImage) as ImageView?
                    image?.setImageDrawable(drawable)

                    (findViewCached(ViewIds.profileImage) as RoundedProgressImage?)?.let {
                        it.hideProgress()
                        it.imageView?.setImageDrawable(drawable)
                    }
                }

                // scale image
                ThemeStyler
                    .scaleImageToScreenWidth(findViewCached(ViewIds.profileBackgroundImage) as ImageView?)
            } else {
                // The placeholder uses a fixed key and the APPTHEME cache type, so every profile
                // without a picture shares one cached drawable.
                ImageCache.loadImage(
                    "image_placeholder_profile",
                    ThemeManager2.images.placeholderProfile,
                    ImageCachedType.APPTHEME
                ) { drawable ->
                    (findViewCached(ViewIds.profileImage) as RoundedProgressImage?)?.let {
                        it.hideProgress()
                        it.imageView?.setImageDrawable(drawable)
                    }

                    val image = findViewCached(ViewIds.profileBackgroundImage) as ImageView?
                    image?.setImageDrawable(drawable)
                }
            }

            // display name
            ((findViewCached(ViewIds.displayNameText) as TextView?)?.apply {
                // A null display name becomes an empty string, and the visibility rule below then
                // hides the view.
                this.text = currentProfile.displayname ?: ""
            })
            ThemeStyler.applyWhiteBookText(findViewCached(ViewIds.displayNameText) as TextView?)

            // title
            ((findViewCached(ViewIds.titleText) as TextView?)?.apply {
                this.text = currentProfile.title ?: ""
            })
            ThemeStyler.applyWhiteLightText(findViewCached(ViewIds.titleText) as TextView?)

            // hide views that are empty to avoid space
            findViewCached(ViewIds.displayNameText)?.visibility =
                if (currentProfile.displayname.isNullOrEmpty()) View.GONE else View.VISIBLE
            findViewCached(ViewIds.titleText)?.visibility =
                if (currentProfile.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun showFirstBadgeSection(badges: ArrayList<Badge>) {
        // Show the section only if we have badges.
        if (badges.isEmpty()) {
            // An empty first collection also hides the whole badges card, whatever the second and
            // third sections hold; a later non-empty first list shows the card again.
            findViewCached(ViewIds.badgesSection1)?.visibility = View.GONE
            findViewCached(ViewIds.badgesCard)?.visibility = View.GONE
        } else {
            findViewCached(ViewIds.badgesCard)?.visibility = View.VISIBLE
            findViewCached(ViewIds.badgesSection1)?.visibility = View.VISIBLE

            // Section titles come from the view model by collection index: 0 here, 1 and 2 for the
            // other two sections.
            findViewCached(ViewIds.badgesSection1)
                ?.findViewById<TextView>(ViewIds.sectionTitle)
                ?.text = badgesViewModel.getCollectionName(0)
            ThemeStyler
                .applyStandardTextMedium(
                    findViewCached(ViewIds.badgesSection1)
                        ?.findViewById<TextView>(ViewIds.sectionTitle)
                )

            badgesAdapter1.replaceBadges(badges)
        }
    }

    private fun showSecondBadgeSection(badges: ArrayList<Badge>) {
        // Show the section only if we have badges.
        if (badges.isEmpty()) {
            // Unlike the first section, an empty second section hides only itself and leaves the
            // badges card as it is.
            findViewCached(ViewIds.badgesSection2)?.visibility = View.GONE
        } else {
            findViewCached(ViewIds.badgesSection2)?.visibility = View.VISIBLE
            findViewCached(ViewIds.badgesSection2)
                ?.findViewById<TextView>(ViewIds.sectionTitle)
                ?.text = badgesViewModel.getCollectionName(1)
            ThemeStyler
                .applyStandardTextMedium(
                    findViewCached(ViewIds.badgesSection2)
                        ?.findViewById<TextView>(ViewIds.sectionTitle)
                )
            badgesAdapter2.replaceBadges(badges)
        }
    }

    private fun showThirdBadgeSection(badges: ArrayList<Badge>) {
        // Show the section only if we have badges.
        if (badges.isEmpty()) {
            // Only this section is hidden; the card's visibility is left to setupBadges and the
            // first section.
            findViewCached(ViewIds.badgesSection3)?.visibility = View.GONE
        } else {
            findViewCached(ViewIds.badgesSection3)?.visibility = View.VISIBLE
            findViewCached(ViewIds.badgesSection3)
                ?.findViewById<TextView>(ViewIds.sectionTitle)
                ?.text = badgesViewModel.getCollectionName(2)
            ThemeStyler
                .applyStandardTextMedium(
                    findViewCached(ViewIds.badgesSection3)
                        ?.findViewById<TextView>(ViewIds.sectionTitle)
                )
            badgesAdapter3.replaceBadges(badges)
        }
    }

    private fun setupBadges() {
        // With the badges feature off, no badge observer is registered, so the card stays hidden
        // and the adapters stay empty.
        if (ThemeManager2.features.badges) {
            // The card is shown up front; the first section's observer may hide it again when its
            // list is empty.
            findViewCached(ViewIds.badgesCard)?.visibility = View.VISIBLE

            // setup the view all button
            findViewCached(ViewIds.badgesHeader)
                ?.findViewById<Button>(ViewIds.viewAllButton)?.setOnClickListener { openBadgeCollections() }

            // Setup First badges obs
            badgesViewModel.getFirstBadges().observe(
                this
            ) { showFirstBadgeSection(it) }

            // Setup Second badges obs
            badgesViewModel.getSecondBadges().observe(
                this
            ) { showSecondBadgeSection(it) }

            // Setup Third badges obs
            badgesViewModel.getThirdBadges().observe(
                this
            ) { showThirdBadgeSection(it) }
        } else {
            findViewCached(ViewIds.badgesCard)?.visibility = View.GONE
        }
    }

    private fun showMyEvents(events: List<MyEvent>) {
        // With the events feature off, the list is ignored and the card keeps the GONE state set
        // in onViewCreated.
        if (ThemeManager2.features.events) {
            findViewCached(ViewIds.eventsCard)?.visibility = View.VISIBLE
            // The events are copied into a fresh ArrayList, so the adapter holds its own list,
            // separate from the one the LiveData delivered.
            val newData = ArrayList<MyEvent>()
            newData.addAll(events)
            myEventsAdapter.setEvents(newData)
        }
    }

    override fun onResume() {
        super.onResume()

        // when we come back from edit profile or my events
        if (refreshOnResume) {
            // Re-arming the flag lets refreshOptionsMenu invalidate once; clearing refreshOnResume
            // afterwards keeps later resumes from doing the same.
            optionsMenuPending2 = true
            refreshOptionsMenu()
            refreshOnResume = false
        }
    }

    private fun onNoticeOk(dialog: DialogInterface, id: Int) {
        // do nothing but close
    }

    override fun onBadgeClick(badge: Badge) {
        // earned badges open their view, others only show a notice
        if (badge.isEarned) {
            // open View Fragment
            val bundle = Bundle()
            // The badge itself is passed as a Parcelable under badgeKey for the badge view
            // destination.
            bundle.putParcelable("badgeKey", badge)
            navigateWithBundle(
                this, R.id.navigation_badge_view, bundle
            )
        } else {

            // The notice for an unearned badge uses the app's dialog style; its only button calls
            // onNoticeOk, and AlertDialog dismisses itself after the click.
            val builder =
                AlertDialog.Builder(
                    activity,
                    R.style.AlertDialogTheme
                )
            // Set Alert Title
            builder.setTitle(getString(R.string.general_notice))
            // Set Alert Message
            builder.setMessage(
                getString(R.string.mybadges_notearned)
            )

            // Set Positive Button
            builder.setPositiveButton(
                getString(R.string.general_ok)
            ) { dialog, id -> onNoticeOk(dialog, id) }

            // Show Alert Message
            builder.show()
        }
    }

    // Looks a view up in the fragment's view and remembers it
    fun findViewCached(id: Int): View? {
        // A hit returns the stored view without searching the hierarchy again.
        viewCache[id]?.let { return it }
        // Before the view exists or after it is destroyed, view is null and the result is null;
        // ids that are not found are not stored, so each miss searches again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}
