/*
 * Feeds a ViewPager with tutorial pages, each inflated with the item's message and an image chosen
 * by the item's image key. The key is matched against three prospector keys from AppConfig2, each
 * paired with its own configured image URL and loaded into the app-theme cache. A null key, or one
 * that matches none of the three, leaves the image unset. The pager adds and removes pages through
 * instantiateItem and destroyItem, using the view itself as the page key.
 */
package com.dornera.mainSDK.adapters

import android.content.Context
import androidx.viewpager.widget.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.tutorials.TutorialItem

class TutorialSwipeAdapter(var context: Context, var dataArray: ArrayList<TutorialItem>) : PagerAdapter(){

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val item = dataArray[position]

        val mLayoutInflater = LayoutInflater.from(context)
        val itemView = mLayoutInflater.inflate(R.layout.recommendation_item, container, false)

        val imageView = itemView.findViewById<View>(R.id.recommendation_image) as ImageView

        // Keys are compared in order, and at most one branch starts a load.
        item.imageKey?.let {
            if (it == AppConfig2.prospectorKeyOne()) {
                ImageLoader.load(it,AppConfig2.config().tutorialProspector1, ImageCachedType.APPTHEME) { drawable ->
                    imageView?.setImageDrawable(drawable)
                }
            }
            else if (it == AppConfig2.prospectorKeyTwo()) {
                ImageLoader.load(it,AppConfig2.config().tutorialProspector2, ImageCachedType.APPTHEME) { drawable ->
                    imageView?.setImageDrawable(drawable)
                }
            }
            else if (it == AppConfig2.prospectorKeyThree()) {
                ImageLoader.load(it,AppConfig2.config().tutorialProspector3, ImageCachedType.APPTHEME) { drawable ->
                    imageView?.setImageDrawable(drawable)
                }
            }
        }

        // The scale type is set here whether or not any image load was started.
        imageView.setScaleType( ImageView.ScaleType.CENTER_CROP )


        val textView = itemView.findViewById<View>(R.id.first_recommendation) as TextView
        textView.text = item.message

        // Styling is applied after the message text is set.
        ViewStyler.styleText(textView)

        container.addView(itemView)

        return itemView
    }

    override fun getCount(): Int {
        return dataArray.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView(obj as View)
    }

}
