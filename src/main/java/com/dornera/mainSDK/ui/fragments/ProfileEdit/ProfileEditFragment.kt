/*
 * Shows a profile edit form backed by ProfileViewModel. When the observed profile arrives,
 * bindProfile fills the text fields, the two visibility switches and the picture. The save menu
 * item reads those views back, trims the text and hands it to updateProfile, then shows a success
 * or error toast. Changing the picture is a chain of steps: the options dialog records
 * pendingPhotoAction, a storage permission check (or its result callback) starts the gallery or
 * the camera, and onActivityResult sends that image to the cropper. The cropped result goes to
 * onImageSelected, which reloads the picture view. All view lookups go through viewCache, which
 * onDestroyView empties.
 */
package com.dornera.mainSDK.ui.fragments.ProfileEdit

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders

import ui.BaseFragment
import ui.BaseActivity
import app.ui.hideFragmentKeyboard
import app.ui.navigateUp
import app.ui.showFragmentToast
import app.ids.ViewIds
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.user.Profile
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.components.RoundedProgressImage

import androidx.core.content.ContextCompat
import crop.ImageCropper
import viewmodel.profile.ProfileViewModel

class ProfileEditFragment : BaseFragment() {
    /**
     * This and the next two request codes are matched in onActivityResult and
     * onRequestPermissionsResult to tell the callbacks apart.
     */
    private val galleryRequestCode = 10
    val cameraRequestCode = 9
    private val permissionRequestCode = 12
    // Request code the cropper delivers its result with
    private val cropRequestCode = 69

    private lateinit var profileViewModel: ProfileViewModel
    /**
     * Holds galleryRequestCode or cameraRequestCode, or 0 before any choice, so the picked action
     * survives the asynchronous permission request and can be run once the grant comes back.
     */
    private var pendingPhotoAction = 0

    /**
     * Maps a view id to its view; it is filled only by findViewCached and is valid only for the
     * current view hierarchy.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the layout being destroyed, so without clearing, a recreated
        // view would receive stale views from the next lookups.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    // Looks up a view under the fragment's root and caches it by id
    fun findViewCached(id: Int): View? {
        // A hit returns at once, so repeated lookups in bindProfile and saveProfile avoid walking
        // the view tree.
        val cached = viewCache[id]
        if (cached != null) {
            return cached
        }
        // With no fragment view (before onCreateView or after destruction) this returns null and
        // caches nothing; misses are never cached, so a later call searches again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping the view model to this fragment keeps it, and any profile it holds, across
        // configuration changes.
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        // Observing with the fragment as lifecycle owner stops updates once it is destroyed; a
        // null profile is skipped, so the form keeps whatever it last showed.
        profileViewModel.observeProfile().observe(this) { profile ->
            if (profile != null) {
                bindProfile(profile)
            }
        }
        (findViewCached(ViewIds.changePictureButton) as android.widget.Button?)?.setOnClickListener {
            showPhotoOptionsDialog()
        }

        // Runs after the view exists, because the styling and listeners below need the cached
        // views.
        setupTooltips()
    }

    private fun setupTooltips() {

        // Only styles labels and the change-picture button; the tooltip part is the icon loading
        // and click wiring below.
        ThemeStyler.applyLinkButtonTheme(findViewCached(ViewIds.changePictureButton) as Button?)

        ThemeStyler.applyStandardTextColorBook(findViewCached(ViewIds.contactInfoLabel) as TextView?)
        ThemeStyler.applyStandardTextColorBook(findViewCached(ViewIds.profilePictureLabel) as TextView?)
        ThemeStyler.applyStandardTextColorBook(findViewCached(ViewIds.showPhoneLabel) as TextView?)
        ThemeStyler.applyStandardTextColorBook(findViewCached(ViewIds.showEmailLabel) as TextView?)

        // The same cached key and image feed both tooltip icons; each callback fills its own view.
        ImageCache.loadImage("image_general_tooltip", ThemeManager2.getImages().generalTooltip, ImageCachedType.APPTHEME) { it ->
            (findViewCached(ViewIds.phoneTooltipImage) as ImageView?)?.setImageDrawable(it)
        }
        ImageCache.loadImage("image_general_tooltip",ThemeManager2.getImages().generalTooltip,ImageCachedType.APPTHEME) { it ->
            (findViewCached(ViewIds.emailTooltipImage) as ImageView?)?.setImageDrawable(it)
        }

        (findViewCached(ViewIds.phoneTooltipImage) as ImageView?)?.setOnClickListener {
            // Both tooltip icons open the same explanatory dialog.
            showContactInfoDialog()
        }

        (findViewCached(ViewIds.emailTooltipImage) as ImageView?)?.setOnClickListener {
            showContactInfoDialog()
        }
    }


    // Dialog
    private fun showContactInfoDialog() {
        // Requires the fragment to be attached to a MainNavActivity; the non-null cast throws
        // otherwise.
        val dialogContext = activity as MainNavActivity

        AlertDialog.Builder(dialogContext)
            .setTitle(context?.getString(R.string.general_info))
            .setMessage(context?.getString(R.string.editprofile_showcontactinfotooltip))
            .setPositiveButton(context?.getString(R.string.general_ok)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .show()
    }



    override fun onCreateOptionsMenu(menu: android.view.Menu, menuInflater: android.view.MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.save, menu)
    }

    override fun onPrepareOptionsMenu(menu: android.view.Menu) {
        super.onPrepareOptionsMenu(menu)
        // Runs whenever the menu is prepared, so the save item gets the theme tint each time it is
        // shown.
        ThemeStyler.tintMenuItems(menu)
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        // Home navigates up and save triggers saveProfile; the result of super is returned for
        // every item, including these two.
        when (item.itemId) {
            android.R.id.home -> {
                navigateUp()
            }
            R.id.save -> {
                saveProfile()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every branch also requires RESULT_OK, so a cancelled picker, camera or crop leaves the
        // profile unchanged.
        when {
            requestCode == galleryRequestCode && resultCode == android.app.Activity.RESULT_OK -> {
                // The view model turns the picked content URI into a source and output pair before
                // cropping starts.
                profileViewModel.resolveImageDestination(data?.data) { source, output ->
                    startCropping(source, output)
                }
            }
            requestCode == cameraRequestCode && resultCode == android.app.Activity.RESULT_OK -> {
                // The camera wrote to the file set up in launchCamera, so its path is parsed and
                // cropped in place, with the same URI as source and output.
                profileViewModel.getImagePath()?.let { imagePath ->
                    val uri = android.net.Uri.parse(imagePath)
                    startCropping(uri, uri)
                }
            }
            requestCode == cropRequestCode && resultCode == android.app.Activity.RESULT_OK -> {
                // resultUri is null when no intent came back; onImageSelected receives it either
                // way and reports the URL to show in the picture view.
                val resultUri = data?.let { ImageCropper.getOutput(it) }
                profileViewModel.onImageSelected(resultUri) { url ->
                    (findViewCached(ViewIds.profileImage) as RoundedProgressImage?)?.loadUri(url)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, so for the two storage permissions, results of
        // [GRANTED, DENIED] still go ahead; a denial does nothing.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (pendingPhotoAction == galleryRequestCode) {
                pickImageFromGallery()
            } else if (pendingPhotoAction == cameraRequestCode) {
                launchCamera()
            }
        }
    }

    private fun bindProfile(profile: Profile) {
        (findViewCached(ViewIds.firstNameInput) as EditText?)?.setText(profile.fname ?: "")
        ImageCache.loadImage("image_contact_firstname", ThemeManager2.getImages().contactFirstName, ImageCachedType.APPTHEME) { it ->
            (findViewCached(ViewIds.firstNameIcon) as ImageView?)?.setImageDrawable(it)
        }
        
        (findViewCached(ViewIds.lastNameInput) as EditText?)?.setText(profile.lname ?: "")
        ImageCache.loadImage("image_contact_lastname", ThemeManager2.getImages().contactLastName, ImageCachedType.APPTHEME) { it ->
            (findViewCached(ViewIds.lastNameIcon) as ImageView?)?.setImageDrawable(it)
        }
        
        (findViewCached(ViewIds.phoneInput) as EditText?)?.setText(profile.phone ?: "")
        ImageCache.loadImage("image_contact_phone", ThemeManager2.getImages().contactPhone, ImageCachedType.APPTHEME) { it ->
            (findViewCached(ViewIds.phoneIcon) as ImageView?)?.setImageDrawable(it)
        }
        
        (findViewCached(ViewIds.emailInput) as EditText?)?.setText(profile.email ?: "")
        ImageCache.loadImage("image_contact_email", ThemeManager2.getImages().contactEmail, ImageCachedType.APPTHEME) { it ->
            (findViewCached(ViewIds.emailIcon) as ImageView?)?.setImageDrawable(it)
        }
        
        (findViewCached(ViewIds.displayNameInput) as EditText?)?.setText(profile.displayname ?: "")
        ImageCache.loadImage("image_contact_displayname", ThemeManager2.getImages().contactDisplayName, ImageCachedType.APPTHEME) { it ->
            (findViewCached(ViewIds.displayNameIcon) as ImageView?)?.setImageDrawable(it)
        }
        
        (findViewCached(ViewIds.titleInput) as EditText?)?.setText(profile.title ?: "")
        ImageCache.loadImage("image_contact_title", ThemeManager2.getImages().contactTitle, ImageCachedType.APPTHEME) { it ->
            (findViewCached(ViewIds.titleIcon) as ImageView?)?.setImageDrawable(it)
        }

        (findViewCached(ViewIds.showPhoneSwitch) as android.widget.Switch?)?.isChecked = profile.shouldShowPhone

        // The switch is tinted here for its starting value; the listener set below handles later
        // toggles.
        ThemeStyler.tintSwitch(findViewCached(ViewIds.showPhoneSwitch) as android.widget.Switch?,  profile.shouldShowPhone)

        (findViewCached(ViewIds.showPhoneSwitch) as android.widget.Switch?)?.setOnCheckedChangeListener { _, isChecked ->  ThemeStyler.tintSwitch(findViewCached(ViewIds.showPhoneSwitch) as android.widget.Switch?,isChecked)
        }
        (findViewCached(ViewIds.showEmailSwitch) as android.widget.Switch?)?.isChecked = profile.shouldShowEmail

        ThemeStyler.tintSwitch(findViewCached(ViewIds.showEmailSwitch) as android.widget.Switch?,  profile.shouldShowEmail)

        (findViewCached(ViewIds.showEmailSwitch) as android.widget.Switch?)?.setOnCheckedChangeListener { _, isChecked ->  ThemeStyler.tintSwitch(findViewCached(ViewIds.showEmailSwitch) as android.widget.Switch?,isChecked)
        }
        // The choice between the user's picture and the theme placeholder comes from the view
        // model, not from profilepicurl; the user's picture is cached under the profile email.
        if (profileViewModel.hasProfilePicture()) {
            ImageCache.loadImage(profile.email, profile.profilepicurl, ImageCachedType.PROFILE) { it ->
                (findViewCached(ViewIds.profileImage) as RoundedProgressImage?)?.hideProgress()
                (findViewCached(ViewIds.profileImage) as RoundedProgressImage?)?.imageView?.setImageDrawable(it)
            }
        } else {
            
            ImageCache.loadImage("image_placeholder_profile", ThemeManager2.getImages().placeholderProfile, ImageCachedType.APPTHEME) { it ->
                (findViewCached(ViewIds.profileImage) as RoundedProgressImage?)?.hideProgress()
                (findViewCached(ViewIds.profileImage) as RoundedProgressImage?)?.imageView?.setImageDrawable(it)
            }
        }
    }

    private fun saveProfile() {
        // The keyboard is hidden first so the toast and the form are not covered.
        hideFragmentKeyboard()
        // A missing input view yields null for that field, and a missing switch yields false.
        profileViewModel.updateProfile(
            fName = (findViewCached(ViewIds.firstNameInput) as EditText?)?.text?.toString()?.trim(),
            lName = (findViewCached(ViewIds.lastNameInput) as EditText?)?.text?.toString()?.trim(),
            phone = (findViewCached(ViewIds.phoneInput) as EditText?)?.text?.toString()?.trim(),
            email = (findViewCached(ViewIds.emailInput) as EditText?)?.text?.toString()?.trim(),
            origName = (findViewCached(ViewIds.displayNameInput) as EditText?)?.text?.toString()?.trim(),
            title = (findViewCached(ViewIds.titleInput) as EditText?)?.text?.toString()?.trim(),
            showPhone = (findViewCached(ViewIds.showPhoneSwitch) as android.widget.Switch?)?.isChecked ?: false,
            showEmail = (findViewCached(ViewIds.showEmailSwitch) as android.widget.Switch?)?.isChecked ?: false
        ) { isSuccess, _ ->
            if (activity != null) {
                val resId = if (isSuccess) R.string.general_success else R.string.general_error
                showFragmentToast(getString(resId))
            }
        }
    }

    private fun showPhotoOptionsDialog() {
        hideFragmentKeyboard()
        // With no host activity the dialog is silently skipped.
        val dialogContext = activity ?: return
        val builder = AlertDialog.Builder(dialogContext, R.style.AlertDialogTheme)
        builder.setTitle(R.string.general_selectpicturefrom)
        val arrayAdapter = OptionArrayAdapter(requireContext(), android.R.layout.simple_list_item_1)
        arrayAdapter.add(getString(R.string.general_photolibrary))
        arrayAdapter.add(getString(R.string.general_takepicture))
        // The remove option is listed only when a picture exists, so the list has two or three
        // entries.
        if (profileViewModel.hasProfilePicture()) {
            arrayAdapter.add(getString(R.string.general_removeimage))
        }
        builder.setNegativeButton(R.string.general_cancel) { dialog, _ ->
            dialog.dismiss()
        }
        builder.setAdapter(arrayAdapter) { dialog, which ->
            if (arrayAdapter.getItem(which) == getString(R.string.general_photolibrary)) {
                pendingPhotoAction = galleryRequestCode
                checkPermissionThenPick()
            }
            if (arrayAdapter.getItem(which) == getString(R.string.general_takepicture)) {
                pendingPhotoAction = cameraRequestCode
                checkPermissionThenPick()
            }
            if (arrayAdapter.getItem(which) == getString(R.string.general_removeimage)) {
                profileViewModel.removeProfilePicture()
            }
        }
        // Back or an outside tap dismisses the dialog without recording an action.
        builder.setCancelable(true)
        builder.show()
    }

    // Lists the picture options and shows the remove option in red
    class OptionArrayAdapter(
        context: android.content.Context,
        resource: Int
    ) : ArrayAdapter<String>(context, resource) {
        /**
         * Rows are recycled through convertView, so every row has its color set explicitly;
         * otherwise a reused row could stay red.
         */
        override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
            val view = super.getView(position, convertView, parent)
            val text = view.findViewById<TextView>(android.R.id.text1)
            if (text != null) {
                if (text.text == context.getString(R.string.general_removeimage)) {
                    text.setTextColor(android.graphics.Color.RED)
                } else {
                    text.setTextColor(android.graphics.Color.BLACK)
                }
                // Padding is applied to the list itself, in raw pixels, whenever a row view is
                // built.
                parent.setPadding(24, 8, 24, 16)
            }
            return view
        }
    }

    private fun checkPermissionThenPick() {
        // Requires a BaseActivity host; the non-null cast throws otherwise.
        val activity = activity as BaseActivity
        // Only the write permission is checked, but both storage permissions are requested; the
        // answer returns through onRequestPermissionsResult, which runs the same dispatch as the
        // else branch.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE),
                permissionRequestCode
            )
        } else {
            if (pendingPhotoAction == galleryRequestCode) {
                pickImageFromGallery()
            } else if (pendingPhotoAction == cameraRequestCode) {
                launchCamera()
            }
        }
    }

    private fun pickImageFromGallery() {
        val intent = android.content.Intent(android.content.Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(android.content.Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, galleryRequestCode)
    }

    private fun launchCamera() {
        // The camera starts only inside the callback, once the view model has prepared the target
        // file.
        profileViewModel.prepareImageFile {
            val intent = android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
            // EXTRA_OUTPUT makes the camera write the full image to the prepared file, which is
            // why the camera branch of onActivityResult reads getImagePath instead of the result
            // intent.
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, profileViewModel.getImageUri())
            startActivityForResult(intent, cameraRequestCode)
        }
    }

    private fun startCropping(source: android.net.Uri, output: android.net.Uri) {
        // If the fragment is detached, no crop is started and the chosen image is dropped.
        val context = activity
        if (context != null) {
            // The crop is square (5:5 equals 1:1) and limited to 300 by 300 pixels; its result is
            // handled in onActivityResult under cropRequestCode.
            ImageCropper.of(source, output).withMaxResultSize(300, 300).withAspectRatio(5.0f, 5.0f).start(context, this)
        }
    }
}
