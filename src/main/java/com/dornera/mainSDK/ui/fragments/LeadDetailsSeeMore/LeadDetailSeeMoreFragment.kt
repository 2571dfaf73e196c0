/*
 * Shows one lead's picture, contact details and address. onViewCreated gets a LeadViewModel,
 * observes its contactLiveData, and then passes the serialized "lead" argument to saveContact.
 * Each non-null Contact the LiveData emits goes through bindContact, which fills the picture, then
 * the details, then the address. Every view lookup goes through the nullable fragment view with
 * safe calls, so a binding that runs when no view exists changes nothing. The lead picture and the
 * theme icons are requested from ImageCache, and callbacks set each drawable when it is delivered.
 */
package com.dornera.mainSDK.ui.fragments.LeadDetailsSeeMore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.format.DateUtils
import app.ids.ViewIds
import leads.LeadViewModel
import app.ui.navigateUp
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.ui.components.ProgressImage
import com.dornera.mainSDK.ui.components.RoundedProgressImage
import ui.BaseFragment

/**
 * Shows the full details of a lead: picture, contact details and address.
 */
class LeadDetailSeeMoreFragment : BaseFragment() {

    private lateinit var leadViewModel: LeadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        return inflater.inflate(
                R.layout.fragment_lead_detail_see_more,
                container,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // View Model
        leadViewModel = ViewModelProviders.of(this).get(LeadViewModel::class.java)
        // The observer is registered before saveContact is called, so the contact from the
        // arguments reaches the screen by the same path as any later update. A null contact is
        // skipped, and the views keep whatever they last showed.
        leadViewModel.contactLiveData.observe(this, Observer<Contact?> { lead ->
            // Update the UI
            lead?.let {
                bindContact(lead)
            }
        })

        // Set and update View Model
        arguments?.let { args ->
            leadViewModel.saveContact(args.getSerializable("lead"))
        }

        // Only the two section headers are styled here, because they do not depend on the contact.
        // The value texts are styled inside the bind methods.
        applyTextStyles()
    }

    private fun applyTextStyles() {

        // Apply styles.
        val themeStyler = ThemeStyler
        themeStyler.applyStandardTextBook(view?.findViewById(ViewIds.textDetailsHeader))
        themeStyler.applyStandardTextBook(view?.findViewById(ViewIds.textAddressHeader))
    }

    /**
     * Each part looks up its own views and is independent of the others, so one part can be
     * changed without touching the rest.
     */
    private fun bindContact(contact: Contact) {

        // Contact Picture.
        bindPicture(contact)

        // Contact details.
        bindContactDetails(contact)

        // Contact address.
        bindAddress(contact)
    }

    private fun bindPicture(contact: Contact) {

        // The progress indicator is hidden before either branch runs, so it is gone whether a
        // picture or initials end up showing.
        val progressImage = view?.findViewById<RoundedProgressImage?>(ViewIds.progressImageContact)
        progressImage?.hideProgress()

        // Null is turned into an empty string so that one isNotEmpty check picks the branch. A
        // null or empty URL shows the initials; any other value hides the initials and loads the
        // picture.
        var pictureUrl = contact.pictureUrl
        if (pictureUrl == null)
            pictureUrl = ""

        if (pictureUrl.isNotEmpty()) {
            val textViewInitials = view?.findViewById<TextView?>(ViewIds.textInitials)
            textViewInitials?.visibility = View.GONE

            val imageCache = ImageCache
            // The picture is cached under the lead's primary key as a string, with type LEAD. This
            // keeps it separate from the APPTHEME icons, which use fixed keys.
            imageCache.loadImage(contact.leadPK.toString(), pictureUrl,
                ImageCachedType.LEAD) { drawable ->
                val imageView = view?.findViewById<ImageView?>(ViewIds.imageContact)
                imageView?.setImageDrawable(drawable)
            }

            // This second request uses the same key and URL. It delivers the drawable to the inner
            // imageView of the ProgressImage found under progressImageContact, the same id that
            // was hidden above.
            imageCache.loadImage(contact.leadPK.toString(), pictureUrl,
                ImageCachedType.LEAD) { drawable ->
                val progressImage = view?.findViewById<ProgressImage?>(ViewIds.progressImageContact)
                progressImage?.imageView?.setImageDrawable(drawable)
            }

        } else {
            val textViewInitials = view?.findViewById<TextView?>(ViewIds.textInitials)
            textViewInitials?.visibility = View.VISIBLE

            // The initials come from the view model, not from the Contact passed in.
            textViewInitials?.text = leadViewModel.initials
        }
    }

    private fun bindContactDetails(contact: Contact) {

        // Contact name.
        var textView = view?.findViewById<TextView?>(ViewIds.textDisplayName)
        // A null display name becomes empty text, so a name from a previous contact is not left
        // behind.
        textView?.text = contact.displayName ?: ""

        var themeStyler = ThemeStyler
        themeStyler.applyStandardTextColorBook(view?.findViewById(ViewIds.textDisplayName))

        var imageCache = ImageCache
        var appThemeManager = ThemeManager2

        // Each icon uses a fixed cache key and type APPTHEME. Its URL comes from
        // ThemeManager2.images, so the icon is the same for every lead.
        imageCache.loadImage("image_contact_firstname", appThemeManager.images.contactFirstName,
            ImageCachedType.APPTHEME) { drawable ->
            val imageView = view?.findViewById<ImageView?>(ViewIds.imageFirstNameIcon)
            imageView?.setImageDrawable(drawable)
        }

        // Contact email.
        textView = view?.findViewById(ViewIds.textEmail)
        textView?.text = contact.email ?: ""

        themeStyler.applyStandardTextColorBook(view?.findViewById(ViewIds.textEmail))

        imageCache.loadImage("image_contact_email", appThemeManager.images.contactEmail,
            ImageCachedType.APPTHEME) { drawable ->
            val imageView = view?.findViewById<ImageView?>(ViewIds.imageEmailIcon)
            imageView?.setImageDrawable(drawable)
        }

        // Date of birth.
        var layout = view?.findViewById<LinearLayout?>(ViewIds.layoutDateOfBirth)
        // The date-of-birth row is shown only when the raw value is neither null nor empty. The
        // text below is still set in both cases.
        layout?.visibility = if (!contact.dateOfBirth.isNullOrEmpty())
            View.VISIBLE else View.GONE

        textView = view?.findViewById(ViewIds.textDateOfBirth)
        // If formatIsoAsDate returns null, the field shows empty text.
        val date = DateUtils.formatIsoAsDate(contact.dateOfBirth)
        textView?.text = date ?: ""

        themeStyler.applyStandardTextColorBook(view?.findViewById(ViewIds.textDateOfBirth))

        imageCache.loadImage("image_contact_dateofbirth",
            appThemeManager.images.contactDateOfBirth,
            ImageCachedType.APPTHEME) { drawable ->
                val imageView = view?.findViewById<ImageView?>(ViewIds.imageDateOfBirthIcon)
                imageView?.setImageDrawable(drawable)
        }

        // Preferred language
        val language = leadViewModel.translate(contact.cultureName)

        textView = view?.findViewById(ViewIds.textLanguage)
        textView?.text = language

        themeStyler.applyStandardTextColorBook(view?.findViewById(ViewIds.textLanguage))

        themeStyler.applyStandardTextColorBook(view?.findViewById(ViewIds.textLanguageHeader))
    }

    private fun bindAddress(contact: Contact) {

        val themeStyler = ThemeStyler

        var textView = view?.findViewById<TextView?>(ViewIds.textAddress1)

        // Each address line is first set to GONE and is made visible only when its value is
        // non-empty. Otherwise a line shown for an earlier contact would stay visible when the
        // next contact lacks that field.
        textView?.visibility = View.GONE
        if (contact.address1 != null && contact.address1!!.isNotEmpty()) {
            textView?.visibility = View.VISIBLE
            textView?.text = contact.address1
            themeStyler.applyStandardTextColorBook(view?.findViewById(ViewIds.textAddress1))
        }

        textView = view?.findViewById(ViewIds.textState)

        textView?.visibility = View.GONE
        if (contact.state != null && contact.state!!.isNotEmpty()) {
            textView?.visibility = View.VISIBLE
            textView?.text = contact.state
            themeStyler.applyStandardTextColorBook(view?.findViewById(ViewIds.textState))
        }

        var postalCode = contact.postalCode ?: ""
        var country = contact.country ?: ""

        textView = view?.findViewById(ViewIds.textPostalCountry)

        textView?.visibility = View.GONE
        // The combined line appears only when both parts are present. For example, "12345" and
        // "Berlin" become "12345, Berlin". If either part is missing, the whole line stays hidden.
        if (postalCode.isNotEmpty() && country.isNotEmpty()) {
            textView?.visibility = View.VISIBLE

            postalCode += ","
            textView?.text = "$postalCode $country"
            themeStyler.applyStandardTextColorBook(view?.findViewById(ViewIds.textPostalCountry))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Navigating up does not consume the event: the result still comes from super.
            android.R.id.home -> {
                navigateUp(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object
}
