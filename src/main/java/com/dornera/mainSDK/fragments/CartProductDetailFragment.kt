/*
 * Shows one shopping-cart product that arrives as a JSON fragment argument: its title,
 * description, price, a list of extensions, and a paged image gallery with radio-button dots that
 * follow the current page. onCreate decodes the product, and onViewCreated wires the list, dots,
 * pager and add button before calling customizeView and showProduct. onResume then sets the add
 * button from CartStore contents and the product's coming-soon flag. Tapping an extension opens a
 * WebViewFragment with the extension's value wrapped in styled HTML. The add button puts the
 * product in CartStore and records an analytics event.
 */
package com.dornera.mainSDK.fragments

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.ExtensionListAdapter
import com.dornera.mainSDK.helpers.AnalyticsTracker
import com.dornera.mainSDK.helpers.AppConfig
import com.dornera.mainSDK.helpers.CartStore
import com.dornera.mainSDK.helpers.ViewStyler
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.shoppingcart.CartProduct
import com.dornera.mainSDK.models.shoppingcart.CartProductExtension

class CartProductDetailFragment : SMFragment() {
    /**
     * Filled only in onCreate from ARG_PRODUCT; while it is null, onViewCreated skips all list,
     * gallery and button wiring, and showProduct leaves the text views as laid out.
     */
    var product: CartProduct? = null
    /**
     * Set at the end of onViewCreated so customizeView, which looks up views, does nothing if
     * called earlier.
     */
    private var isFragmentViewCreated = false

    /*
    LIFECYCLE
    */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument is a JSON string that Gson maps onto CartProduct; without the key, product
        // stays null.
        arguments?.let {
            if (it != null && it.containsKey(ARG_PRODUCT)) {
                val json = it.getString(ARG_PRODUCT)
                val gson = Gson()
                product = gson.fromJson(json, CartProduct::class.java)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart_product_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(product?.name, true, true)

        val p = product
        p?.let { product ->
            val list = product.extensions
            val view1 = requireView().findViewById<ListView>(ViewIds.lv)
            view1?.setAdapter(ExtensionListAdapter(list))
            // Runs after the adapter is set, because setListViewHeightBasedOnChildren returns
            // unchanged when the list has no adapter.
            setListViewHeightBasedOnChildren(requireView().findViewById<ListView>(ViewIds.lv))
            // The click position indexes product.extensions, the same list given to the adapter,
            // so row and extension line up.
            requireView().findViewById<ListView>(ViewIds.lv)?.setOnItemClickListener { adapterView, view1, position, id ->
                extensionPressed(product.extensions.get(position))
            }
            // One dot per full image, with ids equal to the image indices: 3 images give dots 0, 1
            // and 2, and no images add no dots. Dots are disabled so only page changes move the
            // selection.
            for (i in 0..product.fullImages.size - 1) {
                val rb = RadioButton(activity)
                rb.setEnabled(false)
                rb.setId(i)
                val layoutParams = RadioGroup.LayoutParams(activity, null)
                layoutParams.setMargins(0, 0, 10, 0)
                layoutParams.width = 20
                layoutParams.height = 20
                rb.setLayoutParams(layoutParams)
                // The dot's look comes from the button_selector background; the radio button's own
                // drawable is cleared.
                rb.setButtonDrawable(StateListDrawable())
                rb.setBackground(resources.getDrawable(R.drawable.button_selector))
                rb.setButtonDrawable(null)
                requireView().findViewById<RadioGroup>(ViewIds.rg)?.addView(rb)

                // Checks the first dot to match the pager, which opens on page 0.
                if (i == 0) {
                    requireView().findViewById<RadioGroup>(ViewIds.rg)?.check(
                        requireView().findViewById<RadioGroup>(
                            ViewIds.rg
                        ).getChildAt(i).id
                    )
                }

                val activity1 = activity
                activity1?.let {
                    // The adapter reads the same product, so the page count equals the number of
                    // dots added above.
                    val adapterViewPager = ImagePagerAdapter(childFragmentManager)
                    requireView().findViewById<ViewPager>(ViewIds.vp)?.setAdapter(adapterViewPager)
                    requireView().findViewById<ViewPager>(ViewIds.vp)?.addOnPageChangeListener(object  : OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        // The page index equals the dot's child index in the RadioGroup, so page 2
                        // checks the third dot.
                        override fun onPageSelected(position: Int) {
                            requireView().findViewById<RadioGroup>(ViewIds.rg)?.check(
                                requireView().findViewById<RadioGroup>(
                                    ViewIds.rg
                                ).getChildAt(position).id
                            )
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                        }
                    })
                }
            }

            requireView().findViewById<Button>(ViewIds.btn_add_cart)?.setOnClickListener { addToCartPressed() }

        }
        // The flag is set before customizeView and showProduct, which both need the inflated view.
        isFragmentViewCreated = true
        customizeView()
        showProduct()
    }

    override fun onResume() {
        super.onResume()

        val activity1 = activity
        activity1?.let {
            (it as MainActivity).showFAB()
        }
        // Linear scan of CartStore.items by id; any match means the product is already in the
        // cart.
        var notAdded = true
        if (CartStore.items != null) {
            for (i in 0..CartStore.items?.size!! - 1) {
                if (product?.id == CartStore.items?.get(i)?.id) {
                    notAdded = false
                }
            }
        }
        // A missing cart or no match gives an enabled, opaque "add to cart" button; otherwise it
        // is dimmed, disabled and labelled as added.
        if (CartStore.items == null || notAdded) {
            requireView().findViewById<Button>(ViewIds.btn_add_cart).setEnabled(true)
            requireView().findViewById<Button>(ViewIds.btn_add_cart).setAlpha(1f)
            requireView().findViewById<Button>(ViewIds.btn_add_cart).setText(getString(R.string.shoppingcart_addtocart))
        } else {
            requireView().findViewById<Button>(ViewIds.btn_add_cart).setAlpha(0.5f)
            requireView().findViewById<Button>(ViewIds.btn_add_cart).setEnabled(false)
            requireView().findViewById<Button>(ViewIds.btn_add_cart).setText(getString(R.string.shoppingcart_added))
        }

        // Runs after the cart check, so a coming-soon product always ends with the coming-soon
        // button, whatever the cart holds.
        product?.let {
            if (product!!.isComingSoon) {
                setComingSoonButton(requireView().findViewById<Button>(ViewIds.btn_add_cart))
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The up arrow pops back through MainActivity, and the call then still falls through
            // to super for the return value.
            android.R.id.home -> backPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds WebViewFragment arguments: formattedHtml only when the extension has a value, the
     * title as name, and zoom and viewport flags, then presents it through MainActivity.
     */
    fun extensionPressed(extension: CartProductExtension) {
        val args = Bundle()
        extension.value?.let {
            args.putString("formattedHtml", formatHTMLExtension(it))
        }
        args.putString("name", extension.title)
        args.putBoolean("enableZoom", true)
        args.putBoolean("disableUseWideViewPort", true)
        val activity1 = activity
        activity1?.let {
            (it as MainActivity).present(WebViewFragment(), args)
        }
    }

    /**
     * Leaves the button in the same dimmed, disabled, "added" state that onResume shows for a
     * product already in CartStore, then tracks one add-to-cart event.
     */
    fun addToCartPressed() {
        product?.let { product ->
            CartStore.add(product)
        }
        requireView().findViewById<Button>(ViewIds.btn_add_cart).setAlpha(0.5f)
        requireView().findViewById<Button>(ViewIds.btn_add_cart).setEnabled(false)
        requireView().findViewById<Button>(ViewIds.btn_add_cart).setText(getString(R.string.shoppingcart_added))
        AnalyticsTracker.track(AnalyticsTracker.ADDTOCART, 1, null, null)
    }

    fun backPressed() {
        val activity1 = activity
        activity1?.let {
            (it as MainActivity).popBack()
        }
    }

    /*
    VIEW LOGIC
    */
    fun customizeView() {
        if (!isFragmentViewCreated) {
            return
        }

        ViewStyler.styleButton(requireView().findViewById<Button>(ViewIds.btn_add_cart))
        ViewStyler.styleText(
            requireView().findViewById<TextView>(
                ViewIds.tv_title
            )
        )
        ViewStyler.styleText(
            requireView().findViewById<TextView>(
                ViewIds.tv_description
            )
        )
    }

    fun showProduct() {
        product?.let { product ->
            product.name?.let {
                requireView().findViewById<TextView>(ViewIds.tv_title).setText(it)
            }

            product.description?.let {
                requireView().findViewById<TextView>(ViewIds.tv_description).setText(it)
            }

            // A null currency or price becomes an empty string: "$" and "19.99" show "$19.99", and
            // with both null the price view is set to empty text.
            val currency = if (product.currency != null) product.currency else ""
            val amount = if (product.getStringPrice() != null) product.getStringPrice() else ""

            requireView().findViewById<TextView>(ViewIds.tv_price).setText("$currency$amount")

        }
    }

    /**
     * Makes the list as tall as all its rows so it does not scroll by itself. Each row comes from
     * the adapter, reusing the previous row as convertView, is measured with unspecified height,
     * and the heights are summed. Dividers are added between rows: 3 rows of 48px with a 2px
     * divider give 48*3 + 2*2 = 148.
     */
    private fun setListViewHeightBasedOnChildren(listView: ListView) {
        val listAdapter: ListAdapter = listView.adapter
                ?: // pre-condition
                return
        var totalHeight = 0
        val desiredWidth = MeasureSpec.makeMeasureSpec(listView.width, MeasureSpec.UNSPECIFIED)
        var view: View? = null
        for (i in 0..listAdapter.count - 1) {
            view = listAdapter.getView(i, view, listView)
            // Only the first row gets layout params here; the rows after it reuse that view.
            if (i == 0) view!!.layoutParams =
                ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            view!!.measure(desiredWidth, MeasureSpec.UNSPECIFIED)
            totalHeight += view.measuredHeight
        }
        val params = listView.layoutParams
        params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
        listView.layoutParams = params
    }

    /**
     * Same dimmed, disabled look as the added state, but with a fixed "Coming Soon" label.
     */
    private fun setComingSoonButton(button: Button) {
        button.setAlpha(0.5f)
        button.setEnabled(false)
        button.setText("Coming Soon")
    }

    /**
     * Wraps an extension's HTML body in a full document whose style sets an 8px margin, the
     * OpenSans font and the text colour from AppConfig.
     */
    private fun formatHTMLExtension(html: String): String {

        val style = "<style>html, body { margin:8px; font-family:'OpenSans'; color:" + AppConfig.AppUtils.textColor() + ";} </style>"

        return "<html><head>$style</head><body>$html</body></html>"
    }

    /**
     * Inner class so it reads the fragment's current product; each page is a
     * CartProductDetailImageFragment for the full image at that index.
     */
    private inner class ImagePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return createFragment(position)
        }

        fun createFragment(num: Int): CartProductDetailImageFragment {
            if (product != null) {
                return CartProductDetailImageFragment.newInstance(product!!.fullImages[num])
            }
            // Without a product, the page has no arguments and its imageUrl stays null.
            return CartProductDetailImageFragment()
        }

        /**
         * Reports 0 pages when there is no product or no image list, so the pager shows nothing.
         */
        override fun getCount(): Int {
            if (product != null) {
                if (product?.fullImages != null) {
                    return product!!.fullImages.size
                }
            }
            return 0
        }
    }

    companion object {
        const val ARG_PRODUCT = "product"
    }
}
