/*
 * Shows one sample request as three parts: a status card, a contact card and a product section,
 * all filled from a SampleOrderViewModel. When the view is created, the order comes either from a
 * JSON string in the arguments or from a load by key, and both paths end in refreshViews, which
 * runs the three binders. The fulfil button calls loadFulfillment, then reloads the order and
 * binds it again. Tapping the contact card loads the lead and navigates to its details. Views are
 * found through a cache keyed by id, which is emptied when the view is destroyed.
 */
package com.dornera.mainSDK.ui.fragments.SampleRequestDetails

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import app.core.ImageCache
import app.core.StatReporter
import app.core.ThemeStyler
import app.ids.ViewIds
import ui.BaseFragment
import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.showFragmentErrorToast
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import sampleorder.SampleOrderViewModel

class SampleRequestDetailsFragment : BaseFragment() {

    private lateinit var sampleRequestDetailsViewModel: SampleOrderViewModel
    /**
     * Maps a view id to the view found for it. It is emptied in onDestroyView so that no entry
     * points into a layout that has been destroyed.
     */
    private val viewCache = HashMap<Int, View?>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * On a miss the view is found in the current root view. A stored null counts as a miss in
     * getOrPut, so an id that was not found, or was asked for before a view existed, is looked up
     * again on the next call.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { view?.findViewById(id) }
    }

    /**
     * Makes the status card visible and fills in the requester line and the requested date.
     * isFulfilled then chooses between showing the fulfilled date and showing the themed fulfil
     * button.
     */
    private fun showRequestStatus() {

        (findCachedView(ViewIds.requestStatusCard) as CardView).setVisibility(View.VISIBLE)
        (findCachedView(ViewIds.requestStatusText) as TextView?)?.text =
            (sampleRequestDetailsViewModel.contactDisplayName + " " + this.getString(R.string.galderex_hasrequestedsample))
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.requestStatusText) as TextView?)

        (findCachedView(ViewIds.requestedOnText) as TextView).text =
            (this.getString(R.string.galderex_requestedon) + ": " + sampleRequestDetailsViewModel.dateRequestedText)
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.requestedOnText) as TextView?)

        // When fulfilled, the button is hidden so the same request cannot be fulfilled again from
        // this screen.
        if (sampleRequestDetailsViewModel.isFulfilled) {
            (findCachedView(ViewIds.fulfillButton) as Button?)?.visibility = View.GONE
            (findCachedView(ViewIds.fulfilledLayout) as LinearLayout?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.fulfilledOnText) as TextView?)?.text =
                (this.getString(R.string.galderex_fulfilledon) + ": " + sampleRequestDetailsViewModel.dateFulfilledText)
            ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.fulfilledOnText) as TextView?)
        } else {
            (findCachedView(ViewIds.fulfillButton) as Button?)?.visibility = View.VISIBLE
            (findCachedView(ViewIds.fulfilledLayout) as LinearLayout?)?.visibility = View.GONE
            ThemeStyler.applyButtonTheme(findCachedView(ViewIds.fulfillButton) as Button?)
            sampleRequestDetailsViewModel.hasLead()
        }
    }

    /**
     * Every binder reads from the view model. Call this only after restoreOrder or a successful
     * loadOrder, and only while the view exists, because some casts are to non-null types and
     * throw if a view is missing.
     */
    private fun refreshViews() {
        showRequestStatus()
        bindRequestFields()
        bindPageDetails()
    }

    /**
     * A lead whose leadPK is 0L is taken as not found: the callback's message is shown and the
     * screen stays open.
     */
    private fun openLeadDetails() {
        clearFragmentSubtitle(this)
        sampleRequestDetailsViewModel.loadLead { lead, message ->
            resetFragmentActionBar(this)
            if (lead.leadPK == 0L) {
                showFragmentErrorToast(this, message)
                return@loadLead
            }
            // The callback may arrive after the fragment has detached, so navigation happens only
            // while an activity is attached. The lead is passed as a Serializable under the key
            // "lead".
            if(getActivity() != null) {
                navigateToDestination(this, R.id.navigation_lead_details, Bundle().apply {
                    putSerializable("lead", lead)
                })
            }
        }
    }

    /**
     * On success the stat is counted and submitRequest reloads the order, so that
     * showRequestStatus now takes the fulfilled branch. Nothing is done if the fragment has no
     * activity when the callback runs.
     */
    private fun fulfillSamples() {
        clearFragmentSubtitle(this)
        sampleRequestDetailsViewModel.loadFulfillment { success, message ->
            if(getActivity() != null) {
                resetFragmentActionBar(this)
                if (success) {
                    StatReporter.incrementStat("Personal_Samples_Fulfilled")
                    submitRequest()
                } else {
                    showFragmentErrorToast(this, message)
                }
            }
        }
    }

    private fun onFulfillClick(view: View?) {
        fulfillSamples()
    }

    /**
     * Reloads the order by the orderPk the view model already holds. On failure the message is
     * shown and the screen is closed.
     */
    private fun submitRequest() {
        clearFragmentSubtitle(this)
        sampleRequestDetailsViewModel.loadOrder(sampleRequestDetailsViewModel.orderPk) { success, message ->
            if (getActivity() == null || view == null) return@loadOrder
            resetFragmentActionBar(this)
            if (success) {
                refreshViews()
            } else {
                showFragmentErrorToast(this, message)
                navigateUp(this)
            }
        }
    }

    /**
     * Makes the contact card visible. The address block and the arrow are shown or hidden by
     * hasAddress and hasLead, and the card becomes clickable only when a lead exists.
     */
    private fun bindRequestFields() {
        (findCachedView(ViewIds.leadCard) as CardView).visibility = View.VISIBLE
        (findCachedView(ViewIds.addressLayout) as LinearLayout?)?.visibility =
            if (sampleRequestDetailsViewModel.hasAddress()) View.VISIBLE else View.GONE
        (findCachedView(ViewIds.leadArrow) as ImageView?)?.visibility =
            if (sampleRequestDetailsViewModel.hasLead()) View.VISIBLE else View.GONE

        if (sampleRequestDetailsViewModel.hasLead()) {
            (findCachedView(ViewIds.leadCard) as CardView?)?.setOnClickListener {
                onLeadClick(it)
            }
        }

        (findCachedView(ViewIds.contactInitials) as TextView?)?.text = sampleRequestDetailsViewModel.contactInitials
        (findCachedView(ViewIds.contactName) as TextView?)?.text = sampleRequestDetailsViewModel.contactDisplayName
        ThemeStyler.applyStandardTextBook(findCachedView(ViewIds.contactName) as TextView?)
        (findCachedView(ViewIds.contactPhone) as TextView?)?.text = sampleRequestDetailsViewModel.contactPhone
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.contactPhone) as TextView?)
        (findCachedView(ViewIds.contactEmail) as TextView?)?.text = sampleRequestDetailsViewModel.contactEmail
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.contactEmail) as TextView?)
        // With no address the block is already hidden, so its text fields are not filled.
        if (!sampleRequestDetailsViewModel.hasAddress()) return
        (findCachedView(ViewIds.addressLine) as TextView?)?.text = sampleRequestDetailsViewModel.addressLine
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.addressLine) as TextView?)
        (findCachedView(ViewIds.cityRegionZip) as TextView?)?.text = sampleRequestDetailsViewModel.cityRegionZip
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.cityRegionZip) as TextView?)
        (findCachedView(ViewIds.countryCode) as TextView?)?.text = sampleRequestDetailsViewModel.countryCode
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.countryCode) as TextView?)
    }

    private fun onLeadClick(view: View?) {
        openLeadDetails()
    }

    /**
     * The product section is hidden, and binding stops, when the view model has no product.
     */
    private fun bindPageDetails() {
        (findCachedView(ViewIds.productSection) as RelativeLayout?)?.visibility =
            if (sampleRequestDetailsViewModel.hasProduct()) View.VISIBLE else View.GONE
        if (!sampleRequestDetailsViewModel.hasProduct()) return
        // The product image URL is passed as both the first and the second argument. The drawable
        // is set in the callback, which can run after the text below has been bound.
        ImageCache.loadImage(
            sampleRequestDetailsViewModel.productImageUrl,
            sampleRequestDetailsViewModel.productImageUrl,
            ImageCachedType.SAMPLE_PAGE
        ) { drawable: Drawable? ->
            (findCachedView(ViewIds.productImage) as ImageView?)?.setImageDrawable(drawable)
        }
        (findCachedView(ViewIds.productName) as TextView?)?.text = sampleRequestDetailsViewModel.productName
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.productName) as TextView?)
        (findCachedView(ViewIds.productPrice) as TextView?)?.text =
            (sampleRequestDetailsViewModel.productPrice + " " + this.getString(R.string.galderex_msrp))
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.productPrice) as TextView?)
        (findCachedView(ViewIds.productDescription) as TextView?)?.text =
            sampleRequestDetailsViewModel.productDescription
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.productDescription) as TextView?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sample_request_details, container, false)
    }


    /**
     * The cache is cleared after super.onDestroyView, so a view created later starts with fresh
     * lookups.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Home navigates up, and the result of super is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it outlives a view that is recreated while
        // the fragment itself remains.
        sampleRequestDetailsViewModel = ViewModelProviders.of(this).get(SampleOrderViewModel::class.java)
        (findCachedView(ViewIds.requestStatusCard) as CardView).visibility = View.GONE
        (findCachedView(ViewIds.leadCard) as CardView).visibility = View.GONE
        (findCachedView(ViewIds.fulfillButton) as Button).setOnClickListener {
            onFulfillClick(it)
        }
        // The two argument keys are handled independently. If both are present, the restored order
        // is bound first, and the load's callback binds again when it arrives.
        arguments?.run {
            getString("sampleRequestJson")?.let {
                sampleRequestDetailsViewModel.restoreOrder(it)
                refreshViews()
            }
        }
        arguments?.run {
            getString("samplePageLeadOrderPK")?.let {
                clearFragmentSubtitle(this@SampleRequestDetailsFragment)
                // The callback's message is ignored. A failure always shows the fixed
                // could-not-find text and closes the screen.
                sampleRequestDetailsViewModel.loadOrder(it) { success, _ ->
                    if (getActivity() == null || this@SampleRequestDetailsFragment.view == null) return@loadOrder
                    resetFragmentActionBar(this@SampleRequestDetailsFragment)
                    if (success) {
                        refreshViews()
                    } else {
                        showFragmentErrorToast(this@SampleRequestDetailsFragment, this@SampleRequestDetailsFragment.getString(R.string.galderex_couldnotfindsamplerequest))
                        navigateUp(this@SampleRequestDetailsFragment)
                    }
                }
            }
        }

    }

}
