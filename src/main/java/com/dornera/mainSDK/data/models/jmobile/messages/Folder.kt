/*
 * Gson model of a folder, with kind flags worked out from folderId against FolderEnum on every
 * read.
 */
package com.dornera.mainSDK.data.models.jmobile.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A mailbox folder as GetFolders lists it; its kind follows from its id (FolderEnum).
 */
class Folder(
    @SerializedName("folderID")
    @Expose
    var folderId: Int = 0,
    @SerializedName("name")
    @Expose
    var name: String? = null,
    @SerializedName("unreadCount")
    @Expose
    var unreadCount: Int = 0
) {
    val isInbox: Boolean get() = folderId == FolderEnum.INBOX.value
    val isFavorite: Boolean get() = folderId == FolderEnum.FAVORITES.value
    val isDeleted: Boolean get() = folderId == FolderEnum.DELETED.value
    val isAddNew: Boolean get() = folderId == FolderEnum.ADD_NEW.value
    /**
     * Any id that is not one of the four fixed values counts as custom, for example 7, and also 0
     * or any negative id other than -1.
     */
    val isCustom: Boolean get() = !isInbox && !isFavorite && !isDeleted && !isAddNew
}
