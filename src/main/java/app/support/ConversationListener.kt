/*
 * Row callbacks from ConversationAdapter, each given the row's list position.
 */
package app.support

/**
 * Callbacks from the support request list: a row was tapped, or its delete button was pressed.
 */
interface ConversationListener {
    fun onItemDelete(position: Int)
    fun onConversationClick(position: Int)
}
