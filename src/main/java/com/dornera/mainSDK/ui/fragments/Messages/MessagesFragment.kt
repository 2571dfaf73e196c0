/*
 * Shows a mailbox screen with the messages of the selected folder, a collapsible folder panel,
 * swipe gestures on rows and an options menu that switches between normal, search and selection
 * modes. Data flows one way from MailboxViewModel's folders, messages and loading LiveData into
 * the two adapters and the pull-to-refresh spinner, while user actions call view model methods
 * whose callbacks either exit selection mode or show an error toast. The flags selectionMode and
 * searchActive are shared state, and each path that changes them ends with invalidateOptionsMenu
 * so onPrepareOptionsMenu can recompute which items show. onViewCreated must run before anything
 * that touches the lateinit viewModel, adapters or lists.
 */
package com.dornera.mainSDK.ui.fragments.Messages

import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ui.BaseFragment
import ui.BaseActivity
import androidx.core.content.ContextCompat
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.callbacks.Refreshable
import app.ids.ViewIds
import mailbox.FoldersAdapter
import mailbox.MessagesAdapter
import mailbox.MailboxViewModel
import app.swipe.SwipeActionBuilder
import app.ui.clearFragmentSubtitle
import app.ui.hideFragmentKeyboard
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.setFragmentTitle
import app.ui.showFragmentErrorToast
import com.google.android.material.snackbar.Snackbar
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.jmobile.messages.Folder
import com.dornera.mainSDK.data.models.jmobile.messages.Message
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity

class MessagesFragment : BaseFragment(), MessagesAdapter.Listener, FoldersAdapter.Listener, Refreshable, SearchView.OnQueryTextListener {
    /**
     * Scoped to this fragment and assigned first in onViewCreated, because the messages adapter is
     * built from its selectedFolder.
     */
    private lateinit var viewModel: MailboxViewModel
    private lateinit var adapter: MessagesAdapter
    /**
     * True while the search action view is expanded. onPrepareOptionsMenu then hides the mailbox
     * group, search, edit and delete-all items.
     */
    private var searchActive: Boolean = false
    private lateinit var foldersAdapter: FoldersAdapter
    private var optionsMenu: Menu? = null
    private lateinit var messagesList: RecyclerView
    private lateinit var foldersList: RecyclerView
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var searchItem: MenuItem? = null
    private var editItem: MenuItem? = null
    private var cancelItem: MenuItem? = null
    private var markReadItem: MenuItem? = null
    private var markUnreadItem: MenuItem? = null
    private var restoreItem: MenuItem? = null
    private var deleteItem: MenuItem? = null
    private var deleteAllItem: MenuItem? = null
    private var moveToItem: MenuItem? = null
    /**
     * True while the user is picking messages. It switches the home button to a close icon and
     * shows the bulk-action menu items.
     */
    private var selectionMode = false
    /**
     * The last trimmed query longer than two characters that was passed to the view model. refresh
     * reuses it, and switching folders or clearing the search text sets it back to null.
     */
    private var searchQuery: String? = null
    private var removeAllLabel: String = ""
    private var removeLabel: String = ""
    /**
     * Move-to targets: inbox or custom folders other than the one selected when the folder list
     * last arrived. showMoveToDialog indexes into this list.
     */
    private var folders: List<Folder> = emptyList()

    /**
     * Shows the panel whenever it is not VISIBLE, including INVISIBLE. Otherwise it hides the
     * panel with GONE so it stops taking space.
     */
    private fun toggleFilterPanel() {
        val panel = requireView().findViewById<LinearLayout>(ViewIds.foldersPanel)
        if (panel.visibility == View.VISIBLE) hideFilterPanel() else panel.visibility = View.VISIBLE
    }

    /**
     * Builds a title such as "Inbox (3)" for unreadCount 3, or just "Inbox" for 0. Any exception
     * is swallowed, for example requireView throwing before the view exists.
     */
    private fun updateUnreadTitle() {
        try {
            val unreadCount = viewModel.selectedFolder.unreadCount
            val unreadStr = if (unreadCount > 0) " ($unreadCount)" else ""

            requireView().findViewById<TextView>(ViewIds.folderTitle)?.let { title ->
                title.text = viewModel.selectedFolder.name + unreadStr
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Sets the up arrow and the mailbox title first, then the folder title line with its unread
     * count.
     */
    private fun setupActionBar() {
        (activity as MainNavActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setFragmentTitle(this, getString(R.string.mailbox_title))
        updateUnreadTitle()
    }

    /**
     * Searching already happens as the text changes, so submit only consumes the event.
     */
    override fun onQueryTextSubmit(s: String?): Boolean {
        return true
    }

    /**
     * Each new message list resets the action bar and refreshes the unread count, because a count
     * can change after a reload.
     */
    private fun setMessages(messages: List<Message>) {
        resetFragmentActionBar(this)
        adapter.updateItems(messages)
        updateUnreadTitle()
    }

    /**
     * Clears the view model's selection before the adapter refreshes, so rows redraw from the
     * cleared state. invalidateOptionsMenu comes last so onPrepareOptionsMenu sees selectionMode
     * false.
     */
    private fun exitSelectionMode() {
        viewModel.deselectAll()
        selectionMode = false
        adapter.setEditable(true)
        adapter.refreshItems()
        logEvent(getString(R.string.dashboard_mailbox_title), true, true)
        setupActionBar()

        try {
            // Puts the back arrow back, tinted with the theme's buttonText colour. A bad colour
            // string or a missing drawable is printed, not thrown.
            val drawable = resources.getDrawable(R.drawable.ic_arrow_back_black_24dp)
            drawable.setColorFilter(Color.parseColor(ThemeManager2.getColors().buttonText), PorterDuff.Mode.SRC_ATOP)
            (activity as MainNavActivity?)?.supportActionBar?.setHomeAsUpIndicator(drawable)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        activity?.invalidateOptionsMenu()
    }

    /**
     * Three cases: in selection mode only the menu is refreshed so its enabled states follow the
     * selection count; a favourite tap toggles the star; any other tap opens the message.
     */
    override fun onMessageSelected(message: Message, favoriteToggle: Boolean) {
        if (selectionMode) {
            activity?.invalidateOptionsMenu()
            return
        } else if (favoriteToggle) {
            // The flag is flipped before the call so the row updates at once. It is flipped back
            // and an error is shown if the update reports failure. The read argument is passed as
            // null.
            message.isFavorite = !message.isFavorite
            viewModel.updateMessageFlags(message, null, message.isFavorite) { success ->
                if (!success) {
                    message.isFavorite = !message.isFavorite
                    showFragmentErrorToast(this, getString(R.string.general_error))
                }
            }
        } else {
            searchActive = false
            selectionMode = false
            openMessageDetails(message)
        }
    }

    /**
     * Swaps the up indicator for a close icon with the same tint as the back arrow, which
     * exitSelectionMode later restores.
     */
    private fun showCloseIcon() {
        (activity as MainNavActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        try {
            val drawable = resources.getDrawable(R.drawable.ic_close)
            drawable.setColorFilter(Color.parseColor(ThemeManager2.getColors().buttonText), PorterDuff.Mode.SRC_ATOP)
            (activity as MainNavActivity).supportActionBar?.setHomeAsUpIndicator(drawable)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The selection is left as it was when the delete fails, so the user can retry.
     */
    private fun deleteSelectedMessages() {
        viewModel.deleteSelected { success ->
            if (success) exitSelectionMode() else showFragmentErrorToast(this, getString(R.string.general_error))
        }
    }

    /**
     * The adapter is made non-editable while selecting, and the menu is rebuilt to show the bulk
     * actions.
     */
    private fun enterSelectionMode() {
        selectionMode = true
        adapter.setEditable(false)
        showCloseIcon()
        activity?.invalidateOptionsMenu()
    }

    /**
     * Reloads the current folder through resetAndLoad. This is used on first display and on
     * pull-to-refresh.
     */
    private fun clearSelection() {
        viewModel.resetAndLoad()
    }

    private fun hideFilterPanel() {
        requireView().findViewById<LinearLayout>(ViewIds.foldersPanel).visibility = View.GONE
    }

    /**
     * Drag is disabled: drag directions are 0 and onMove returns false. A left swipe deletes the
     * message, or restores it in a deleted state. A right swipe toggles read.
     */
    private fun setupSwipeActions() {
        val callback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is read before any change to the list, and it is reused later by
                // the undo action.
                val position = viewHolder.adapterPosition
                var undo: Boolean = false

                val message = adapter.getMessageAt(position)

                when (direction) {
                    ItemTouchHelper.LEFT -> {
                        if (!message.isDeleted) {
                            undo = true
                            viewModel.deleteMessage(message) {
                                adapter.notifyDataSetChanged()
                            }
                        } else {
                            viewModel.restoreMessage(message) {
                                adapter.notifyDataSetChanged()
                            }
                        }
                        // The row is removed at once in both the delete and the restore case.
                        // notifyDataSetChanged in each callback then redraws the whole list.
                        adapter.notifyItemRemoved(position)
                    }
                    ItemTouchHelper.RIGHT -> {
                        // Passes the inverted read flag and null for favourite. The local isRead
                        // is flipped only inside the callback, before the redraw.
                        viewModel.updateMessageFlags(message, !message.isRead, null) {
                            message.isRead = !message.isRead
                            adapter.notifyDataSetChanged()
                        }
                    }
                }

                // Only deletes offer undo. The action restores the message and puts it back at its
                // old position.
                if (undo) {
                    Snackbar.make(messagesList, getString(R.string.mailbox_messagedeleted), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.cancel_label)) {
                                viewModel.restoreMessage(message) {
                                    adapter.updateMessage(message, position)
                                    adapter.notifyItemChanged(position)
                                }
                            }
                            .setActionTextColor(resources.getColor(R.color.bright_blue))
                            .show()
                }
            }

            // Runs on every frame of a swipe and draws the coloured background, icons and labels
            // behind the row.
            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                val position = viewHolder.adapterPosition

                // -1 means the holder has no adapter position, for example during removal.
                // Returning early also skips super.onChildDraw, so the row is not moved on that
                // frame.
                if (position == -1 || position > adapter.getItemCount())
                    return

                val message = adapter.getMessageAt(position)

                SwipeActionBuilder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                        .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.darker_blue))
                        .setTextColor(Color.WHITE)
                        .setIconColor(Color.WHITE)
                        .setActionColor(ContextCompat.getColor(recyclerView.context, android.R.color.white))
                        .apply {
                            // The delete-side label follows the message state: "Restore" in dark
                            // grey for deleted messages, "Delete" in dark red otherwise. The icon
                            // is the same in both cases.
                            if (message.isDeleted) {
                                setIconRes(android.R.drawable.ic_menu_delete)
                                    .setLabel(getString(R.string.mailbox_restore))
                                    .setLabelColor(ContextCompat.getColor(requireContext(), R.color.dark_grey))
                            } else {
                                setIconRes(android.R.drawable.ic_menu_delete)
                                    .setLabel(getString(R.string.general_delete))
                                    .setLabelColor(ContextCompat.getColor(requireContext(), R.color.dark_red))
                            }
                        }
                        .apply {
                            // The read-side label names the action a right swipe will take, so a
                            // read message shows "mark as unread".
                            if (message.isRead) {
                                setReadIconRes(R.drawable.image_leads_emailoptinout)
                                    .setReadLabel(getString(R.string.mailbox_markasunread))
                            } else {
                                setReadIconRes(R.drawable.image_leads_emailoptinout)
                                    .setReadLabel(getString(R.string.mailbox_markasread))
                            }
                        }
                        .build()
                        .draw()
                // The base ItemTouchHelper callback moves the row by dX after the background has
                // been drawn beneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(messagesList)
    }

    /**
     * Selection mode is left before the call, whatever the result. Only failure is reported.
     */
    private fun markAllRead() {
        exitSelectionMode()
        viewModel.markAllRead { success ->
            if (!success) {
                showFragmentErrorToast(this, getString(R.string.general_error))
            }
        }
    }
    /**
     * The selection stays active on failure, so the user can retry, as with markAsUnread below.
     */
    private fun markAsRead() {
        viewModel.updateSelectedMessages(true) { success ->
            if (success) exitSelectionMode() else showFragmentErrorToast(this, getString(R.string.general_error))
        }
    }
    private fun markAsUnread() {
        viewModel.updateSelectedMessages(false) { success ->
            if (success) exitSelectionMode() else showFragmentErrorToast(this, getString(R.string.general_error))
        }
    }

    /**
     * Does nothing when no message is selected. Folder names that are null show as empty entries,
     * and each entry's index matches its position in folders.
     */
    private fun showMoveToDialog() {
        if (viewModel.countSelected() == 0) return

        val names = folders.map { it.name ?: "" }

        AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
                .setTitle(R.string.mailbox_moveto)
                .setItems(names.toTypedArray()) { dialog, which ->
                    val targetFolder = folders[which]
                    // The subtitle is cleared before the move starts. Selection mode ends only
                    // once the callback reports success.
                    clearFragmentSubtitle(this)
                    viewModel.moveSelectedMessages(targetFolder) { success ->
                        if (success) exitSelectionMode() else showFragmentErrorToast(this, getString(R.string.general_error))
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.general_cancel)) { _, _ -> }
                .show()
    }

    /**
     * Resets the search flag, then leaves selection mode, which also rebuilds the menu.
     */
    private fun closeSearch() {
        searchActive = false
        exitSelectionMode()
    }

    /**
     * The add-new entry opens the create dialog and leaves the panel open. Any other folder is
     * selected and the panel closes.
     */
    override fun onFolderClicked(folder: Folder) {
        closeSearch()

        when {
            folder.isAddNew -> showAddFolderDialog()
            else -> {
                switchFolder(folder)
                hideFilterPanel()
            }
        }
    }

    private fun restoreSelected() {
        viewModel.restoreSelected { success ->
            if (success) exitSelectionMode() else showFragmentErrorToast(this, getString(R.string.general_error))
        }
    }

    private fun selectAll() {
        enterSelectionMode()
        viewModel.selectAll()
    }

    /**
     * Tapping the folder already shown, matched by folderId, does nothing. Otherwise the query is
     * dropped, and rows become non-editable in a deleted folder.
     */
    private fun switchFolder(folder: Folder) {
        if (folder.folderId == viewModel.selectedFolder.folderId) return
        searchQuery = null
        viewModel.selectFolder(folder)
        adapter.setEditable(!folder.isDeleted)
        adapter.setFolder(viewModel.selectedFolder)
        updateUnreadTitle()
    }

    /**
     * The text length is checked before trimming. The trimmed text is sent, and the folder list is
     * refreshed whatever the callback's two arguments hold.
     */
    private fun showAddFolderDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.mailbox_addfolder))
        val input = EditText(requireContext()).apply {
            setSingleLine(true)
            setLines(1)
            gravity = Gravity.TOP or Gravity.LEFT
            isHorizontalScrollBarEnabled = false
            setPadding(24, 24, 24, 24)
            hint = getString(R.string.mailbox_foldername)
            id = R.id.folderNameInput
        }
        builder.setView(input)

        builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
            if (input.text?.length ?: 0 > 0) {
                viewModel.createFolder(input.text.trim().toString(), null) { _, _ ->
                    viewModel.refreshFolders()
                }
            }
        }

        builder.setNegativeButton(getString(R.string.general_cancel)) { _, _ ->
            hideFragmentKeyboard()
        }

        val dialog = builder.create()
        // Opens the soft keyboard together with the dialog so the user can type the name at once.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    /**
     * Called by the messages adapter. Only failure is reported; the list updates through the
     * messages LiveData.
     */
    override fun deleteMessage(message: Message) {
        viewModel.deleteMessage(message) { success ->
            if (!success) showFragmentErrorToast(this, getString(R.string.general_error))
        }
    }

    /**
     * Item indexes follow the options array: 0 renames, 1 deletes. The dialog is dismissed after
     * either choice.
     */
    override fun onFolderOptions(folder: Folder) {
        val options = arrayOf<CharSequence>(
            getString(R.string.mailbox_renamefolder),
            getString(R.string.mailbox_deletefolder))

        AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
                .setTitle(R.string.FOLDER)
                .setItems(options, DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        0 -> {
                            showRenameFolderDialog(folder)
                        }
                        1 -> {
                            confirmDeleteFolder(folder)
                        }
                    }
                    dialog.dismiss()
                })
                .setNegativeButton(getString(R.string.general_cancel)) { dialog, which -> }
                .show()
    }

    /**
     * Cancel only closes the dialog. OK deletes the folder and then reloads the folder list.
     */
    private fun confirmDeleteFolder(folder: Folder) {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.general_delete))
        builder.setMessage(getString(R.string.mailbox_deletefolderconfirm))

        builder.setNegativeButton(getString(R.string.general_cancel)) { _, _ ->
            // Do nothing
        }

        builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
            val deletingCurrentFolder = (folder.folderId == viewModel.selectedFolder.folderId)
            viewModel.deleteFolder(folder) {
                viewModel.refreshFolders()
                if (deletingCurrentFolder) hideFilterPanel()
            }
        }
        builder.show()
    }

    /**
     * The folders adapter always gets the full list, while move targets are filtered. For example,
     * Inbox (id 1, selected), Trash (neither inbox nor custom) and Work (custom, id 5) leave only
     * Work.
     */
    private fun onFoldersChanged(folders: List<Folder>?) {
        folders?.let {
            foldersAdapter.setFolders(it)
            this.folders = it.filter { it.isInbox || it.isCustom }.filter { it.folderId != viewModel.selectedFolder.folderId }
            updateUnreadTitle()
        }
    }

    private fun onMessagesChanged(messages: List<Message>?) {
        messages?.let { setMessages(it) }
    }

    /**
     * Mirrors the view model's loading state on the pull-to-refresh spinner.
     */
    private fun onRefreshingChanged(isRefreshing: Boolean) {
        swipeRefresh?.setRefreshing(isRefreshing)
    }

    /**
     * Leaves search and selection first, then passes the message as a Parcelable under the key
     * "message".
     */
    private fun openMessageDetails(message: Message) {
        closeSearch()
        val b = Bundle()
        b.putParcelable("message", message)
        navigateToDestination(this, R.id.navigation_message_details, b)
    }

    /**
     * Reloads the current folder and keeps any active search query.
     */
    override fun refresh() {
        viewModel.selectFolder(viewModel.selectedFolder, searchQuery)
    }

    /**
     * Asks before emptying the current folder. Selection mode is left before the call, whatever
     * its result.
     */
    private fun confirmDeleteAll() {
        var builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)

        builder.setTitle(getString(R.string.general_delete))
        builder.setMessage(getString(R.string.mailbox_deletemailsconfirm))

        builder.setNegativeButton(getString(R.string.general_cancel)) { _, _ ->
            // Do nothing
        }
        builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
            exitSelectionMode()
            viewModel.emptyFolder { success ->
                if (!success) showFragmentErrorToast(this, getString(R.string.general_error))
            }
        }

        builder.show()
    }

    /**
     * The pull-to-refresh handler: reloads messages and then the folder list.
     */
    private fun onRefreshRequested() {
        clearSelection()
        viewModel.refreshFolders()
    }

    private fun onFilterCloseClick(view: View) {
        hideFilterPanel()
    }

    private fun onFilterToggleClick(view: View) {
        toggleFilterPanel()
    }

    /**
     * Starts with the current name filled in. On OK, folder.name is changed on the passed object
     * before renameFolder runs, and the list refreshes afterwards.
     */
    private fun showRenameFolderDialog(folder: Folder) {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.general_rename))
        val input = EditText(requireContext()).apply {
            setSingleLine(true)
            setLines(1)
            gravity = Gravity.TOP or Gravity.LEFT
            isHorizontalScrollBarEnabled = false
            setPadding(24, 24, 24, 24)
            hint = getString(R.string.mailbox_foldername)
            id = R.id.folderNameInput
            setText(folder.name)
        }
        builder.setView(input)

        builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
            if (input.text?.length ?: 0 > 0) {
                folder.name = input.text.trim().toString()
                viewModel.renameFolder(folder) {
                    viewModel.refreshFolders()
                }
            }
        }

        builder.setNegativeButton(getString(R.string.general_cancel)) { _, _ ->
            hideFragmentKeyboard()
        }

        val dialog = builder.create()
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Order matters: the view model first because the adapter reads selectedFolder, swipe setup
     * after messagesList is assigned, and observers before the first load so its results are
     * delivered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(MailboxViewModel::class.java)

        removeAllLabel = getString(R.string.general_removeall)
        removeLabel = getString(R.string.general_remove)

        adapter = MessagesAdapter(requireActivity(), ArrayList(), viewModel.selectedFolder, this).apply {
            setListener(this@MessagesFragment)
        }

        messagesList = view.findViewById<View>(R.id.lvMessages) as RecyclerView
        messagesList.layoutManager = LinearLayoutManager(requireContext())
        messagesList.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        messagesList.adapter = adapter
        setupSwipeActions()

        foldersAdapter = FoldersAdapter(requireActivity(), ArrayList()).apply {
            setListener(this@MessagesFragment)
        }

        foldersList = view.findViewById<View>(R.id.list_folders) as RecyclerView
        foldersList.layoutManager = LinearLayoutManager(requireContext())
        foldersList.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        foldersList.adapter = foldersAdapter

        // All four spinner colours are the same resource.
        swipeRefresh = (view.findViewById<View>(R.id.swipeMessages) as SwipeRefreshLayout).apply {
            setColorScheme(R.color.general_background, R.color.general_background, R.color.general_background, R.color.general_background)
        }
        swipeRefresh?.setOnRefreshListener { onRefreshRequested() }

        view.findViewById<TextView>(ViewIds.folderTitle)?.setOnClickListener { v -> onFilterToggleClick(v) }
        view.findViewById<Button>(ViewIds.closeFoldersButton)?.setOnClickListener { v -> onFilterCloseClick(v) }

        viewModel.foldersLiveData.observe(this) { folders -> onFoldersChanged(folders) }
        viewModel.messagesLiveData.observe(this) { messages -> onMessagesChanged(messages) }
        viewModel.loadingLiveData.observe(this) { isRefreshing -> onRefreshingChanged(isRefreshing) }

        // The first load of messages and folders, and then the action bar once the title views
        // exist.
        clearSelection()
        viewModel.refreshFolders()
        setupActionBar()
    }

    /**
     * Four menu files are inflated into one menu. Item references are kept so onPrepareOptionsMenu
     * can toggle them without looking them up again.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        optionsMenu = menu

        inflater.inflate(R.menu.search, menu)
        inflater.inflate(R.menu.edit, menu)
        inflater.inflate(R.menu.cancel, menu)
        inflater.inflate(R.menu.mailbox_menu, menu)

        searchItem = menu.findItem(R.id.search)
        editItem = menu.findItem(R.id.edit)
        cancelItem = menu.findItem(R.id.cancel)
        restoreItem = menu.findItem(R.id.mailbox_restore)
        deleteItem = menu.findItem(R.id.mailbox_delete)
        deleteAllItem = menu.findItem(R.id.mailbox_delete_all)
        markReadItem = menu.findItem(R.id.mark_as_read)
        markUnreadItem = menu.findItem(R.id.mark_as_unread)
        moveToItem = menu.findItem(R.id.mailbox_move_to)
        val searchItem = menu.findItem(R.id.search) as MenuItem

        (searchItem.actionView as SearchView).apply {
            setOnQueryTextListener(this@MessagesFragment)
            ThemeStyler.applySearchViewTheme(this)
        }

        // Collapsing ends search mode and selection mode. Returning true in both listeners lets
        // the expand or collapse go ahead.
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                searchActive = false
                closeSearch()
                return true
            }

            // Expanding leaves selection mode and hides the up arrow. After 100 ms it tints the
            // toolbar's second child, but only when that child is an AppCompatImageButton.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                exitSelectionMode()
                searchActive = true
                val actionBar = (activity as BaseActivity).supportActionBar
                actionBar?.setDisplayHomeAsUpEnabled(false)
                val handler = Handler()
                handler.postDelayed({
                    val appToolbar = (activity?.findViewById<Toolbar>(R.id.toolbar))

                    if (appToolbar != null) {
                        try {
                            val child = appToolbar.getChildAt(1)

                            if (child is AppCompatImageButton) {
                                ThemeStyler.applyBarTextTint(child)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }
                }, 100)

                activity?.invalidateOptionsMenu()
                return true
            }
        })
    }

    /**
     * Outside selection mode, home navigates up; inside it, home only ends selection. Every item
     * returns true, including ones not listed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                if (!selectionMode) {
                    navigateUp(this)
                }
                exitSelectionMode()
            }
            R.id.edit -> enterSelectionMode()
            R.id.cancel -> exitSelectionMode()
            R.id.mark_as_read -> markAsRead()
            R.id.mark_as_unread -> markAsUnread()
            R.id.mark_all_read -> markAllRead()
            R.id.mailbox_select_all -> selectAll()
            R.id.mailbox_restore -> restoreSelected()
            R.id.mailbox_delete -> deleteSelectedMessages()
            R.id.mailbox_delete_all -> confirmDeleteAll()
            R.id.mailbox_move_to -> showMoveToDialog()
        }

        return true
    }

    /**
     * For example, selecting in a deleted folder with nothing picked shows cancel, mark
     * read/unread, move and restore but disables the first three and move. Restore stays enabled
     * and delete stays hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        menu.setGroupVisible(R.id.mailbox_menu_group, !searchActive)
        searchItem?.setVisible(!searchActive && !selectionMode)
        editItem?.setVisible(!searchActive && !selectionMode)
        cancelItem?.setVisible(selectionMode)
        markReadItem?.setVisible(selectionMode)
        markUnreadItem?.setVisible(selectionMode)
        moveToItem?.setVisible(selectionMode)

        val deleted: Boolean = viewModel.selectedFolder.isDeleted
        deleteItem?.setVisible(selectionMode && !deleted)
        deleteAllItem?.setVisible(!searchActive && !deleted)
        restoreItem?.setVisible(selectionMode && deleted)
        val anySelected: Boolean = viewModel.countSelected() > 0
        moveToItem?.setEnabled(anySelected)
        deleteItem?.setEnabled(anySelected)
        markReadItem?.setEnabled(anySelected)
        markUnreadItem?.setEnabled(anySelected)
    }

    /**
     * Selection mode never survives a pause, so the menu and home icon are reset before the
     * fragment leaves the screen.
     */
    override fun onPause() {
        exitSelectionMode()
        super.onPause()
    }

    /**
     * "ab" is ignored, "abc " searches for "abc", and clearing the text reloads the unfiltered
     * folder only if a search was active.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        var empty = query.isNullOrBlank()
        if (empty && !searchQuery.isNullOrBlank()) {
            searchQuery = null
            viewModel.selectFolder(viewModel.selectedFolder)
            return true
        } else if (!query.isNullOrBlank()) {
            if (query.trim().length > 2) {
                searchQuery = query.trim()
                viewModel.selectFolder(viewModel.selectedFolder, searchQuery)
            }
        }

        return true
    }
}
