/*
 * Binds a list of menu actions to list rows: each row gets an icon, a styled title and, for the
 * logout title, red text. getItem, getCount and getView all read the same items list, which
 * replaceItems refills in place before telling observers the data changed. Icons arrive
 * asynchronously through ImageCache, whose callback fills the row's image view when the drawable
 * is ready.
 */
package app.menu

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.menu.MenuItemType.*
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.apptheme.MobileMenuAction
import com.dornera.mainSDK.data.models.images.ImageCachedType

class MenuAdapter (private val context: Context?, private val items: ArrayList<MobileMenuAction> = ArrayList()) : BaseAdapter() {

    public override fun getItem(position: Int): MobileMenuAction {
        return items[position]
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping the argument; passing the
     * adapter's own list would empty it, because clear runs before addAll reads the argument.
     */
    fun replaceItems(items: ArrayList<MobileMenuAction>){
        this.items.clear()
        this.items.addAll(items)
        // Needed so the attached view redraws; without it getCount and getView would change
        // without the list knowing.
        notifyDataSetChanged()
    }


    /**
     * The id is just the position, so after replaceItems the same id can refer to a different
     * action.
     */
    public override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    public override fun getCount(): Int {
        return items.size
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val inflater = LayoutInflater.from(context)
        val rowView = inflater.inflate(R.layout.list_item_more, null, false)

        val menuAction = getItem(position)

        val img = rowView.findViewById<ImageView>(R.id.img_icon)

        // Built-in types use fixed cache keys and theme images with the APPTHEME cache type;
        // CUSTOM actions are keyed by their actionPK, e.g. MobileMenuAction_42, and load their own
        // iconUrl under GENERAL.
        when(menuAction.itemType){
            // The callback may run after getView returns, so it captures img and sets the drawable
            // on it whenever loading finishes.
            GETTING_STARTED -> ImageCache.loadImage("image_more_gettingstarted", ThemeManager2.images.moreGettingStarted, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            SMARTCLOUD -> ImageCache.loadImage("image_more_smartcloud", ThemeManager2.images.moreSmartCloud, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            PARTY -> ImageCache.loadImage("image_more_party", ThemeManager2.images.moreParty, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            MYTEAM -> ImageCache.loadImage("image_more_myteam", ThemeManager2.images.moreMyTeam, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            SHOPPINGCART -> ImageCache.loadImage("image_more_shoppingcart", ThemeManager2.images.moreShoppingCart, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            BACKOFFICE -> ImageCache.loadImage("image_more_backoffice", ThemeManager2.images.moreBackoffice, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            SUCCESSONDEMAND -> ImageCache.loadImage("image_more_successondemand", ThemeManager2.images.moreSuccessOnDemand, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            LOGOUT -> ImageCache.loadImage("image_more_logout", ThemeManager2.images.moreLogout, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            CUSTOM -> ImageCache.loadImage("MobileMenuAction_${menuAction.actionPK}", menuAction.iconUrl, ImageCachedType.GENERAL){ drawable -> img?.setImageDrawable(drawable) }
            ADMIN_EVENTS -> ImageCache.loadImage("image_more_adminevents", ThemeManager2.images.moreAdminEvents, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            LEGACY_REPORTS -> ImageCache.loadImage("image_stats_reports", ThemeManager2.images.statsReports, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            PRIVACY_POLICY -> {
                if("com.example.firstapp" == "com.example.firstapp")
                    ImageCache.loadImage("image_stats_reports", ThemeManager2.images.statsReports, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
                else if("com.example.firstapp" == "com.example.secondapp")
                    ImageCache.loadImage("image_stats_enrollertree", ThemeManager2.images.statsEnrollerTree, ImageCachedType.APPTHEME){ drawable -> img?.setImageDrawable(drawable) }
            }
        }

        val txt = rowView.findViewById<TextView>(R.id.tv_title)

        txt.text = menuAction.title
        ThemeStyler.instance.applyStandardTextBook(txt)

        // Red is chosen by comparing the title text with the menu_logout string, not by item type,
        // so any action with that exact title turns red; with a null context the right side is
        // null and the check fails.
        if (txt.text == context?.getString(R.string.menu_logout)) {
            if (context != null)
                txt.setTextColor(context.resources.getColor(R.color.red))
        }
        return rowView
    }
}
