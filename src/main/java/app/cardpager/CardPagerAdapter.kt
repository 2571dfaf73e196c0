/*
 * Shows one swipeable card per CardItemObject: instantiateItem inflates the card, sets its title
 * and starts an asynchronous image load whose callback scales the picture to the screen width.
 * Tapping a card sends that item's dataObject, its position and the adapter's cardMode to the
 * listener. setItems replaces the whole list and notifies the pager, and because getItemPosition
 * always answers POSITION_NONE, every page already built is destroyed and rebuilt after that
 * notification.
 */
package app.cardpager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.core.ImageCache
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.customcontrols.CardItemObject
import com.dornera.mainSDK.data.models.images.ImageCachedType
import java.util.ArrayList

/**
 * The click listener is held by each adapter instance, so every adapter calls the listener that
 * was last set on it.
 */
class CardPagerAdapter(private val context: Context, private val cardMode: Int) : PagerAdapter() {

    companion object Constants{
    }

    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(dataObject: Any?, position: Int, view: View, cardMode: Int)
    }

    private val items: ArrayList<CardItemObject> = ArrayList<CardItemObject>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }


    override fun getCount(): Int {
        return items.size
    }


    /**
     * POSITION_NONE makes the ViewPager treat every existing page as stale after
     * notifyDataSetChanged, so replaced items show up on pages already on screen.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }


    @SuppressLint("SetTextI18n")
    override fun instantiateItem(container: ViewGroup, positionIdx: Int): Any {
        val position = positionIdx
        val item = items[position]
        val baseView: View = LayoutInflater.from(context).inflate(R.layout.card_item_swipe, container, false)

        val ivCardLong = baseView.findViewById<View>(R.id.imageViewLong) as ImageView
        // The drawable must be set before fitImageWidth runs, because that method reads the
        // drawable's intrinsicWidth, and the MATRIX scale type is what makes the view draw with
        // the scaled matrix.
        ImageCache.loadImage(item.itemKey, item.imageUrl, ImageCachedType.NEWS) { imageFloat ->
            ivCardLong.setImageDrawable(imageFloat)

            fitImageWidth(ivCardLong)

            ivCardLong.scaleType = ImageView.ScaleType.MATRIX
        }

        val txtTitle = baseView.findViewById<View>(R.id.tvLong) as TextView
        txtTitle.text = "${item.title}"

        // The position is captured once, when the page is built, and is looked up in items only
        // when the click happens.
        baseView.setOnClickListener { view -> onCardClick(position, view)}

        container.addView(baseView)

        ThemeStyler.instance.applyButtonTextColorToView(txtTitle)

        return baseView
    }

    /**
     * This identity check works because instantiateItem returns the page's root view itself, which
     * is also why destroyItem can cast obj to View.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * The elements of newItems are copied into this adapter's own list, so the caller's list
     * object is not kept.
     */
    fun setItems(newItems: ArrayList<CardItemObject>){
        items.clear()
        if(newItems.isNotEmpty()){
            items.addAll(newItems)
        }

        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setListener(listener: OnItemClickListener) = setItemClickListener(listener)

    private fun onCardClick(position: Int, view: View) {
        listener?.onItemClick(items.get(position).dataObject, position, view, cardMode)
    }

    /**
     * The scale is screen width divided by the image's intrinsic width, applied to both axes: for
     * a 1080-pixel screen and a 540-pixel image the ratio is 2.0, which doubles the height as
     * well. postScale multiplies onto the matrix the view already has.
     */
    fun fitImageWidth(imageView:ImageView){

        val matrix: Matrix = imageView.imageMatrix
        val imageWidth = imageView.drawable.intrinsicWidth.toFloat()

        val screenWidth = context.resources.displayMetrics.widthPixels
        val scaleRatio = screenWidth / imageWidth
        matrix.postScale(scaleRatio, scaleRatio)

        imageView.imageMatrix = matrix
    }
}
