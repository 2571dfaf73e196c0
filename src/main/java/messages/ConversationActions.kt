package messages

/**
 * Callbacks a conversation list uses to report delete or open taps by row position.
 */
interface ConversationActions {
    fun onItemDelete(position: Int)
    fun onItemOpen(position: Int)
}
