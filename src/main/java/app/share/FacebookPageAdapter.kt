/*
 * Backs a list view with Facebook pages: setPages swaps the page list in place and tells the view
 * to redraw, and getView builds a row for each position from that list. Each row shows the page
 * name and category, and an icon when the page has one. Selected pages get the pressed gradient
 * background and the others get white.
 */
package app.share

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.sharable.FacebookPage
import com.dornera.mainSDK.ui.components.ImageWithLoader

class FacebookPageAdapter (private var pages : ArrayList<FacebookPage>) : BaseAdapter() {

    fun setPages (facebookPages : ArrayList<FacebookPage>)
    {
        // The list passed to the constructor is emptied and refilled rather than replaced, so any
        // other holder of that list sees the new pages too.
        this.pages.clear()
        this.pages.addAll(facebookPages)
        notifyDataSetChanged()
    }
    override fun getItem (pos : Int) : FacebookPage
    {
        return this.pages[pos]
    }

    override fun getItemId (pos: Int) :Long
    {
        // Every page without an id reports 0, so ids are not unique among such pages.
        return this.pages[pos].id?.toLong() ?: 0
    }

    override fun getCount() : Int
    {
        return this.pages.count()
    }

    override fun getView (index: Int, view: View?, viewGroup: ViewGroup?) : View
    {
        val inflater = LayoutInflater.from(SMApplication.getInstance())
        // A new row is inflated on every call, and the view argument is never reused.
        val vew = inflater.inflate(R.layout.list_item_edit_message_facebook_page, null)

        val item = this.getItem(index)
        val rl = vew?.findViewById<View>(R.id.rl_background) as RelativeLayout?

        if (item.isSelected) {
            ThemeStyler.applyPressedGradientBackground(rl)
        } else if (rl != null) {
            rl.setBackgroundColor(Color.WHITE)
        }

        val tv = vew?.findViewById<View>(R.id.tv_title) as TextView?
        if (tv != null) {
            tv.text = item.name
        }
        ThemeStyler.applyStandardTextColorBook(tv)

        val desc = vew?.findViewById<View>(R.id.tv_description) as TextView?
        if (desc != null) {
            desc.text = item.category
        }
        ThemeStyler.applyStandardTextColorBook(desc)

        val imgLoader = vew?.findViewById<View>(R.id.imgld_icon) as ImageWithLoader?
        val icon = item.icon
        if (icon != null && imgLoader != null) {
            imgLoader.loadImage(icon)
        }

        return vew
    }
}
