/*
 * Shows the signed-in user's profile: a header image and round avatar, name and title, a one-row
 * grid of badges and a list of the user's events, each filled by LiveData from its own view model.
 * onViewCreated gets the three view models, attaches the adapters and click handlers, then
 * observes the data so each emission redraws only its section. Taps on a badge, an event, "see
 * more" or the edit menu item open other screens through MainActivity or EventActivity. Most of
 * these set isResume, so the next onResume rebuilds the options menu once through the isInvalidate
 * gate.
 */
package com.dornera.mainSDK.fragments

import android.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import androidx.cardview.widget.CardView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.Event.EventActivity
import com.dornera.mainSDK.adapters.BadgesAdapter2
import com.dornera.mainSDK.adapters.EventsAdapter
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.customElements.NonScrollListView
import com.dornera.mainSDK.customElements.RoundedProgressImage
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.jmobile.events.MyEvent
import com.dornera.mainSDK.models.user.Badge
import com.dornera.mainSDK.models.user.Profile
import com.dornera.mainSDK.viewmodels.jmobile.events.EventsViewModel
import com.dornera.mainSDK.viewmodels.user.BadgesViewModel
import com.dornera.mainSDK.viewmodels.user.ProfileViewModel

/**
 * Update methods reach views through view!!, so they expect to run only while the fragment's view
 * exists.
 */
class ProfileFragment : SMFragment() {

    // Properties ******************************************************************************************************
    private lateinit var profileViewModel: ProfileViewModel
    /**
     * The view models are lateinit and are assigned in onViewCreated, so reading them earlier
     * throws.
     */
    private lateinit var badgesViewModel: BadgesViewModel
    private lateinit var eventsViewModel: EventsViewModel

    private var isFragmentViewCreated = false

    /**
     * The adapters start with empty lists and exist before any view, so the grid and list can be
     * bound at once; updateBadgesUI and updateMyEventsUI later replace their items.
     */
    private val badgesAdapter = BadgesAdapter2(ArrayList())
    private val eventsAdapter = EventsAdapter(ArrayList())

    // Fragment Lifecycle **********************************************************************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Navigation Bar
        setActionBar(getString(R.string.profile_title), backButton = true, logo = true)

        // ViewModelProviders.of(this) scopes each view model to this fragment, so the same
        // instance is returned while the fragment lives.
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        badgesViewModel = ViewModelProviders.of(this).get(BadgesViewModel::class.java)
        eventsViewModel = ViewModelProviders.of(this).get(EventsViewModel::class.java)

        isFragmentViewCreated = true

        // Initialize view
        view.findViewById<CardView>(AppResources.ViewIds.cv_myevents)?.visibility = View.GONE
        view.findViewById<GridView>(AppResources.ViewIds.gv_badges)?.numColumns = 0

        view.findViewById<GridView>(AppResources.ViewIds.gv_badges)?.adapter = badgesAdapter
        view.findViewById<GridView>(AppResources.ViewIds.gv_badges)?.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                    badgePressed(position)
                }
            }

        view.findViewById<NonScrollListView>(AppResources.ViewIds.lv_events)?.adapter = eventsAdapter
        view.findViewById<NonScrollListView>(AppResources.ViewIds.lv_events)?.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                    eventPressed(position)
                }
            }

        view.findViewById<TextView>(AppResources.ViewIds.tv_events_seemore)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                seeMoreEventsPressed()
            }
        })

        // Observer ViewModels
        profileViewModel.profileObservable.observe(this, Observer { profile ->
            if (profile != null) {
                updateProfileUI(profile)
            }
        })

        badgesViewModel.badges.observe(this, Observer { badges ->
            if (badges != null) {
                updateBadgesUI(badges)
            }
        })

        eventsViewModel.allEvents.observe(this, Observer { events ->
            if (events != null) {
                updateMyEventsUI(events)
            }
        })

        // Styling runs last, after the view exists, because customizeView dereferences view with
        // !!.
        customizeView()
    }


    /**
     * isResume is set when a tap opens another screen; on coming back it re-arms isInvalidate and
     * rebuilds the menu once, then clears itself, so plain resumes do nothing.
     */
    override fun onResume() {
        super.onResume()

        if (isResume) {
            isInvalidate = true
            invalidateMenu()
            isResume = false
        }
    }

    // Options menu ****************************************************************************************************
    private var isResume: Boolean = false
    /**
     * It starts true so the first onCreateOptionsMenu triggers one invalidation. invalidateMenu
     * then sets it false, so the onCreateOptionsMenu call that the invalidation causes does not
     * start another round.
     */
    private var isInvalidate: Boolean = true

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        if (inflater != null) {
            inflater.inflate(R.menu.edit, menu)
        }

        // With isInvalidate already false, this call returns without invalidating, which stops the
        // rebuild from looping.
        invalidateMenu()
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        if (menu != null) {
            // Styling is reapplied each time the menu is prepared; the cast expects the host to be
            // MainActivity.
            ViewStyler.applyMenuStyle(activity as MainActivity, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home pops this fragment off MainActivity's back stack. Both branches fall through to the
        // superclass result, so the method does not report the item as consumed itself.
        if (item != null && item.itemId == android.R.id.home) {
            // Navigate back
            if (activity != null) {
                (activity as MainActivity).supportFragmentManager.popBackStack()
            }
        }
        if (item != null && item.itemId == R.id.edit) {
            editPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the edit screen and sets isResume so the menu is rebuilt when the user returns.
     */
    private fun editPressed() {
        if (activity != null) {
            (activity as MainActivity).present(ProfileEditFragment(), null)
        }
        isResume = true
    }

    private fun badgePressed(position: Int) {
        // The view model reports three things for the tapped position: whether the badge is
        // earned, a badge string, and whether it is a collection. The string goes into the
        // arguments under "badge" only when it is non-null.
        badgesViewModel.getBadgeDetails(position) { isEarned, badge, isCollection ->

            val arguments = Bundle()

            if (badge != null) { arguments.putString("badge", badge) }

            val fragment: SMFragment = if (isCollection) BadgesCollectionFragment() else BadgeViewFragment()

            // A collection opens even if it is not earned. A single badge opens only when earned;
            // otherwise a notice dialog appears. For example, isCollection=false and
            // isEarned=false shows the dialog.
            if (isCollection) {
                if (activity != null) {
                    (activity as MainActivity).present(fragment, arguments)
                }

            } else if (isEarned) {
                if (activity != null) {
                    (activity as MainActivity).present(fragment, arguments)
                }

            } else {
                val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                builder.setTitle(getString(R.string.general_notice))
                builder.setMessage(getString(R.string.mybadges_notearned))
                builder.setPositiveButton(getString(R.string.general_ok), DismissClickListener)
                builder.show()
            }

            // Set on every path, including the dialog path, so the next onResume also rebuilds the
            // menu.
            isResume = true
        }
    }

    private fun seeMoreEventsPressed() {
        if (activity != null) {
            (activity as MainActivity).present(MyEventsFragment(), null)
        }
        isResume = true
    }

    private fun eventPressed(position: Int) {
        // The view model handles the tapped position, and its callback starts EventActivity with
        // an intent that carries no extras. Nothing starts if the fragment is no longer attached
        // to an activity.
        eventsViewModel.openUpcomingEvent(position) {
            activity?.let {
                val intent = Intent(it, EventActivity::class.java)
                startActivity(intent)
            }
        }

    }

    // Helper Functions ************************************************************************************************
    private fun customizeView() {
        // Appearance
        view!!.findViewById<TextView>(AppResources.ViewIds.tv_header_events)?.let { ViewStyler.styleHeader(it) }
        view!!.findViewById<TextView>(AppResources.ViewIds.tv_events_seemore)?.let { ViewStyler.styleLink(it) }
    }

    /**
     * Invalidates the menu at most once for each time isInvalidate is set true.
     */
    private fun invalidateMenu() {
        if (isInvalidate) {
            isInvalidate = false
            activity?.invalidateOptionsMenu()
        }
    }

    // View Updates ****************************************************************************************************
    private fun updateProfileUI(profile: Profile?) {
        if (profile != null) {

            // With a picture URL, the same image, keyed by the user's email, is loaded twice: once
            // for the background and once for the round avatar, whose progress indicator is hidden
            // on arrival. Without a URL, the theme's placeholder is loaded for both.
            profile.profilepicurl?.let {

                ImageLoader.load(profile.email, it, ImageCachedType.PROFILE) { image ->
                    view!!.findViewById<ImageView>(AppResources.ViewIds.img_background)?.setImageDrawable(image)
                }
                ImageLoader.load(profile.email, it, ImageCachedType.PROFILE) { image ->
                    view!!.findViewById<RoundedProgressImage>(AppResources.ViewIds.rgpgrimg_profile)?.hideProgress()
                    view!!.findViewById<RoundedProgressImage>(AppResources.ViewIds.rgpgrimg_profile)?.imageView?.setImageDrawable(image)
                }
                ViewStyler.styleBackground(view!!.findViewById<ImageView>(AppResources.ViewIds.img_background))
            } ?: kotlin.run {
                ImageLoader.load(AppConfig2.themeKey(), AppConfig2.theme().placeholderProfile, ImageCachedType.APPTHEME) { image ->
                    view!!.findViewById<RoundedProgressImage>(AppResources.ViewIds.rgpgrimg_profile)?.hideProgress()
                    view!!.findViewById<RoundedProgressImage>(AppResources.ViewIds.rgpgrimg_profile)?.imageView?.setImageDrawable(image)
                }
                ImageLoader.load(AppConfig2.themeKey(), AppConfig2.theme().placeholderProfile, ImageCachedType.APPTHEME) { image ->
                    view!!.findViewById<ImageView>(AppResources.ViewIds.img_background)?.setImageDrawable(image)
                }
            }

            // A null name or title shows as empty text, and the visibility checks below hide the
            // view for null or empty values.
            view!!.findViewById<TextView>(AppResources.ViewIds.tv_name)?.text = profile.displayname ?: ""
            ViewStyler.styleName(view!!.findViewById<TextView>(AppResources.ViewIds.tv_name))

            view!!.findViewById<TextView>(AppResources.ViewIds.tv_description)?.text = profile.title ?: ""
            ViewStyler.styleDescription(view!!.findViewById<TextView>(AppResources.ViewIds.tv_description))

            view!!.findViewById<TextView>(AppResources.ViewIds.tv_name)?.visibility =
                    if (profile.displayname.isNullOrEmpty()) View.GONE else View.VISIBLE

            view!!.findViewById<TextView>(AppResources.ViewIds.tv_description)?.visibility =
                     if (profile.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun updateBadgesUI(badges: List<Badge>) {
        // When the badges feature is off, the card is hidden and the adapter keeps its previous
        // items.
        if (AppConfig2.features().badges) {
            view!!.findViewById<CardView>(AppResources.ViewIds.cv_badges)?.visibility = View.VISIBLE

            // Copying into a new list keeps the adapter from sharing the list that the LiveData
            // emitted.
            val items = ArrayList<Badge>()
            items.addAll(badges)
            badgesAdapter.items = items

            view!!.findViewById<GridView>(AppResources.ViewIds.gv_badges)?.apply {
                // Every badge gets its own column, so the grid is a single row sized to fit them
                // all. With 3 badges at density 2.0: width = round(3·100·2) = 600 px, height =
                // round(120·2) = 240 px, columnWidth = 200 px. horizontalSpacing is in raw pixels,
                // not dp.
                numColumns = badges.size

                val metrics = DisplayMetrics()
                requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
                val width = Math.round(badges.size * 100 * metrics.density)
                val height = Math.round(120 * metrics.density)
                layoutParams = LinearLayout.LayoutParams(width, height)
                columnWidth = Math.round(100 * metrics.density)
                horizontalSpacing = 2
                stretchMode = GridView.STRETCH_SPACING

                // An empty list hides the card even when the feature is on; numColumns is then 0.
                if (badges.isEmpty()) {
                    view!!.findViewById<CardView>(AppResources.ViewIds.cv_badges)?.visibility = View.GONE
                } else {
                    view!!.findViewById<CardView>(AppResources.ViewIds.cv_badges)?.visibility = View.VISIBLE
                }
            }
        } else {
            view!!.findViewById<CardView>(AppResources.ViewIds.cv_badges)?.visibility = View.GONE
        }
    }

    private fun updateMyEventsUI(events: List<MyEvent>) {
        // Events show only when the package name equals the literal here and the events feature is
        // on. Otherwise the card stays hidden from onViewCreated and the adapter is not updated.
        if ("com.jeunesseglobal.JMobile" == AppConfig.AppUtils.packageName() && AppConfig2.features().events) {
            view!!.findViewById<CardView>(AppResources.ViewIds.cv_myevents)?.visibility = View.VISIBLE

            val items = ArrayList<MyEvent>()
            items.addAll(events)
            eventsAdapter.items = items
        }
    }
}
