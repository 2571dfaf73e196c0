/*
 * Shows one MyEvent, passed in the arguments as JSON under "myevent", by binding its name, member
 * name, member id and QR image. It also lets the user save the QR code to the device's image
 * gallery. The save button calls saveQrCode, which requests WRITE_EXTERNAL_STORAGE when it is
 * missing; on a grant, onRequestPermissionsResult calls saveQrCode again. With the permission
 * held, saveQrCode loads the QR URL into qrCodeCallback. onBitmapLoaded then snapshots the
 * on-screen QR container and inserts that snapshot into MediaStore; the downloaded bitmap is not
 * saved.
 */
package com.dornera.mainSDK.ui.fragments.MyEventDetails

import android.Manifest.permission
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.ImageCache
import app.core.WebHelper
import app.ids.ViewIds
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.showFragmentError
import app.ui.showFragmentToast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent
import androidx.core.content.ContextCompat
import ui.BaseFragment

class MyEventDetailFragment : BaseFragment() {
    /**
     * Only a permission result carrying this code retries the save or shows the error.
     */
    private val permissionRequestCode = 11

    var event: MyEvent? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey("myevent")) {
                // Gson builds the event from the JSON string. If the key is absent, event stays
                // null and every binding in bindEvent shows empty text.
                event = Gson().fromJson<MyEvent>(it.getString("myevent"), object : TypeToken<MyEvent>() {}.type)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_event_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        }
        // Returns false even after handling home, which reports the item as not consumed.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(ViewIds.saveButtonId).setOnClickListener { onSaveClick(it) }

        bindEvent()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial
            // and shows the error.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrCode()
            } else {
                // Permission was denied.
                showFragmentError(this)
            }
        }
    }

    private fun onSaveClick(v: View) {
        saveQrCode()
    }

    private val qrCodeCallback =
        object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                // The load can finish after the fragment has lost its view or activity; nothing is
                // saved then.
                if (activity == null || view == null) return
                resetFragmentActionBar(this@MyEventDetailFragment)

                val container = requireView().findViewById<LinearLayout>(ViewIds.qrCodeContainerId)

                container.isDrawingCacheEnabled = true
                // The cache is copied with createBitmap because turning the cache off on the next
                // line discards it.
                val snapshot = Bitmap.createBitmap(container.drawingCache)
                container.isDrawingCacheEnabled = false

                // The event name becomes the image title and startDate its description. saveQrCode
                // has already required both to be non-empty.
                MediaStore.Images.Media.insertImage(activity!!.contentResolver, snapshot, event?.name, event?.startDate)
                showFragmentToast(this@MyEventDetailFragment, getString(R.string.myeventsdetail_qrcodesavesuccess))
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                if (activity != null) {
                    resetFragmentActionBar(this@MyEventDetailFragment)
                    showFragmentError(this@MyEventDetailFragment)
                }
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                // The subtitle is cleared while loading. Both onBitmapLoaded and onBitmapFailed
                // restore the action bar afterwards.
                clearFragmentSubtitle(this@MyEventDetailFragment)
            }
        }

    fun saveQrCode() {
        // This throws if called while the fragment is detached. Its callers are the save button
        // and the permission result.
        val activity = activity!!
        val permissionState = ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE)
        if (permissionState != PackageManager.PERMISSION_GRANTED)
            requestPermissions(arrayOf(permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
        else {
            // Returns without any message when the name or start date is missing, because these
            // become the saved image's title and description.
            if (event?.name.isNullOrEmpty() || event?.startDate.isNullOrEmpty())
                return

            val qrUrl = event?.qRcodeURL
            // With a null QR URL no load starts, so none of the callbacks run.
            if (qrUrl != null) WebHelper.getApplication().imageLoaderManager.loadUrlToTarget(qrUrl, qrCodeCallback)
        }
    }

    fun bindEvent() {
        requireView().findViewById<TextView>(ViewIds.nameTextId).text = "${event?.name ?: ""}"

        val firstName = event?.firstName ?: ""
        val lastName = event?.lastName ?: ""
        requireView().findViewById<TextView>(ViewIds.fullNameTextId).text = "${firstName} ${lastName}"

        // The member id is shown with toString; a null event gives empty text.
        requireView().findViewById<TextView>(ViewIds.memberIdTextId).text = "${event?.let{it.eventMemberID.toString()} ?: ""}"

        // The QR URL serves as both source and cache key. The view is looked up again inside the
        // callback because the image can arrive after the view is gone, and then nothing is set.
        ImageCache.loadImage(event?.qRcodeURL, event?.qRcodeURL, ImageCachedType.EVENTTHEME) { drawable ->
            val imageView = view?.findViewById<ImageView?>(ViewIds.qrCodeImageId)

            imageView?.setImageDrawable(drawable)
        }
    }
}
