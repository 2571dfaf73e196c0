/*
 * Supplies a fixed three-page ViewPager tutorial. Each page inflates the same layout, tints its
 * header bar through ThemeStyler, and fills it with a page-specific theme image and string. Pages
 * are added to the container as soon as they are built, and the inflated view itself is returned
 * as the page key, which isViewFromObject matches by identity.
 */
package app.tutorial

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.ids.ViewIds
import com.dornera.mainSDK.data.models.images.ImageCachedType

class TutorialPagerAdapter(private val context: Context) : PagerAdapter() {

    override fun getCount(): Int {
        return 3
    }

    /**
     * instantiateItem returns the page view itself, so key and view are the same object.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Each position from 0 to 2 has its own cache key, theme image and string, and getCount keeps
     * positions in that range. The image arrives in an ImageCache callback, so the text can show
     * before the picture.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(com.jeunesseglobal.JMobile.R.layout.list_item_action_path_tutorial, container, false)

        ThemeStyler.instance.applyBarBackgroundTint(layout?.findViewById<RelativeLayout>(ViewIds.tutorialHeader))
        container.addView(layout)

        if (position == 0) {
            ImageCache.loadImage(
                "image_tutorial_prospector1",
                ThemeManager2.images.tutorialProspector1,
                ImageCachedType.APPTHEME
            ) {
                layout?.findViewById<ImageView>(ViewIds.tutorialImage)?.setImageDrawable(it)
            }
            layout?.findViewById<TextView>(ViewIds.tutorialText)?.text =
                context.getString(com.jeunesseglobal.JMobile.R.string.prospector_tutorialA)
        } else if (position == 1) {
            ImageCache.loadImage(
                "image_tutorial_prospector2",
                ThemeManager2.images.tutorialProspector2,
                ImageCachedType.APPTHEME
            ) {
                layout?.findViewById<ImageView>(ViewIds.tutorialImage)?.setImageDrawable(it)
            }
            layout?.findViewById<TextView>(ViewIds.tutorialText)?.text =
                context.getString(com.jeunesseglobal.JMobile.R.string.prospector_tutorialB)
        } else if (position == 2) {
            ImageCache.loadImage(
                "image_tutorial_prospector3",
                ThemeManager2.images.tutorialProspector3,
                ImageCachedType.APPTHEME
            ) {
                layout?.findViewById<ImageView>(ViewIds.tutorialImage)?.setImageDrawable(it)
            }
            layout?.findViewById<TextView>(ViewIds.tutorialText)?.text =
                context.getString(com.jeunesseglobal.JMobile.R.string.prospector_tutorialC)
        }

        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}
}
