/*
 * Shows the details of one lead order passed as a JSON string under the "order" argument.
 * onViewCreated decodes it with Gson, copies its products into the list the lazily built
 * OrderProductAdapter wraps, binds that adapter to the list view, then styles and fills the
 * fields. Filling runs in a fixed order: order number, date and total first, then the shipping
 * card is hidden, and last the adapter redraws the products. Every lookup goes through the
 * fragment's view with view!!, so these steps need the layout inflated by onCreateView.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import androidx.cardview.widget.CardView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.OrderProductAdapter
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.contacts.LeadOrder
import com.dornera.mainSDK.models.contacts.LeadOrderProdcut
import com.dornera.mainSDK.util.DateUtils

import java.text.DecimalFormat

class LeadOrderDetailFragment : SMFragment() {

    var order: LeadOrder? = null
    val orderProducts: ArrayList<LeadOrderProdcut> = ArrayList()
    /**
     * Created on first use, after arguments are read in onViewCreated, so the adapter gets the
     * order number; it is 0L only when no order was passed.
     */
    val adapter by lazy { OrderProductAdapter(order?.order ?: 0L, orderProducts) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_order_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.leadorderdetails_title), true, true)

        val args = arguments
        if (args != null) {
            // Without an "order" key, order stays null and the product list stays empty, but the
            // screen still shows its titles.
            if (args.containsKey("order")) {
                order = Gson().fromJson(args.getString("order"), LeadOrder::class.java)
                // Products are refilled into the list the adapter holds, so the adapter
                // picks them up after notifyDataSetChanged.
                orderProducts.clear()
                order?.let { orderProducts.addAll(it.products) }
            }

        }

        // Reading adapter here is what creates it, so it captures the order number decoded just
        // above; if the list view is not found, no adapter is set.
        this.view!!.findViewById<ListView>(AppResources.ViewIds.lv)?.adapter = adapter
        customizeUI()
        updateUI()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            // The back arrow pops this fragment through the host activity, which must be a
            // MainActivity; the event still goes on to the superclass.
            activity?.let { (it as MainActivity).popBack() }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun customizeUI() {
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_number_title))
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_number))
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_date_title))
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_date))
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_total_title))
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_total))
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_ship_title))
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_items_title))
    }

    private fun updateUI() {
        updateOrderDetailUI()
        updateOrderShipUI()
        updateOrderItemsUI()
    }

    private fun updateOrderDetailUI() {
        view!!.findViewById<TextView>(AppResources.ViewIds.tv_number_title)?.text =
                getString(R.string.leadorders_ordernumber)
        view!!.findViewById<TextView>(AppResources.ViewIds.tv_number)?.text =
                order?.order.toString()

        // If formatDate returns null, the date field is left empty.
        val creationDate: String = DateUtils.formatDate(order?.date) ?: ""
        view!!.findViewById<TextView>(AppResources.ViewIds.tv_date_title)?.text =
                getString(R.string.leadorders_orderdate)
        view!!.findViewById<TextView>(AppResources.ViewIds.tv_date)?.text = creationDate

        view!!.findViewById<TextView>(AppResources.ViewIds.tv_total_title)?.text =
                getString(R.string.leadorders_ordertotal)
        // The total text is taken to start with one currency character, which substring drops
        // before parsing; the number is rounded to at most two decimals and parsed back. For
        // example "$19.999" gives "19.999", is formatted as "20" and becomes 20.0, which is shown
        // as "$20.0".
        var total: Double? = null
        try {
            order?.total?.let {
                total = DecimalFormat("#.##").format(it.substring(1, it.length).toDouble())
                        .toDouble()
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: StringIndexOutOfBoundsException) {
            e.printStackTrace()
        }

        // When parsing failed, the raw total text is shown unchanged, or nothing when there is no
        // order or no total.
        if (total != null) {
            view!!.findViewById<TextView>(AppResources.ViewIds.tv_total)?.text = "$$total"
        } else {
            view!!.findViewById<TextView>(AppResources.ViewIds.tv_total)?.text = order?.total ?: ""
        }
    }

    private fun updateOrderShipUI() {
        // The shipping card is always hidden; no shipping data is read.
        view!!.findViewById<CardView>(AppResources.ViewIds.cv_ship)?.visibility = View.GONE
    }

    private fun updateOrderItemsUI() {
        view!!.findViewById<TextView>(AppResources.ViewIds.tv_items_title)?.text =
                getString(R.string.leadorderdetails_orderitems)

        // Redraws the product rows, which onViewCreated already put into the shared list.
        adapter.notifyDataSetChanged()
    }
}
