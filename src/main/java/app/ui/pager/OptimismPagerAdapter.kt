/*
 * Shows each URL of a replaceable list in its own zoomable WebView page inside a ViewPager.
 * setUrls copies the list and notifies the pager. Because getItemPosition always returns
 * POSITION_NONE, every existing page is then destroyed and rebuilt through destroyItem and
 * instantiateItem, so no page keeps showing a URL that was replaced.
 */
package app.ui.pager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.viewpager.widget.PagerAdapter
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R

/**
 * Pager adapter that shows each URL in its own WebView page.
 */

class OptimismPagerAdapter(private var context: Context) : PagerAdapter() {

    // ----------------------------------------------------
    // Private Variables
    // ----------------------------------------------------

    private val urls: MutableList<String> = mutableListOf()

    // ----------------------------------------------------
    // Public Actions
    // ----------------------------------------------------

    /**
     * Replaces the URLs shown by the pager.
     */
    fun setUrls(arr: ArrayList<String>) {
        // The list is copied, so later changes to the caller's array reach the pager only through
        // another setUrls call.
        urls.clear()

        if (arr.isNotEmpty()) {
            urls.addAll(arr)
        }

        this.notifyDataSetChanged()
    }

    // ----------------------------------------------------
    // Overrides
    // ----------------------------------------------------

    override fun getCount(): Int {
        return urls.size
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * The inflated page view is itself the key object returned to the pager. That is why
     * isViewFromObject compares the view directly and destroyItem casts it back to View.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val url: String = urls[position]
        // The view is inflated without attaching it, then added to the container by hand below.
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.optimism_adapter_item, container, false)
        // If the layout has no WebView with this ID, these null-checked calls do nothing.
        itemView.findViewById<WebView>(ViewIds.WEB_VIEW)?.loadUrl(url)
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden. The wide viewport
        // with overview mode opens pages zoomed out to fit their width.
        itemView.findViewById<WebView>(ViewIds.WEB_VIEW)?.settings?.builtInZoomControls = true
        itemView.findViewById<WebView>(ViewIds.WEB_VIEW)?.settings?.displayZoomControls = false
        itemView.findViewById<WebView>(ViewIds.WEB_VIEW)?.settings?.loadWithOverviewMode = true
        itemView.findViewById<WebView>(ViewIds.WEB_VIEW)?.settings?.useWideViewPort = true
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
