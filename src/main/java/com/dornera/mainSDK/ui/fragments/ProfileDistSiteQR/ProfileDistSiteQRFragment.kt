/*
 * Shows the current user's site address as text and as a QR image, and lets the user share that
 * image through the system chooser. When the view is created, the title is blanked, the QR image
 * is requested through ImageCache and the site URL text is filled in. The loaded drawable is kept
 * in qrDrawable so the share menu item can later turn it into a bitmap and a content URI. Views
 * are looked up through viewCache, which is emptied in onDestroyView so entries from one view
 * lifetime are not reused in the next.
 */
package com.dornera.mainSDK.ui.fragments.ProfileDistSiteQR

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.ImageLoader
import app.core.ImageCache
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.core.WebHelper
import app.ids.ViewIds
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.setFragmentTitle
import com.jeunesseglobal.JMobile.BuildConfig
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import ui.BaseFragment

class ProfileDistSiteQRFragment : BaseFragment() {

    /**
     * Maps view ids to found views; a null lookup result is stored too, so an id asked for while
     * no view exists keeps resolving to null until clearViewCache runs.
     */
    val viewCache = mutableMapOf<Int, View?>()
    /**
     * Request code passed with the share chooser in shareQrCode.
     */
    private val SHARE_REQUEST_CODE = 2
    /**
     * Last QR drawable delivered by ImageCache; it stays null until the load callback runs, and
     * while it is null the share action does nothing.
     */
    private var qrDrawable: Drawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_dist_site_qr, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragmentTitle("")
        loadQrCode()
        showSiteUrl()
    }

    private fun loadQrCode() {
        // The QR code is only generated in this application build
        if (BuildConfig.APPLICATION_ID == "com.jeunesseglobal.JMobile") {
            val user = UserSessionManager.instance.getCurrentUser()
            val siteUrl = user?.siteUrl ?: ""
            val siteUrlWebPath = "https://" + siteUrl + "." + WebHelper.getDomain()
            // The system property localserver.url (the local stand-in server) stands for the chart host.
            val googleStaticUrl = (System.getProperty("localserver.url") ?: "https://chart.googleapis.com/") + "chart?cht=qr&chs=300x300&chl=$siteUrlWebPath"
            clearFragmentSubtitle()
            ImageCache.loadImage(googleStaticUrl, googleStaticUrl, ImageCachedType.PROFILE) { drawable ->
                qrDrawable = drawable
                resetFragmentActionBar()
                // The callback can arrive after the view is destroyed; the drawable is still kept
                // for sharing, but no view is touched then.
                if (view == null) return@loadImage
                val qrDisplay = findCachedView(ViewIds.qrImage) as? ImageView
                qrDisplay?.setImageDrawable(drawable)
            }
        }
    }

    private fun shareQrCode() {
        if (qrDrawable != null) {
            val bitmap = ImageLoader.toBitmap(qrDrawable!!)
            if (bitmap != null) {
                val imageUri = WebHelper.getApplication().imageLoaderManager.saveBitmapToUri(bitmap)
                val share = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, imageUri)
                    setType("image/*")
                }
                try {
                    startActivityForResult(Intent.createChooser(share, "QR"), SHARE_REQUEST_CODE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Built the same way as in loadQrCode, so the shown text matches the address encoded in the QR
     * image.
     */
    private fun showSiteUrl() {
        val user = UserSessionManager.instance.getCurrentUser()
        val siteUrl = user?.siteUrl ?: ""
        val siteUrlWebPath = "https://" + siteUrl + "." + WebHelper.getDomain()
        val siteUrlView = findCachedView(ViewIds.siteUrlText) as? TextView
        siteUrlView?.text = siteUrlWebPath
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.share_text, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The cast assumes the host is MainNavActivity and throws for any other host.
        ThemeStyler.applyMenuThemeCompat((activity as MainNavActivity), menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() === android.R.id.home) {
            navigateUp()
        } else if (item.getItemId() === R.id.share_text) {
            shareQrCode()
        }
        // The superclass result is returned in every branch.
        return super.onOptionsItemSelected(item)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Looks a view up only on first request per id and serves later requests from viewCache.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { view?.findViewById(id) }
    }

}
