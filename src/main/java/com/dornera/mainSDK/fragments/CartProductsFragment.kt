/*
 * Shows the products of one shopping cart category and opens a detail screen for the one tapped.
 * onCreate decodes the category from the JSON string under the "category" argument. onViewCreated
 * binds the list view, wires taps and then asks ApiClient for that category's products by name.
 * The response refills products and the adapter is told to redraw. The category must be parsed
 * before the view is created, because a missing category or name means no request is made.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.ProductAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.models.shoppingcart.CartProduct
import com.dornera.mainSDK.models.shoppingcart.CartProductCategory
import com.dornera.mainSDK.network.ApiClient

class CartProductsFragment : SMFragment() {
    var category: CartProductCategory? = null
    var products = ArrayList<CartProduct>()
    /**
     * products is only changed in place (clear and add), never reassigned, and each change is
     * followed by notifyDataSetChanged.
     */
    var adapter = ProductAdapter(products)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            if (it.containsKey("category")) {
                category = Gson().fromJson(it.getString("category"), CartProductCategory::class.java)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cart_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.cartproducts_title), true, true)

        this.view!!.findViewById<ListView>(AppResources.ViewIds.lv).adapter = adapter
        // The tapped position indexes products directly, so rows must keep the same order as
        // products.
        this.view!!.findViewById<ListView>(AppResources.ViewIds.lv).setOnItemClickListener { parent, view, position, id ->
            productPressed(products[position])
        }
        // Runs each time the view is created, so every new view triggers a fresh fetch.
        getProductsByCategory()

    }

    override fun onResume() {
        super.onResume()
        // Redraws the rows from the current products list each time the fragment resumes.
        adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar home button pops back, and the item is still passed on to super.
        if (item?.itemId == android.R.id.home) {
            backPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    //Region Actions

    fun productPressed(product: CartProduct) {
        val bundle = Bundle()
        // The product is passed as JSON under the "product" key, the same way the category arrives
        // here.
        bundle.putString("product", Gson().toJson(product))
        (activity as MainActivity?)?.present(CartProductDetailFragment(), bundle)
    }


    fun backPressed() {
        (activity as MainActivity?)?.popBack()
    }

    //EndRegion

    //region Modules

    //region Getting Products
    private fun getProductsByCategory() {
        // If either category or its name is null, nothing runs: no progress dialog and no request.
        category?.name?.let {
            (activity as SMActivity?)?.showMainProgressDialog()
            ApiClient.EventApi.getProductsByCategory(it) { response: WebAPIResponse ->
                (activity as SMActivity?)?.removeMainProgressDialog()
                // The list is cleared before the success check, so a failed response or null data
                // leaves an empty list.
                products.clear()
                if (response.success) {
                    val data = response.data
                    if (data != null) {
                        // data is turned back into a JSON string and parsed as a list of
                        // CartProduct.
                        val responseProducts = Gson().fromJson<ArrayList<CartProduct>>(data.toString(), object : TypeToken<ArrayList<CartProduct>>() {
                        }.type)
                        for (prod in responseProducts) {
                            // Every fetched product starts at quantity 1, whatever the server
                            // sent.
                            prod.quantity = 1
                            products.add(prod)
                        }
                    }
                }
                adapter.notifyDataSetChanged()

            }


        }
    }
    //endregion

    // endregion
}
