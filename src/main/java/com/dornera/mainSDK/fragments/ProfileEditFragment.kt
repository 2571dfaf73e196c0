/*
 * A screen for editing the signed-in user's profile text fields and profile picture, backed by a
 * fragment-scoped ProfileViewModel. Profile data flows in through
 * profileViewModel.profileObservable into updateProfileUI. The save menu item sends the six field
 * values to updateProfile. The picture flow runs editPressed, then requestImageStoragePermission
 * (possibly resumed from onRequestPermissionsResult), then the gallery or camera, then
 * showCropImageActivity, ending in onActivityResult. The `request` field and
 * profileViewModel.imageUri carry state between these asynchronous steps.
 */
package com.dornera.mainSDK.fragments

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.CropImageActivity
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.customElements.RoundedProgressImage
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.user.Profile
import com.dornera.mainSDK.util.WebViewConfigurator
import com.dornera.mainSDK.viewmodels.user.ProfileViewModel

class ProfileEditFragment : SMFragment() {

    private lateinit var profileViewModel: ProfileViewModel

    /**
     * Remembers which source the user picked (SELECT_PHOTO or CAMERA_PHOTO) so the action can
     * resume after the permission dialog returns; 0 means no choice yet, and then neither resume
     * branch runs.
     */
    var request = 0

    /**
     * Request codes matched in onActivityResult (9, 10, 11) and onRequestPermissionsResult (12);
     * the three activity codes must stay distinct from each other or results would be routed to
     * the wrong branch.
     */
    val STORAGE_PERMISSION_REQUEST = 12
    val CROP_PHOTO = 11
    val SELECT_PHOTO = 10
    val CAMERA_PHOTO = 9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.profile_editprofiletitle), true, true)

        // Scoped to this fragment, so the same view model instance holds imageUri across the
        // picker, camera and crop round trips.
        profileViewModel = ViewModelProviders.of(this)[ProfileViewModel::class.java]

        // Null emissions are skipped, leaving whatever the fields currently show.
        profileViewModel.profileObservable.observe(this, Observer<Profile?> { profile ->
            if (profile != null) {
                updateProfileUI(profile)
            }
        })

        view.findViewById<Button>(AppResources.ViewIds.btn_edit_pic)?.setOnClickListener { editPressed() }

        customizeUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Results other than RESULT_OK, such as a cancelled picker, camera or crop, fall through
        // and change nothing.
        if (requestCode == SELECT_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {

                // The gallery result is handed to the view model, which opens the crop screen only
                // through this callback.
                profileViewModel.onImagePicked(intent, requireContext().contentResolver) {
                    showCropImageActivity()
                }
            }
        } else if (requestCode == CAMERA_PHOTO) {
            // The camera wrote its output to imageUri (passed as EXTRA_OUTPUT), so the returned
            // intent is not read here.
            if (resultCode == Activity.RESULT_OK && profileViewModel.imageUri != null) {
                showCropImageActivity()
            }
        } else if (requestCode == CROP_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The view lookup is null-safe, so if the fragment's view is gone when the
                // callback runs, the cropped image is simply not shown.
                profileViewModel.extractImageFromIntent(intent, activity?.contentResolver) { uri ->
                    view?.findViewById<RoundedProgressImage>(AppResources.ViewIds.rdpgrimg_profile)?.bindData(uri)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.save, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        ViewStyler.styleMenu(menu)
    }

    /**
     * Both branches still fall through to super, so the returned value is always the base class's
     * answer.
     */
    override fun onOptionsItemSelected(item: MenuItem?) : Boolean {
        if (item?.itemId == android.R.id.home) {
            activity?.let { (it as MainActivity).popBack() }
        } else if (item?.itemId == R.id.save) {
            donePressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it comes
            // first in the array requested in requestImageStoragePermission; a denial does
            // nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (request == SELECT_PHOTO) {
                    photoLibraryPressed()
                } else if (request == CAMERA_PHOTO) {
                    takePicturePressed()
                }
            }
        }
    }


    /**
     * Hides the keyboard before saving so it is not left open when the screen pops back.
     */
    private fun donePressed() {

        WebViewConfigurator.hideKeyboard(activity)

        // Each value is null if the view or field is missing, and nulls are passed to
        // updateProfile unchanged.
        val fname = view?.findViewById<EditText>(AppResources.ViewIds.et_fname)?.text?.toString()
        val lname = view?.findViewById<EditText>(AppResources.ViewIds.et_lname)?.text?.toString()
        val phone = view?.findViewById<EditText>(AppResources.ViewIds.et_phone)?.text?.toString()
        val email = view?.findViewById<EditText>(AppResources.ViewIds.et_email)?.text?.toString()
        val displayName = view?.findViewById<EditText>(AppResources.ViewIds.et_display_name)?.text?.toString()
        val title = view?.findViewById<EditText>(AppResources.ViewIds.et_title)?.text?.toString()

        // On success the screen is popped; on failure the view model's message is toasted, or the
        // generic error string when the message is null.
        profileViewModel.updateProfile(fname, lname, phone, email, displayName, title ) { success, message ->
            if (success) {
                activity?.let { (it as MainActivity).popBack() }
            } else {
                activity?.let { Toast.makeText(it, message ?: it.getString(R.string.general_error), Toast.LENGTH_SHORT).show() }
            }

        }
    }

    private fun editPressed() {
        WebViewConfigurator.hideKeyboard(activity)

        activity?.let {
            val builder = AlertDialog.Builder(it, R.style.AlertDialogTheme)
            builder.setTitle(R.string.general_selectpicturefrom)

            // Options are added in a fixed order: library, camera, then "remove" only when a
            // picture exists.
            val adapter = PhotoOptionAdapter(activity, android.R.layout.simple_list_item_1)

            adapter.add(getString(R.string.general_photolibrary))
            adapter.add(getString(R.string.general_takepicture))
            if (profileViewModel.hasProfilePicture()) {
                adapter.add(getString(R.string.general_removeimage))
            }

            builder.setNegativeButton(R.string.general_cancel) { dialog, id -> dialog.dismiss() }

            // The choice is matched by its text rather than by `which`, because the optional third
            // entry makes positions unreliable. `request` is set before the permission check so
            // the resumed flow knows what to launch.
            builder.setAdapter(adapter) { dialog, which ->
                if (adapter.getItem(which) == getString(R.string.general_photolibrary)) {
                    request = SELECT_PHOTO
                    requestImageStoragePermission()
                }
                if (adapter.getItem(which) == getString(R.string.general_takepicture)) {
                    request = CAMERA_PHOTO
                    requestImageStoragePermission()
                }
                if (adapter.getItem(which) == getString(R.string.general_removeimage)) {
                    profileViewModel.removeProfilePicture()
                }
            }

            builder.setCancelable(true)
            builder.show()
        }
    }

    /**
     * Colours the "remove" entry red by comparing row text with the same localized string the
     * dialog added.
     */
    internal class PhotoOptionAdapter : ArrayAdapter<String> {

        constructor(context: Context?, textViewResourceId: Int) : super(context, textViewResourceId)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val rowView = super.getView(position, convertView, parent)

            val textView = rowView.findViewById<TextView>(android.R.id.text1)

            if (textView != null) {
                // The remove option is shown in red, all others in black
                if (textView.text == context.getString(R.string.general_removeimage)) {
                    textView.setTextColor(Color.RED)
                } else {
                    textView.setTextColor(Color.BLACK)
                }

                // Padding is applied to the parent list each time a row is built; the values are
                // raw pixels.
                parent?.setPadding(24, 8, 24, 16)
            }

            return rowView
        }
    }

    private fun takePicturePressed() {

        // The camera intent is built only inside the view model's callback, after imageUri has
        // been prepared. That same uri is later checked in onActivityResult.
        profileViewModel.prepareCameraImage(activity) {

            // This action string is the value of MediaStore.ACTION_IMAGE_CAPTURE.
            val cameraIntent = Intent("android.media.action.IMAGE_CAPTURE")
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, profileViewModel.imageUri)
            startActivityForResult(cameraIntent, CAMERA_PHOTO)

        }
    }

    private fun photoLibraryPressed() {
        // Any app that can return content of an image MIME type can answer; its result reaches
        // onImagePicked.
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.type = "image/*"
        startActivityForResult(photoPickerIntent, SELECT_PHOTO)
    }

    private fun customizeUI() {
        ViewStyler.styleButton(view?.findViewById<Button>(AppResources.ViewIds.btn_edit_pic))

        ViewStyler.styleHeading(view?.findViewById<TextView>(AppResources.ViewIds.tv_basic_info))
        ViewStyler.styleHeading(view?.findViewById<TextView>(AppResources.ViewIds.tv_company_info))
    }

    /**
     * Each text field falls back to "" for a null profile value and is paired with an icon load.
     * Every callback re-finds its view, so a load that finishes after the view is destroyed does
     * nothing.
     */
    private fun updateProfileUI(profile: Profile) {
        view?.findViewById<EditText>(AppResources.ViewIds.et_fname)?.setText(profile.fname ?: "")
        ImageLoader.load(AppConfig2.fnameIcon(), AppConfig2.currentContact().contactFirstName, ImageCachedType.APPTHEME) { image -> view?.findViewById<ImageView>(AppResources.ViewIds.img_fname)?.setImageDrawable(image) }

        view?.findViewById<EditText>(AppResources.ViewIds.et_lname)?.setText(profile.lname ?: "")
        ImageLoader.load(AppConfig2.lnameIcon(), AppConfig2.currentContact().contactLastName, ImageCachedType.APPTHEME) { image -> view?.findViewById<ImageView>(AppResources.ViewIds.img_lname)?.setImageDrawable(image) }

        view?.findViewById<EditText>(AppResources.ViewIds.et_phone)?.setText(profile.phone ?: "")
        ImageLoader.load(AppConfig2.phoneIcon(), AppConfig2.currentContact().contactPhone, ImageCachedType.APPTHEME) { image -> view?.findViewById<ImageView>(AppResources.ViewIds.img_phone)?.setImageDrawable(image) }

        view?.findViewById<EditText>(AppResources.ViewIds.et_email)?.setText(profile.email ?: "")
        ImageLoader.load(AppConfig2.emailIcon(), AppConfig2.currentContact().contactEmail, ImageCachedType.APPTHEME) { image -> view?.findViewById<ImageView>(AppResources.ViewIds.img_email)?.setImageDrawable(image) }

        view?.findViewById<EditText>(AppResources.ViewIds.et_display_name)?.setText(profile.displayname ?: "")
        ImageLoader.load(AppConfig2.displayNameIcon(), AppConfig2.currentContact().contactDisplayName, ImageCachedType.APPTHEME) { image -> view?.findViewById<ImageView>(AppResources.ViewIds.img_displayname)?.setImageDrawable(image) }

        view?.findViewById<EditText>(AppResources.ViewIds.et_title)?.setText(profile.title ?: "")
        ImageLoader.load(AppConfig2.titleIcon(), AppConfig2.currentContact().contactTitle, ImageCachedType.APPTHEME) { image -> view?.findViewById<ImageView>(AppResources.ViewIds.img_title)?.setImageDrawable(image) }


        // With a picture, it loads from profile.profilepicurl under the PROFILE cache type;
        // otherwise it loads the themed placeholder. Both paths hide the progress indicator before
        // setting the drawable.
        if (profileViewModel.hasProfilePicture()) {
            ImageLoader.load(profile.email, profile.profilepicurl, ImageCachedType.PROFILE) { image -> view?.findViewById<RoundedProgressImage>(AppResources.ViewIds.rdpgrimg_profile)?.hideProgress(); view?.findViewById<RoundedProgressImage>(AppResources.ViewIds.rdpgrimg_profile)?.imageView?.setImageDrawable(image) }
        } else {
            ImageLoader.load(AppConfig2.placeholderIcon(), AppConfig2.currentContact().placeholderProfile, ImageCachedType.APPTHEME) { image -> view?.findViewById<RoundedProgressImage>(AppResources.ViewIds.rdpgrimg_profile)?.hideProgress(); view?.findViewById<RoundedProgressImage>(AppResources.ViewIds.rdpgrimg_profile)?.imageView?.setImageDrawable(image) }
        }

    }

    /**
     * Only the write permission is checked; if it is missing, read and write are requested
     * together and the flow resumes in onRequestPermissionsResult, otherwise the chosen action
     * starts at once.
     */
    internal fun requestImageStoragePermission() {
        // The cast throws if the host activity is not an SMActivity.
        if (ContextCompat.checkSelfPermission((activity as SMActivity), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)

        } else {
            if (request == SELECT_PHOTO) {
                photoLibraryPressed()
            } else if (request == CAMERA_PHOTO) {
                takePicturePressed()
            }
        }
    }

    /**
     * The crop screen receives the image under the "URI" extra; with no imageUri nothing opens,
     * and the flow ends silently.
     */
    private fun showCropImageActivity() {
        if (profileViewModel.imageUri != null) {
            val cropIntent = Intent(activity, CropImageActivity::class.java)
            cropIntent.putExtra("URI", profileViewModel.imageUri)

            startActivityForResult(cropIntent, CROP_PHOTO)
        }
    }

}
