/*
 * Maps each fixed folder kind to its numeric id; Folder compares its folderId against these
 * values.
 */
package com.dornera.mainSDK.data.models.jmobile.messages

/**
 * Folder ids with a fixed meaning in the mailbox; every other id is a folder the user made.
 * ADD_NEW is the "add folder" row of the folders list, never a folder on the server.
 */
enum class FolderEnum(val value: Int) {
    ADD_NEW(-1),
    INBOX(1),
    DELETED(2),
    FAVORITES(3)
}
