/*
 * Shows one sample page, passed in as JSON, and lets the user choose whether its samples are
 * fulfilled by the company or personally. onCreate loads the "samplePage" extra into the view
 * model and keeps the optional "lead" extra as the page key. Either option row sets
 * isCompanyFulfilledSamples on the view model's page. returnSelectedPage then exports the page as
 * JSON and returns it under "samplePage", with "lead" added only when a key was set.
 * GaldeRexActivity relays that result to its own caller.
 */
package com.dornera.mainSDK.ui.activities.SamplePageDetails

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.ImageCache
import app.core.ThemeStyler
import app.ids.ViewIds
import app.ui.setActionBarTitle
import androidx.lifecycle.ViewModelProviders
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import samples.SamplePageViewModel
import ui.BaseActivity

class SamplePageDetailsActivity : BaseActivity() {

    private lateinit var viewModel: SamplePageViewModel
    /**
     * Holds only views that were found, so an id missing from the layout is looked up again on
     * every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a view once and keeps it for later calls
    fun findCachedView(resId: Int): View? {
        if (!viewCache.containsKey(resId)) {
            val v = findViewById<View>(resId)
            if (v != null) viewCache[resId] = v
        }
        return viewCache[resId]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sample_page_details)
        setActionBarTitle(this, getString(R.string.galderex_samplepage))

        viewModel = ViewModelProviders.of(this).get(SamplePageViewModel::class.java)

        intent?.extras?.let { args ->
            args.getString("lead")?.let { viewModel.setPageKey(it) }
            // The details are bound only after the JSON is loaded, because bindPageDetails reads
            // the loaded page; with no such extra the details stay unbound.
            args.getString("samplePage")?.let { json ->
                viewModel.loadSamplePage(json)
                bindPageDetails()
            }
        }

        // Both option rows are wired whether or not a page was passed in.
        bindCorporateFulfilled()
        bindPersonallyFulfilled()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> this.closeActivity()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun markCompanyFulfilled() {
        // Company and personal fulfilment share this one flag: true here, false in
        // markPersonallyFulfilled.
        viewModel.getSamplePage().isCompanyFulfilledSamples = true
        returnSelectedPage()
    }

    private fun markPersonallyFulfilled() {
        viewModel.getSamplePage().isCompanyFulfilledSamples = false
        returnSelectedPage()
    }

    private fun returnSelectedPage() {
        // The result is set and the screen closed inside the export callback, so the caller gets
        // JSON that already holds the changed flag.
        viewModel.exportSamplePage { json ->
            val resultIntent = Intent()
            val args = Bundle()
            args.putString("samplePage", json)

            val pageKey = viewModel.getPageKey()
            // When no "lead" extra arrived, the result carries only "samplePage".
            if (pageKey != null) {
                args.putString("lead", pageKey)
            }

            resultIntent.putExtras(args)
            setResult(RESULT_OK, resultIntent)

            this.closeActivity()
        }
    }

    private fun bindCorporateFulfilled() {
        (findCachedView(ViewIds.corporateFulfilledTitle) as TextView?)?.text =
            getString(R.string.galderex_corporatefulfilledtitle)

        ThemeStyler.applyStandardTextBook(findCachedView(ViewIds.corporateFulfilledTitle) as TextView?)
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.corporateFulfilledDescription) as TextView?)

        (findCachedView(ViewIds.corporateFulfilledLayout) as RelativeLayout?)?.setOnClickListener {
            markCompanyFulfilled()
        }
    }

    private fun bindPersonallyFulfilled() {
        (findCachedView(ViewIds.personallyFulfilledTitle) as TextView?)?.text =
            getString(R.string.galderex_personallyfulfilledtitle)

        ThemeStyler.applyStandardTextBook(findCachedView(ViewIds.personallyFulfilledTitle) as TextView?)
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.personallyFulfilledDescription) as TextView?)

        (findCachedView(ViewIds.personallyFulfilledLayout) as RelativeLayout?)?.setOnClickListener {
            markPersonallyFulfilled()
        }
    }

    private fun bindPageDetails() {
        val page = viewModel.getSamplePage()

        // The callback puts the drawable into the image view whenever ImageCache delivers it,
        // keyed by the page name and URL under the SAMPLE_PAGE type.
        ImageCache.loadImage(page.name, page.imageUrl, ImageCachedType.SAMPLE_PAGE) { drawable ->
            (findCachedView(ViewIds.samplePageImage) as ImageView?)?.setImageDrawable(drawable)
        }
        (findCachedView(ViewIds.samplePageName) as TextView?)?.text = page.name ?: ""
        // A null name or description is shown as empty text rather than left as earlier content.
        ThemeStyler.applyStandardTextBook(findCachedView(ViewIds.samplePageName) as TextView?)

        (findCachedView(ViewIds.samplePageDescription) as TextView?)?.text = page.description ?: ""
        ThemeStyler.applyStandardTextColorBook(findCachedView(ViewIds.samplePageDescription) as TextView?)
    }
}
