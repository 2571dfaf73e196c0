/*
 * Shows one badge passed as a JSON string under the "badge" argument. The view model parses it and
 * a callback fills the toolbar title, title, description and image. The share action stays
 * disabled until the image has loaded; the load callback then sets isShareEnabled and rebuilds the
 * menu so onPrepareOptionsMenu enables it. Sharing saves the image view's drawing cache as a
 * bitmap through the view model and sends the returned uri through a chooser.
 */
package com.dornera.mainSDK.fragments

import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.managers.ImageLoader
import com.dornera.mainSDK.managers.ViewStyler
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.user.Badge
import com.dornera.mainSDK.viewmodels.user.BadgesViewModel

class BadgeViewFragment : SMFragment() {

    private lateinit var badgesViewModel: BadgesViewModel
    /**
     * False until the badge image is shown; onPrepareOptionsMenu reads it each time the menu is
     * rebuilt.
     */
    var isShareEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_badge_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows a blank title with the up arrow and turns the options menu on; the title is
        // replaced once the badge is parsed.
        setActionBar("", true, true)

        badgesViewModel = ViewModelProviders.of(this).get<BadgesViewModel>(BadgesViewModel::class.java)

        val args = arguments
        if (args != null) {
            if (args.containsKey("badge")) {
                val badgeJson = args.getString("badge")
                // The callback may receive a null badge; the title and texts then become empty
                // strings and no image is loaded.
                badgesViewModel.parseBadgeJson(badgeJson, { badge ->
                    setActionBar(badge?.getName() ?: "", true, true)
                    updateBadgeUI(badge)
                })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.share, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        val shareItem = menu?.findItem(R.id.share)
        shareItem?.isEnabled = isShareEnabled
        // A disabled share item is dimmed to half opacity; an enabled one is fully opaque.
        shareItem?.actionView?.alpha = if (isShareEnabled) 1.0f else 0.5f
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Up navigation pops the back stack through MainActivity; both the up and the share
        // branches still return the superclass result.
        if ((item?.itemId == android.R.id.home)) {
            if ((activity != null)) {
                (activity as MainActivity).popBack()
            }
        } else if (item?.itemId == R.id.share) {
            sharePressed()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun sharePressed() {
        // drawingCache is only filled once isDrawingCacheEnabled is set in the image load
        // callback; before that bm is null and pressing share does nothing.
        val image = view!!.findViewById<ImageView>(com.dornera.mainSDK.R.id.img)
        image?.let {
            val bm = it.drawingCache
            bm?.let {
                badgesViewModel.saveBitmap(bm, { uri ->
                    val share = Intent(Intent.ACTION_SEND)
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.badgedetails_share))
                    share.putExtra("sms_body", getString(R.string.badgedetails_share))

                    share.type = "image/*"
                    startActivity(Intent.createChooser(share, resources.getText(R.string.share_other)))
                })
            }
        }
    }

    /**
     * With a null badge both texts become empty and the image load is skipped, so sharing stays
     * disabled.
     */
    private fun updateBadgeUI(b: Badge?) {
        val titleView = view!!.findViewById<TextView>(com.dornera.mainSDK.R.id.tv_title)
        titleView?.let {
            it.text = b?.getName() ?: ""
        }
        titleView.let {
            ViewStyler.styleTitle(it)
        }

        val descriptionView = view!!.findViewById<TextView>(com.dornera.mainSDK.R.id.tv_description)
        descriptionView?.let {
            it.text = b?.getDescription() ?: ""
        }
        descriptionView.let {
            ViewStyler.styleDescription(it)
        }

        b?.badgeImage?.let {
            // The image is looked up by badgeKey and cached under the BADGE type. The callback
            // looks up the view again with view? in case the fragment's view is gone by then. It
            // enables the drawing cache before setting the drawable so sharePressed can read the
            // bitmap.
            ImageLoader.load(b?.badgeKey, it, ImageCachedType.BADGE,
                    { image ->

                        view?.findViewById<ImageView>(com.dornera.mainSDK.R.id.img)?.apply {
                            isDrawingCacheEnabled = true
                        }
                        view?.findViewById<ImageView>(com.dornera.mainSDK.R.id.img)?.let { img ->
                            img.setImageDrawable(image)
                        }
                        isShareEnabled = true
                        activity?.invalidateOptionsMenu()
                    })
        }
    }
}
