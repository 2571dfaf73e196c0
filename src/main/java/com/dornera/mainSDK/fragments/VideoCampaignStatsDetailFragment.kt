/*
 * Shows the details of one video campaign stat, which arrives as a JSON string under the
 * "videoStat" argument. onCreate parses that string with Gson, and onViewCreated starts the map
 * and fills the screen in four passes: video, lead, location and platform. Every pass reads the
 * shared videoStat field and finds its views again on each use. The fragment's lifecycle callbacks
 * are passed on to the CustomMapView. A button switches mapExpanded and resizes the map. A delayed
 * ValueAnimator grows the watched-duration bar, and it is stopped when the user navigates back or
 * the view is destroyed.
 */
package com.dornera.mainSDK.fragments

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import androidx.cardview.widget.CardView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.extensions.CustomMapView
import com.dornera.mainSDK.models.stats.VideoCampaignStat
import com.dornera.mainSDK.util.DateUtils
import java.util.Locale

class VideoCampaignStatsDetailFragment : SMFragment(), OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs; only that callback assigns it.
     */
    var googleMap: GoogleMap? = null
    /**
     * Keeps this empty default instance when the arguments lack "videoStat", so the update methods
     * then render its default values.
     */
    var videoStat: VideoCampaignStat = VideoCampaignStat()
    /**
     * False means collapsed. viewMoreMapPressed flips it, and updateMapLayout reads it to pick the
     * map height.
     */
    var mapExpanded = false
    /**
     * Created only inside the delayed callback in updateVideoStats, and only when the rounded
     * percentage is above zero. The back handler and onDestroyView must therefore allow for it
     * being null.
     */
    var animator: ValueAnimator? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The stat is parsed only when the key is present, using the type from
        // VideoCampaignStatTypeToken.
        if (args != null && args.containsKey("videoStat")) {
            val ts: VideoCampaignStat = Gson().fromJson(
                args.getString("videoStat"),
                VideoCampaignStatTypeToken().type
            )
            videoStat = ts
        }
    }

    /**
     * Inflates with attachToRoot false, because the fragment framework adds the returned view to
     * the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_video_campaign_stats_detail, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar("", true, true)
        (view!!.findViewById<View>(AppResources.ViewIds.mp) as CustomMapView).onCreate(savedInstanceState)
        (view!!.findViewById<View>(AppResources.ViewIds.mp) as CustomMapView).getMapAsync(this)
        (view!!.findViewById<View>(AppResources.ViewIds.btn_map_expand) as Button).setOnClickListener { v: View? -> viewMoreMapPressed() }
        // Runs after getMapAsync is requested; the text sections do not wait for the map, which
        // draws its marker later in onMapReady.
        updateUI()
    }

    /**
     * On the home/up item, the watched-bar animation is cancelled and ended before popping back,
     * and its listeners are removed. The update listener dereferences the fragment view with !!,
     * so it must not run after the view is gone.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            animator?.cancel()
            animator?.end()
            animator?.removeAllUpdateListeners()
            activity?.let {
                (it as MainActivity).popBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The map view receives the same lifecycle events as the fragment. Start and resume are
     * forwarded after super, while stop, pause and low-memory are forwarded before it.
     */
    override fun onResume() {
        super.onResume()
        (view!!.findViewById<View>(AppResources.ViewIds.mp) as CustomMapView).onResume()
    }

    override fun onStart() {
        super.onStart()
        (view!!.findViewById<View>(AppResources.ViewIds.mp) as CustomMapView).onStart()
    }

    override fun onStop() {
        (view!!.findViewById<View>(AppResources.ViewIds.mp) as CustomMapView).onStop()
        super.onStop()
    }

    override fun onPause() {
        (view!!.findViewById<View>(AppResources.ViewIds.mp) as CustomMapView).onPause()
        super.onPause()
    }

    override fun onLowMemory() {
        (view!!.findViewById<View>(AppResources.ViewIds.mp) as CustomMapView).onLowMemory()
        super.onLowMemory()
    }

    /**
     * The animator is detached and cancelled before the map view is destroyed and the view
     * hierarchy is released.
     */
    override fun onDestroyView() {
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        (view!!.findViewById<View>(AppResources.ViewIds.mp) as CustomMapView).onDestroy()
        super.onDestroyView()
    }

    override fun onMapReady(map: GoogleMap?) {
        googleMap = map
        val location = videoStat.location
        if (location != null) {
            val loc = LatLng(location.latitude.toDouble(), location.longitude.toDouble())
            googleMap?.setMinZoomPreference(1f)
            googleMap?.addMarker(MarkerOptions().position(loc))
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 12f))
        }
    }

    /**
     * Flips mapExpanded, then sets the button label to "see less" when expanded or "see more" when
     * collapsed, then applies the new height.
     */
    private fun viewMoreMapPressed() {
        mapExpanded = !mapExpanded
        if (mapExpanded) {
            (view!!.findViewById<View>(AppResources.ViewIds.btn_map_expand) as Button?)?.text = getString(R.string.general_seeless)
        } else {
            (view!!.findViewById<View>(AppResources.ViewIds.btn_map_expand) as Button?)?.text = getString(R.string.general_seemore)
        }
        updateMapLayout()
    }

    /**
     * The four sections are independent; the location and platform passes each hide the shared
     * location card only when both parts are null.
     */
    private fun updateUI() {
        updateVideoStats()
        updateLead()
        updateLocation()
        updatePlatform()
    }

    private fun updateVideoStats() {
        (view!!.findViewById<View>(AppResources.ViewIds.tv_video_name) as TextView?)?.text = videoStat.name?:""
        ViewStyler.styleTitle(view!!.findViewById(AppResources.ViewIds.tv_video_name))
        (view!!.findViewById<View>(AppResources.ViewIds.tv_date_title) as TextView?)?.text = getString(R.string.general_date) + ": "
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_date_title))
        // Date and time both come from dateCreated and are joined by " at ".
        val dateString = (DateUtils.formatDate(videoStat.dateCreated) + " at " + DateUtils.formatTime(videoStat.dateCreated))
        (view!!.findViewById<View>(AppResources.ViewIds.tv_date) as TextView?)?.text = dateString
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_date_title))
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_date))
        (view!!.findViewById<View>(AppResources.ViewIds.tv_language_title) as TextView?)?.text = getString(R.string.general_language) + ": "
        val cultureName = videoStat.cultureName?:""
        if (cultureName.isNotEmpty()) {
            var displayName = ""
            // Only the first two parts of the culture name are used. For example, "en-US" splits
            // into ["en","US"] and becomes Locale("en","US"), while "fr" gives Locale("fr").
            val localeSplit = cultureName.split("-").toTypedArray()
            val locale = if (localeSplit.size > 1) Locale(localeSplit[0], localeSplit[1]) else Locale(localeSplit[0])
            // Display names come out in the device's default locale. With an English default,
            // "en-US" yields "English (United States)". When cultureName is empty, tv_language
            // keeps whatever text the layout gave it.
            val displayLanguage: String? = locale.displayLanguage
            if (displayLanguage != null) {
                displayName = displayLanguage
            }
            val displayCountry: String? = locale.displayCountry
            if (displayCountry != null) {
                displayName += " (" + displayCountry + ")"
            }
            (view!!.findViewById<View>(AppResources.ViewIds.tv_language) as TextView?)?.text = displayName
        }
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_language_title))
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_language))
        (view!!.findViewById<View>(AppResources.ViewIds.tv_watch_count_title) as TextView?)?.text = getString(R.string.videostats_watchcount) + ":"
        (view!!.findViewById<View>(AppResources.ViewIds.tv_watch_count) as TextView?)?.text = videoStat.viewCount.toString() + "x"
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_watch_count_title))
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_watch_count))
        (view!!.findViewById<View>(AppResources.ViewIds.tv_watch_duration_title) as TextView?)?.text = getString(R.string.videostats_watchduration) + ":"
        (view!!.findViewById<View>(AppResources.ViewIds.tv_watch_start) as TextView?)?.text = DateUtils.formatDuration(
            videoStat.videoDuration
        )
        (view!!.findViewById<View>(AppResources.ViewIds.tv_watch_end) as TextView?)?.text = DateUtils.formatDuration(
            videoStat.videoLength
        )
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_watch_duration_title))
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_watch_start))
        ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_watch_end))
        val ratio = (videoStat.videoDuration / videoStat.videoLength).toDouble()
        val percent = (ratio * 100)
        // percent keeps its unrounded value for the animation target below. For example, 37.6 is
        // shown as "38%", and a negative result is clamped to 0%.
        var percentRounded = Math.round(percent).toInt()
        if (percentRounded < 0) percentRounded = 0
        (view!!.findViewById<View>(AppResources.ViewIds.tv_watch_percentage) as TextView).text = "$percentRounded%"
        ViewStyler.styleBar(view!!.findViewById(AppResources.ViewIds.vw_watch_duration))
        // The bar is animated only when the displayed percentage is above zero; otherwise
        // vw_watch_duration keeps its layout width.
        if (percentRounded > 0) {
            // Grow the watched-duration bar to its share of the full-length bar
            Handler().postDelayed({
                // The one-second delay lets the full-length bar be laid out so its width is known.
                // If the fragment view is gone by then, the callback returns without doing
                // anything.
                val vw = view?.findViewById<View>(AppResources.ViewIds.vw_watch_length) ?: return@postDelayed
                val width = vw.width
                // The target is the full bar's width scaled by percent. For example, a width of
                // 600 px at 37.6% gives 225.6, which rounds to 226.
                val target = width / 100.0 * percent
                val targetRounded = Math.round(target).toInt()
                // Given a single value, ofInt animates from 0 up to targetRounded.
                animator = ValueAnimator.ofInt(targetRounded)
                // Each frame writes the animated value into the duration bar's layout width.
                // Reassigning layoutParams makes the view lay out again at the new width.
                animator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    val view = this@VideoCampaignStatsDetailFragment.view!!.findViewById<View>(AppResources.ViewIds.vw_watch_duration)
                    val layoutParams = view.layoutParams
                    layoutParams.width = value
                    this@VideoCampaignStatsDetailFragment.view!!.findViewById<View>(AppResources.ViewIds.vw_watch_duration)
                            .layoutParams = layoutParams
                })
                // The bar grows over one second, starting one second after the view is set up.
                animator?.duration = 1000
                animator?.start()
            }, 1000)
        }
    }

    /**
     * The lead card is hidden entirely when there is no lead. A lead with null name, phone or
     * email shows empty text in that field.
     */
    private fun updateLead() {
        if (videoStat.lead == null) {
            (view!!.findViewById<View>(AppResources.ViewIds.cv_lead) as CardView).visibility = View.GONE
        } else {
            (view!!.findViewById<View>(AppResources.ViewIds.tv_lead_name) as TextView?)?.text = videoStat.lead?.displayName?:""
            (view!!.findViewById<View>(AppResources.ViewIds.tv_lead_phone) as TextView?)?.text = videoStat.lead?.phone1?:""
            (view!!.findViewById<View>(AppResources.ViewIds.tv_lead_email) as TextView?)?.text = videoStat.lead?.email?:""
            ViewStyler.styleTitle(view!!.findViewById(AppResources.ViewIds.tv_lead_name))
            ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_lead_phone))
            ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_lead_email))
        }
    }

    private fun updateLocation() {
        if (videoStat.location == null) {
            // The card also holds the platform section, so it is hidden only when that is missing too.
            if (videoStat.platform == null) (view!!.findViewById<View>(AppResources.ViewIds.cv_location) as CardView).visibility = View.GONE
        } else {
            (view!!.findViewById<View>(AppResources.ViewIds.tv_location_title) as TextView?)?.text = getString(R.string.general_location)
            ViewStyler.styleTitle(view!!.findViewById(AppResources.ViewIds.tv_location_title))
            val city = videoStat.location?.city?:""
            val stateCode = videoStat.location?.stateCode?:""
            val countryCode = videoStat.location?.countryCode?:""
            // Missing parts become empty strings but the separators remain. For example, a city
            // "X" with no state and country "Y" gives "X,  Y".
            val fullAddress = "$city, $stateCode $countryCode"
            (view!!.findViewById<View>(AppResources.ViewIds.tv_location_address) as TextView?)?.text = fullAddress
            ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_location_address))
            (view!!.findViewById<View>(AppResources.ViewIds.tv_location_zip) as TextView?)?.text = videoStat.location?.postalCode?:""
            ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_location_zip))
            // The map expand button is styled only on this branch, when a location exists.
            ViewStyler.styleButton(view!!.findViewById(AppResources.ViewIds.btn_map_expand))
        }
    }

    private fun updatePlatform() {
        if (videoStat.platform == null) {
            // The card also holds the location section, so it is hidden only when that is missing too.
            if (videoStat.location == null) (view!!.findViewById<View>(AppResources.ViewIds.cv_location) as CardView).visibility = View.GONE
        } else {
            (view!!.findViewById<View>(AppResources.ViewIds.tv_platform_title) as TextView?)?.text = getString(R.string.general_platform)
            ViewStyler.styleTitle(view!!.findViewById(AppResources.ViewIds.tv_platform_title))
            val browser = videoStat.platform?.browser?:""
            val browserVersion = videoStat.platform?.browserVersion?:""
            // Missing values still produce the parentheses, so a null browser and null version
            // show " ()".
            val fullBrowserInfo = "$browser ($browserVersion)"
            (view!!.findViewById<View>(AppResources.ViewIds.tv_platform_browser) as TextView).text = fullBrowserInfo
            ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_platform_browser))
            val icon = view!!.findViewById<View>(AppResources.ViewIds.img_platform_browser) as ImageView?
            when (browser.toLowerCase()) {
                "chrome" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_chrome))
                "chromium" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_chromium))
                "edge" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_edge))
                "fbapp" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_fbapp))
                "firefox" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_firefox))
                "mozilla" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_firefox))
                "internetexplorer" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_internetexplorer))
                "opera" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_opera))
                "safari" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_safari))
                "samsunginternet" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_samsunginternet))
                "ucbrowser" -> icon?.setImageDrawable(resources.getDrawable(R.drawable.browser_icon_ucbrowser))
            }
            // A null isMobileBrowser counts as desktop.
            val isMobile = videoStat.platform?.isMobileBrowser?:false
            if (isMobile) {
                (view!!.findViewById<View>(AppResources.ViewIds.tv_platform_mobile) as TextView).text = getString(R.string.videostats_watchedonmobile)
                (view!!.findViewById<View>(AppResources.ViewIds.img_platform_mobile) as ImageView)
                        .setImageDrawable(resources.getDrawable(R.drawable.mobile_icon))
            } else {
                (view!!.findViewById<View>(AppResources.ViewIds.tv_platform_mobile) as TextView).text = getString(R.string.videostats_watchedondesktop)
                (view!!.findViewById<View>(AppResources.ViewIds.img_platform_mobile) as ImageView)
                        .setImageDrawable(resources.getDrawable(R.drawable.desktop_icon))
            }
            ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_platform_mobile))
            (view!!.findViewById<View>(AppResources.ViewIds.tv_platform_website_title) as TextView?)?.text = getString(R.string.videostats_referraltitle) + ":"
            (view!!.findViewById<View>(AppResources.ViewIds.tv_platform_website) as TextView?)?.text = videoStat.platform?.referralUrl?:""
            ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_platform_website_title))
            ViewStyler.styleText(view!!.findViewById(AppResources.ViewIds.tv_platform_website))
        }
    }

    /**
     * Sets the map's pixel height for the current expanded state. Reassigning layoutParams makes
     * the map view lay out again at that height.
     */
    private fun updateMapLayout() {
        val vw = view!!.findViewById<View>(AppResources.ViewIds.mp)
        val lp = vw.layoutParams
        if (mapExpanded) {
            lp.height = 789
        } else {
            lp.height = 263
        }
        view!!.findViewById<View>(AppResources.ViewIds.mp).layoutParams = lp
    }
}
