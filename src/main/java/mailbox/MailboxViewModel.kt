/*
 * A view model for the mailbox screen that holds the folder list, the message list and a busy flag
 * as LiveData, and keeps them in step with the server through WebApiClient. Each server call
 * raises a loading counter before the request and lowers it in its callback, so overlapping
 * requests keep the busy flag true until the last one ends. Messages are paged by page and
 * searchText: resetAndLoad clears the list and fetches page 1, and selectFolder either reloads or
 * fetches the next page. Inbox pages also fill the shared WebHelper.messages cache, which
 * loadCachedInbox shows right away at construction. Actions parse an ActionResponse, report
 * success through the caller's callback, and then refresh folders, messages or both.
 */
package mailbox

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.core.ContactApi
import app.core.WebHelper
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.jmobile.messages.ActionResponse
import com.dornera.mainSDK.data.models.jmobile.messages.Folder
import com.dornera.mainSDK.data.models.jmobile.messages.FolderCreateResponse
import com.dornera.mainSDK.data.models.jmobile.messages.FolderEnum
import com.dornera.mainSDK.data.models.jmobile.messages.Message
import com.dornera.mainSDK.data.models.jmobile.messages.MessagesResponse

/**
 * Callback for fetchMessage: true with the parsed message on success, or false with null on
 * failure.
 */
typealias MessageResponse = (Boolean, Message?) -> Unit
class MailboxViewModel(mApplication: Application) : AndroidViewModel(mApplication) {
    companion object {
        /**
         * Sent with page on each getUserMessages request; the two values together choose which
         * block of messages the server returns.
         */
        val pageSize = 20
    }
    private val application = mApplication
    private val loadingState = MutableLiveData<Boolean>()
    private val folders = MutableLiveData<List<Folder>>()
    private val messages = MutableLiveData<List<Message>>()
    /**
     * folderList and messageList are the backing lists. They are posted to LiveData as they are,
     * not copied, so observers hold the same objects that later calls clear and refill.
     */
    private val folderList = mutableListOf<Folder>()
    private val messageList = mutableListOf<Message>()
    /**
     * Starts at 1. resetAndLoad sets it back to 1, and selectFolder on the same folder increments
     * it.
     */
    private var page = 1
    /**
     * Number of requests still open. pushLoading and popLoading turn it into the boolean that
     * loadingState posts.
     */
    private var loadingCount = 0
    /**
     * Null means no search. selectFolder compares it with the new value to tell whether the search
     * changed.
     */
    private var searchText : String? = null

    /**
     * Local inbox placeholder used until loadFolders finds a server folder with the same id and
     * swaps that instance in.
     */
    var selectedFolder = Folder(FolderEnum.INBOX.value, mApplication.getString(R.string.mailbox_inbox), 0)

    fun getFoldersLiveData(): MutableLiveData<List<Folder>> {
        return folders
    }

    fun getLoadingLiveData(): MutableLiveData<Boolean> {
        return loadingState
    }

    fun getMessagesLiveData(): MutableLiveData<List<Message>> {
        return messages
    }

    // The same live data as properties, the way the mailbox screens read them.
    val foldersLiveData: MutableLiveData<List<Folder>>
        /**
         * The explicit JVM name is needed because this getter would otherwise compile to
         * getFoldersLiveData(), which clashes with the function above; the same applies to the two
         * properties below.
         */
        @JvmName("foldersLiveDataProperty") get() = folders

    val loadingLiveData: MutableLiveData<Boolean>
        @JvmName("loadingLiveDataProperty") get() = loadingState

    val messagesLiveData: MutableLiveData<List<Message>>
        @JvmName("messagesLiveDataProperty") get() = messages

    init {
        // At this point selectedFolder is still the inbox, so the cached inbox is copied into the
        // list. No network load starts here.
        loadCachedInbox()
    }

    private fun popLoading() {
        // Pre-decrement, then compare. With two open requests the count goes 2 → 1 and posts true;
        // the second pop goes 1 → 0 and posts false.
        loadingState.postValue(--loadingCount > 0)
    }

    private fun pushLoading() {
        loadingState.postValue(++loadingCount > 0)
    }

    /**
     * Removes the message from the list before the server replies. restore=true clears isDeleted
     * and sends false as the delete flag. Every list entry with the same mailboxId is removed. If
     * the server call or the action fails, resetAndLoad rebuilds the list from the server.
     * refreshFolders starts at once and does not wait for this update.
     */
    private fun setMessageDeleted(message: Message, restore: Boolean, response: ((Boolean)->Unit)) {
        try {
            pushLoading()
            message.isDeleted = !restore
            // Remove from view model
            messageList.removeAll { it.mailboxId == message.mailboxId }
            messages.postValue(messageList)
            // Update w/backend
            WebApiClient.updateMessage(selectedFolder.folderId, message, !restore) { webResponse ->
                if (webResponse.success && webResponse.data != null) {
                    val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                    if (actionResponse.actionSuccess) {
                        response(true)
                    } else {
                        resetAndLoad() // Hard refresh if error
                        response(false)
                    }
                } else {
                    resetAndLoad() // Hard refresh if error
                    response(false)
                }
                popLoading()
            }
            // Reload folders
            refreshFolders()
        } catch (e: Exception) {
            // Balances the pushLoading at the top of the try when the request setup throws.
            popLoading()
            e.printStackTrace()
        }
    }

    /**
     * Removes every selected message from the list first. If nothing was selected, no request is
     * made and response is never called. In the callback the list is always reloaded from page 1,
     * whatever the outcome.
     */
    private fun removeSelectedMessages(restore: Boolean, response: ((Boolean)->Unit)) {
        // Get selected messages
        val selected = messageList.filter { it.isSelected }
        messageList.removeAll(selected)
        messages.postValue(messageList)

        // Update w/backend
        if (!selected.isNullOrEmpty()) {
            pushLoading()
            WebApiClient.updateMessages(selectedFolder.folderId, ArrayList(selected), !restore) { webResponse ->
                if (webResponse.success && webResponse.data != null) {
                    val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                    if (actionResponse.actionSuccess) {
                        refreshFolders()
                        response(true)
                    } else {
                        response(false)
                    }
                } else {
                    response(false)
                }
                resetAndLoad() // Hard refresh
                popLoading()
            }
        }
    }

    /**
     * The list is reset to the default inbox alone before the request. On a non-empty server reply
     * it is rebuilt in this order: the server inbox (or the default), the first favorites folder,
     * the first deleted folder, all custom folders, then a synthetic "add folder" entry. On
     * failure or an empty reply it keeps only the default inbox. response runs before the list is
     * posted, but folderList is already updated by then, which deleteFolder relies on.
     */
    private fun loadFolders(response: (Boolean) -> Unit) {
        pushLoading()
        val defaultInbox = Folder(FolderEnum.INBOX.value, application.getString(R.string.mailbox_inbox), 0)
        folderList.clear()
        folderList.add(defaultInbox)
        WebApiClient.getFolders { apiResponse ->
            if (apiResponse.success && apiResponse.data != null) {
                try {
                    var serverFolders = Gson().fromJson<ArrayList<Folder>>(apiResponse.data.toString(), object: TypeToken<List<Folder>>() {}.type)
                    if (!serverFolders.isNullOrEmpty()) {
                        folderList.clear()
                        var inbox = serverFolders.filter { it.isInbox }
                        folderList.add(inbox.firstOrNull() ?: defaultInbox)
                        var favs = serverFolders.filter { it.isFavorite }
                        favs.firstOrNull()?.let { folderList.add(it) }
                        var deleted = serverFolders.filter { it.isDeleted }
                        deleted.firstOrNull()?.let { folderList.add(it) }
                        var customs = serverFolders.filter { it.isCustom }
                        folderList.addAll(customs)
                        folderList.add(Folder(FolderEnum.ADD_NEW.value, application.getString(R.string.mailbox_addfolder), 0))
                        response(true)
                    } else {
                        response(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    response(false)
                }
            } else {
                response(false)
            }

            // Set selected folder to the folder matching current selection, if it is still listed
            folderList.firstOrNull { it.folderId == selectedFolder.folderId }?.let { selectedFolder = it }
            folders.postValue(folderList)

            popLoading()
        }
    }

    private fun loadMessages() {
        pushLoading()
        // Query server
        val isFavorites: Boolean? = if (selectedFolder.isFavorite) true else null
        val folderId: Int = if (selectedFolder.isFavorite) FolderEnum.INBOX.value else selectedFolder.folderId
        WebApiClient.getUserMessages(folderId, isFavorites, page, pageSize, searchText) { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                try {
                    val responseMessages = Gson().fromJson<MessagesResponse>(
                        webResponse.data.toString(), object : TypeToken<MessagesResponse>() {}.type)
                    val newMessages = responseMessages.messages

                    // Only inbox results go to the shared cache. Page 1 replaces the cache, later
                    // pages append to it, and the whole cache is saved after each page.
                    if (selectedFolder.isInbox) {
                        // If is inbox, update cache
                        if (page == 1) {
                            // clear list if first page
                            WebHelper.messages.clear()
                        }
                        WebHelper.messages.addAll(newMessages)
                        ContactApi.saveMessages(WebHelper.messages)
                    }

                    messageList.addAll(newMessages)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Posted even when the request or parsing failed. After a reset this posts an empty
            // list, and the busy flag still drops.
            messages.postValue(messageList)
            popLoading()
        }
    }

    /**
     * Public and also called from init. If the selected folder is not the inbox, it posts an empty
     * list.
     */
    fun loadCachedInbox() {
        pushLoading()
        messageList.clear()
        if (selectedFolder.isInbox) {
            // Show the cached inbox messages
            if (WebHelper.messages.isNotEmpty()) {
                messageList.addAll(WebHelper.messages)
            }
        }
        messages.postValue(messageList)
        popLoading()
    }

    /**
     * A change in searchText takes precedence, and in that branch the folder argument is ignored.
     * With the same search and the same folder id, the next page is fetched: for example, a second
     * call on the inbox with no search loads page 2 and appends it to the list.
     */
    fun selectFolder(folder: Folder, searchText : String? = null) {
        if (this.searchText != searchText) { // Search was changed
            this.searchText = searchText
            resetAndLoad()
        } else if (folder.folderId == selectedFolder.folderId){ // Same folder, load next page
            page++
            loadMessages()
        } else {
            // Different folder selected
            selectedFolder = folder
            resetAndLoad()
        }
    }

    /**
     * Moves the given messages, not the selection. On success it starts the folder and message
     * reloads and then reports true.
     */
    fun moveMessage(messages: ArrayList<Message>, targetFolder: Folder, response: (Boolean) -> Unit) {
        pushLoading()
        WebApiClient.moveMessages(targetFolder.folderId, messages) { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                if (actionResponse.actionSuccess) {
                    refreshFolders()
                    resetAndLoad()
                    response(true)
                } else {
                    response(false)
                }
            } else {
                response(false)
            }
            popLoading()
        }
    }

    /**
     * Same as moveMessage but uses the selected messages. With none selected, no request is made
     * and response is never called.
     */
    fun moveSelectedMessages(targetFolder: Folder, response: (Boolean) -> Unit) {
        val selectedMessages = messageList.filter { it.isSelected }
        if (selectedMessages.isNotEmpty()) {
            pushLoading()
            WebApiClient.moveMessages(targetFolder.folderId, ArrayList(selectedMessages)) { webResponse ->
                if (webResponse.success && webResponse.data != null) {
                    val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                    if (actionResponse.actionSuccess) {
                        refreshFolders()
                        resetAndLoad()
                        response(true)
                    } else {
                        response(false)
                    }
                } else {
                    response(false)
                }
                popLoading()
            }
        }
    }

    fun refreshFolders() {
        // Reloads the folder list
        loadFolders { }
    }

    fun resetAndLoad() {
        page = 1
        messageList.clear()
        loadMessages()
    }

    /**
     * Sends only the read flag, with null for favorite. The message list is reloaded from page 1
     * in both branches; folders are refreshed only on success.
     */
    fun updateSelectedMessages(read: Boolean, response: (Boolean) -> Unit) {
        val selectedMessages = messageList.filter { it.isSelected }
        if (!selectedMessages.isNullOrEmpty()) {
            pushLoading()
            WebApiClient.updateMessagesFavoriteRead(selectedFolder.folderId, ArrayList(selectedMessages), read, null) { webResponse ->
                if (webResponse.success && webResponse.data != null) {
                    val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                    if (actionResponse.actionSuccess) {
                        refreshFolders()
                        response(true)
                    } else {
                        response(false)
                    }
                    resetAndLoad() // Hard refresh
                } else {
                    resetAndLoad() // Hard refresh
                    response(false)
                }
                popLoading()
            }
        }
    }

    /**
     * An empty or null name is rejected synchronously, before loading starts. After that check the
     * fallback in the call below is not used; it only satisfies the nullable type.
     */
    fun renameFolder(folder: Folder, response: (Boolean) -> Unit) {
        if (folder.name.isNullOrEmpty()) {
            response(false)
            return
        }
        pushLoading()
        WebApiClient.renameFolder(folder.folderId, folder.name ?: "___1") { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                if (actionResponse.actionSuccess) {
                    // The success report waits for the folder reload. It reports true whatever
                    // that reload's own result is.
                    loadFolders { res -> response(true) } // load new folder list
                } else {
                    response(false)
                }
            } else {
                response(false)
            }
            popLoading()
        }
    }

    /**
     * Messages and folders are reloaded only when the action succeeds. emptyFolder sends the same
     * request but always reloads the messages.
     */
    fun purgeSelectedFolder(response: (Boolean)->Unit) {
        pushLoading()
        WebApiClient.deleteAllMessages(selectedFolder.folderId) { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                // This asks the server to remove every message in the selected folder, then
                // refreshes the folders and messages.
                val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                if (actionResponse.actionSuccess) {
                    refreshFolders()
                    resetAndLoad()
                    response(true)
                } else {
                    response(false)
                }
            } else {
                response(false)
            }
            popLoading()
        }
    }

    /**
     * A restore runs through the single-message path with restore=true.
     */
    fun restoreMessage(message: Message, response: (Boolean)->Unit) {
        setMessageDeleted(message, true, response)
    }

    fun restoreSelected(response: (Boolean)->Unit) {
        removeSelectedMessages(true, response)
    }

    /**
     * Changes only the flags on the list items. Nothing is posted, so observers are not notified.
     */
    fun selectAll() {
        messageList.forEach { it.isSelected = true }
    }

    /**
     * Either flag may be null and is passed through unchanged. Only folders are refreshed on
     * success, and the message list is not reloaded.
     */
    fun updateMessageFlags(message: Message, read: Boolean?, favorite: Boolean?, response: (Boolean) -> Unit) {
        pushLoading()
        WebApiClient.updateMessagesFavoriteRead(selectedFolder.folderId, arrayListOf(message), read, favorite) { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                if (actionResponse.actionSuccess) {
                    refreshFolders()
                    response(true)
                } else {
                    response(false)
                }
            } else {
                response(false)
            }
            popLoading()
        }
    }

    /**
     * Without a parent, the inbox id is used as the parent. response gets the new id before
     * refreshFolders runs, so folderList does not yet contain the new folder when the callback
     * fires.
     */
    fun createFolder(name: String, parent: Folder?, response: (Boolean, newFolderId: Int?) -> Unit) {
        pushLoading()
        val parentId = parent?.folderId ?: FolderEnum.INBOX.value
        WebApiClient.createFolder(name, parentId) { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                val createResponse = Gson().fromJson<FolderCreateResponse>(webResponse.data.toString(), object: TypeToken<FolderCreateResponse>() { }.type)
                response(true, createResponse.folderID)
                refreshFolders()
            } else {
                response(false, null)
            }
            popLoading()
        }
    }

    /**
     * Unlike purgeSelectedFolder, this reloads the message list from page 1 even when the request
     * fails.
     */
    fun emptyFolder(response: (Boolean)->Unit) {
        pushLoading()
        WebApiClient.deleteAllMessages(selectedFolder.folderId) { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                if (actionResponse.actionSuccess) {
                    refreshFolders()
                    response(true)
                } else {
                    response(false)
                }
            } else {
                response(false)
            }
            resetAndLoad() // Hard refresh
            popLoading()
        }
    }

    /**
     * Marks every message of the selected folder read on the server, then reloads the folders
     * (for their unread counts) and the list.
     */
    fun markAllRead(response: (Boolean)->Unit) {
        pushLoading()
        WebApiClient.markAllMessagesAsRead(selectedFolder.folderId) { webResponse ->
            var success = false
            if (webResponse.success && webResponse.data != null) {
                val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                success = actionResponse.actionSuccess
            }
            // success stays false when the HTTP call fails, the data is null or actionSuccess is
            // false. In every case the list is still reloaded.
            if (success) {
                refreshFolders()
            }
            response(success)
            resetAndLoad()
            popLoading()
        }
    }

    /**
     * On success it waits for the folder reload before reporting. If the deleted folder was
     * selected, selection moves to folderList.first(), which loadFolders always fills with an
     * inbox entry. This outer callback's popLoading runs before that nested reload, which tracks
     * its own loading.
     */
    fun deleteFolder(folder: Folder, response: (Boolean)->Unit) {
        pushLoading()
        WebApiClient.deleteFolder(folder.folderId) { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                val actionResponse = Gson().fromJson<ActionResponse>(webResponse.data.toString(), object: TypeToken<ActionResponse>() {}.type)
                if (actionResponse.actionSuccess) {
                    // Reload folders, select inbox if selected folder was deleted
                    loadFolders { res ->
                        if (folder.folderId == selectedFolder.folderId) {
                            // If was current selection, select inbox
                            selectedFolder = folderList.first()
                            resetAndLoad()
                        }
                        response(true)
                    }
                } else {
                    response(false)
                }
            } else {
                response(false)
            }
            popLoading()
        }
    }

    fun deleteMessage(message: Message, response: (Boolean)->Unit) {
        setMessageDeleted(message, false, response)
    }

    fun deleteSelected(response: (Boolean)->Unit) {
        removeSelectedMessages(false, response)
    }

    fun deselectAll() {
        messageList.forEach { it.isSelected = false }
    }

    /**
     * Counts only messages in the loaded pages, not the whole folder.
     */
    fun countSelected()  : Int {
        return messageList.count { it.isSelected }
    }

    /**
     * Fetches the full message by the list entry's mailboxId. If it is unread, it is marked read
     * locally and on the server in a request whose result is ignored, so the caller receives the
     * message with isRead already true.
     */
    fun fetchMessage(msgFromList: Message, messageResponse : MessageResponse) {
        pushLoading()
        WebApiClient.getUserMessage(selectedFolder.folderId, msgFromList.mailboxId) { webResponse ->
            if (webResponse.success && webResponse.data != null) {
                // Fetch the message and mark it as read
                val message = Gson().fromJson<Message>(webResponse.data.toString(), object: TypeToken<Message>() { }.type)
                if (!message.isRead) {
                    // Mark as read on the server
                    message.isRead = true
                    updateMessageFlags(message, true, null) { }
                }
                messageResponse(true, message)
                popLoading()
            } else {
                messageResponse(false, null)
                popLoading()
            }
        }
    }
}
