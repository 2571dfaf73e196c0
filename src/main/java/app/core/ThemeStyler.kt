/*
 * Applies theme colours, fonts and state backgrounds from the shared ThemeManager2 palette to
 * action bars, menus, buttons, text, lists, switches and the bottom navigation bar. Palette values
 * are hex strings that each method parses with Color.parseColor and then applies, and a parse
 * failure usually leaves the view as it was, though some methods let it reach the caller. Font
 * helpers, button drawables, dimensions and tab colours read the stored application, so
 * setApplication must run before those paths. Fonts change only in one build flavour. Bottom
 * navigation styling walks the Material view's internal children and sets tab icons from
 * ImageCache callbacks.
 */
package app.core

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.internal.BaselineLayout
import com.jeunesseglobal.JMobile.BuildConfig
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.ui.components.SegmentedInverseGroup

import ui.BaseActivity

/*
    Sets styles and drawables (icons) for tabs, buttons, forms, etc
*/
object ThemeStyler {

    /** The object itself, for callers that reach it as ThemeStyler.instance. */
    @JvmField val instance: ThemeStyler = this

    /**
     * Set only through setApplication. Font loading, button drawables, dimensions, the search hint
     * and the inactive tab colour all read it, so reaching any of them first throws
     * UninitializedPropertyAccessException because the property is lateinit. The font helpers read
     * it only when their application ID check passes.
     */
    private lateinit var application: SMApplication

    //* Font loading

    //Bold font
    private fun applyBoldFont(view: TextView?) {
        // Fonts are applied only when the build's application ID equals one fixed ID, so other
        // builds keep the view's current typeface and never read application here. The typeface is
        // looked up again through ResourcesCompat.getFont on every call, and a null view is
        // skipped by the safe call after the lookup. The font helpers below repeat this pattern
        // and differ only in the font resource and the parameter type.
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circular_std_bold)
            view?.typeface = typeface
        }
    }

    private fun applyBoldFontToButton(button: Button?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circular_std_bold)
            button?.typeface = typeface
        }
    }

    private fun applyBoldFontToAppCompatTextView(view: AppCompatTextView?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circular_std_bold)
            view?.typeface = typeface
        }
    }

    //Light font
    private fun applyLightFontToText(view: TextView?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            // Light weight. applyLightFontToText, applyLightFont and applyLightFontToEditText load
            // this same resource, so choosing between them changes only the view type they accept.
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circular_std_light)
            view?.typeface = typeface
        }
    }

    private fun applyLightFont(view: TextView?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circular_std_light)
            view?.typeface = typeface
        }
    }

    private fun applyLightFontToEditText(view: EditText?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circular_std_light)
            view?.typeface = typeface
        }
    }

    //Medium font
    private fun applyMediumFontToLabel(view: TextView?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            // Medium weight. The four TextView medium helpers and the Button and CheckBox variants
            // all load this same font resource.
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circulard_std_medium)
            view?.typeface = typeface
        }
    }

    private fun applyMediumFont(view: TextView?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circulard_std_medium)
            view?.typeface = typeface
        }
    }

    private fun applyMediumFontToText(view: TextView?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circulard_std_medium)
            view?.typeface = typeface
        }
    }

    private fun applyMediumFontToTextView(view: TextView?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circulard_std_medium)
            view?.typeface = typeface
        }
    }

    private fun applyMediumFontToButton(button: Button?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circulard_std_medium)
            button?.typeface = typeface
        }
    }

    private fun applyMediumFontToCheckBox(checkbox: CheckBox?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circulard_std_medium)
            checkbox?.typeface = typeface
        }
    }

    //Book font
    private fun applyBookFont(view: TextView?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            // Book weight, shared with applyBookFontToText. The bottom navigation labels and the
            // book text styles use it.
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circular_std_book)
            view?.typeface = typeface
        }
    }

    private fun applyBookFontToText(view: TextView?) {
        val SHOW_FONTS = BuildConfig.APPLICATION_ID == "com.example.partnerapp"
        if (SHOW_FONTS) {
            val typeface = ResourcesCompat.getFont(application, R.font.fontfamily_circular_std_book)
            view?.typeface = typeface
        }
    }

    //* UI Helpers

    fun setFitCenterScale(imageview: ImageView?) {
        imageview?.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * The accent is parsed and applied with SRC_IN, which keeps the alpha of the progress
     * drawable's pixels and replaces their colour. A null accent skips the call. Any exception,
     * such as a bad colour string or a null progressDrawable, is swallowed, and the bar keeps its
     * default look.
     */
    fun applyAccentToProgressBar(view: ProgressBar) {
        try {
            ThemeManager2.colors.accent?.let {
                it.replace("#", "#ff", false)
                val accentColor = Color.parseColor(it)
                view.progressDrawable.setColorFilter(accentColor, android.graphics.PorterDuff.Mode.SRC_IN)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The overflow button is not part of the Menu, so it cannot be tinted through a MenuItem.
     * Instead a global layout listener searches the decor view for a view whose content
     * description equals the overflow description string. The listener stays registered until a
     * match is found, so it runs again on every layout pass while the overflow button is absent.
     */
    private fun applyOverflowIconTint(currentActivity: Activity, color: Int) {
        try {
            val overflowDescription = currentActivity.getString(com.jeunesseglobal.JMobile.R.string.abc_action_menu_overflow_description)
            val decorView = currentActivity.window.decorView as ViewGroup
            val viewTreeObserver = decorView.viewTreeObserver

            // The overflow button is found by its content description once the layout is ready
            viewTreeObserver.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val outViews = ArrayList<View>()
                    decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                    // Returning before removal keeps the listener for the next layout pass, so it
                    // can still catch an overflow button that appears only after the menu is laid
                    // out.
                    if (outViews.isEmpty()) {
                        return
                    }
                    val overflowMenu = outViews[0]
                    // Only an AppCompatImageView is tinted. A match of any other type still ends
                    // the search, because the listener is removed below either way.
                    if (overflowMenu is AppCompatImageView) {
                        overflowMenu.setColorFilter(color)
                    }
                    removeGlobalLayoutListener(decorView, this)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called with the anonymous listener itself (this), so the instance that was added is the one
     * removed.
     */
    private fun removeGlobalLayoutListener(view: View, listener: OnGlobalLayoutListener) {
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    /**
     * mutate() runs first so the colour filter lands on this drawable's own state rather than on
     * constant state shared with other drawables loaded from the same resource. SRC_ATOP paints
     * barText only over the drawable's opaque pixels. A null drawable or a null barText does
     * nothing, and an IllegalArgumentException from parsing is ignored.
     */
    fun tintDrawableWithBarText(drawable: Drawable?) {
        drawable?.let {
            try {
                ThemeManager2.colors.barText?.let {
                    drawable.mutate()
                    drawable.setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_ATOP)
                }
            } catch (e: IllegalArgumentException) {

            }
        }
    }

    /**
     * Darkens by scaling the HSV value by 0.8 and keeping hue and saturation. For #3366CC the
     * value is 0xCC/255 = 0.8, which becomes 0.64, giving roughly #2952A3. applyBarBackgroundTint
     * and applyStatusBarStyle use the same 0.8 factor, so their shades match this one for the same
     * colour.
     */
    private fun setDarkStatusBarColor(activity: AppCompatActivity, color: Int) {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.8f // value component
        val darkerColor = Color.HSVToColor(hsv)
        activity.window.statusBarColor = darkerColor
    }

    /**
     * The accent becomes the group's background and buttonText its text colour, and setColors
     * takes them in text, background order. Both are parsed before setColors runs, so an
     * IllegalArgumentException from either leaves the group unchanged.
     */
    fun applyInverseGroupColors(inverseGroup: SegmentedInverseGroup) {
        val backgroundColorHex = ThemeManager2.colors.accent ?: ""
        val textColorHex = ThemeManager2.colors.buttonText ?: ""

        try {
            val backgroundColor = Color.parseColor(backgroundColorHex)
            val textColor = Color.parseColor(textColorHex)

            inverseGroup.setColors(textColor, backgroundColor)
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * StateListDrawable uses the first entry whose state spec matches, in the order the entries
     * were added. The first entry lists all five states negated, so it matches only a view that
     * has none of them. A view with any of these states skips it and hits that state's own entry,
     * and all of those use selectedState. For example, a view that is both pressed and checked
     * fails the first entry and matches the pressed entry, so every combination ends on one of the
     * two drawables.
     */
    private fun createStateDrawable(selectedState: Drawable, otherState: Drawable): Drawable {
        val stateDrawable = StateListDrawable()
        stateDrawable.addState(intArrayOf(
                -android.R.attr.state_focused,
                -android.R.attr.state_pressed,
                -android.R.attr.state_selected,
                -android.R.attr.state_checked,
                -android.R.attr.state_activated), otherState)
        stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), selectedState)
        stateDrawable.addState(intArrayOf(android.R.attr.state_focused), selectedState)
        stateDrawable.addState(intArrayOf(android.R.attr.state_selected), selectedState)
        stateDrawable.addState(intArrayOf(android.R.attr.state_checked), selectedState)
        stateDrawable.addState(intArrayOf(android.R.attr.state_activated), selectedState)
        return stateDrawable
    }

    /**
     * Scales the colour's existing alpha rather than replacing it. An opaque colour (alpha 255)
     * with 0.3 gives Math.round(76.5) = 77, and a colour already at alpha 128 gives 38. The RGB
     * channels are copied unchanged.
     */
    private fun withAlpha(color: Int, alpha: Float): Int {
        val alphaInt = Math.round(Color.alpha(color) * alpha)
        return Color.argb(alphaInt, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Reads through SMApplication.context rather than the application field, so this lookup does
     * not depend on setApplication having run.
     */
    private fun resolveColor(colorRes: Int): Int {
        return ContextCompat.getColor(SMApplication.context.applicationContext, colorRes)
    }

    /**
     * Must run before any method that reads application. A second call replaces the stored
     * instance for all later calls.
     */
    fun setApplication(application: SMApplication) {
        this.application = application
    }

    //* Theme Application

    //Set view colors for ActionBar
    fun applyActionBarTheme(activity: AppCompatActivity, actionBar: ActionBar?) {
        // If barBackground fails to parse, the bar falls back to Color.GRAY. That fallback also
        // feeds the darkened status bar below, so a bad value gives a grey bar and a darker grey
        // status bar.
        var barBackColor: Int
        try {
            barBackColor = Color.parseColor(ThemeManager2.colors.barBackground)
        } catch (e: Exception) {
            e.printStackTrace()
            barBackColor = Color.GRAY
        }
        // A null actionBar skips only the background. The title colour and the status bar are
        // still applied.
        actionBar?.setBackgroundDrawable(ColorDrawable(barBackColor))

        var tv: AppCompatTextView? = null

        try {
            // A screen without an action bar has no toolbar. The title view is the toolbar child
            // that shows its title; a custom view or the menu view may come before it.
            val toolbar = activity.findViewById<View>(com.jeunesseglobal.JMobile.R.id.action_bar) as? Toolbar
            tv = toolbar?.children?.firstOrNull { it is AppCompatTextView && it.text.toString() == toolbar.title?.toString() } as AppCompatTextView?
            tv?.setTextColor(Color.parseColor(ThemeManager2.colors.barText))
        } catch (ee: Exception) {
            ee.printStackTrace()
        }

        // Runs outside the try, so the bold font is still tried when setting the title colour
        // failed. A null tv is passed through and skipped by the helper.
        applyBoldFontToAppCompatTextView(tv)
        setDarkStatusBarColor(activity, barBackColor)
    }

    /**
     * The Custom Tabs toolbar takes the bar background colour. A null builder or a null
     * barBackground leaves the builder as it was, and a parse failure is swallowed.
     */
    fun applyBarBackgroundToBuilder(builder: CustomTabsIntent.Builder?) {
        builder?.let {
            try {
                ThemeManager2.colors.barBackground?.let { barBackground ->
                    builder.setToolbarColor(Color.parseColor(barBackground))
                }
            } catch (e: Exception) {
            }
        }
    }

    //Search view colors
    fun applySearchViewTheme(searchView: SearchView?) {
        // The hint text comes from a string resource read through application, so setApplication
        // must have run.
        searchView?.queryHint = application.getString(R.string.general_search)

        val searchEditText = searchView?.findViewById<View>(com.jeunesseglobal.JMobile.R.id.search_src_text) as EditText
        // The hint colour comes from a fixed colour resource, not from the palette, so it does not
        // follow barText.
        searchEditText.setHintTextColor(application.resources.getColor(com.jeunesseglobal.JMobile.R.color.button_material_light))

        // The query text and the close (cross) icon both take barText. Nothing here catches a
        // parse failure, so an invalid barText throws to the caller after the hint has already
        // been set.
        ThemeManager2.colors.barText?.let {
            val txt = searchView?.findViewById<View>(com.jeunesseglobal.JMobile.R.id.search_src_text) as EditText
            txt.setTextColor(Color.parseColor(it))

            val searchCrossView = searchView?.findViewById<View>(com.jeunesseglobal.JMobile.R.id.search_close_btn) as ImageView
            searchCrossView.setColorFilter(Color.parseColor(it))
        }
    }

    //Tints menu item
    fun tintMenuItems(menu: Menu?) {
        // Each title is rebuilt as a SpannableString with one ForegroundColorSpan over its full
        // length, for example 0 to 4 for the title Save. A null title becomes an empty
        // SpannableString. The title is reassigned even when barText is null, then as a plain
        // SpannableString.
        menu?.let {
            for (i in 0 until it.size()) {
                val mi = it.getItem(i)
                val mt = SpannableString(mi?.title ?: "")
                ThemeManager2.colors.barText?.let {
                    // This parse sits outside the try below, so an invalid barText throws out of
                    // the method on the first item instead of being ignored.
                    val textColor = Color.parseColor(it)
                    mt.setSpan(ForegroundColorSpan(textColor), 0, mt.length, 0)
                }
                mi?.title = mt

                // This is the same item as mi, fetched again. The icon is mutated before filtering
                // so that other users of the same icon resource are not recoloured.
                val mid = menu.getItem(i).icon
                try {
                    ThemeManager2.colors.barText?.let {
                        mid?.mutate()
                        mid?.setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_ATOP)
                    }
                } catch (e: IllegalArgumentException) {

                }
            }
        }
    }

    /**
     * Each menu item's icon gets a SRC_ATOP filter in barText. When the activity holds a view
     * whose id equals the item id and that view is a TextView, the view also gets an
     * enabled/disabled colour list and the medium font. Items with no such view, or with a view
     * that is not text, keep only the icon tint. Nothing runs when barText is null, and an invalid
     * barText throws before any item is touched.
     */
    fun applyMenuTheme(currentActivity: Activity?, menu: Menu?) {
        ThemeManager2.colors.barText?.let {
            val menuTextColor = Color.parseColor(it)
            // Disabled text is barText at 30% of its alpha. For example, #FFFFFF gives 0xFFFFFFFF
            // when enabled and 0x4DFFFFFF when disabled (alpha 77).
            val disabledColor = withAlpha(menuTextColor, 0.3f)
            menu?.let {
                for (i in 0 until it.size()) {
                    val mi = it.getItem(i)
                    mi?.let { menuItem ->
                        if (menuItem.icon != null) menuItem.icon?.setColorFilter(menuTextColor, PorterDuff.Mode.SRC_ATOP)
                        val v: View? = currentActivity?.findViewById(menuItem.itemId)
                        if (v != null && v is TextView) {
                            // ColorStateList checks its state specs in order. An enabled view
                            // takes the first colour, and any other view falls through to the
                            // negated spec and takes the disabled colour.
                            val csl = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled),
                                    intArrayOf(-android.R.attr.state_enabled)),
                                    intArrayOf(menuTextColor, disabledColor))
                            v.setTextColor(csl)
                            applyMediumFontToTextView(v)
                        }
                    }
                }
                // Overflow tinting needs both a non-null menu and a non-null activity, and it uses
                // the enabled colour.
                currentActivity?.let { applyOverflowIconTint(it, menuTextColor) }
            }
        }
    }

    /**
     * Runs the same steps as applyMenuTheme, but takes an AppCompatActivity. Keeping the two
     * bodies identical keeps both menu paths styled alike.
     */
    fun applyMenuThemeCompat(currentActivity: AppCompatActivity?, menu: Menu?) {
       ThemeManager2.colors.barText?.let {
            val menuTextColor = Color.parseColor(it)
            val disabledColor = withAlpha(menuTextColor, 0.3f)
            menu?.let {
                for (i in 0 until it.size()) {
                    val mi = it.getItem(i)
                    mi?.let { menuItem ->
                        if (menuItem.icon != null) menuItem.icon?.setColorFilter(menuTextColor, PorterDuff.Mode.SRC_ATOP)
                        val v: View? = currentActivity?.findViewById(menuItem.itemId)
                        if (v != null && v is TextView) {
                            val csl = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled),
                                    intArrayOf(-android.R.attr.state_enabled)),
                                    intArrayOf(menuTextColor, disabledColor))
                            v.setTextColor(csl)
                            applyMediumFontToTextView(v)
                        }
                    }
                }
                currentActivity?.let { applyOverflowIconTint(it, menuTextColor) }
            }
        }
    }

    //Link styles
    fun applyLinkColor(view: TextView?) {
        // linkText is used without a null check. An empty string leaves the colour unchanged, and
        // a non-empty value that fails to parse throws to the caller because nothing catches it.
        // The medium font is applied in both cases.
        ThemeManager2.colors.linkText.let {
            if (it.isNotEmpty()) {
                view?.setTextColor(Color.parseColor(it))
            }
        }
        applyMediumFont(view)
    }

    fun applyLinkButtonTheme(view: Button?) {
        // Follows the same rule as applyLinkColor, but for a Button, and the medium font is
        // applied whether or not the colour was set.
        ThemeManager2.colors.linkText.let {
            if (it.isNotEmpty()) {
                val buttonColor = Color.parseColor(it)
                view?.setTextColor(buttonColor)
            }
        }
        applyMediumFontToButton(view)
    }

    //Primary Button Theme - From theme colors (buttonText/ buttonBackground)
    fun applyButtonTheme(view: Button?) {
        // The themed look applies only when buttonText and buttonBackground are both non-empty.
        // Otherwise the button keeps its colours and background and gets only the bold font. The
        // background is the rounded-corner layer-list resource: the layer with id
        // button_rounded_corners_background is recoloured, and the other layers keep their
        // resource look. The casts throw if that resource is not a layer list or that layer is not
        // a GradientDrawable, and parse failures are not caught.
        val textColor = ThemeManager2.colors.buttonText
        val background = ThemeManager2.colors.buttonBackground
        if (textColor.isNotEmpty() && background.isNotEmpty()) {
            view?.setTextColor(Color.parseColor(textColor))
            val buttonBackgroundColor = Color.parseColor(background)
            val paintDrawable = ContextCompat.getDrawable(application, R.drawable.button_rounded_corners) as LayerDrawable
            val backgroundDrawable = paintDrawable.findDrawableByLayerId(R.id.button_rounded_corners_background) as GradientDrawable
            backgroundDrawable.setColor(buttonBackgroundColor)

            view?.background = paintDrawable
        }
        applyBoldFontToButton(view)
    }

    /**
     * The bold font comes after the parse inside the try, so it is applied only when the accent
     * parsed. An IllegalArgumentException leaves both the colour and the font unchanged.
     */
    fun applyAccentButtonText(accentButton: Button?) {
        try {
            val textColor = ThemeManager2.colors.accent
            accentButton?.setTextColor(Color.parseColor(textColor ?: ""))
            applyBoldFontToButton(accentButton)
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Works like applyButtonTextColorToView, but also applies the light font and swallows every
     * exception.
     */
    fun applyButtonTextToView(view: TextView?) {
        try {
            val textColor = ThemeManager2.colors.buttonText
            textColor?.let {
                view?.setTextColor(Color.parseColor(it))
                applyLightFontToText(view)
            }
        } catch (el: Exception) {

        }
    }

    /**
     * Applies the bold font only after a successful parse, as applyAccentButtonText does.
     */
    fun applyButtonTextColor(button: Button?) {
        try {
            val textColor = ThemeManager2.colors.buttonText
            button?.setTextColor(Color.parseColor(textColor ?: ""))
            applyBoldFontToButton(button)
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Sets the colour only, with no font. An empty buttonText is skipped, and a parse failure is
     * not caught.
     */
    fun applyButtonTextColorToView(view: TextView?) {
        ThemeManager2.colors.buttonText.let {
            if (it.isNotEmpty()) {
                val textColor = Color.parseColor(it)
                view?.setTextColor(textColor)
            }
        }
    }

    //Secondary Button Theme - From theme colors (secondaryButtonText/ secondaryButtonBackground)
    fun applySecondaryButtonTheme(view: Button?) {
        // Builds a new GradientDrawable on every call, so buttons never share one background
        // object. It has a secondaryButtonBackground fill and a 2 px light grey stroke, and its
        // corner radius and the elevation are read from dimension resources as whole pixels. Both
        // colours must be non-empty, and the bold font is applied either way.
        val textColor = ThemeManager2.colors.secondaryButtonText
        val background = ThemeManager2.colors.secondaryButtonBackground
        if (textColor.isNotEmpty() && background.isNotEmpty()) {
            val mainColor = Color.parseColor(textColor)
            val backgroundColor = Color.parseColor(background)
            view?.setTextColor(mainColor)
            val drawable = GradientDrawable()
            drawable.setColor(backgroundColor)
            drawable.setStroke(2, Color.LTGRAY)
            drawable.cornerRadius = application.resources.getDimensionPixelSize(R.dimen.button_corner_radius).toFloat()
            view?.background = drawable
            view?.elevation = application.resources.getDimensionPixelSize(R.dimen.button_elevation).toFloat()
        }
        applyBoldFontToButton(view)
    }

    /**
     * Applies the colour and the bold font together, and only when secondaryButtonText parses.
     */
    fun applySecondaryButtonTextColor(button: Button?) {
        try {
            val textColor = ThemeManager2.colors.secondaryButtonText
            button?.setTextColor(Color.parseColor(textColor ?: ""))
            applyBoldFontToButton(button)
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Unlike applyButtonTheme, this sets a flat colour through setBackgroundColor. That replaces a
     * background that is not a ColorDrawable, such as the rounded layer list, with a plain colour,
     * so the button loses any rounded shape it had.
     */
    fun applyButtonColors(button: Button?) {
        val textColor = ThemeManager2.colors.buttonText
        val background = ThemeManager2.colors.buttonBackground
        if (textColor.isNotEmpty() && background.isNotEmpty()) {
            val mainColor = Color.parseColor(textColor)
            val backgroundColor = Color.parseColor(background)
            button?.setTextColor(mainColor)
            button?.setBackgroundColor(backgroundColor)
            button?.elevation = application.resources.getDimensionPixelSize(R.dimen.button_elevation).toFloat()
        }
        applyBoldFontToButton(button)
    }

    /**
     * Works like applyAccentBackground, except that any exception is caught and its stack trace
     * printed.
     */
    fun applyAccentBackgroundWithStatus(view: View?) {
        ThemeManager2.colors.accent?.let {
            try {
                val mainColor = Color.parseColor(it)
                view?.setBackgroundColor(mainColor)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The scale is whole-number division of the screen width by the drawable's intrinsic width. A
     * 1080 px screen and a 400 px image give 1080 / 400 = 2, not 2.7, and an image wider than the
     * screen gives 0. With no drawable the width falls back to 1, so the scale equals the screen
     * width.
     */
    fun scaleImageToScreenWidth(imageView: ImageView?) {
        imageView?.apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.CENTER_CROP

            val matrix = imageView.imageMatrix
            val ivWidth = imageView.drawable?.intrinsicWidth ?: 1
            val screenWidth = application.resources.displayMetrics.widthPixels
            val matrixScale = screenWidth / ivWidth
            matrix?.postScale(matrixScale.toFloat(), matrixScale.toFloat())
            imageMatrix = matrix
        }
    }

    /**
     * Both entries of the state list are separate GradientDrawable instances built from the same
     * two colour resources, running bottom to top, so the view shows this same gradient in every
     * state.
     */
    fun applyPressedGradientBackground(view: View?) {
        view?.let {
            val startColor = resolveColor(R.color.list_item_background_pressed_start)
            val endColor = resolveColor(R.color.list_item_background_pressed_end)
            val colors = intArrayOf(startColor, endColor)

            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors)
            val selectedDrawable = gradientDrawable

            val gradientDrawableUnselected = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors)
            val unselectedDrawable = gradientDrawableUnselected
            view.background = createStateDrawable(selectedDrawable, unselectedDrawable)
        }
    }

    /**
     * Pressed, focused, selected, checked or activated states show the resource gradient, and the
     * idle state shows a solid fill of secondaryButtonBackground. Nothing happens when that value
     * is null, and a parse failure throws to the caller.
     */
    fun applySecondaryButtonBackground(view: View) {
        ThemeManager2.colors.secondaryButtonBackground?.let {
            val startColor = resolveColor(R.color.list_item_background_pressed_start)
            val endColor = resolveColor(R.color.list_item_background_pressed_end)
            val colors = intArrayOf(startColor, endColor)

            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors)
            val selectedDrawable = gradientDrawable

            val backgroundColor = Color.parseColor(it)
            val whiteDrawable = GradientDrawable()
            whiteDrawable.setColor(backgroundColor)
            val unselectedDrawable = whiteDrawable
            view.background = createStateDrawable(selectedDrawable, unselectedDrawable)
        }
    }

    // Resizes the list to the summed height of all its rows
    fun setListViewHeightBasedOnChildren(listView: ListView?) {
        // Measures every row by asking the adapter for it and passing the previous row back as the
        // convert view, so one view can be reused. The width spec carries the list's current width
        // in UNSPECIFIED mode, so the rows are not limited in width. For example, rows of 48, 48
        // and 60 px with a 2 px divider give 156 + 2 × 2 = 160. With zero rows the loop is skipped
        // and the height is set to minus dividerHeight, and a list without an adapter is left
        // alone.
        listView?.let {
            val adapter = it.adapter ?: return
            val desiredWidth = View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.UNSPECIFIED)
            var totalHeight = 0
            var listItem: View? = null
            for (i in 0 until adapter.count) {
                listItem = adapter.getView(i, listItem, it)
                // Only the first row returned is given explicit layout params, with the width spec
                // value and WRAP_CONTENT.
                if (i == 0 && listItem != null) {
                    listItem.layoutParams = ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                listItem?.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
                // The !! throws if the adapter returns a null view.
                totalHeight += listItem!!.measuredHeight
            }
            val params = it.layoutParams
            params.height = totalHeight + it.dividerHeight * (adapter.count - 1)
            it.layoutParams = params
        }
    }

    //Text styles

    fun applyStandardTextMedium(label: TextView?) {
        // Each text-style helper pairs one palette colour with one font weight and applies the
        // font only after the colour parsed. A null colour or an IllegalArgumentException from
        // parsing leaves the label untouched. This one pairs standardText with the medium font.
        ThemeManager2.colors.standardText?.let {
            try {
                label?.setTextColor(Color.parseColor(it))
                applyMediumFontToLabel(label)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    fun applyStandardTextLight(label: TextView?) {
        ThemeManager2.colors.standardText?.let {
            try {
                label?.setTextColor(Color.parseColor(it))
                applyLightFont(label)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    /**
     * Uses the secondaryButtonText colour with the light font and swallows any exception.
     */
    fun applySecondaryTextColor(view: TextView?) {
        try {
            val textColor = ThemeManager2.colors.secondaryButtonText
            textColor?.let {
                view?.setTextColor(Color.parseColor(it))
                applyLightFontToText(view)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Applies barText with the medium font.
     */
    fun applyBarTextColor(textView: TextView?) {
        ThemeManager2.colors.barText?.let {
            try {
                textView?.setTextColor(Color.parseColor(it))
                applyMediumFontToTextView(textView)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    /**
     * Applies barText with the bold typeface, through applyBoldFont.
     */
    fun applyBarTextColorMedium(label: TextView?) {
        ThemeManager2.colors.barText?.let {
            try {
                label?.setTextColor(Color.parseColor(it))
                applyBoldFont(label)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    fun applyAccentTextColor(label: TextView?) {
        ThemeManager2.colors.accent?.let {
            try {
                label?.setTextColor(Color.parseColor(it))
                applyMediumFontToText(label)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    /**
     * Uses fixed white, not a palette colour.
     */
    fun applyWhiteLightText(view: TextView?) {
        view?.setTextColor(Color.WHITE)
        applyLightFontToText(view)
    }

    fun applyWhiteBookText(view: TextView?) {
        view?.setTextColor(Color.WHITE)
        applyBookFont(view)
    }

    /**
     * Sets the accent as a flat background. Only an IllegalArgumentException is caught here,
     * whereas applyAccentBackgroundWithStatus catches any exception.
     */
    fun applyAccentBackground(view: View?) {
        ThemeManager2.colors.accent?.let {
            try {
                view?.setBackgroundColor(Color.parseColor(it))
            } catch (e: IllegalArgumentException) {

            }
        }
    }

    //Book style
    fun applyStandardTextBook(label: TextView?) {
        // Applies standardText with the book font. applyStandardTextColorBook does the same
        // through applyBookFontToText.
        ThemeManager2.colors.standardText?.let {
            try {
                label?.setTextColor(Color.parseColor(it))
                applyBookFont(label)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    /** The standard text colour in the book font. */
    fun applyStandardTextColorBook(label: TextView?) {
        ThemeManager2.colors.standardText?.let {
            try {
                label?.setTextColor(Color.parseColor(it))
                applyBookFontToText(label)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    //Light style
    fun applyStandardTextColor(label: TextView?) {
        // Applies standardText with the light font. The EditText variant below differs only in its
        // parameter type.
        ThemeManager2.colors.standardText?.let {
            try {
                label?.setTextColor(Color.parseColor(it))
                applyLightFontToText(label)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    fun applyStandardEditTextColor(label: EditText?) {
        ThemeManager2.colors.standardText?.let {
            try {
                label?.setTextColor(Color.parseColor(it))
                applyLightFontToEditText(label)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    //View Colors

    fun applyBarBackgroundView(view: View?) {
        // Sets the bar background as a flat colour. applyBarBackgroundTint gives the darker shade
        // of the same value.
        try {
            ThemeManager2.colors.barBackground?.let {
                view?.setBackgroundColor(Color.parseColor(it))
            }
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Uses the same 0.8 value darkening as setDarkStatusBarColor, so a view given this background
     * matches the status bar colour set from the same barBackground. Null or empty values are
     * skipped, and any exception is swallowed.
     */
    fun applyBarBackgroundTint(view: View?) {
        ThemeManager2.colors.barBackground?.let {
            if (it.isNotEmpty()) {
                try {
                    val color = Color.parseColor(it)
                    val hsv = FloatArray(3)
                    Color.colorToHSV(color, hsv)
                    hsv[2] *= 0.8f // value component
                    val darkerColor = Color.HSVToColor(hsv)
                    view?.setBackgroundColor(darkerColor)
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Neither this nor applyTutorialText catches parse failures, so an invalid tutorial colour
     * throws to the caller. A null value does nothing.
     */
    fun applyTutorialBackground(view: View?) {
        ThemeManager2.colors.tutorialBackground?.let {
            view?.setBackgroundColor(Color.parseColor(it))
        }
    }

    fun applyTutorialText(view: TextView?) {
        ThemeManager2.colors.tutorialText?.let {
            view?.setTextColor(Color.parseColor(it))
        }
    }

    // Tutorial Button
    fun applyTutorialButton(view: Button?) {
        // Text and background are both parsed before anything is applied, so an
        // IllegalArgumentException from either leaves the button unchanged. The background is a
        // rounded GradientDrawable with no stroke, and no font is set.
        val textColor = ThemeManager2.colors.tutorialButtonText ?: ""
        val background = ThemeManager2.colors.tutorialButtonBackground ?: ""
        try {
            val mainColor = Color.parseColor(textColor)
            val backgroundColor = Color.parseColor(background)

            view?.setTextColor(mainColor)

            val drawable = GradientDrawable()
            drawable.setColor(backgroundColor)
            drawable.cornerRadius = application.resources.getDimensionPixelSize(R.dimen.button_corner_radius).toFloat()

            view?.background = drawable
        } catch(e: IllegalArgumentException) {

        }
    }

    /**
     * Unlike applyBackground below, this passes the background value to parseColor without a null
     * check and catches and prints every exception. applyBackground skips null and catches only
     * IllegalArgumentException.
     */
    fun applyBackgroundColor(view: View?) {
        view?.let {
            try {
                view.setBackgroundColor(Color.parseColor(ThemeManager2.colors.background))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun applyBackground(view: View?) {
        view?.let {
            ThemeManager2.colors.background?.let {
                try {
                    view.setBackgroundColor(Color.parseColor(it))
                } catch (e: IllegalArgumentException) {
                }
            }
        }
    }

    /**
     * Tints the image with secondaryButtonBackground, the colour that secondary buttons use for
     * their fill.
     */
    fun tintSecondaryImage(imageView: ImageView?) {
        ThemeManager2.colors.secondaryButtonBackground?.let {
            try {
                imageView?.setColorFilter(Color.parseColor(it))
            } catch (e: IllegalArgumentException) {

            }
        }
    }

    fun applyBarTextTint(imageButton: AppCompatImageButton?) {
        imageButton?.let {
            ThemeManager2.colors.barText?.let {
                try {
                    imageButton.setColorFilter(Color.parseColor(it))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    //Specialty styles
    fun applyStatusBarStyle(activity: BaseActivity) {
        // Sets the support action bar background and darkens the same colour by 0.8 in HSV value
        // for the status bar, as applyActionBarTheme does. A null or empty barBackground changes
        // nothing. A failure at any step is swallowed, possibly after the action bar was already
        // recoloured.
        val mainColorStr = ThemeManager2.colors.barBackground
        if (!mainColorStr.isNullOrEmpty()) {
            try {
                val mainColorInt = Color.parseColor(mainColorStr)
                activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(mainColorInt))

                // Set status bar to darker shade
                val hsv = FloatArray(3)
                Color.colorToHSV(mainColorInt, hsv)
                hsv[2] *= 0.8f // value component
                val darkerColor = Color.HSVToColor(hsv)

                val window = activity.window
                window?.statusBarColor = darkerColor
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The callback runs only when barBackground is non-null and parses. Otherwise it is never
     * called, so a caller must not wait on it.
     */
    fun requestBarBackgroundColor(response: (Int) -> Unit) {
        ThemeManager2.colors.barBackground?.let {
            try {
                val mainColor = Color.parseColor(it)
                response(mainColor)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //Bottom navigation colors, label fonts and tab icons
    fun applyBottomNavigationTheme(navigationView: BottomNavigationView?) {
        // Each styling step has its own try, so a failure in one (background, text colour, icon
        // tint or labels) does not stop the next. Icons are then loaded per tab through ImageCache
        // under fixed cache keys, and each callback replaces that item's icon. Tabs that are not
        // in this menu are skipped, because findItem returns null for them.
        navigationView?.let { bottomNav ->
            try {
                bottomNav.setBackgroundColor(Color.parseColor(ThemeManager2.colors.barBackground))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                bottomNav.itemTextColor = ColorStateList.valueOf(Color.parseColor(ThemeManager2.colors.barText))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                bottomNav.itemIconTintList = ColorStateList.valueOf(Color.parseColor(ThemeManager2.colors.barText))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // Label styling depends on the internal layout of BottomNavigationView. The first
                // child is the menu view, and each item's second child is a BaselineLayout whose
                // first and second children are the small and large labels. If any cast fails, the
                // remaining items are skipped. Both labels get 11 sp, so they share one size.
                val menuView = bottomNav.getChildAt(0) as BottomNavigationMenuView
                for (i in 0 until menuView.childCount) {
                    val itemView = menuView.getChildAt(i) as BottomNavigationItemView
                    val labels = itemView.getChildAt(1) as BaselineLayout
                    val smallLabel = labels.getChildAt(0) as TextView
                    val largeLabel = labels.getChildAt(1) as TextView
                    smallLabel.textSize = 11f
                    largeLabel.textSize = 11f
                    applyBookFontToText(smallLabel)
                    applyBookFontToText(largeLabel)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The dashboard tab is also marked selected here: it is coloured with barText, and the
            // other tabs take the inactive colour. A failure thrown from selectTabItem is caught
            // and printed.
            bottomNav.menu.findItem(R.id.navigation_dashboard)?.let { item ->
                ImageCache.loadImage("image_tab_dashboard", ThemeManager2.images.tabDashboard, ImageCachedType.APPTHEME) {
                    item.icon = it
                }
                try {
                    selectTabItem(bottomNav, item)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            bottomNav.menu.findItem(R.id.navigation_share)?.let { item ->
                ImageCache.loadImage("image_tab_share", ThemeManager2.images.tabShare, ImageCachedType.APPTHEME) {
                    item.icon = it
                }
            }
            bottomNav.menu.findItem(R.id.navigation_leads)?.let { item ->
                ImageCache.loadImage("image_tab_leads", ThemeManager2.images.tabLeads, ImageCachedType.APPTHEME) {
                    item.icon = it
                }
            }
            bottomNav.menu.findItem(R.id.navigation_stats)?.let { item ->
                ImageCache.loadImage("image_tab_stats", ThemeManager2.images.tabStats, ImageCachedType.APPTHEME) {
                    item.icon = it
                }
            }
            bottomNav.menu.findItem(R.id.navigation_more)?.let { item ->
                ImageCache.loadImage("image_tab_more", ThemeManager2.images.tabMore, ImageCachedType.APPTHEME) {
                    item.icon = it
                }
            }
        }
    }

    //Highlights the tab with the given id, dims the others
    fun selectTabById(view: BottomNavigationView?, selectedItemId: Int) {
        // A missing or invalid barText leaves the tabs as they are. The cast of the first child,
        // before the try, throws when view is null.
        val selectedColor = try { Color.parseColor(ThemeManager2.colors.barText ?: "") } catch (e: IllegalArgumentException) { return }
        // Matches items by comparing each item view's id with selectedItemId. The matching item
        // gets barText for text and icon, and every other item gets the inactive_overlay colour
        // resource.
        val menuView = view?.getChildAt(0) as BottomNavigationMenuView
        try {
            for (i in 0 until menuView.childCount) {
                val itemView = menuView.getChildAt(i) as BottomNavigationItemView
                if (itemView.id == selectedItemId) {
                    itemView.setTextColor(ColorStateList.valueOf(selectedColor))
                    itemView.setIconTintList(ColorStateList.valueOf(selectedColor))
                } else {
                    itemView.setTextColor(ColorStateList.valueOf(application.resources.getColor(R.color.inactive_overlay)))
                    itemView.setIconTintList(ColorStateList.valueOf(application.resources.getColor(R.color.inactive_overlay)))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Highlights the tab of the given menu item, dims the others
    fun selectTabItem(view: BottomNavigationView?, menuItem: MenuItem) {
        // Unlike selectTabById, this parse has no catch, so an invalid barText throws to the
        // caller; applyBottomNavigationTheme catches it. Only NoSuchFieldException and
        // IllegalStateException are caught in the loop, so a ClassCastException from an unexpected
        // child propagates.
        val selectedColor = Color.parseColor(ThemeManager2.colors.barText ?: "")
        val menuView = view?.getChildAt(0) as BottomNavigationMenuView
        try {
            for (i in 0 until menuView.childCount) {
                val itemView = menuView.getChildAt(i) as BottomNavigationItemView
                if (itemView.id == menuItem.itemId) {
                    itemView.setTextColor(ColorStateList.valueOf(selectedColor))
                    itemView.setIconTintList(ColorStateList.valueOf(selectedColor))
                } else {
                    itemView.setTextColor(ColorStateList.valueOf(application.resources.getColor(R.color.inactive_overlay)))
                    itemView.setIconTintList(ColorStateList.valueOf(application.resources.getColor(R.color.inactive_overlay)))
                }
            }
        } catch (e: NoSuchFieldException) {
            Log.e("BottomNav", "Unable to get shift mode field", e)
        } catch (e: IllegalStateException) {
            Log.e("BottomNav", "Unable to change value of shift mode", e)
        }
    }

    //Checkbox Tint - adds switch background / mainColor
    fun tintCheckBox(checkbox: CheckBox?) {
        // The colour is parsed before the null check, so an invalid switchBackground throws even
        // when checkbox is null.
        val mainColor = Color.parseColor(ThemeManager2.colors.switchBackground ?: "")
        checkbox?.let {
            it.buttonTintList = ColorStateList.valueOf(mainColor)
            applyMediumFontToCheckBox(it)
        }
    }

    //Styles a switch
    fun tintSwitch(switch: Switch?, isActive: Boolean) {
        // A failed parse gives 0, which as an ARGB int is fully transparent.
        val colorInt = try {
            Color.parseColor(ThemeManager2.colors.switchBackground ?: "")
        } catch (e: Exception) {
            0
        }
        if (isActive) {
            try {
                // MULTIPLY with white keeps the thumb's own colours, because every channel is
                // multiplied by 1. Only the track differs between the two states: OVERLAY with
                // switchBackground when active and with grey otherwise.
                switch?.thumbDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                switch?.trackDrawable?.setColorFilter(colorInt, PorterDuff.Mode.OVERLAY)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                switch?.thumbDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                switch?.trackDrawable?.setColorFilter(Color.GRAY, PorterDuff.Mode.OVERLAY)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
