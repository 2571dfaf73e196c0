/*
 * Shows one row per Contact in a BaseAdapter list: name, phone, initials, an optional profile
 * picture, a status icon and a checkbox the user cannot tap. The adapter does no filtering;
 * callers pass a new list to updateContacts, which redraws the rows. Images load asynchronously
 * through ImageCache, so the picture view is tagged with the contact's leadPK, which lets a
 * callback tell whether its row has been reused for another contact.
 */
package app.contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import app.core.ContactFilterState
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.ui.components.ImageWithLoader
import com.dornera.mainSDK.ui.components.RoundedProgressImage
import java.util.Locale

class ContactListAdapter(
    private val context: Context,
    private var contacts: ArrayList<Contact>
) : BaseAdapter() {

    /**
     * The held list is cleared and refilled rather than replaced, so the adapter keeps reading the
     * same list object; notifyDataSetChanged then makes the list call getView again.
     */
    fun updateContacts(newContacts: ArrayList<Contact>) {
        contacts.clear()
        contacts.addAll(newContacts)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = contacts.size
    override fun getItem(position: Int): Contact = contacts[position]
    /**
     * Ids are positions, so after updateContacts the same id can refer to a different contact.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // A non-null convertView still shows the previous contact, so every field below is set
        // again for this position.
        val view = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.list_item_contact_check, null)
        val contact = contacts[position]

        view.findViewById<TextView>(R.id.txtName).text = contact.displayName
        view.findViewById<TextView>(R.id.txtPhone).text = contact.phone1

        // Initials
        val tvLetters = view.findViewById<TextView>(R.id.tv_name_letters)
        val firstName = contact.firstName
        val lastName = contact.lastName
        val displayName = contact.displayName

        // First plus last name give two letters, e.g. Ana and Lopez give AL; otherwise the first
        // letter of whichever name is set is used, with displayName as the last choice, and an
        // empty string when all are empty.
        tvLetters.text = when {
            !firstName.isNullOrEmpty() && !lastName.isNullOrEmpty() ->
                "${firstName.substring(0, 1).uppercase(Locale.getDefault())}${lastName.substring(0, 1).uppercase(Locale.getDefault())}"

            !firstName.isNullOrEmpty() ->
                firstName.substring(0, 1).uppercase(Locale.getDefault())

            !lastName.isNullOrEmpty() ->
                lastName.substring(0, 1).uppercase(Locale.getDefault())

            !displayName.isNullOrEmpty() ->
                displayName.substring(0, 1).uppercase(Locale.getDefault())

            else -> ""
        }

        // Profile Picture
        val imgProfile = view.findViewById<RoundedProgressImage>(R.id.rdpimg_profile)
        if (!contact.pictureUrl.isNullOrEmpty()) {
            imgProfile.visibility = View.VISIBLE
            // The leadPK text serves both as the cache key and as the tag the callback checks.
            val pictureKey = contact.leadPK.toString()
            imgProfile.tag = pictureKey
            ImageCache.loadImage(
                pictureKey,
                contact.pictureUrl,
                ImageCachedType.LEAD
            ) { drawable ->
                // The callback may arrive after this row has been recycled for another position,
                // so it is ignored unless the row still shows the same contact.
                if (imgProfile.tag != pictureKey) return@loadImage
                imgProfile.hideProgress()
                imgProfile.imageView?.setImageDrawable(drawable)
            }
        } else {
            // Clearing the tag makes a pending picture callback for this reused row fail its
            // check.
            imgProfile.tag = null
            imgProfile.visibility = View.GONE
        }

        // Status Image
        val status = view.findViewById<ImageWithLoader>(R.id.imgld_status)
        status.background = null
        // Only the first status whose id equals statusFK is loaded; break ends the search there.
        for (s in ContactFilterState.statuses) {
            if (contact.statusFK == s.id) {
                ImageCache.loadImage(
                    s.key,
                    s.image,
                    ImageCachedType.LEAD
                ) { drawable ->
                    status.setImageDrawable(drawable)
                }
                break
            }
        }
        // A statusFK of 0 shows the theme's no-status placeholder, cached under a fixed key.
        if (contact.statusFK == 0) {
            ImageCache.loadImage(
                "image_placeholder_nostatus",
                ThemeManager2.images.placeholderNoStatus,
                ImageCachedType.APPTHEME
            ) { drawable ->
                status.setImageDrawable(drawable)
            }
        }

        // Checkbox
        val cb = view.findViewById<CheckBox>(R.id.cb)
        cb?.isChecked = contact.selected
        // The checkbox only mirrors contact.selected; being non-clickable, it leaves taps to the
        // row.
        cb?.isClickable = false
        ThemeStyler.tintCheckBox(cb)

        return view
    }
}
