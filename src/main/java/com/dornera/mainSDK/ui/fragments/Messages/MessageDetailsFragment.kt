/*
 * Shows one mailbox message and lets the user favorite, delete, mark read or unread, or move it to
 * another folder. The message arrives as the "message" argument in onCreate. onViewCreated binds
 * it at once, then fetches a fresh copy and rebinds if that fetch succeeds. currentMessage is the
 * working copy that every action edits and sends to MailboxViewModel, while message keeps the
 * argument for folder filtering. Folder emissions fill folders, which the picker dialog lists and
 * indexes. Delete, move and the read toggle navigate up in their view model callbacks; favorite
 * stays on the screen and updates the star.
 */
package com.dornera.mainSDK.ui.fragments.Messages

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.jmobile.messages.Folder
import com.dornera.mainSDK.data.models.jmobile.messages.Message
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.setFragmentTitle
import app.ids.ViewIds
import mailbox.MailboxViewModel
import androidx.core.content.ContextCompat
import ui.BaseFragment
import app.core.WebHelper

class MessageDetailsFragment : BaseFragment() {
    private lateinit var messagesViewModel: MailboxViewModel
    private var message: Message? = null
    private var currentMessage: Message? = null
    private var favoriteMenuItem: MenuItem? = null
    private var moveToFolderMenuItem: MenuItem? = null
    /**
     * Holds only the folders the message may be moved into; onFoldersChanged fills it, and the
     * picker's chosen row indexes into it.
     */
    private var folders: List<Folder> = emptyList()

    private fun showFolderPicker() {
        if (currentMessage == null) return
        // Does nothing until the view model has emitted a folder list at least once.
        if (messagesViewModel.foldersLiveData.value == null) return
        // Null folder names show as empty rows, so the labels stay index-aligned with folders.
        val labels = folders.map { it.name ?: "" }.toTypedArray()
        AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
            .setTitle(R.string.general_options)
            .setItems(labels) { dialog: DialogInterface, which: Int -> onFolderSelected(dialog, which) }
            .setNegativeButton(getString(R.string.general_cancel)) { dialog: DialogInterface, which: Int -> onFolderPickerCancel(dialog, which) }
            .show()
    }

    private fun onFolderSelected(dialog: DialogInterface, which: Int) {
        // which is the tapped row, and it matches folders because the labels were built from the
        // same list.
        val folder = folders[which]
        clearFragmentSubtitle(this)
        // The subtitle is cleared before each view model call and the action bar is reset in its
        // callback; delete, favorite, read, move and fetch all follow this pattern.
        messagesViewModel.moveMessage(arrayListOf(currentMessage!!), folder) {
            resetFragmentActionBar(this)
            navigateUp(this)
        }
        dialog.dismiss()
    }

    private fun onFolderPickerCancel(@Suppress("UNUSED_PARAMETER") dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
    }

    private fun updateFavoriteIcon() {
        if (currentMessage?.isFavorite == true) {
            favoriteMenuItem?.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.menuicon_star_24))
        } else {
            favoriteMenuItem?.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.menuicon_star_outline_24))
        }
    }

    private fun bindMessage() {
        currentMessage?.let { msg ->
            requireView().findViewById<TextView>(ViewIds.tv_subject).text = msg.subject
            requireView().findViewById<TextView>(ViewIds.tv_from).text = msg.from
            requireView().findViewById<TextView>(ViewIds.tv_date).text = msg.getDisplayTime()

            val web = requireView().findViewById<WebView>(ViewIds.wv_messagebody)
            // The base URL lets relative links in the HTML body resolve against it; a null body
            // loads an empty page.
            web.loadDataWithBaseURL(
                "https://messages.portal.example/api",
                msg.body ?: "",
                "text/html; charset=utf-8",
                "UTF-8",
                null
            )
        }
    }

    private fun deleteMessage() {
        if (currentMessage == null) return
        // The flag is set on the local copy before the view model call, so the object passed in
        // already carries it.
        currentMessage?.isDeleted = true

        clearFragmentSubtitle(this)

        messagesViewModel.deleteMessage(currentMessage!!) {
            resetFragmentActionBar(this)
            navigateUp(this)
        }
    }

    private fun toggleFavorite() {
        if (currentMessage == null) return
        // Inverts the flag, treating null as true first: true becomes false, false becomes true,
        // and null becomes false.
        currentMessage?.isFavorite = !(currentMessage?.isFavorite != false)
        clearFragmentSubtitle(this)
        messagesViewModel.updateMessageFlags(currentMessage!!, null, currentMessage?.isFavorite) {
            updateFavoriteIcon()
            resetFragmentActionBar(this)
        }
    }

    private fun showMoveToFolder() {
        if (currentMessage != null) {
            showFolderPicker()
        }
    }

    private fun onFoldersChanged(foldersList: List<Folder>?) {
        if (foldersList == null) return
        val out = arrayListOf<Folder>()
        foldersList.forEach { folder ->
            if ((folder.isInbox || folder.isCustom) && folder.folderId != message?.folderId) {
                out.add(folder)
            }
        }
        folders = out
        moveToFolderMenuItem?.isEnabled = folders.isNotEmpty()
        // Alpha 130 dims the icon when there is no folder to move to, and 255 restores it.
        moveToFolderMenuItem?.icon?.alpha = if (folders.isEmpty()) 130 else 255
    }

    private fun toggleRead() {
        // Messages with a null or empty body are skipped, so their read state is never toggled.
        if (currentMessage == null || currentMessage?.body.isNullOrEmpty()) return
        // Uses the same inversion as favorite, so a null read flag becomes false.
        currentMessage?.isRead = !(currentMessage?.isRead != false)
        clearFragmentSubtitle(this)
        messagesViewModel.updateMessageFlags(currentMessage!!, currentMessage?.isRead, null) {
            resetFragmentActionBar(this)
            navigateUp(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            message = it.getParcelable("message")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.favorite, menu)
        inflater.inflate(R.menu.delete_icon, menu)
        inflater.inflate(R.menu.mark_read, menu)
        inflater.inflate(R.menu.move_to_folder, menu)
        favoriteMenuItem = menu.findItem(R.id.menu_favorite)
        moveToFolderMenuItem = menu.findItem(R.id.menu_move_to_folder)
        // Sets the star once the menu item exists; onPrepareOptionsMenu repeats this whenever the
        // menu is prepared.
        updateFavoriteIcon()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> navigateUp(this)
            R.id.menu_delete -> deleteMessage()
            R.id.menu_favorite -> toggleFavorite()
            R.id.menu_move_to_folder -> showMoveToFolder()
            R.id.menu_read_unread -> toggleRead()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        updateFavoriteIcon()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragmentTitle(this, "")
        val web = requireView().findViewById<WebView>(ViewIds.wv_messagebody)
        web.webViewClient = WebViewClient()
        web.webChromeClient = WebChromeClient()
        WebHelper.configureWebView(web, true)
        // Set after configureWebView so JavaScript stays off whatever that helper enabled.
        web.settings.javaScriptEnabled = false
        messagesViewModel = ViewModelProviders.of(this).get(MailboxViewModel::class.java)
        // The refresh starts before observing, but the observer still receives the latest folder
        // list once it becomes active.
        messagesViewModel.refreshFolders()
        messagesViewModel.foldersLiveData.observe(this) { items ->
            onFoldersChanged(items)
        }
        if (message != null) {
            currentMessage = message
            clearFragmentSubtitle(this)

            messagesViewModel.fetchMessage(currentMessage!!) { ok, updated ->
                if (ok) {
                    currentMessage = updated
                    bindMessage()
                    resetFragmentActionBar(this)
                }
            }
            // Binds the argument copy right away; if the fetch succeeds, its callback rebinds with
            // the updated message.
            bindMessage()
        }
    }

    companion object {}
}
