/*
 * Shows one product image as a page of the detail gallery. newInstance stores the URL under
 * ARG_IMAGE_URL, onCreate reads it back into imageUrl, and onViewCreated asks ImageLoader to load
 * it with the CART cache type. The loaded drawable is then set on the img view.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.helpers.ImageLoader
import com.dornera.mainSDK.models.images.ImageCachedType

class CartProductDetailImageFragment : Fragment() {

    var imageUrl: String? = null

    /*
    LIFECYCLE
    */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments or the key, imageUrl stays null and is passed to ImageLoader
        // unchanged.
        arguments?.let {
            if (it.containsKey(ARG_IMAGE_URL)) {
                imageUrl = it.getString(ARG_IMAGE_URL)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart_product_detail_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback looks up the fragment's view again when it runs, so if the view is gone by
        // then, no image is set.
        ImageLoader.load(imageUrl, imageUrl, ImageCachedType.CART) {
            this@CartProductDetailImageFragment.view?.findViewById<ImageView>(
                ViewIds.img
            )?.setImageDrawable(it)
        }
    }

    companion object {
        const val  ARG_IMAGE_URL = "imageUrl"

        /**
         * Builds the arguments bundle that onCreate reads back, so page content comes back when
         * the fragment is re-created from its arguments.
         */
        fun newInstance(imageUrl: String): CartProductDetailImageFragment {
            val args = Bundle()
            args.putString(ARG_IMAGE_URL, imageUrl)
            val fragment = CartProductDetailImageFragment()
            fragment.setArguments(args)
            return fragment
        }
    }


}
