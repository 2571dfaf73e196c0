/*
 * Lets the user choose between retail and wholesale carts. Retail presents CartCategoriesFragment
 * with no arguments. Wholesale only shows a "coming soon" alert, closed by DismissClickListener.
 * updateUI loads the same moreShoppingCart image into both option icons.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.models.images.ImageCachedType

class CartSelectionFragment : SMFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cart_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.carttype_title), true, true)
        // The safe call means a layout without this id just gets no click listener and does not
        // crash.
        this.view!!.findViewById<LinearLayout>(AppResources.ViewIds.ll_retail)?.setOnClickListener {
            retailPressed()
        }
        this.view!!.findViewById<LinearLayout>(AppResources.ViewIds.ll_wholesale)?.setOnClickListener {
            wholesalePressed()
        }

        updateUI()
        customizeView()

    }

    /**
     * Home pops back first, and the item is then still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            (activity as MainActivity?)?.popBack()
        }
        return super.onOptionsItemSelected(item)
    }

    //Region Actions
    fun retailPressed(){
        (activity as MainActivity?)?.present(CartCategoriesFragment(),null)

    }

    fun wholesalePressed(){
        // activity!! throws if the fragment is no longer attached when this runs.
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.general_comingsoon))
        builder.setMessage(getString(R.string.carttype_wholesaleunavailable))
        // One shared listener object is used, and its only action is to dismiss the dialog.
        builder.setPositiveButton(getString(R.string.general_ok), DismissClickListener)
        builder.show()
    }

    //EndRegion

    //region UpdateUI
    fun updateUI() {
        // The callback looks the view up again with a safe call, so if the view is gone when
        // loading finishes, the image is dropped.
        ImageLoader.loadImage(AppConfig.getAppContext(), AppConfig.getImageLinks().moreShoppingCart, ImageCachedType.APPTHEME) { drawable ->
            view?.findViewById<ImageView>(AppResources.ViewIds.img_retail)?.setImageDrawable(drawable)
        }
        ImageLoader.loadImage(AppConfig.getAppContext(), AppConfig.getImageLinks().moreShoppingCart, ImageCachedType.APPTHEME) { drawable ->
            view?.findViewById<ImageView>(AppResources.ViewIds.img_wholesale)?.setImageDrawable(drawable)
        }
    }
    //endregion

    //region UI
    private fun customizeView(){


    }
    //endregion
}
