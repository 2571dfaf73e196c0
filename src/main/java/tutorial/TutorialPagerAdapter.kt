/*
 * Supplies ViewPager pages from a list of tutorial items. Each page is inflated from one layout,
 * filled with the item's image and message text, and then added to the container. The page view
 * itself is the key object returned from instantiateItem. This is why isViewFromObject compares by
 * identity, and why destroyItem can cast the key back to View and remove it.
 */
package tutorial

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.tutorials.TutorialItem

class TutorialPagerAdapter(private var context: Context, private var dataArray: ArrayList<TutorialItem>) : PagerAdapter() {
    override fun getCount(): Int {
        return dataArray.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = dataArray[position]
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the page is added to the container explicitly further
        // down.
        val page = inflater.inflate(R.layout.recommendation_item, container, false)

        val imageView = page.findViewById(R.id.recommendation_image) as ImageView
        val imageKey = item.imageKey
        // Only three known image keys load an image, each from its own theme image source; a null
        // key or any other key leaves the image view as inflated.
        if (imageKey != null) when (imageKey) {
            "image_tutorial_prospector1" -> ImageCache.loadImage(
                imageKey,
                ThemeManager2.images.tutorialProspector1,
                ImageCachedType.APPTHEME,
                { img: Drawable? -> imageView.setImageDrawable(img) })

            "image_tutorial_prospector2" -> ImageCache.loadImage(
                imageKey,
                ThemeManager2.images.tutorialProspector2,
                ImageCachedType.APPTHEME,
                { img: Drawable? -> imageView.setImageDrawable(img) })

            "image_tutorial_prospector3" -> ImageCache.loadImage(
                imageKey,
                ThemeManager2.images.tutorialProspector3,
                ImageCachedType.APPTHEME,
                { img: Drawable? -> imageView.setImageDrawable(img) })
        }
        // Crop scaling is set on every page, whether or not an image load was started.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        val messageText = page.findViewById(R.id.first_recommendation) as TextView
        messageText.text = item.message
        ThemeStyler.applyTutorialText(messageText)


        // The pager requires the page to be added here; destroyItem removes the same object later.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
