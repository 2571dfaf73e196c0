/*
 * Supplies a ViewPager with one page per card, each showing the card's title and an image loaded
 * by its key and URL. The page view itself is the key object the pager tracks: instantiateItem
 * adds it to the container and returns it, isViewFromObject compares by identity, and destroyItem
 * removes it. Taps are forwarded, with the adapter's refCode, to the single listener set through
 * setOnItemClickListener. Once an image arrives, it is scaled by the screen width over the image's
 * intrinsic width.
 */
package com.dornera.mainSDK.adapters

import android.content.Context
import android.graphics.Matrix
import androidx.viewpager.widget.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.customcontrols.CardItemObject
import com.dornera.mainSDK.models.images.ImageCachedType

class ShareCardSwipeAdapter(var context: Context, var dataArray: ArrayList<CardItemObject>, val refCode: Int) : PagerAdapter(){

    // Each adapter keeps its own listener, which goes with the adapter.
    private var mClickListenerSwipe: SwipeItemClickListener? = null

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Identity comparison works because instantiateItem returns the inflated view itself as
        // the page key.
        return view === obj
    }

    interface SwipeItemClickListener {
        fun onSwipeItemClick(dataObject: Any?, position: Int, view: View, refCode: Int)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val item = dataArray[position]

        val mLayoutInflater = LayoutInflater.from(context)
        val itemView = mLayoutInflater.inflate(R.layout.card_item_swipe, container, false)

        val imageView = itemView.findViewById<View>(R.id.imageViewLong) as ImageView
        ImageLoader.load(item.itemKey,item.imageUrl, ImageCachedType.NEWS) { drawable ->
            imageView?.setImageDrawable(drawable)
            // Resizing has to follow setImageDrawable, because the ratio is taken from the new
            // drawable's intrinsic width.
            resizeImageTopCrop(imageView)
            imageView?.setScaleType(ImageView.ScaleType.MATRIX);
        }


        val textView = itemView.findViewById<View>(R.id.tvLong) as TextView
        textView.text = item.title.toString()

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The list is read again at tap time, so the object passed is whatever sits at
                // that position then. With no listener set, taps do nothing.
                mClickListenerSwipe?.onSwipeItemClick(dataArray[position].dataObject, position, view, refCode)
            }
        })

        container.addView(itemView)

        ViewStyler.styleCardText(textView)

        return itemView
    }

    override fun getCount(): Int {
        return dataArray.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    fun setOnItemClickListener(onItemClickListener: SwipeItemClickListener){
        // Only one listener is held; a later call replaces the earlier one.
        mClickListenerSwipe = onItemClickListener
    }

    fun resizeImageTopCrop (imageView: ImageView) {
        var matrix: Matrix = imageView.imageMatrix
        var imageWidth: Float = imageView.drawable.intrinsicWidth.toFloat()

        // Example: a 1080 px wide screen and a 540 px wide image give a ratio of 2.0, applied to
        // both axes so the aspect ratio is kept.
        val scaleRatio: Float = context.resources.displayMetrics.widthPixels / imageWidth

        // postScale multiplies onto the current image matrix rather than replacing it.
        matrix.postScale(scaleRatio,scaleRatio)
        imageView.setImageMatrix(matrix)
    }

    //  prevention a glitch whereby notifyDataSetChanged no longer reloads the pager view
    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager treat every page as gone on each notifyDataSetChanged, so
        // all pages are destroyed and rebuilt from the current list.
        return PagerAdapter.POSITION_NONE;
    }

}
