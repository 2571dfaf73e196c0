/*
 * Shows one badge received in the arguments under "badgeKey": its name, its description and an
 * image loaded through ImageCache. A share menu item starts disabled. When the image-load callback
 * runs, it sets shareEnabled and invalidates the options menu, so onPrepareOptionsMenu then
 * enables the item at full opacity. Sharing reads the image view's drawing cache, asks the view
 * model for a Uri, and opens an ACTION_SEND chooser. Binding needs the inflated view, so it runs
 * from onViewCreated.
 */
package com.dornera.mainSDK.ui.fragments.BadgeView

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
import androidx.lifecycle.ViewModelProviders
import app.core.ImageCache
import app.core.ThemeStyler
import app.ids.ViewIds
import app.ui.navigateUp
import app.ui.setFragmentTitle
import badges.BadgesViewModel
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.user.Badge
import ui.BaseFragment

class BadgeViewFragment : BaseFragment() {
    private lateinit var badgesViewModel: BadgesViewModel
    /**
     * This stays false until the badge image has been set, and onPrepareOptionsMenu reads it each
     * time the menu is prepared.
     */
    private var shareEnabled: Boolean = false
    private var badge: Badge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentTitle(this, "")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.share, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_badge_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This only stores the flag; the menu changes after a later invalidateOptionsMenu, as done
     * after the image loads.
     */
    fun setShareEnabled(enabled: Boolean) {
        shareEnabled = enabled
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navigateUp(this)
            }
            R.id.share-> {
                shareBadgeImage()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.share)
        item?.isEnabled = shareEnabled
        // Dims the action view to half alpha while disabled; a plain menu item without an action
        // view only has its enabled state changed.
        item?.actionView?.alpha = if (shareEnabled) 1.0F else 0.5F
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is obtained here and not in onCreate, so shareBadgeImage depends on
        // onViewCreated having run first.
        badgesViewModel = ViewModelProviders.of(this).get(BadgesViewModel::class.java)
        loadBadgeFromArguments()
    }

    private fun loadBadgeFromArguments() {
        arguments?.let { args ->
            if (args.containsKey("badgeKey")) {
                // If the key holds null, badge stays null and the text fields get empty strings.
                badge = args.getParcelable("badgeKey")
                bindBadge()
            }
        }
    }

    private fun shareBadgeImage() {
        // With no image view or no drawing cache yet, the share action does nothing.
        view?.findViewById<ImageView>(ViewIds.badge_view)?.let { badge_view ->
            badge_view.drawingCache?.let { drawingCache ->
                badgesViewModel.getBitmapUri(drawingCache) { result ->
                    val share = Intent(Intent.ACTION_SEND)
                    share.putExtra(Intent.EXTRA_STREAM, result)
                    share.putExtra(Intent.EXTRA_TEXT,getString(R.string.badgedetails_share))
                    share.putExtra("sms_body",getString(R.string.badgedetails_share))
                    share.type = "image/*"
                    startActivity(Intent.createChooser(share, resources.getText(R.string.share_other)))
                }
            }
        }
    }

    private fun bindBadge() {
        view?.findViewById<TextView>(ViewIds.badge_name)?.let {
            it.text = badge?.name ?: ""
        }
        ThemeStyler.applyAccentTextColor(view?.findViewById<TextView>(ViewIds.badge_name))

        view?.findViewById<TextView>(ViewIds.badge_description)?.let {
            it.text = badge?.description ?: ""
        }
        ThemeStyler.applyStandardTextColorBook(view?.findViewById<TextView>(ViewIds.badge_description))

        // A badge without an image never reaches the callback, so sharing stays disabled.
        badge?.badgeImage?.let { badgeImage ->
            ImageCache.loadImage(
                badge?.badgeKey,
                badgeImage,
                ImageCachedType.BADGE
            ) { drawable ->
                view?.findViewById<ImageView>(ViewIds.badge_view)?.setDrawingCacheEnabled(true)?.also {
                    view?.findViewById<ImageView>(ViewIds.badge_view)?.setImageDrawable(drawable)
                }
                setShareEnabled(true)
                // The flag is set first so that the invalidated menu sees it as true when it is
                // prepared again.
                activity?.invalidateOptionsMenu()
            }
        }
    }

    companion object
}
