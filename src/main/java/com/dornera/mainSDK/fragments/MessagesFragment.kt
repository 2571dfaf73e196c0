/*
 * Shows a mailbox in a pull-to-refresh list that switches between an inbox and a trash folder and
 * lets the user select messages for deletion. Inbox contents are copied from AppConfig's message
 * cache after AppConfig.fetchMessages refreshes it. Trash contents come from ApiClient.fetchFolder
 * and are parsed from JSON with Gson. Both fill the one messages list the adapter shows. Edit
 * state lives in isEdit and selectedMessages, while the menu visibility flags are set first and
 * only applied when invalidateOptionsMenu leads to onPrepareOptionsMenu.
 */
package com.dornera.mainSDK.fragments

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.MessageAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.jmobile.messages.Message
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.network.ApiClient
import java.lang.reflect.Type

/**
 * Registers itself as the adapter's ItemActionListener, so row taps and row deletes from
 * MessageAdapter arrive in onItemClickListener and onItemDeleteListener.
 */
class MessagesFragment : SMFragment(), MessageAdapter.ItemActionListener {
    private var lvMessages: ListView? = null
    private var adapter: MessageAdapter? = null
    private var swipeMessages: SwipeRefreshLayout? = null

    /**
     * Folder ids sent as they are to AppConfig.fetchMessages and, as a string, to
     * ApiClient.fetchFolder; the refresh listener and chooseFolder compare currentFolder against
     * them.
     */
    private var trash = 0
    private val inbox = -1
    private var currentFolder = inbox

    /**
     * Filled in place by getAllMessages and loadTrashMessages, after which the adapter is
     * notified; row positions from the adapter index into this list.
     */
    private var messages = ArrayList<Message>()
    /**
     * Set when a message is opened and marked read, so the list reloads once the fragment resumes
     * after the message view closes.
     */
    private var reloadOnResume = false
    private var isEdit = false
    /**
     * Messages picked in edit mode; membership uses the list's contains and remove, so it follows
     * Message equality.
     */
    private var selectedMessages = ArrayList<Message>()

    private var remove_all: MenuItem? = null
    private var edit: MenuItem? = null
    private var actionFolder: MenuItem? = null

    /**
     * Flags for the remove_all, edit and action_folder menu items; changing them has no effect
     * until the menu is invalidated and onPrepareOptionsMenu copies them onto the items.
     */
    private var removeAllVisibility = false
    private var isInvalidate = true

    private var removeAllString = ""
    private var removeString = ""

    private var editVisibility = true
    private var actionFolderVisibility = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_messages, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.mailbox_title), true, true)

        removeAllString = getString(R.string.general_removeall)
        removeString = getString(R.string.general_remove)


        // The adapter gets the same messages list and starting folder; later changes to messages
        // reach the screen only through notifyDataSetChanged, refresh or updateItem.
        adapter = MessageAdapter(activity!!, messages, currentFolder)
        adapter!!.setItemActionListener(this)
        lvMessages = view.findViewById<View>(R.id.lvMessages) as ListView
        lvMessages!!.adapter = adapter
        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        swipeMessages = view.findViewById<View>(R.id.swipeMessages) as SwipeRefreshLayout
        swipeMessages!!.setColorScheme(R.color.general_background, R.color.general_background, R.color.general_background, R.color.general_background)
        // A pull reloads whichever folder is showing: the inbox through the cache refresh, the
        // trash through the folder request.
        swipeMessages!!.setOnRefreshListener {
            when (currentFolder) {
                inbox -> loadMessages()
                trash -> loadTrashMessages()
            }
        }
        // The first fill uses only the cached messages, with no network request.
        getAllMessages()
        this.setHasOptionsMenu(true)
    }
    override fun onResume() {
        super.onResume()
        // The flag is cleared before loading, so a single open leads to a single reload.
        if (reloadOnResume) {
            reloadOnResume = false
            loadMessages()
        }
    }


    override fun onStop() {
        // Leaving the screen drops any selection and edit mode, so returning never shows a stale
        // selection.
        cancelPressed()
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.messages, menu)
        inflater?.inflate(R.menu.edit, menu)
        inflater?.inflate(R.menu.remove_all, menu)

        // The three items are kept so onPrepareOptionsMenu and checkCount can change their
        // visibility and title later.
        if (menu != null) {
            edit = menu.findItem(R.id.edit)
            actionFolder = menu.findItem(R.id.action_folder)
            remove_all = menu.findItem(R.id.remove_all)
        }
    }
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        ViewStyler.styleMenu(activity as MainActivity, menu)
        // Relies on onCreateOptionsMenu having stored the items; a null item here throws.
        remove_all!!.isVisible = removeAllVisibility
        edit!!.isVisible = editVisibility
        actionFolder!!.isVisible = actionFolderVisibility

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // cancelPressed sets isEdit to false before the check below, so the test passes and
            // the fragment is popped.
            android.R.id.home -> {
                cancelPressed()
                if (!isEdit) {
                    (activity as MainActivity).supportFragmentManager.popBackStack()
                }
                return true
            }
            R.id.edit -> {
                editPressed()
                return true
            }
            R.id.action_folder -> {
                chooseFolder()
                return true
            }
            R.id.remove_all -> {
                removeAllPressed()
                return true
            }
        }
        // Every item, including ones not listed, is reported as handled.
        return true
    }

    private fun removeAllPressed() {
        // Only the message whose referenceId matches the last selected one asks for a reload, so
        // three selected messages give three server calls but one inbox reload. Messages sharing
        // that referenceId each ask for a reload.
        for (message in selectedMessages) {
            message.deleted = true
            if (message.referenceId == selectedMessages[selectedMessages.size - 1].referenceId) {
                updateMessage(message, true)
            }
            else{
                updateMessage(message, false)
            }
        }
        adapter!!.refresh()
    }
    /**
     * Restores the normal screen: edit and folder items shown, remove_all hidden, selection
     * emptied, remove_all title reset, and the up arrow put back with the theme's buttonText
     * colour.
     */
    private fun cancelPressed() {
        editVisibility = true
        actionFolderVisibility = true
        removeAllVisibility = false
        selectedMessages.clear()
        checkCount()
        isEdit = false
        // The adapter is passed true when edit mode ends and false when it begins, as in
        // editPressed and changeToTrash.
        adapter!!.setEditMode(true)
        setActionBar(getString(R.string.dashboard_mailbox_title), true, true)
        val upArrow = resources.getDrawable(R.drawable.ic_arrow_back_black_24dp)
        upArrow.setColorFilter(Color.parseColor(AppConfig2.theme().buttonText), PorterDuff.Mode.SRC_ATOP)
        (activity as MainActivity).supportActionBar?.setHomeAsUpIndicator(upArrow)

        adapter!!.refresh()
    }

    /**
     * The menu is invalidated after the flags change in changeBackArrowButton, so the edit and
     * folder items hide and remove_all appears.
     */
    private fun editPressed() {
        isEdit = true
        adapter!!.setEditMode(false)
        changeBackArrowButton()
        if (activity != null) {
            activity!!.invalidateOptionsMenu()
        }
    }


    /**
     * Besides the flags, hides the action bar title and swaps the up indicator for a close icon
     * tinted with the theme's buttonText colour, so home acts as cancel.
     */
    private fun changeBackArrowButton() {
        editVisibility = false
        actionFolderVisibility = false
        removeAllVisibility = true
        (activity as MainActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        val upArrow = resources.getDrawable(R.drawable.ic_close)
        upArrow.setColorFilter(Color.parseColor(AppConfig2.theme().buttonText), PorterDuff.Mode.SRC_ATOP)
        (activity as MainActivity).supportActionBar?.setHomeAsUpIndicator(upArrow)
    }

    override fun onItemClickListener(position: Int) {
        // In edit mode a tap toggles selection and redraws only that row; otherwise it opens the
        // message.
        if (isEdit) {
            if (adapter != null) {
                val message = messages[position]
                if (selectedMessages.contains(message)) {
                    selectedMessages.remove(message)
                } else {
                    selectedMessages.add(message)
                }
                checkCount()
                adapter!!.updateItem(position)

            }

        } else {
            openMessage(position)
        }
    }

    /**
     * With 2 selected the title becomes the remove string followed by "(2)"; with none it goes
     * back to the remove-all string.
     */
    private fun checkCount() {
        if (selectedMessages.size > 0) {
            remove_all?.title = "$removeString(${selectedMessages.size})"
        } else if (selectedMessages.size == 0) {
            remove_all?.title = removeAllString
        }
    }

    /**
     * A single row delete always asks for a reload once the server reports success.
     */
    override fun onItemDeleteListener(position: Int) {
        val message = messages[position]
        message.deleted = true
        updateMessage(message, true)
    }

    /**
     * Both dialog helpers skip the call when the fragment is not attached to an activity.
     */
    private fun showProgressDialog() {
        if (activity != null) {
            (activity as SMActivity).showMainProgressDialog()

        }
    }

    private fun hideProgressDialog() {
        if (activity != null) {
            (activity as SMActivity).removeMainProgressDialog()
        }
    }

    /**
     * Runs synchronously, so the dialog and spinner are shown and hidden within the same call; an
     * empty cache leaves the list empty.
     */
    private fun getAllMessages() {
        showProgressDialog()
        swipeMessages!!.isRefreshing = true
        messages.clear()
        if (!AppConfig.cachedMessages().isEmpty()) messages.addAll(AppConfig.cachedMessages())
        adapter!!.notifyDataSetChanged()
        hideProgressDialog()
        swipeMessages!!.isRefreshing = false
    }

    private fun openMessage(position: Int) {
        //get the actual message from the list
        val message = messages[position]

        //check if the message has been read
        if (!message.read) {
            // Read state changes locally first so the row updates at once, while the server call
            // runs without waiting for it.
            try {
                //mark the message as read
                message.read = true

                //notify on the ui
                adapter!!.notifyDataSetChanged()

                //Notify the server
                updateMessage(message, false)

                //notify that we should reload the messages on resume
                reloadOnResume = true
            } catch (ex: Exception) {
                // A failure here is only logged, and the message still opens.
                ex.printStackTrace()
            }

        }

        //setup url
        val url = AppConfig2.urls().jnsMessageViewer?.replace("[[messageid]]", message.mailboxId.toString(), true)

        //extra data
        val data = Bundle()
        data.putString("url", url)
        data.putString("name", message.subject)
        data.putBoolean("enableSharing", true)
        data.putString("shareContent", "text/plain")
        data.putBoolean("enableZoom", true)

        //Present the message
        (activity as MainActivity).present(WebViewFragment(), data)
    }

    /**
     * Reloads only when shouldReload is true and the server reports success; a failed call does
     * not roll back the local read or deleted flag.
     */
    private fun updateMessage(message: Message, shouldReload: Boolean) {
        //notify the server
        ApiClient.markMessage(message) { response: WebAPIResponse ->
            if (response.success && shouldReload) {
                loadMessages()
            }
        }
    }


    private fun chooseFolder() {
        val folders = arrayOf(getString(R.string.mailbox_inbox), getString(R.string.mailbox_trash))
        // Item 0 is the inbox and item 1 the trash; picking the folder already shown just closes
        // the dialog.
        AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
                .setTitle(R.string.general_options)
                .setItems(folders) { dialog, which ->
                    when (which) {
                        0 -> if (currentFolder != inbox) {
                            changeToInbox()
                        }
                        1 -> if (currentFolder != trash) {
                            changeToTrash()
                        }
                    }
                    dialog.dismiss()
                }.setNegativeButton(getString(R.string.general_cancel), NoOpClickListener).show()
    }

    /**
     * Leaves edit mode and empties the selection before reloading the inbox; the folder item's
     * visibility is left as it is.
     */
    private fun changeToInbox() {
        currentFolder = inbox
        adapter!!.setEditMode(true)
        isEdit = false
        selectedMessages.clear()
        checkCount()
        editVisibility = true
        removeAllVisibility = false
        activity?.invalidateOptionsMenu()
        loadMessages()
    }
    /**
     * The trash opens straight into edit mode with remove_all shown and the edit item hidden, so
     * its rows can be selected at once; selectedMessages is not cleared here.
     */
    private fun changeToTrash() {
        currentFolder = trash
        adapter!!.setEditMode(false)
        isEdit = true
        editVisibility = false
        removeAllVisibility = true
        activity?.invalidateOptionsMenu()
        loadTrashMessages()
    }

    private fun loadMessages() {
        showProgressDialog()
        swipeMessages!!.isRefreshing = true
        // When the fetch fails the list keeps its old contents and only the loading indicators are
        // cleared.
        AppConfig.fetchMessages(currentFolder) { isSuccess ->
            if (isSuccess) {
                getAllMessages()
            }
            hideProgressDialog()
            swipeMessages!!.isRefreshing = false
        }
    }

    private fun loadTrashMessages() {
        showProgressDialog()
        swipeMessages!!.isRefreshing = true
        // On success the list is cleared before parsing, so a null or empty payload leaves an
        // empty trash; on failure the old contents stay.
        ApiClient.fetchFolder(currentFolder.toString()) { response: WebAPIResponse ->
            if (response.success) {
                messages.clear()
                val data = response.data
                if (data != null) {
                    val json = data.toString()
                    // A TypeToken subclass keeps the ArrayList<Message> element type, so Gson
                    // builds Message objects and not generic maps.
                    val listMessageType: Type = object : TypeToken<ArrayList<Message>>() {}.type
                    val objects: Collection<Message> = Gson().fromJson(json, listMessageType)
                    if (!objects.isEmpty()) {
                        messages.clear()
                        messages.addAll(objects)
                    }
                }
                // The spinner and dialog are dismissed whether or not data came back.
                hideProgressDialog()
                swipeMessages!!.isRefreshing = false
                adapter!!.notifyDataSetChanged()
            } else {
                hideProgressDialog()
                swipeMessages!!.isRefreshing = false
            }
        }


    }


}
