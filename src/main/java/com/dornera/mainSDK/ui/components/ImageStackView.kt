/*
 * Shows up to ten images as an overlapping diagonal stack, with a progress bar that stays visible
 * until each image has loaded. Call setSizeType before setItems, since it fixes the side length
 * and the margin step that setItems reads when building each ImageView's layout params. Each image
 * is offset by its index times the margin step, and every load callback feeds a shared counter
 * that hides the bar.
 */
package com.dornera.mainSDK.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.core.ImageCache
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType

class ImageStackView : RelativeLayout {
    private lateinit var root : RelativeLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var imagesStack: RelativeLayout
    /**
     * Offset step in pixels between stacked images; setSizeType replaces it with another dimension
     * resource.
     */
    private var marginSize = resources.getDimension(R.dimen.image_stack_view_margin).toInt()
    /**
     * Count of load callbacks received; it carries over between setItems calls and returns to 0
     * only when the bar hides.
     */
    private var progress = 0

    /**
     * Side length of each image in pixels; -1 equals LayoutParams.MATCH_PARENT, so in RECTANGLE
     * mode each image fills the stack.
     */
    var size = -1

    enum class SizeType {
        RECTANGLE,
        SQUARE,
        SMALL_SQUARE
    }

    companion object {
        private const val maxItems = 10
        private const val squareFactor = 6
        private const val smallSquareFactor = 3
    }


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val view = LayoutInflater.from(context).inflate(R.layout.image_stack_view_item, this, true)
        root = view.findViewById(R.id.root_image_stack_view)
        progressBar = view.findViewById(R.id.image_stack_view_progress_bar)
        imagesStack = view.findViewById(R.id.rl_images_stack)
    }

    fun setItems(items : ArrayList<String>){
        progressBar.visibility = View.VISIBLE
        val newlist = ArrayList<String>()
        // Only the first maxItems entries are kept; an empty list adds no views and gets no
        // callbacks, so the bar stays visible.
        if(items.size> maxItems){
            for(index in 0 until maxItems){
                newlist.add(items[index])
            }
        }
        else{
            newlist.addAll(items)
        }
        // Added in reverse so the first item ends up on top of the stack
        for(index in newlist.indices.reversed()) {
            val hash = newlist[index]
            val itemImage = ImageView(context)
            itemImage.scaleType = ImageView.ScaleType.CENTER_CROP
            val params = LayoutParams(
                size, //width
                size //height
            )
            params.addRule(ALIGN_PARENT_BOTTOM)
            params.addRule(ALIGN_PARENT_START)
            // With n items and step m, index i gets left and bottom i*m, and top and right
            // (n-i-1)*m. For n=3, m=10, index 0 gets 0,20,20,0 and index 2 gets 20,0,0,20, so
            // later indices sit further right and up.
            params.setMargins(
                getLeftOffset(index),
                getTopOffset(index, newlist.size),
                getRightOffset(index, newlist.size),
                getBottomOffset(index)
            )
            itemImage.layoutParams = params
            // The item string is passed as both cache arguments; each callback sets the drawable
            // and counts toward hiding the bar.
            ImageCache.loadImage(hash, hash, ImageCachedType.GENERAL) { newImage ->
                itemImage.setImageDrawable(newImage)
                advanceProgress(newlist.size)
            }
            imagesStack.addView(itemImage)
        }
    }

    /**
     * The bar hides once progress reaches progressTotal, so with n images it
     * stays visible until n callbacks arrive.
     */
    private fun advanceProgress(progressTotal: Int){
        progress++
        if(progress >= progressTotal) {
            progress = 0
            progressBar.visibility = View.GONE
        }
    }

    private fun getBottomOffset(index: Int): Int{
        return index *  marginSize
    }

    private fun getRightOffset(index: Int, total: Int): Int{
        return ((total * marginSize) - ((index+1) * marginSize))
    }

    private fun getLeftOffset(index: Int): Int{
        return index *  marginSize
    }

    private fun getTopOffset(index: Int, total: Int): Int{
        return (total * marginSize) - ((index+1) * marginSize)
    }

    private fun getRootHeight() : Int {
        return root.height
    }

    private fun getRootWidth() : Int{
        return root.width
    }

    /**
     * Matches size against the current margin times each factor; any size that matches neither,
     * including -1, reports RECTANGLE.
     */
    fun getSizeType(): SizeType{
        return if(size== -1){
            SizeType.RECTANGLE
        } else if(size== (marginSize* squareFactor)){
            SizeType.SQUARE
        } else if(size== (marginSize* smallSquareFactor)){
            SizeType.SMALL_SQUARE
        } else
            SizeType.RECTANGLE
    }

    fun setSizeType(type: SizeType){
        when(type) {
            SizeType.RECTANGLE -> {
                size = -1
                val targetResource = R.dimen.image_stack_view_margin
                marginSize = resources.getDimension(targetResource).toInt()
            }

            SizeType.SQUARE -> {
                // size comes from the margin in effect before this call, and the margin is
                // replaced only after that, so a previous margin of 10 gives a size of 60.
                size = (marginSize* squareFactor)
                val targetResource = R.dimen.image_stack_view_margin_medium
                marginSize = resources.getDimension(targetResource).toInt()
            }

            SizeType.SMALL_SQUARE -> {
                size = (marginSize* smallSquareFactor)
                val targetResource = R.dimen.image_stack_view_margin_small
                marginSize = resources.getDimension(targetResource).toInt()
            }
        }
    }

}
