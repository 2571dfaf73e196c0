/*
 * Shows one lead order: its number, date, total and the list of its products. onViewCreated parses
 * the order from the JSON "order" argument and copies its products into the list behind
 * productsAdapter. It then attaches the adapter, styles the labels, binds the summary, hides the
 * secondary card and refreshes the items. The order must be parsed before productsAdapter is first
 * used, because the lazy adapter captures the order number when it is created.
 */
package com.dornera.mainSDK.ui.fragments.LeadOrderDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.core.ThemeStyler
import app.format.DateUtils
import app.ids.ViewIds
import app.orders.OrderDetailAdapter
import app.ui.navigateUp
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.LeadOrder
import com.dornera.mainSDK.data.models.contacts.LeadOrderProdcut
import java.text.DecimalFormat
import ui.BaseFragment

class LeadOrderDetailFragment : BaseFragment() {
    private var order: LeadOrder? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val products = arrayListOf<LeadOrderProdcut>()
    /**
     * Created on first use with the order number, or 0 when no order was parsed; that first use
     * comes in onViewCreated, after parsing.
     */
    private val productsAdapter by lazy { OrderDetailAdapter(order?.order ?: 0L, products) }

    private fun applyTextStyles() {
        val styler = ThemeStyler
        styler.applyStandardTextColor(findCachedView(ViewIds.orderNumberLabel) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.orderNumberText) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.orderDateLabel) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.orderDateText) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.orderTotalLabel) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.orderTotalText) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.detailsTitleText) as? TextView)
        styler.applyStandardTextColor(findCachedView(ViewIds.orderItemsLabel) as? TextView)
    }

    private fun bindOrderSummary() {
        (findCachedView(ViewIds.orderNumberLabel) as? TextView)?.text =
            getString(R.string.leadorders_ordernumber)
        (findCachedView(ViewIds.orderNumberText) as? TextView)?.text =
            order?.order.toString()

        // Shows an empty string when the formatter returns null.
        val orderDate = DateUtils.formatIsoToSlashDate(order?.date) ?: ""

        (findCachedView(ViewIds.orderDateLabel) as? TextView)?.text =
            getString(R.string.leadorders_orderdate)

        (findCachedView(ViewIds.orderDateText) as? TextView)?.text =
            orderDate

        (findCachedView(ViewIds.orderTotalLabel) as? TextView)?.text =
            getString(R.string.leadorders_ordertotal)

        // Stays null unless parsing succeeds; null selects the raw-text branch below.
        var formattedTotal: Double? = null

        try {
            order?.total?.let { totalStr ->
                // Skip the leading currency symbol before parsing.
                val numericPart = totalStr.substring(1, totalStr.length).toDouble()
                formattedTotal = DecimalFormat("#.##")
                    .format(numericPart)
                    .toDouble()
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: StringIndexOutOfBoundsException) {
            e.printStackTrace()
        }

        if (formattedTotal != null) {
            (findCachedView(ViewIds.orderTotalText) as? TextView)?.text =
                "$$formattedTotal"
        } else {
            (findCachedView(ViewIds.orderTotalText) as? TextView)?.text =
                order?.total ?: ""
        }
    }

    private fun bindOrderItems() {
        findCachedView(ViewIds.orderItemsLabel)?.let { view ->
            if (view is TextView) {
                view.text = getString(R.string.leadorderdetails_orderitems)
            }
        }

        // Redraws the list from the products copied in onViewCreated.
        productsAdapter.notifyDataSetChanged()
    }

    private fun hideCardView() {
        findCachedView(ViewIds.secondaryCard)?.let { view ->
            if (view is CardView) {
                view.visibility = View.GONE
            }
        }
    }

    private fun bindViews() {
        bindOrderSummary()
        hideCardView()
        bindOrderItems()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_lead_order_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let { bundle ->
            if (bundle.containsKey("order")) {
                try {
                    // A parse failure keeps the previous order value, which is null on first
                    // display, so the product list stays empty.
                    order = Gson().fromJson(bundle.getString("order"), LeadOrder::class.java)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // Cleared before refilling, so a recreated view does not list products twice.
                products.clear()
                order?.let { _order ->
                    products.addAll(_order.products)
                }
            }
        }

        findCachedView(ViewIds.listView)?.let { view ->
            if (view is ListView) {
                // First access to productsAdapter, so the lazy adapter is built here with the
                // order just parsed.
                view.adapter = productsAdapter
            }
        }

        // Runs after the order is parsed and the adapter attached, because binding reads both.
        applyTextStyles()
        bindViews()
    }

    // Looks a view up once and keeps it until the view is destroyed.
    fun findCachedView(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) return cached
        // Views are found only after onCreateView; before that, nothing is cached and null is
        // returned.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}
