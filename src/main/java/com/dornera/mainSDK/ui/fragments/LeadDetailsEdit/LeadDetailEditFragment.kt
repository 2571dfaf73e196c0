/*
 * Edits a lead's contact details in a form backed by a fragment-scoped LeadViewModel. The lead
 * comes from the "lead" argument on first creation, and every change to the view model's
 * contactLiveData rebinds the whole form. The language, country and state spinners push their
 * selections straight into the view model, and choosing a country refilters the states the state
 * spinner offers. The save menu item reads the trimmed text fields and has the view model validate
 * them; only a valid form is saved, and the result is shown as a toast or an error dialog.
 * Changing the photo runs through gallery or camera, storage permission, crop and image loading,
 * with request codes taken from ContactFilterState and the chosen source kept in
 * leadViewModel.position across the permission round trip.
 */
package com.dornera.mainSDK.ui.fragments.LeadDetailsEdit

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders

import com.jeunesseglobal.JMobile.R

/**
 * Keeps no form values of its own: every edit goes through leadViewModel, so the fields, spinners
 * and photo show the view model's contact.
 */
class LeadDetailEditFragment : ui.BaseFragment() {

    companion object {

    }

    /**
     * Assigned in onViewCreated; any access before that throws, because a lateinit property has no
     * value until it is set.
     */
    private lateinit var leadViewModel: leads.LeadViewModel

    /**
     * Reached only after updateContactDetails reports the form valid. The subtitle is cleared
     * before the save and the action bar is reset in the callback, the same pairing used around
     * loading a cropped image in onActivityResult.
     */
    private fun saveLeadDetails() {
        app.ui.clearFragmentSubtitle(this)

        leadViewModel.saveLead { success, error ->
            app.ui.resetFragmentActionBar(this)

            if (!success) {
                // The callback can arrive after the fragment detached or the activity was
                // destroyed, so the error toast is skipped in that case. The success toast has the
                // same guard.
                if (activity != null && !requireActivity().isDestroyed) {
                    app.ui.showFragmentErrorToast(this, error)
                }
            } else {
                if (activity != null && !requireActivity().isDestroyed) {
                    app.ui.showFragmentToast(this, getString(R.string.general_success))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty title is set at creation, before the view exists.
        app.ui.setFragmentTitle(this, "")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The save item inflated here is handled under R.id.save in onOptionsItemSelected.
        inflater.inflate(R.menu.save, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Runs each time the menu is prepared, so the tint is reapplied whenever the menu is
        // rebuilt.
        app.core.ThemeStyler.tintMenuItems(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both handled items still fall through to the superclass, so the method returns that
        // result rather than true.
        when (item.itemId) {
            android.R.id.home -> app.ui.navigateUp(this)
            R.id.save -> submitLeadForm()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_lead_detail_edit, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it survives configuration changes. The
        // lead is loaded from the arguments only when the view model has none yet.
        leadViewModel = ViewModelProviders.of(this).get(leads.LeadViewModel::class.java)
        if (leadViewModel.contactLiveData.value == null) {
            arguments?.let {
                // With no arguments no contact is stored here, and onLeadChanged then skips the
                // null value.
                leadViewModel.saveContact(it.getSerializable("lead"))
            }
        }

        // Fill language spinner
        leadViewModel.getCultureNames { cultureNames ->
            val cultureAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, cultureNames)
            // The culture names arrive in a callback, so the view is looked up again through
            // this.view, which is null if the view has been destroyed by then.
            this.view?.findViewById<Spinner>(R.id.languageSpinner)?.adapter = cultureAdapter
            // The listener gets the same list, so a selected position indexes the culture list
            // that the view model handed out.
            this.view?.findViewById<Spinner>(R.id.languageSpinner)?.onItemSelectedListener = LanguageSelectionListener(cultureNames,this)
        }
        // Fill the country spinner
        val countryNames = Array(app.core.LocaleManager.countries.size) { app.core.LocaleManager.getCountryName(it) }
        // Names are built by index over LocaleManager.countries, so spinner position n maps to
        // getCountryCode(n) in onCountrySelected.
        val countryAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, countryNames)
        requireView().findViewById<Spinner>(R.id.countrySpinner)?.adapter = countryAdapter
        requireView().findViewById<Spinner>(R.id.countrySpinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // An empty country list skips the handler, because the position would not index
                // any country.
                if (app.core.LocaleManager.countries.isNotEmpty()) {
                    onCountrySelected(position)
                }
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // Fill the states spinner
        val stateNames = Array(app.core.LocaleManager.states.size) { app.core.LocaleManager.getStateName(it) }
        // Only the listener is set here; the state spinner gets its adapter in onCountrySelected,
        // once a country is selected and the states are filtered for it.
        requireView().findViewById<Spinner>(R.id.stateSpinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (app.core.LocaleManager.states.isNotEmpty()) {
                    applyStateSelection(position)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // Set the progress bar to hidden
        requireView().findViewById<com.dornera.mainSDK.ui.components.RoundedProgressImage>(R.id.lead_detail_profile_picture)!!.hideProgress()

        // Setup photo view
        requireView().findViewById<com.dornera.mainSDK.ui.components.RoundedProgressImage>(R.id.lead_detail_profile_picture)?.setOnClickListener(::onPhotoViewClicked)
        // The edit button and the photo itself both open the same photo options dialog.
        requireView().findViewById<android.widget.Button>(R.id.lead_detail_edit)?.setOnClickListener(::onEditButtonClicked)

        applyFormStyles()

        // Observed with the fragment as lifecycle owner; each new contact value rebinds every
        // field and overwrites any text typed into the form.
        leadViewModel.contactLiveData.observe(this, ::onLeadChanged)
    }


    /**
     * Forwards language selections to the fragment and ignores them while the culture list is
     * empty.
     */
    class LanguageSelectionListener(private val cultureNames: List<String>, private val fragment: LeadDetailEditFragment) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (cultureNames.count() != 0) {
                fragment.setLanguageIndex(position)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Selecting the country at index 2, for example, filters LocaleManager.states by
     * getCountryCode(2), rebuilds the state spinner from the filtered list and records the code on
     * the view model. When the filtered list is empty, the state spinner keeps whatever adapter it
     * already had.
     */
    private fun onCountrySelected(index: Int) {
        val countryCode = app.core.LocaleManager.getCountryCode(index)
        app.core.LocaleManager.filterStates(countryCode)

        // Fill state spinner with new (or empty) states
        if (app.core.LocaleManager.states.isNotEmpty()) {
            val stateNames = Array(app.core.LocaleManager.states.size) { app.core.LocaleManager.getStateName(it) }
            val stateAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, stateNames)
            view?.findViewById<Spinner>(R.id.stateSpinner)?.adapter = stateAdapter
            stateAdapter.notifyDataSetChanged()
        }

        leadViewModel.updateCountry(countryCode)
    }

    /**
     * The spinner position is passed unchanged, so updateCulture receives an index into the
     * culture names, not a name.
     */
    private fun setLanguageIndex(position: Int) {
        leadViewModel.updateCulture(position)
    }

    private fun applyFormStyles() {
        val styler = app.core.ThemeStyler
        // The styler is given each view as found; these ids must exist in
        // fragment_lead_detail_edit.
        styler.applyLinkButtonTheme(requireView().findViewById<android.widget.Button>(R.id.lead_detail_edit))
        styler.applyStandardTextColorBook(requireView().findViewById<android.widget.TextView>(R.id.birthdateTextView))
        styler.applyStandardTextColorBook(requireView().findViewById<android.widget.TextView>(R.id.notesTextView))
        styler.applyStandardTextColorBook(requireView().findViewById<android.widget.TextView>(R.id.languageTextView))
    }

    private fun onPhotoViewClicked(view: View) {
        showPhotoOptions()
    }

    private fun onEditButtonClicked(view: View) {
        showPhotoOptions()
    }

    /**
     * The options depend on the current contact, so the dialog is built inside withContact. The
     * order of the add calls fixes the positions that handlePhotoOption switches on: 0 for the
     * library, 1 for the camera and 2 for removal.
     */
    private fun showPhotoOptions() {
        leadViewModel.withContact { contact ->
            val options = PhotoOptionAdapter(requireContext(), android.R.layout.simple_list_item_1)

            options.add(getString(R.string.leaddetails_photolibrary))
            options.add(getString(R.string.leaddetails_takepicture))

            // The remove entry is added only when the contact has a non-empty picture URL, so
            // position 2 can be chosen only then.
            if (contact.pictureUrl.isNullOrEmpty().not()) {
                options.add(getString(R.string.leaddetails_removeimage))
            }

            val builder =
                AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.general_selectpicturefrom))
                .setAdapter(options, ::handlePhotoOption)
                .setNegativeButton(getString(R.string.general_cancel), ::ignoreCancel)
                .setCancelable(true)
                .show()
        }

    }

    /**
     * Stores the chosen source in leadViewModel.position before the permission check, because
     * checkStoragePermission and onRequestPermissionsResult read it back to decide which picker to
     * open.
     */
    private fun handlePhotoOption(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                leadViewModel.position = app.core.ContactFilterState.getDefaultSortId()

                checkStoragePermission()
            }
            1 -> {
                leadViewModel.position = app.core.ContactFilterState.getPendingStatusId()

                checkStoragePermission()
            }
            2 -> {
                // Remove
                leadViewModel.removePicture()
            }
        }
    }

    /**
     * When write access is missing, asks for both storage permissions under the getMaxStatusId
     * request code; otherwise it opens the picker matching position at once. A position that
     * matches neither id opens nothing.
     */
    private fun checkStoragePermission() {
        val baseActivity = activity as ui.BaseActivity
        if (androidx.core.content.ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), app.core.ContactFilterState.getMaxStatusId()
            )
        } else {
            when (leadViewModel.position) {
                app.core.ContactFilterState.getDefaultSortId() -> openGalleryPicker()
                app.core.ContactFilterState.getPendingStatusId() -> launchCameraCapture()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == app.core.ContactFilterState.getMaxStatusId()) {
            // Only the first grant result, for the write permission, is checked; after a denial
            // nothing opens and the user has to pick the option again.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                when (leadViewModel.position) {
                    app.core.ContactFilterState.getDefaultSortId() -> openGalleryPicker()
                    app.core.ContactFilterState.getPendingStatusId() -> launchCameraCapture()
                }
            }
        }
    }

    /**
     * The intent is built inside the prepareImageFile callback, so imageUri is read only after the
     * view model has prepared the file, and the camera's output goes to that URI.
     */
    private fun launchCameraCapture() {
        leadViewModel.prepareImageFile {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, leadViewModel.imageUri)
            // The capture result comes back to onActivityResult under getPendingStatusId, the same
            // id that selected the camera in handlePhotoOption.
            startActivityForResult(intent, app.core.ContactFilterState.getPendingStatusId())
        }
    }

    /**
     * Asks for any image type from openable content; the result arrives in onActivityResult under
     * getDefaultSortId.
     */
    private fun openGalleryPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, app.core.ContactFilterState.getDefaultSortId())
    }

    /**
     * Null values are skipped, so clearing the contact leaves the form showing its last bound
     * values.
     */
    private fun onLeadChanged(lead: com.dornera.mainSDK.data.models.contacts.Contact?) {
        lead?.let {
            bindLeadToForm(it)
        }
    }

    private fun bindLeadToForm(lead: com.dornera.mainSDK.data.models.contacts.Contact) {
        // kachet is the cache type for every field icon below; the profile picture chooses LEAD or
        // APPTHEME on its own.
        var kachet = com.dornera.mainSDK.data.models.images.ImageCachedType.APPTHEME
        // Any non-null pictureUrl, even an empty one, loads under the lead's leadPK key; a null
        // URL loads the themed placeholder instead.
        if (lead.pictureUrl != null) {
            app.core.ImageCache.loadImage(
                lead.leadPK.toString(),
                lead.pictureUrl,
                com.dornera.mainSDK.data.models.images.ImageCachedType.LEAD
            ) { drawable ->
                view?.findViewById<com.dornera.mainSDK.ui.components.RoundedProgressImage>(R.id.lead_detail_profile_picture)?.hideProgress()
                // The view is looked up again in the callback because the image can arrive after
                // the view has been destroyed.
                view?.findViewById<com.dornera.mainSDK.ui.components.RoundedProgressImage>(R.id.lead_detail_profile_picture)?.imageView?.setImageDrawable(drawable)
            }
        } else {
            app.core.ImageCache.loadImage(
                "image_placeholder_profile",
                app.core.ThemeManager2.getImages().placeholderProfile,
                com.dornera.mainSDK.data.models.images.ImageCachedType.APPTHEME
            ) { drawable ->
                view?.findViewById<com.dornera.mainSDK.ui.components.RoundedProgressImage>(R.id.lead_detail_profile_picture)?.hideProgress()
                view?.findViewById<com.dornera.mainSDK.ui.components.RoundedProgressImage>(R.id.lead_detail_profile_picture)?.imageView?.setImageDrawable(drawable)
            }
        }

        // First name
        view?.findViewById<EditText>(R.id.firstnameEditText)?.setText(lead.firstName)
        // Each field sets its text and then loads its icon from the cache under a fixed key; the
        // icon callback updates the view only if it still exists.
        app.core.ImageCache.loadImage("image_contact_firstname", app.core.ThemeManager2.getImages().contactFirstName, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(
                R.id.firstName_icon
            )?.setImageDrawable(logo)
        }

        // Last name
        view?.findViewById<EditText>(R.id.lastnameEditText)?.setText(lead.lastName)
        app.core.ImageCache.loadImage("image_contact_lastname", app.core.ThemeManager2.getImages().contactLastName, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(
                R.id.lastName_icon
            )?.setImageDrawable(logo)
        }

        // Date of birth
        view?.findViewById<EditText>(R.id.birthdateEditText)?.setText(
            app.format.DateUtils.formatIsoAsDate(
                lead.dateOfBirth
            )
        )
        // The touch handler takes the place of typing, so the birth date is changed only through
        // the picker.
        view?.findViewById<EditText>(R.id.birthdateEditText)!!.setOnTouchListener(::onDateFieldTouch)

        app.core.ImageCache.loadImage("image_contact_dateofbirth", app.core.ThemeManager2.getImages().contactDateOfBirth, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(R.id.birthdate_icon)?.setImageDrawable(logo)
        }

        app.core.ThemeStyler.applyStandardEditTextColor(view?.findViewById<EditText>(R.id.birthdateEditText))

        // Phone 1
        view?.findViewById<EditText>(R.id.phone1EditText)?.setText(lead.phone1)
        app.core.ImageCache.loadImage("image_contact_phone", app.core.ThemeManager2.getImages().contactPhone, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(
                R.id.phone1_icon
            )?.setImageDrawable(logo)
        }

        // Phone 2
        view?.findViewById<EditText>(R.id.phone2EditText)?.setText(lead.phone2)
        app.core.ImageCache.loadImage("image_contact_secondphone", app.core.ThemeManager2.getImages().contactSecondPhone, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(
                R.id.phone2_icon
            )?.setImageDrawable(logo)
        }

        // Email
        view?.findViewById<EditText>(R.id.emailEditText)?.setText(lead.email)
        app.core.ImageCache.loadImage("image_contact_email", app.core.ThemeManager2.getImages().contactEmail, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(
                R.id.email_icon
            )?.setImageDrawable(logo)
        }

        // Address 1
        view?.findViewById<EditText>(R.id.address1EditText)?.hint =
            getString(R.string.general_address) + " 1"
        // The hint is built from the shared address string plus a number, so the three address
        // fields read 1, 2 and 3.
        view?.findViewById<EditText>(R.id.address1EditText)?.setText(lead.address1)
        app.core.ImageCache.loadImage("image_contact_address1", app.core.ThemeManager2.getImages().contactAddress1, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(R.id.address1_icon)?.setImageDrawable(logo)
        }

        // Address 2
        view?.findViewById<EditText>(R.id.address2EditText)?.hint =
            getString(R.string.general_address) + " 2"
        view?.findViewById<EditText>(R.id.address2EditText)?.setText(lead.address2)
        app.core.ImageCache.loadImage("image_contact_address2", app.core.ThemeManager2.getImages().contactAddress2, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(R.id.address2_icon)?.setImageDrawable(logo)
        }

        // Address 3
        view?.findViewById<EditText>(R.id.address3EditText)?.hint =
            getString(R.string.general_address) + " 3"
        view?.findViewById<EditText>(R.id.address3EditText)?.setText(lead.address3)
        app.core.ImageCache.loadImage("image_contact_address3", app.core.ThemeManager2.getImages().contactAddress3, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(R.id.address3_icon)?.setImageDrawable(logo)
        }

        // City
        view?.findViewById<EditText>(R.id.cityEditText)?.setText(lead.city)
        app.core.ImageCache.loadImage("image_contact_city", app.core.ThemeManager2.getImages().contactCity, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(R.id.city_icon)?.setImageDrawable(logo)
        }

        // Postal code
        view?.findViewById<EditText>(R.id.postalCodeEditText)?.setText(lead.postalCode)
        app.core.ImageCache.loadImage("image_contact_postalcode", app.core.ThemeManager2.getImages().contactPostalCode, kachet) { logo ->
            view?.findViewById<com.dornera.mainSDK.ui.components.ImageWithLoader>(
                R.id.postalCode_icon
            )?.setImageDrawable(logo)
        }

        // Language
        leadViewModel.findCultureIndex(lead.cultureName) {
            // Setting the selection fires LanguageSelectionListener, which writes the index back
            // to the view model through updateCulture.
            view?.findViewById<Spinner>(R.id.languageSpinner)?.setSelection(it)
        }

        // Country
        lead.country?.let {
            // Select country
            for (n in 0 until app.core.LocaleManager.countries.size) {
                // Every index whose code equals the lead's country is selected, and the selection
                // fires the country listener, which refilters the states and calls updateCountry.
                if (app.core.LocaleManager.getCountry(n).countryCode == it) {
                    view?.findViewById<Spinner>(R.id.countrySpinner)?.setSelection(n)
                }
            }
        }

        // Select the lead's state after a short delay
        Handler().postDelayed({ selectLeadState(lead) }, 1000)
    }

    /**
     * Runs from a one-second postDelayed in bindLeadToForm, giving the country listener time to
     * filter LocaleManager.states and refill the spinner first; an index selected before that
     * would point into the old list. When no state code matches, the selection is left unchanged.
     */
    private fun selectLeadState(lead: com.dornera.mainSDK.data.models.contacts.Contact) {
        // Find the proper state to select
        for (i in 0 until app.core.LocaleManager.states.size) {
            if (app.core.LocaleManager.getState(i).stateCode == lead.state) {
                view?.findViewById<Spinner>(R.id.stateSpinner)?.setSelection(i)
            }
        }
    }

    /**
     * Returning true consumes every touch event, so a tap never gives the field focus or the
     * keyboard; the picker opens on ACTION_DOWN only, not again on the following ACTION_UP.
     */
    private fun onDateFieldTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            showDatePicker()

            app.ui.hideFragmentKeyboard(this)
        }

        return true
    }

    private fun showDatePicker() {
        val onDateSet = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            onDateSet(year, month, dayOfMonth)
        }
        // The picker opens on the contact's stored birth date, parsed from its ISO date-time
        // string.
        val datePicker = app.bottomsheet.DatePickerFactory.newInstance(
            onDateSet,
            true,
            app.format.DateUtils.parseIsoDateTime(leadViewModel.contactOrEmpty.dateOfBirth)
        )

        // No picker is shown while the fragment manager is null, for example when the fragment is
        // not attached.
        if (fragmentManager != null) {
            datePicker.show(fragmentManager!!, "")
        }
    }

    private fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
        // The picker's arguments are reordered to month, day, year; the month is the picker's
        // zero-based value, so March arrives as 2 and is passed on unchanged.
        leadViewModel.setContactBirthDate(month, dayOfMonth, year)
    }

    /**
     * Every value is trimmed before validation, so a first name of only spaces reaches the view
     * model as an empty string.
     */
    private fun submitLeadForm() {
        app.ui.hideFragmentKeyboard(this)

        var n: EditText? = view?.findViewById<EditText>(R.id.firstnameEditText)

        val firstname = n?.text?.toString()?.trim()
        val lastname = view?.findViewById<EditText>(R.id.lastnameEditText)!!.text?.toString()?.trim()
        val phone1 = view?.findViewById<EditText>(R.id.phone1EditText)?.text?.toString()?.trim()
        val phone2 = view?.findViewById<EditText>(R.id.phone2EditText)?.text?.toString()?.trim()
        val email = view?.findViewById<EditText>(R.id.emailEditText)?.text?.toString()?.trim()
        val address1 = view?.findViewById<EditText>(R.id.address1EditText)?.text?.toString()?.trim()
        val address2 = view?.findViewById<EditText>(R.id.address2EditText)?.text?.toString()?.trim()
        val address3 = view?.findViewById<EditText>(R.id.address3EditText)?.text?.toString()?.trim()
        val city = view?.findViewById<EditText>(R.id.cityEditText)?.text?.toString()?.trim()
        val postalCode = view?.findViewById<EditText>(R.id.postalCodeEditText)?.text?.toString()?.trim()

        leadViewModel.updateContactDetails(
            firstname, lastname, phone1, phone2, email,
            address1, address2, address3, city, postalCode
        ) { valid, invalidFirstName, invalidPhones ->
            when {
                valid -> {
                    saveLeadDetails()
                }
                invalidFirstName -> {
                    showErrorDialog(getString(R.string.editprofile_firstnamevalidation))
                }
                invalidPhones -> {
                    showErrorDialog(getString(R.string.addlead_contactvalidation))
                }
            }
        }
    }

    private fun ignoreDialogClick(dialog: DialogInterface, which: Int) {

    }
    /**
     * List adapter for the photo dialog that paints the remove entry red and every other entry
     * black, recognising the remove entry by comparing the row text with the
     * leaddetails_removeimage string.
     */
    class PhotoOptionAdapter(context: Context, resource: Int) :
        ArrayAdapter<String>(context, resource) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)

            val textView = view.findViewById<TextView>(android.R.id.text1)

            if (textView != null) {
                // The comparison uses the localized string, so it stays in step with the label
                // that showPhotoOptions added.
                if (textView.text == context.getString(R.string.leaddetails_removeimage)) {
                    textView.setTextColor(Color.RED)
                } else {
                    textView.setTextColor(Color.BLACK)
                }

                // The padding is set on the parent list, not on the row, and it is reapplied on
                // every row bind.
                parent.setPadding(24, 8, 24, 16)
            }

            return view
        }

    }

    private fun ignoreCancel(dialog: DialogInterface, which: Int) {

    }
    /**
     * Crops to a square at most 300 by 300 pixels, since a 5 to 5 ratio equals 1 to 1; nothing
     * starts when the fragment has no activity.
     */
    private fun startCrop(source: Uri, dest: Uri) {
        val activity = activity
        if (activity != null) {
            crop.ImageCropper.of(source, dest)
                .withMaxResultSize(300, 300)
                .withAspectRatio(5.0f, 5.0f)
                .start(activity, this)
        }
    }

    /**
     * Shown only while the fragment has an activity; the OK button closes the dialog with no
     * further action.
     */
    private fun showErrorDialog(error: String) {
        val activity = activity
        if (activity != null) {
            val builder =
                AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.general_error))
                .setMessage(error)
                .setPositiveButton(getString(R.string.general_ok), ::ignoreDialogClick)
                .show()
        }
    }

    /**
     * The position indexes the currently filtered LocaleManager.states, so it matches the spinner
     * only after onCountrySelected has refilled the spinner from that same list.
     */
    private fun applyStateSelection(selectedPosition: Int) {
        leadViewModel.updateState(app.core.LocaleManager.getStateCode(selectedPosition))
    }

    /**
     * Handles three request codes: the gallery pick, the camera capture and the crop output. Other
     * codes, and results other than RESULT_OK, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == app.core.ContactFilterState.getDefaultSortId()) {
            val imageUri = data?.data

            if (resultCode == Activity.RESULT_OK && imageUri != null) {
                // The picked content is copied to a file first, and cropping starts only when both
                // the source and destination URIs come back non-null.
                leadViewModel.copyImageToFile(imageUri) { src, dest ->
                    if (src != null && dest != null) startCrop(src, dest)
                }
            }
        } else if (requestCode == app.core.ContactFilterState.getPendingStatusId()) {
            if (resultCode == Activity.RESULT_OK) {
                leadViewModel.imagePath?.let {
                    val file = Uri.parse(it)

                    // The camera photo is cropped in place: the source and destination are the
                    // same path, parsed as a URI.
                    startCrop(file, file)
                }
            }
        } else if (requestCode == app.core.ContactFilterState.getActiveStatusId()) {
            if (resultCode == Activity.RESULT_OK) {
                app.ui.clearFragmentSubtitle(this)

                // A null data intent gives a null URI, and that null is still passed on to
                // loadImage.
                val result: Uri? = if (data != null) crop.ImageCropper.getOutput(data) else null

                // The action bar is reset once the bitmap is ready, undoing the subtitle cleared
                // above, and the bitmap goes straight into the photo view.
                leadViewModel.loadImage(result) {
                    app.ui.resetFragmentActionBar(this)
                    view?.findViewById<com.dornera.mainSDK.ui.components.RoundedProgressImage>(R.id.lead_detail_profile_picture)?.imageView?.setImageBitmap(it)
                }
            }
        }
    }

}
