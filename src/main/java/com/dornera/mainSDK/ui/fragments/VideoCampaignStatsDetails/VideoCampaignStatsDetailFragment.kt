/*
 * Shows the details of one video view record. onViewCreated loads the record into a
 * fragment-scoped view model from the "videoStat" argument, then fills cards for video details,
 * lead contact, location and platform, and a map shows a marker at the record's location. The
 * record must be loaded before bindAllSections runs and before the map callback fires, because
 * every binder and onMapReady read videoStats from the view model. The fragment's own lifecycle
 * overrides forward each call to the MapView. A see-more button switches the map between two
 * heights, and a delayed ValueAnimator grows a progress fill to the watched percentage; that
 * animator is stopped when the user navigates up.
 */
package com.dornera.mainSDK.ui.fragments.VideoCampaignStatsDetails

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders

import ui.BaseFragment
import app.format.DateUtils
import app.ids.ViewIds
import app.ui.navigateUp
import app.core.ThemeStyler
import app.videostats.VideoStatsViewModel

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.jeunesseglobal.JMobile.R

import java.util.Locale

/**
 * Implements OnMapReadyCallback so that getMapAsync in onViewCreated can hand the GoogleMap back
 * to onMapReady.
 */
class VideoCampaignStatsDetailFragment : BaseFragment(), OnMapReadyCallback {

    /**
     * Null until onMapReady runs, and only used inside that callback.
     */
    private var map: GoogleMap? = null
    private lateinit var videoCampaignStatsDetailViewModel: VideoStatsViewModel
    /**
     * Map expansion state. It starts collapsed, and toggleSeeMore flips it and then derives the
     * button label and the map height from it.
     */
    private var expanded = false
    /**
     * Kept so that onOptionsItemSelected can stop the progress animation before navigating up.
     */
    private var animator: ValueAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        val root = inflater.inflate(
            R.layout.fragment_video_campaign_stats_detail,
            container,
            false
        )

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        // ViewModelProviders.of(this) scopes the view model to this fragment, so it lasts as long
        // as the fragment and not the activity.
        videoCampaignStatsDetailViewModel =
            ViewModelProviders.of(this).get(VideoStatsViewModel::class.java)

        // The record is loaded before any binding below, because bindAllSections and onMapReady
        // read videoStats. When the key is missing, loadVideoStats is not called.
        arguments?.let {
            if (it.containsKey("videoStat")) {
                videoCampaignStatsDetailViewModel.loadVideoStats(it.getString("videoStat"))
            }
        }

        // MapView needs onCreate before getMapAsync. The bundle lets it restore its own state, and
        // the map arrives later in onMapReady.
        requireView().findViewById<MapView>(ViewIds.mapView)?.let { mapView ->
            mapView.onCreate(savedInstanceState)
            mapView.getMapAsync(this)
        }

        requireView().findViewById<Button>(ViewIds.seeMoreButton)?.setOnClickListener { view ->
            onSeeMoreClick(view);
        }

        bindAllSections();
    }

    private fun onSeeMoreClick(view: View) {
        toggleSeeMore();
    }

    private fun toggleSeeMore() {
        // The flag is flipped first so that the label and updateMapHeight both read the new state.
        // The first tap expands the map and shows the see-less label.
        expanded = !expanded;

        if (expanded) {
            requireView().findViewById<Button>(ViewIds.seeMoreButton)?.text =
                getString(R.string.general_seeless)
        } else {
            requireView().findViewById<Button>(ViewIds.seeMoreButton)?.text =
                getString(R.string.general_seemore)
        }

        updateMapHeight()
    }

    /**
     * The two heights are raw layout pixels, and the expanded height is three times the collapsed
     * one. Reassigning layoutParams is what makes the map lay itself out again.
     */
    private fun updateMapHeight() {
        val mapView = requireView().findViewById<MapView>(ViewIds.mapView);
        val params = mapView.layoutParams;

        params.height = if (expanded) 789 else 263;
        mapView.layoutParams = params
    }

    /**
     * Each binder looks up its views again and reads the current videoStats. bindLocation and
     * bindPlatform together decide whether the shared section card is shown.
     */
    private fun bindAllSections() {
        bindVideoDetails();
        bindLeadContact();
        bindLocation();
        bindPlatform();
    }

    private fun bindVideoDetails() {
        val stat = videoCampaignStatsDetailViewModel.videoStats;

        // A null name shows as empty text.
        requireView().findViewById<TextView>(ViewIds.statName)?.text = stat.name ?: "";
        ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.statName))

        requireView().findViewById<TextView>(ViewIds.dateLabel)?.text = getString(R.string.general_date) + ": ";
        ThemeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.dateLabel))
        // Both halves come from the same ISO timestamp, formatted in UTC and joined by a literal "
        // at ", which is not a string resource.
        val dateFormatted =
            DateUtils.formatIsoAsDateUtc(stat.dateCreated) + " at " + DateUtils.formatIsoAsTimeUtc(
                stat.dateCreated
            );
        requireView().findViewById<TextView>(ViewIds.dateValue)?.text = dateFormatted;
        ThemeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.dateLabel))
        ThemeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.dateValue))

        requireView().findViewById<TextView>(ViewIds.languageLabel)?.text =
            getString(R.string.general_language) + ": ";
        var languageFormatted = "";
        val cultureName = stat.cultureName
        if (!cultureName.isNullOrEmpty()) {
            // Culture names come as "language-country", e.g. "en-US"
            val parts = cultureName.split("-")

            // A culture name without a hyphen, such as "en", has no country part and uses an
            // empty country.
            val locale = Locale(parts[0], parts.getOrElse(1) { "" })

            // Display names follow the device's default locale, so on an English device "en-US"
            // reads "English (United States)".
            languageFormatted = locale.displayLanguage ?: ""

            val country = locale.displayCountry;

            if (country != null) {
                languageFormatted += " (${country})"
            }

            // The value view is only set when a culture name exists. Otherwise it keeps the text
            // it already has.
            requireView().findViewById<TextView>(ViewIds.languageValue)?.text =
                languageFormatted;
        }
        ThemeStyler
            .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.languageLabel))
        ThemeStyler
            .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.languageValue))

        requireView().findViewById<TextView>(ViewIds.watchCountLabel)?.text =
            getString(R.string.videostats_watchcount) + ":";
        // The watch count gets an x suffix, so 3 shows as "3x".
        requireView().findViewById<TextView>(ViewIds.watchCountValue)?.text =
            stat.viewCount.toString() + "x";
        ThemeStyler
            .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.watchCountLabel))
        ThemeStyler
            .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.watchCountValue))

        requireView().findViewById<TextView>(ViewIds.durationLabel)?.text =
            getString(R.string.videostats_watchduration) + ":";
        requireView().findViewById<TextView>(ViewIds.videoDurationValue)?.text =
            DateUtils.formatDuration(stat.videoDuration)
        requireView().findViewById<TextView>(ViewIds.videoLengthValue)?.text =
            DateUtils.formatDuration(stat.videoLength)
        ThemeStyler
            .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.durationLabel))
        ThemeStyler
            .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.videoDurationValue))
        ThemeStyler
            .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.videoLengthValue))

        // The watched share is duration over length scaled to a percent. A ratio of 0.25 gives
        // 25.0, shown as "25%". A negative result is shown as 0 but is not clamped for the
        // animation.
        val watchedPercentage = (stat.videoDuration / stat.videoLength) * 100.0;
        val rounded = Math.round(watchedPercentage).toInt();
        val value = if (rounded >= 0) rounded else 0;

        requireView().findViewById<TextView>(ViewIds.percentText).text = "${value}%";

        ThemeStyler
            .applyAccentBackground(requireView().findViewById<View>(ViewIds.progressFill));

        // Only a positive rounded percentage starts the animation. The unrounded value is passed
        // on, so the fill width comes from the exact share.
        if (value > 0) {
            // Start the progress bar animation once the layout has been measured
            Handler().postDelayed({
                startCountAnimation(watchedPercentage);
            }, 1000)
        }
    }

    /**
     * Runs one second after binding, posted through the Handler. If the fragment's view is gone by
     * then, view is null and nothing happens.
     */
    private fun startCountAnimation(watchedPercentage: Double) {
        view?.findViewById<View>(ViewIds.progressTrack)?.let { progressTrack ->
            val totalTrackWidth = progressTrack.width

            // Width per percent times the percent: a 600-pixel track at 42.3 gives 6.0 × 42.3 =
            // 253.8, which rounds to 254.
            val targetWidth = Math.round((totalTrackWidth.toDouble() / 100.0) * watchedPercentage).toInt()

            // Given one value, the animator runs toward targetWidth for 1000 ms, and each frame
            // goes through animateWidth.
            animator = ValueAnimator.ofInt(targetWidth)
            animator?.addUpdateListener { animation ->
                animateWidth(animation)
            }

            animator?.duration = 1000
            animator?.start()
        }
    }

    /**
     * Called on every animation frame. It writes the current int into progressFill's width and
     * reassigns the params so the view lays itself out again. When the view is gone, the null
     * checks skip each step.
     */
    private fun animateWidth(animation: ValueAnimator) {
        val newWidth = animation.animatedValue as Int

        val progressFill = view?.findViewById<View>(ViewIds.progressFill);

        val layoutParams = progressFill?.layoutParams

        layoutParams?.width = newWidth

        layoutParams?.let {
            view?.findViewById<View>(ViewIds.progressFill)?.layoutParams = it
        }
    }

    private fun bindLeadContact() {
        val stat = videoCampaignStatsDetailViewModel.videoStats;

        // Without a lead, the whole contact card is hidden and none of its fields are filled.
        if (stat.lead == null) {
            requireView().findViewById<CardView>(ViewIds.leadCard)?.visibility = View.GONE;
        } else {
            requireView().findViewById<TextView>(ViewIds.leadName)?.text =
                stat.lead?.displayName ?: ""
            requireView().findViewById<TextView>(ViewIds.leadPhone)?.text = stat.lead?.phone1 ?: ""
            requireView().findViewById<TextView>(ViewIds.leadEmail)?.text = stat.lead?.email ?: ""

            ThemeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.leadName))
            ThemeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.leadPhone))
            ThemeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.leadEmail))
        }
    }

    private fun bindLocation() {
        val stat = videoCampaignStatsDetailViewModel.videoStats;

        if (stat.location == null) {
            // The section card is shared with the platform section, so it is hidden only when the
            // platform is missing too.
            if (stat.platform == null) {
                requireView().findViewById<CardView>(ViewIds.sectionCard)?.visibility = View.GONE;
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.locationTitle)?.text =
                getString(R.string.general_location);
            ThemeStyler
                .applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.locationTitle))

            // Missing parts become empty strings while the comma and spaces stay, so a record with
            // only a city still shows the trailing separators.
            requireView().findViewById<TextView>(ViewIds.locationText)?.text =
                "${stat.location?.city ?: ""}, ${stat.location?.stateCode ?: ""} ${stat.location?.countryCode ?: ""}"
            ThemeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.locationText))

            requireView().findViewById<TextView>(ViewIds.postalCode)?.text =
                "${stat.location?.postalCode ?: ""}";
            ThemeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.postalCode))

            // The see-more button is only themed here, so it keeps its layout style when there is
            // no location.
            ThemeStyler
                .applyLinkButtonTheme(requireView().findViewById<Button>(ViewIds.seeMoreButton))
        }
    }

    private fun bindPlatform() {
        val stat = videoCampaignStatsDetailViewModel.videoStats;

        if (stat.platform == null) {
            // Uses the same card id as bindLocation, so the card is hidden only when the location
            // is missing too.
            if (stat.location == null) {
                requireView().findViewById<CardView>(ViewIds.sectionCard)?.visibility = View.GONE;
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.platformTitle)?.text =
                getString(R.string.general_platform);
            ThemeStyler
                .applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.platformTitle))

            // Browser and version are shown as name (version). A missing version leaves the
            // parentheses empty.
            requireView().findViewById<TextView>(ViewIds.browserText).text =
                "${stat.platform?.browser ?: ""} (${stat.platform?.browserVersion ?: ""})";
            ThemeStyler
                .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.browserText))

            var icon: Int? = null;

            // Matching uses the lowercased browser name, so "Chrome" and "CHROME" both pick the
            // Chrome icon, and firefox and mozilla share one icon. An unknown or null name leaves
            // icon null.
            when (stat.platform?.browser?.lowercase(Locale.getDefault())) {
                "chrome" -> {
                    icon = R.drawable.browser_icon_chrome;
                }

                "chromium" -> {
                    icon = R.drawable.browser_icon_chromium;
                }

                "edge" -> {
                    icon = R.drawable.browser_icon_edge;
                }

                "fbapp" -> {
                    icon = R.drawable.browser_icon_fbapp;
                }

                "firefox", "mozilla" -> {
                    icon = R.drawable.browser_icon_firefox;
                }

                "internetexplorer" -> {
                    icon = R.drawable.browser_icon_internetexplorer;
                }

                "opera" -> {
                    icon = R.drawable.browser_icon_opera;
                }

                "safari" -> {
                    icon = R.drawable.browser_icon_safari;
                }

                "samsunginternet" -> {
                    icon = R.drawable.browser_icon_samsunginternet;
                }

                "ucbrowser" -> {
                    icon = R.drawable.browser_icon_ucbrowser;
                }
            }

            // With no match, the image view keeps the drawable it already has.
            icon?.let {
                requireView().findViewById<ImageView>(ViewIds.browserIcon)
                    ?.setImageDrawable(requireContext().getDrawable(it))
            }

            // Only an explicit true counts as mobile. False or null shows the desktop text and
            // icon.
            if (stat.platform?.isMobileBrowser == true) {
                requireView().findViewById<TextView>(ViewIds.watchedOnText)?.text =
                    getString(R.string.videostats_watchedonmobile);
                requireView().findViewById<ImageView>(ViewIds.deviceIcon)
                    ?.setImageDrawable(requireContext().getDrawable(R.drawable.mobile_icon))
            } else {
                requireView().findViewById<TextView>(ViewIds.watchedOnText)?.text =
                    getString(R.string.videostats_watchedondesktop);
                requireView().findViewById<ImageView>(ViewIds.deviceIcon)
                    ?.setImageDrawable(requireContext().getDrawable(R.drawable.desktop_icon))
            }
            ThemeStyler
                .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.watchedOnText))

            requireView().findViewById<TextView>(ViewIds.referralTitle)?.text =
                getString(R.string.videostats_referraltitle) + ":";
            requireView().findViewById<TextView>(ViewIds.referralUrl)?.text =
                stat.platform?.referralUrl ?: ""
            ThemeStyler
                .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.referralTitle))
            ThemeStyler
                .applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.referralUrl))
        }
    }

    /**
     * Called once the map from getMapAsync is ready. Without a location, the map keeps its default
     * camera and has no marker.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap;

        val stat = videoCampaignStatsDetailViewModel.videoStats;
        val statLocation = stat.location

        if (statLocation != null) {
            val location = LatLng(statLocation.latitude.toDouble(), statLocation.longitude.toDouble())

            map?.setMinZoomPreference(1f)
            map?.addMarker(
                MarkerOptions()
                    .position(location)
            )

            // Zoom 12 is applied in one move without animation. The minimum zoom set above stops
            // the user from zooming out past level 1.
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12f));
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Every lifecycle override forwards to the MapView, as the Maps SDK requires for a MapView
     * hosted in a fragment. The null-checked calls skip the forwarding when there is no view.
     */
    override fun onDestroyView() {
        view?.findViewById<MapView>(ViewIds.mapView)?.onDestroy();
        super.onDestroyView()
    }

    override fun onLowMemory() {
        view?.findViewById<MapView>(ViewIds.mapView)?.onLowMemory();
        super.onLowMemory();
    }

    override fun onPause() {
        view?.findViewById<MapView>(ViewIds.mapView)?.onPause();
        super.onPause()
    }

    /**
     * Start and resume forward after super, while pause, stop and destroy forward before super, so
     * the map comes up after the fragment and goes down before it.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(ViewIds.mapView)?.onResume();
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<MapView>(ViewIds.mapView)?.onStart();
    }

    override fun onStop() {
        view?.findViewById<MapView>(ViewIds.mapView)?.onStop();
        super.onStop()
    }

    /**
     * Going up stops the progress animation first, and its listeners are removed so no later frame
     * reaches animateWidth after leaving. Every item, this one included, is still passed to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                animator?.cancel();
                animator?.end();
                animator?.removeAllUpdateListeners();

                navigateUp(this);
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
