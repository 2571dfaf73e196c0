/*
 * Lists shopping-cart product categories and opens CartProductsFragment for the tapped one,
 * passing the category as Gson JSON under "category". When the view is created, the list is first
 * filled from AppState's cached categories and then refreshed through ApiClient. A successful,
 * non-null response replaces the list and is saved back to the cache. The list object given to the
 * adapter at construction is changed in place, and each change is followed by
 * notifyDataSetChanged. The main progress dialog appears only when the list is still empty at
 * fetch time, meaning nothing was cached.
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
import com.dornera.mainSDK.adapters.CartCategoriesAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.models.shoppingcart.CartProductCategory
import com.dornera.mainSDK.network.ApiClient

class CartCategoriesFragment : SMFragment() {

    var categories:ArrayList<CartProductCategory> = ArrayList()
    /**
     * Built from the same list object that loadCache and getProductCategories later fill.
     */
    var adapter:CartCategoriesAdapter = CartCategoriesAdapter(categories)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cart_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.cartcategories_title), true, true)
        requireView().findViewById<ListView>(AppResources.ViewIds.lv).adapter = adapter

        // The row position indexes categories directly, so the adapter's rows must stay in the
        // same order as that list.
        requireView().findViewById<ListView>(AppResources.ViewIds.lv).setOnItemClickListener { parent, view, position, id ->

            categoryPressed(categories.get(position))

        }

        // Runs before the fetch so that cached entries make the list non-empty and suppress the
        // progress dialog. For example, 3 cached categories mean no dialog, while 0 means the
        // dialog is shown.
        loadCache()

        getProductCategories()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == android.R.id.home) {
            backPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    fun categoryPressed(category: CartProductCategory) {

        val bundle: Bundle = Bundle()
        // The whole category object is serialized, and CartProductsFragment receives it as a
        // string argument.
        bundle.putString("category", Gson().toJson(category))
        activity?.let { (it as MainActivity).present(CartProductsFragment(), bundle) }

    }

    fun backPressed() {
        // Hides the floating action button before popping back. Both calls assume the host is
        // MainActivity.
        activity?.let { (it as MainActivity).hideFAB(); it.popBack() }
    }

    fun getProductCategories() {

        val showLoader = categories.isEmpty()

        // Checking for loader bool will help showing the loader only for the first time, otherwise list
        // data will be loaded in the background.
        if (showLoader) {
            activity?.let { (it as SMActivity).showMainProgressDialog() }
        }

        // The progress dialog is removed at the start of every callback, even when showLoader was
        // false and no dialog was shown.
        ApiClient.fetchCartCategories() { response ->

            // remove the loader
            activity?.let { (it as SMActivity).removeMainProgressDialog() }


            if (response.success) { // service call successful
                // parse the data and load it onto the table view



                val responseData = response.data
                if (responseData != null) {

                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds CartProductCategory objects instead of generic maps.
                    val itemType = object : TypeToken<ArrayList<CartProductCategory>>() {

                    }.type

                    // response.data is turned into a JSON string with toString() and then parsed
                    // again by Gson.
                    val itemsJSON = responseData.toString()

                    val items: ArrayList<CartProductCategory> = Gson().fromJson(itemsJSON, itemType)

                    // Replaces the list instead of appending, so the entries loaded by loadCache
                    // give way to the server list.
                    categories.clear()
                    categories.addAll(items)
                    // Saves the server list so that the next loadCache starts from it.
                    AppState.saveCategories(items)

                }


            }

            // Also runs after a failed or empty response. In that case the list still holds
            // whatever loadCache put there.
            adapter.notifyDataSetChanged()

        }
    }

    /**
     * Overwrites the current contents with the cached categories, which may be an empty list.
     */
    fun loadCache() {
        categories.clear()
        categories.addAll(AppState.loadCategories())
        adapter.notifyDataSetChanged()
    }
}
