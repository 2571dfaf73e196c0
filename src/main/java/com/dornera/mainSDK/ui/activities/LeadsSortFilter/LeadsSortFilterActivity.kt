/*
 * Lets the user edit the contact list's sort and filter settings, which live in the shared
 * ContactFilterState object. Every control writes its change into that object at once. When the
 * activity is built, it snapshots the current flags, the type and status lists, and each item's
 * isActive value, so cancelPressed can put them back. onCreate fills the spinner, calls updateUI
 * to set the controls and build the checkbox rows, and only then attaches the spinner and radio
 * listeners. Each handler sets updated, which applyPressed and onBackPressed turn into RESULT_OK
 * for the caller.
 */
package com.dornera.mainSDK.ui.activities.LeadsSortFilter

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import com.jeunesseglobal.JMobile.R
import android.app.Activity
import ui.BaseActivity
import app.core.ContactFilterState
import app.core.ThemeManager2
import app.core.ThemeStyler
import com.dornera.mainSDK.data.models.contacts.ContactStatus
import com.dornera.mainSDK.data.models.contacts.ContactType
import kotlinx.android.synthetic.main.activity_leads_sort_filter.*

class LeadsSortFilterActivity : BaseActivity() {

    // Becomes true after the first spinnerSelected call, so that only later selections count as
    // edits.
    var override: Boolean = false
    // Set by any edit handler or reset; decides whether the caller receives RESULT_OK.
    var updated: Boolean = false
    // Holds the same ContactType objects as ContactFilterState.contactTypes, not copies of them.
    // That is why cancelPressed can restore their isActive values through this list.
    var types = ArrayList<ContactType>()
    var status = ArrayList<ContactStatus>()
    // Captured when the activity is built so cancelPressed can restore them; later changes are
    // written straight into ContactFilterState.
    val sortFirstName = ContactFilterState.isShowActive
    val sortAsc = ContactFilterState.isShowLeads
    private val sortStatus = ContactFilterState.isShowFavorites
    private val showOpen = ContactFilterState.isShowOpen
    private val showClosed = ContactFilterState.isShowClosed
    // Snapshot of each type's isActive flag, by position. Because it is taken from the same list
    // as types, index i here matches types[i].
    private val typesActive = ContactFilterState.contactTypes.map { it.isActive }
    private val statusActive = ContactFilterState.statuses.map { it.isActive }


    init {
        // Runs after the property initializers above, so both the lists and their isActive
        // snapshots come from the same state.
        types.addAll(ContactFilterState.contactTypes)

        status.addAll(ContactFilterState.statuses)
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leads_sort_filter)
        setToolbar(toolbar as Toolbar?)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The entry order must match the indexes handled in spinnerSelected and chosen in
        // updateUI.
        val ss = arrayOf(getString(R.string.general_firstname), getString(R.string.general_lastname), getString(R.string.general_status))
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, ss)
        sp_name?.adapter = adapter

        // Runs before the listeners below are attached, so setting the initial radio button does
        // not call sortSelected. The spinner still reports its initial selection later, which the
        // override flag absorbs.
        updateUI()

        sp_name?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, l: Long) {
                spinnerSelected(i)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        sg_sort?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                sortSelected()
            }


        })

        ThemeStyler.applyInverseGroupColors(sg_sort)

        btn_apply?.setOnClickListener { applyPressed() }

        ThemeStyler.applyButtonTheme(btn_apply)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.reset, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        ThemeStyler.tintMenuItems(menu)
        ThemeStyler.applyMenuTheme(this, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The up arrow discards edits through cancelPressed, while the system back button
            // keeps them.
            item?.itemId == android.R.id.home -> cancelPressed()
            item?.itemId == R.id.reset -> resetPressed()
            item?.itemId == android.R.id.home -> cancelPressed()
        }

        // Every menu item is reported as handled.
        return true
    }

    override fun onBackPressed() {

        // Back does not call cancelPressed, so edits made here stay in ContactFilterState even
        // when no result is set.
        if (updated) {
            setResult(Activity.RESULT_OK)
        }

        super.onBackPressed()

        overridePendingTransition(R.anim.back, R.anim.back2)
    }

    // Maps the spinner index to two flags: 0 sets active on and favorites off, 1 sets both off,
    // and 2 sets both on. An index outside 0 to 2 changes no flag.
    fun spinnerSelected(i: Int) {
        when (i) {
            0 -> {
                ContactFilterState.isShowActive = true
                ContactFilterState.isShowFavorites = false
            }
            1 -> {
                ContactFilterState.isShowActive = false
                ContactFilterState.isShowFavorites = false
            }
            2 -> {
                ContactFilterState.isShowActive = true
                ContactFilterState.isShowFavorites = true
            }
        }

        // the first call comes from the initial selection and does not count as a change
        if (override) {
            updated = true
        }

        override = true
    }

    fun sortSelected() {
        // The rb_asc button drives isShowLeads; rb_desc, being in the same group, means false.
        ContactFilterState.isShowLeads = this.rb_asc.isChecked

        updated = true
    }

    fun applyPressed() {
        if (updated) {
            setResult(Activity.RESULT_OK)
        }

        goBack()
    }

    // Undoes everything edited on this screen, then leaves without setting a result.
    fun cancelPressed() {
        ContactFilterState.isShowActive = sortFirstName
        ContactFilterState.isShowLeads = sortAsc
        ContactFilterState.isShowFavorites = sortStatus
        ContactFilterState.isShowOpen = showOpen
        ContactFilterState.isShowClosed = showClosed

        // Puts back the original items in their original order. Then, for example, a type that was
        // inactive at open but toggled on here gets isActive false again from typesActive.
        ContactFilterState.contactTypes.clear()
        ContactFilterState.contactTypes.addAll(types)
        types.forEachIndexed { i, t -> t.isActive = typesActive[i] }

        ContactFilterState.statuses.clear()
        ContactFilterState.statuses.addAll(status)
        status.forEachIndexed { i, s -> s.isActive = statusActive[i] }

        goBack()
    }

    private fun resetPressed() {
        ContactFilterState.isShowActive = true
        ContactFilterState.isShowLeads = true
        ContactFilterState.isShowFavorites = false

        // updateUI appends new rows rather than replacing them, so the type and status containers
        // must be emptied first. The prospector container is cleared inside updateUI itself.
        ll_type.removeAllViews()
        for (type in ContactFilterState.contactTypes) {
            type.isActive = true
        }

        ll_status.removeAllViews()
        for (status in ContactFilterState.statuses) {
            status.isActive = true
        }

        // Together with the lines above, this gives the defaults: first entry in the spinner,
        // ascending order, and every type, status and prospector option shown.
        ContactFilterState.isShowOpen = true
        ContactFilterState.isShowClosed = true

        updated = true

        updateUI()
    }

    fun updateUI() {
        // Favorites is checked first because spinner index 2 also has isShowActive true. For
        // example, active true with favorites false selects index 0.
        when {
            ContactFilterState.isShowFavorites -> sp_name?.setSelection(2)
            ContactFilterState.isShowActive -> sp_name?.setSelection(0)
            !ContactFilterState.isShowActive -> sp_name?.setSelection(1)
        }

        if (ContactFilterState.isShowLeads) {
            this.rb_asc.isChecked = true
        } else {
            this.rb_desc.isChecked = true
        }

        for (type in ContactFilterState.contactTypes) {
            val convertView = LayoutInflater.from(this).inflate(R.layout.list_item_filter_switch, null)

            val txtSwitch = convertView.findViewById<View>(R.id.tv_title) as TextView
            val chkSwitch = convertView.findViewById<View>(R.id.checkbox) as CheckBox

            ThemeStyler.tintCheckBox(chkSwitch)

            txtSwitch.text = type.key ?: ""

            // The checked state is set before the listener is attached, so building a row does not
            // mark the screen as updated.
            chkSwitch.isChecked = type.isActive
            // Each row's listener writes straight to its own item's isActive flag.
            chkSwitch.setOnCheckedChangeListener({ _, b -> type.isActive = b; updated = true })

            ll_type.addView(convertView)
        }

        for (status in ContactFilterState.statuses) {
            val convertView = LayoutInflater.from(this).inflate(R.layout.list_item_filter_switch, null)

            val txtSwitch = convertView.findViewById<View>(R.id.tv_title) as TextView
            val chkSwitch = convertView.findViewById<View>(R.id.checkbox) as CheckBox

            ThemeStyler.tintCheckBox(chkSwitch)

            txtSwitch?.text = status.text ?: ""
            chkSwitch?.isChecked = status.isActive
            chkSwitch?.setOnCheckedChangeListener({ _, b -> status.isActive = b; updated = true })

            ll_status?.addView(convertView)
        }

        // The two prospector rows appear only when the theme features enable prospector.
        if (ThemeManager2.getFeatures().prospector) {
            tv_prospector?.visibility = View.VISIBLE
            ll_prospector?.visibility = View.VISIBLE

            ll_prospector?.removeAllViews()

            val items = ArrayList<String>()
            items.add(getString(R.string.myleads_onpath))
            items.add(getString(R.string.myleads_notonpath))

            for (i in items.indices) {
                val convertView = LayoutInflater.from(this).inflate(R.layout.list_item_filter_switch, null)

                val txtSwitch = convertView.findViewById<View>(R.id.tv_title) as TextView
                val chkSwitch = convertView.findViewById<View>(R.id.checkbox) as CheckBox

                ThemeStyler.tintCheckBox(chkSwitch)

                txtSwitch?.text = items[i]

                // Row 0 is bound to isShowOpen and row 1 to isShowClosed. The listener below uses
                // the same index to write back to the matching flag.
                if (i == 0) {
                    if (chkSwitch != null) {
                        chkSwitch.isChecked = ContactFilterState.isShowOpen
                    }
                } else if (i == 1) {
                    chkSwitch?.isChecked = ContactFilterState.isShowClosed
                }

                chkSwitch?.setOnCheckedChangeListener({ _, b ->
                    if (i == 0) {
                        ContactFilterState.isShowOpen = b
                    } else if (i == 1) {
                        ContactFilterState.isShowClosed = b
                    }
                    updated = true
                })
                ll_prospector?.addView(convertView)
            }
        } else {
            tv_prospector?.visibility = View.GONE
            ll_prospector?.visibility = View.GONE
        }
    }
}
