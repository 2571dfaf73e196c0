/*
 * Shows one MyEvent that arrives as JSON under the "myevent" argument: its title, the holder's
 * name, the member id and a QR code image. The event is parsed in onCreate, before onViewCreated
 * calls updateUI, so every UI read sees it. The save button first checks the write-storage
 * permission. If the permission is missing, it requests it, and a grant reruns savePressed from
 * onRequestPermissionsResult. Once allowed, it loads the QR URL through the app's Picasso holder,
 * and the sharePictureExecutor target shows progress and then writes a snapshot of the top layout
 * to MediaStore.
 */
package com.dornera.mainSDK.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.jmobile.events.MyEvent

class MyEventDetailFragment : SMFragment() {

    /**
     * Stays null when there are no arguments or the key is absent; updateUI then shows empty text.
     */
    var event: MyEvent? = null

    /**
     * The request code that onRequestPermissionsResult matches to know which request is answering.
     */
    val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 11

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let{
            if (it.containsKey("myevent")){
                val gson = Gson()
                this.event = gson.fromJson(it.getString("myevent"), EventTypeToken().type)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my_event_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.myeventslist_title), true, true)
        requireView().findViewById<Button>(AppResources.ViewIds.btn_save).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                savePressed()
            }
        })
        updateUI()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home button pops the back stack, and the item is still passed on to super.
        if (item != null && item.itemId == android.R.id.home) {
            (activity as MainActivity?)?.let {
                it.popBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE){
            // An empty grantResults, as when the request is cancelled, counts as a denial and
            // shows the error toast.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // This retry now takes the permission-granted branch of savePressed.
                savePressed()
            } else {
                Toast.makeText(activity, getString(R.string.general_error), Toast.LENGTH_LONG).show()
            }
        }
    }


    fun savePressed() {

        // activity!! requires the fragment to be attached when save is pressed.
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
        } else {
            // Saving needs a non-empty name and a non-empty startDate; otherwise the press does
            // nothing and gives no message.
            if (this.event?.name?.isNotEmpty() == true && this.event?.startDate != null && this.event?.startDate?.isNotEmpty()==true) {
                val imageUrl = this.event?.getQRcodeURL()
                imageUrl?.let {
                    val p = AppConfig.AppUtils.picassoHolder().picasso()
                    p.load(it, sharePictureExecutor)
                }
            }
        }
    }

    /**
     * Held in a field, so every save reuses the same target instance.
     */
    private val sharePictureExecutor = object: Target {

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            (activity as SMActivity?)?.removeMainProgressDialog()

            // saves a snapshot of the top layout rather than the downloaded bitmap
            val root = view ?: return
            // If the view or activity is gone by the time loading finishes, the handler stops
            // silently; the progress dialog has already been removed above.
            val act = activity ?: return
            val v = root.findViewById<LinearLayout>(AppResources.ViewIds.ll_top)
            // The drawing cache is enabled only long enough for createBitmap to copy it, then
            // switched off again.
            v.isDrawingCacheEnabled = true
            val b = Bitmap.createBitmap(v.drawingCache)
            v.isDrawingCacheEnabled = false

            // The event name becomes the image title and the start date its description.
            MediaStore.Images.Media.insertImage(act.contentResolver,b, this@MyEventDetailFragment.event?.name, this@MyEventDetailFragment.event?.startDate);
            Toast.makeText(act,R.string.myeventsdetail_qrcodesavesuccess, Toast.LENGTH_LONG).show()
        }


        // On failure, the progress dialog shown in onPrepareLoad is removed and an error toast
        // appears, as long as an activity is present.
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            (activity as SMActivity?)?.let {
                it.removeMainProgressDialog()
                Toast.makeText(it, getString(R.string.general_error), Toast.LENGTH_LONG).show()
            }
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            (activity as SMActivity?)?.showMainProgressDialog()
        }

    }

    fun updateUI(){

        requireView().findViewById<TextView>(AppResources.ViewIds.tv_title).text = this.event?.name ?: ""

        val firstname = this.event?.firstName ?: ""
        val lastname = this.event?.lastName ?: ""
        // Missing parts become empty strings, so a first name "Ana" with no last name shows "Ana
        // ", and with neither shows a single space.
        requireView().findViewById<TextView>(AppResources.ViewIds.tv_name).text = firstname + " " + lastname

        // The member id is converted with toString, or shown as empty when the event or id is
        // null.
        requireView().findViewById<TextView>(AppResources.ViewIds.tv_memberid).text = this.event?.getEventMemberID()?.toString() ?: ""

        // The same QR URL is passed as both of the first two arguments; the callback puts the
        // resulting drawable into img_qr.
        ImageLoader.load(this.event?.getQRcodeURL(), this.event?.getQRcodeURL(), ImageCachedType.EVENTTHEME, { d ->
            val v = requireView().findViewById<ImageView>(AppResources.ViewIds.img_qr)
            v?.setImageDrawable(d)
        })
    }


}
