/*
 * Shows the contacts of one contact group, passed in as JSON under the "group" argument, as a
 * list, and keeps that list in step with the server. Each time the fragment resumes, getLeadGroup
 * fetches the group's contacts, replaces the local list and refreshes the adapter. Deleting a
 * contact from a row goes through delete and removeLeadsFromLeadGroup, which asks the server to
 * drop it and then fetches again. The add icon opens GroupDetailAddLeadsFragment and passes it the
 * same group, serialized again.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.ContactsAdapter3
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.contacts.ContactsGroup
import com.dornera.mainSDK.network.ApiClient

class GroupDetailFragment : SMFragment(), ContactActionListener
{
    // Stays null when no "group" argument is given; the list, fetching, adding and removing then
    // do nothing.
    var group: ContactsGroup? = null
    // Created only in onViewCreated and only when group is set, so every use of it goes through
    // the safe-call operator.
    var adapter: ContactsAdapter3? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        if (arguments != null && arguments!!.containsKey("group"))
        {
            val gson = Gson()
            group = gson.fromJson(arguments?.getString("group"), ContactsGroup::class.java)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_group_detail, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(group?.name, true, true)

        // Copied to a local so the compiler can smart-cast it to non-null, which it cannot do for
        // the mutable property.
        val group = this.group
        if (group != null)
        {
            // The adapter receives group.contacts, the same list that getLeadGroup later clears
            // and refills before calling notifyDataSetChanged.
            adapter = ContactsAdapter3(group.contacts, this)
            val lv = this.view!!.findViewById<ListView>(AppResources.ViewIds.lv)
            lv.adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onResume()
    {
        super.onResume()
        // The list is reloaded whenever the fragment comes back to the foreground, for instance on
        // returning from GroupDetailAddLeadsFragment.
        getLeadGroup()
    }

    //menu set up
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?)
    {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.add_icon, menu)
    }


    override fun onPrepareOptionsMenu(menu: Menu?)
    {
        super.onPrepareOptionsMenu(menu)
        ViewStyler.styleMenu(activity, menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        if (item != null && item.itemId == android.R.id.home)
        {
            activity?.let { (it as MainActivity).popBack() }
        }
        else if (item != null && item.itemId == R.id.add_icon)
        {
            addPressed()
        }
        // Both handled items still fall through to the superclass, so the returned value always
        // comes from it.
        return super.onOptionsItemSelected(item)
    }

    override fun delete(contact: Contact)
    {
        // The server call takes a list, so the single contact is wrapped in a one-element list.
        val list = ArrayList<Contact>()
        list.add(contact)
        removeLeadsFromLeadGroup(list)
    }


    fun addPressed()
    {
        val group = this.group
        if (group != null)
        {
            val gson = Gson()

            val bundle = Bundle()
            // The group travels as a JSON string, the same form onCreate reads back from the
            // "group" argument.
            bundle.putString("group", gson.toJson(group))

            activity?.let { (it as MainActivity).present(GroupDetailAddLeadsFragment(), bundle) }
        }
    }

    fun getLeadGroup()
    {
        val group = this.group
        if (group != null)
        {
            activity?.let { (it as SMActivity).showMainProgressDialog() }
            // When the reply arrives the contacts are cleared before success is checked, so a
            // failed or empty response leaves the list empty; the progress dialog is removed
            // whatever the outcome.
            ApiClient.getGroupContacts(group.groupPK.toString())
            { response ->
                group.contacts.clear()
                activity?.let { (it as SMActivity).removeMainProgressDialog() }
                if (response.success)
                {
                    if (response.data != null)
                    {
                        val gson = Gson()
                        // The data is parsed as a whole ContactsGroup, but only its contacts are
                        // copied into the existing group, which keeps the name and key it got from
                        // the argument.
                        val event: ContactsGroup = gson.fromJson(response.data.toString(), ContactsGroup::class.java)
                        this.group?.contacts?.addAll(event.contacts)
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }


    fun removeLeadsFromLeadGroup(contacts: ArrayList<Contact>)
    {
        val group = this.group
        if (group != null)
        {
            // The reply is ignored: the list is reloaded from the server whether or not the
            // removal succeeded.
            ApiClient.removeContactsFromGroup(group.groupPK.toString(), contacts)
            { _ ->
                getLeadGroup()
            }
        }
    }
}
