/*
 * Lists FAQ entries in a vertical RecyclerView. onViewCreated attaches the adapter and layout
 * manager, clears the subtitle, then observes the view model's FAQ list. Each non-null list resets
 * the action bar and replaces the adapter's items.
 */
package com.dornera.mainSDK.ui.fragments.FAQ

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.BaseFragment
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.messages.FAQItem
import faq.FaqViewModel
import faq.FaqAdapter
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ids.ViewIds

class FAQFragment : BaseFragment() {

    private lateinit var faqsViewModel: FaqViewModel

    /**
     * Built when the fragment is constructed, so the same adapter instance is attached again if
     * the view is recreated.
     */
    private val adapter = FaqAdapter(context, arrayListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navigateUp(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null emission is ignored, so the items already shown stay in place.
     */
    private fun onFaqsChanged (items: List<FAQItem>?) {
        if (items != null) {
            resetFragmentActionBar(this)
            submitFaqs(items)
        }
    }

    private fun submitFaqs (items: List<FAQItem>) {
        // Hands the adapter a mutable copy of the list, leaving the view model's list untouched.
        adapter.replaceItems(items.toMutableList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        faqsViewModel = ViewModelProviders.of(this).get(FaqViewModel::class.java)

        // requireView returns the view passed to this callback, so the lookup runs against the
        // inflated fragment_faq layout.
        val recyclerViewFaqs = requireView().findViewById<RecyclerView>(ViewIds.faqRecyclerView)

        recyclerViewFaqs?.adapter = adapter
        recyclerViewFaqs?.layoutManager = LinearLayoutManager(context)

        clearFragmentSubtitle(this)

        // Observed with the fragment itself as lifecycle owner; each emission is passed to
        // onFaqsChanged.
        faqsViewModel.getFaqs().observe(this) { items ->
            onFaqsChanged(items)
        }
    }
}
