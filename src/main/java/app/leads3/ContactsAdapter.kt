/*
 * Binds a list of Contact entries to swipeable list rows that show name, initials, a phone or
 * email line, an optional avatar and a status icon. A right swipe reveals a trash view, and it is
 * enabled only for contact types that can be deleted. A selection mode flag switches every row
 * between a navigation arrow and a read-only checkbox, and it also turns off the avatar tap. Row
 * taps go to the optional ItemClickListener, while avatar taps and deletes go to the
 * LeadsInterface passed at construction. setSelectionMode and replaceContacts call
 * notifyDataSetChanged so visible rows are bound again.
 */
package app.leads3

import com.daimajia.swipe.adapters.BaseSwipeAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.ui.components.ImageWithLoader
import com.dornera.mainSDK.ui.components.RoundedProgressImage
import app.core.ContactFilterState
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler

/**
 * The adapter keeps the caller's ArrayList itself, so replaceContacts changes that same list in
 * place.
 */
class ContactsAdapter(val contacts: ArrayList<Contact>, selectionMode: Boolean, private val leadsListener: LeadsInterface) : BaseSwipeAdapter() {

    private var selectionMode: Boolean = false
    private var clickListener: ItemClickListener? = null
    interface ItemClickListener {
        fun onItemClick(position: Int, profileIV: View, titleTV: View, descriptionTV: View)
    }

    /**
     * Copies the constructor argument into the mutable field that setSelectionMode and
     * replaceContacts later change.
     */
    init {
        this.selectionMode = selectionMode
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    override fun fillValues(position: Int, view: View?) {
        if (view != null) {
            val entry = getItem(position)

            val swipeLayout = view.findViewById<SwipeLayout>(R.id.swipe)
            swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, view.findViewById(R.id.ll_bottom))

            swipeLayout.isLeftSwipeEnabled = false
            // Left swipe is always off, so the trash view can be reached only when
            // entry.type.canDelete is true.
            swipeLayout.isRightSwipeEnabled = entry.type.canDelete

            val bottomTrash = swipeLayout.currentBottomView
            // currentBottomView can be null, so the delete handler is attached only when it
            // exists. The layout is closed before the listener is told about the deletion.
            if (null != bottomTrash) {
                bottomTrash.setOnClickListener {
                    swipeLayout.close()
                    leadsListener.onDeleteContact(entry)
                }
            }

            val titleTextView = view.findViewById<TextView>(R.id.tv_title)
            titleTextView.text = entry.displayName
            ThemeStyler.applyStandardTextMedium(titleTextView)

            val descriptionTextView = view.findViewById<TextView>(R.id.tv_description)
            // Phone is checked after email, so it wins when both are set. For example, an email
            // plus a phone1 shows the phone, and neither shows the no-contact-info text.
            var contactInfo: String = SMApplication.context.getString(R.string.myleads_nocontactinfo)
            if (!entry.email.isNullOrEmpty()) {
                contactInfo = entry.email ?: ""
            }
            if (!entry.phone1.isNullOrEmpty()) {
                contactInfo = entry.phone1 ?: ""
            }
            descriptionTextView.text = contactInfo
            ThemeStyler.applyStandardTextLight(descriptionTextView)

            // initials from first and last name, falling back to the display name
            val nameLettersTextView = view.findViewById<TextView>(R.id.tv_name_letters)
            // For example, "anna" and "lee" give "AL", "anna" alone gives "A", and no names or
            // display name leave the view empty.
            if (!entry.firstName.isNullOrEmpty() && !entry.lastName.isNullOrEmpty()) {
                nameLettersTextView.text = "${entry.firstName?.substring(0, 1)?.toUpperCase()}${entry.lastName?.substring(0, 1)?.toUpperCase()}"
            } else if (!entry.firstName.isNullOrEmpty()) {
                nameLettersTextView.text = "${entry.firstName?.substring(0, 1)?.toUpperCase()}"
            } else if (!entry.lastName.isNullOrEmpty()) {
                nameLettersTextView.text = "${entry.lastName?.substring(0, 1)?.toUpperCase()}"
            } else if (!entry.displayName.isNullOrEmpty()) {
                nameLettersTextView.text = "${entry.displayName.substring(0, 1)?.toUpperCase()}"
            } else {
                nameLettersTextView.text = ""
            }

            val v_profile = view.findViewById<View>(R.id.vw_profile)
            // Clickability is reset on every bind because rows are reused for other positions and
            // modes.
            v_profile?.isClickable = false
            // don't allow selecting the avatar when in selection mode
            if (!selectionMode) {
                v_profile?.isClickable = true
                v_profile.setOnClickListener {
                    // The position is captured when the row is bound, and the listener receives it
                    // unchanged.
                    leadsListener.onStatusClick(position)
                }
            }

            val rdpImageView = view.findViewById<RoundedProgressImage>(R.id.rdpimg_profile)
            // Without a picture URL the avatar view is hidden. With one, the image is cached under
            // the contact's leadPK, and the callback removes the progress display.
            if (!entry.pictureUrl.isNullOrEmpty()) {
                rdpImageView.visibility = View.VISIBLE
                ImageCache.loadImage(entry.leadPK.toString(), entry.pictureUrl, ImageCachedType.LEAD) { drawable ->
                    rdpImageView.hideProgress()
                    rdpImageView.imageView?.setImageDrawable(drawable)
                }
            } else {
                rdpImageView.visibility = View.GONE
            }

            val imgld_status = view.findViewById<ImageWithLoader>(R.id.imgld_status)
            imgld_status.background = null
            // Linear search over the known statuses. Only the first status whose id equals
            // statusFK loads its image.
            for (it in ContactFilterState.statuses) {
                if (entry.statusFK == it.id) {
                    ImageCache.loadImage(it.key, it.image, ImageCachedType.LEAD) { drawable ->
                        imgld_status.setImageDrawable(drawable)
                    }
                    break
                }
            }

            swipeLayout.surfaceView.setOnClickListener {
                clickListener?.onItemClick(position, v_profile, titleTextView, descriptionTextView)
            }

            // A statusFK of 0 shows the theme's no-status placeholder instead.
            if (entry.statusFK == 0) {
                ImageCache.loadImage("image_placeholder_nostatus", ThemeManager2.images.placeholderNoStatus, ImageCachedType.APPTHEME) { drawable ->
                    imgld_status.setImageDrawable(drawable)
                }
            }

            val imgArrow = view.findViewById<ImageView>(R.id.img_arrow)
            val cbSelected = view.findViewById<CheckBox>(R.id.cb_selected)
            // The checkbox only mirrors entry.selected and cannot be toggled by itself.
            cbSelected.isClickable = false

            ThemeStyler.tintCheckBox(cbSelected)

            if (selectionMode) {
                imgArrow.visibility = View.GONE
                cbSelected.visibility = View.VISIBLE
                cbSelected.isChecked = entry.selected
            } else {
                imgArrow.visibility = View.VISIBLE
                cbSelected.visibility = View.GONE
            }
        }
    }

    override fun generateView(position: Int, parent: ViewGroup?): View {
        // Inflates with no parent, so the row does not depend on the parent passed in.
        return LayoutInflater.from(SMApplication.context).inflate(R.layout.list_item_lead, null)
    }

    override fun getCount(): Int {
        return contacts.size
    }

    override fun getItemId(position: Int): Long {
        // Row ids come from each contact's leadPK rather than from the position.
        return contacts[position].leadPK
    }

    override fun getItem(position: Int): Contact {
        return contacts[position]
    }

    fun setClickListener(clickListener: ItemClickListener) {
        this.clickListener = clickListener
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        notifyDataSetChanged()
    }

    /**
     * The list is cleared before copying, so passing the adapter's own list leaves it empty.
     */
    fun replaceContacts(contacts: ArrayList<Contact>, selectionMode: Boolean) {
        this.contacts.clear()
        this.contacts.addAll(contacts)
        this.selectionMode = selectionMode
        notifyDataSetChanged()
    }
}
