/*
 * Shows a list of FAQ items in a RecyclerView, filled from the observable data of a FAQViewModel.
 * onViewCreated sets the action bar, attaches the adapter and a linear layout manager, shows the
 * host's progress dialog and then observes the view model. Each non-null list removes the dialog
 * and replaces the adapter's items. The home button asks the host to pop back, so the host must be
 * both an SMActivity and a MainActivity.
 */
package com.dornera.mainSDK.fragments

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.FAQAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.messages.FAQItem
import com.dornera.mainSDK.viewmodels.messages.FAQViewModel

class FAQFragment : SMFragment() {

    private lateinit var faqsViewModel: FAQViewModel
    /**
     * Created once per fragment instance with an empty list, and updateUI refills it in place.
     */
    private val adapter = FAQAdapter(activity, ArrayList())

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.faqs_title), true, true)

        faqsViewModel = ViewModelProviders.of(this).get(FAQViewModel::class.java)

        this.view!!.findViewById<RecyclerView>(AppResources.ViewIds.recycler_view_faq)?.adapter = adapter
        this.view!!.findViewById<RecyclerView>(AppResources.ViewIds.recycler_view_faq)?.layoutManager = LinearLayoutManager(activity)

        // Shown before observing, and removed only when a non-null list arrives, so a null
        // emission leaves the dialog on screen.
        activity?.let { (it as SMActivity).showMainProgressDialog() }

        // Observed with the fragment as lifecycle owner, so updates stop once the fragment's
        // lifecycle ends.
        faqsViewModel.getFaqItems().observe(this, Observer { items ->
            items?.let {
                activity?.let { (it as SMActivity).removeMainProgressDialog() }
                updateUI(it)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                activity?.let { (it as MainActivity).popBack() }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun updateUI(items: List<FAQItem>) {
        adapter.setItems(items)
    }
}
