/*
 * Builder-style setters store the title, menu and close icon, and also apply them to the toolbar
 * once it exists, so they can be called before or after start. start attaches the toolbar on first
 * use, wires the close button and menu clicks, and asks the Callback whether to show the bar;
 * finish asks the Callback before hiding it. saveState writes the same fields to a nested Bundle,
 * and restoreState rebuilds and starts a bar only when it was active.
 */
package com.dornera.mainSDK.data.models.selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.jeunesseglobal.JMobile.R

/**
 * A contextual action bar: a Toolbar put in place of the screen's ViewStub (or added to the
 * container) with the given id. It shows a title, a menu and a close button, reports menu clicks
 * and its closing to the Callback, and can be saved and brought back with the activity's state.
 */
class MaterialCab(private val activity: AppCompatActivity, private val attacherId: Int) {

    interface Callback {
        /** Returning false keeps the bar hidden. */
        fun onCabCreated(cab: MaterialCab, menu: Menu): Boolean

        fun onCabItemClicked(item: MenuItem): Boolean

        /** Returning false keeps the bar open. */
        fun onCabFinished(cab: MaterialCab): Boolean
    }

    /**
     * Null until the first start attaches it, and it stays null when the attacher id names no
     * ViewStub, Toolbar or ViewGroup.
     */
    private var toolbar: Toolbar? = null
    private var callback: Callback? = null
    private var title: CharSequence? = null
    private var menuRes = 0
    private var closeDrawableRes = 0

    /**
     * Changed only by start and finish; restoreState reopens a bar only when this was saved as
     * true.
     */
    var isActive = false
        private set

    fun toolbar(): Toolbar? = toolbar

    fun menu(): Menu? = toolbar?.menu

    fun title(title: CharSequence?): MaterialCab {
        this.title = title
        // Before start the toolbar is null, so the title is only stored and start applies it.
        toolbar?.title = title
        return this
    }

    fun menu(menuRes: Int): MaterialCab {
        this.menuRes = menuRes
        // Inflating clears the old menu first, so calling this again replaces the items rather
        // than adding to them.
        toolbar?.let { inflateMenu(it) }
        return this
    }

    fun closeDrawableRes(closeDrawableRes: Int): MaterialCab {
        this.closeDrawableRes = closeDrawableRes
        // Zero means no icon; it does not remove an icon already set.
        if (closeDrawableRes != 0) toolbar?.setNavigationIcon(closeDrawableRes)
        return this
    }

    /** Shows the bar; the close button and finish() end it. */
    fun start(callback: Callback?): MaterialCab {
        this.callback = callback
        // With nothing to attach to, the callback is still stored and isActive keeps its previous
        // value.
        val bar = attach() ?: return this
        bar.title = title
        if (closeDrawableRes != 0) bar.setNavigationIcon(closeDrawableRes)
        bar.setNavigationOnClickListener { finish() }
        // Reads this.callback when a click happens, so the latest start's callback gets the
        // clicks; with no callback a click reports false.
        bar.setOnMenuItemClickListener { item -> this.callback?.onCabItemClicked(item) ?: false }
        inflateMenu(bar)
        // No callback counts as agreement, so the bar is shown.
        isActive = this.callback?.onCabCreated(this, bar.menu) ?: true
        bar.visibility = if (isActive) View.VISIBLE else View.GONE
        return this
    }

    /** Drops the title and menu, so the bar can be finished or started afresh. */
    fun reset(): MaterialCab {
        title = null
        menuRes = 0
        toolbar?.title = null
        toolbar?.menu?.clear()
        return this
    }

    fun finish() {
        // Only an active bar asks the callback; an inactive bar, or one with no callback, hides at
        // once.
        if (isActive && callback?.onCabFinished(this) == false) return
        isActive = false
        toolbar?.visibility = View.GONE
    }

    fun saveState(outState: Bundle) {
        val state = Bundle()
        state.putInt(KEY_ATTACHER, attacherId)
        // All values go into one nested Bundle under KEY_STATE, so these short keys sit apart from
        // the activity's own keys.
        state.putCharSequence(KEY_TITLE, title)
        state.putInt(KEY_MENU, menuRes)
        state.putInt(KEY_CLOSE, closeDrawableRes)
        state.putBoolean(KEY_ACTIVE, isActive)
        outState.putBundle(KEY_STATE, state)
    }

    private fun inflateMenu(bar: Toolbar) {
        // Clearing first means menuRes 0 leaves an empty menu.
        bar.menu.clear()
        if (menuRes != 0) bar.inflateMenu(menuRes)
    }

    /** The first start replaces the ViewStub by the bar, which then keeps the stub's id. */
    private fun attach(): Toolbar? {
        // Attaches once, and later starts reuse the same toolbar.
        toolbar?.let { return it }
        val view = activity.findViewById<View>(attacherId)
        toolbar = when (view) {
            is ViewStub -> {
                view.layoutResource = R.layout.material_cab
                // Because the toolbar takes attacherId, a later lookup of that id finds the
                // toolbar, which the Toolbar branch below then uses.
                view.inflatedId = attacherId
                view.inflate() as Toolbar
            }
            is Toolbar -> view
            is ViewGroup -> (LayoutInflater.from(activity).inflate(R.layout.material_cab, view, false) as Toolbar)
                .also { view.addView(it) }
            else -> null
        }
        return toolbar
    }

    companion object {
        private const val KEY_STATE = "material_cab_state"
        private const val KEY_ATTACHER = "attacher_id"
        private const val KEY_TITLE = "title"
        private const val KEY_MENU = "menu_res"
        private const val KEY_CLOSE = "close_drawable_res"
        private const val KEY_ACTIVE = "active"

        /** Brings back a bar that was open when saveState ran; null when there was none. */
        @JvmStatic
        fun restoreState(savedInstanceState: Bundle?, activity: AppCompatActivity, callback: Callback?): MaterialCab? {
            val state = savedInstanceState?.getBundle(KEY_STATE) ?: return null
            // A bar saved as inactive gives null, so a closed bar is not brought back.
            if (!state.getBoolean(KEY_ACTIVE)) return null
            // The chain replays the saved setters and then start, so onCabCreated runs again and
            // can still keep the bar hidden.
            return MaterialCab(activity, state.getInt(KEY_ATTACHER))
                .title(state.getCharSequence(KEY_TITLE))
                .menu(state.getInt(KEY_MENU))
                .closeDrawableRes(state.getInt(KEY_CLOSE))
                .start(callback)
        }
    }
}
