/*
 * Tests the support request list, the new-request form and a request's conversation through the
 * signed-in app under Robolectric against a local server. Each test reaches the list from the home
 * tab with open. requests reads the message of every RequestConversation in the list adapter, so
 * checks see all rows, not just the laid-out ones. Messages the tests add end in
 * System.nanoTime(), which keeps them apart from the seeded requests and from messages left by
 * earlier runs against the same server.
 */
package com.dornera.mainSDK.ui.fragments.SupportRequests

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dornera.mainSDK.data.models.messages.RequestConversation
import com.jeunesseglobal.JMobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.Taps

/** Support requests from the home tab: the list, a new request, the conversation. */
@RunWith(RobolectricTestRunner::class)
class SupportRequestsTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    private fun open(): Taps = Taps.signIn().also { it.step("Support requests") }

    private fun requests(t: Taps): List<String?> {
        val list = t.front.findViewById<ListView>(R.id.listView)
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as RequestConversation).message }
    }

    /**
     * Fills and sends the new-request form, leaving the test back on the list.
     */
    private fun add(t: Taps, message: String) {
        t.step("Add")
        t.step("messageInput=$message")
        t.step("Send")
    }

    @Test
    fun theListShowsTheRequestsAndOneIsDeleted() {
        val t = open()
        assertEquals("MainNavActivity / SupportRequestsFragment", t.screenName())
        assertTrue(requests(t).containsAll(listOf("My lead list does not refresh.", "How do I change my photo?")))
        assertTrue(t.texts().containsAll(listOf("Open", "Closed")))
        val message = "Delete me " + System.nanoTime()
        add(t, message)
        val list = t.front.findViewById<ListView>(R.id.listView)
        // The row is found among the laid-out children by its message text, since its delete
        // button has no label of its own to tap.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.messageText).text == message }
        row.findViewById<View>(R.id.btnDelete).performClick()
        t.settle()
        assertFalse(requests(t).contains(message))
        t.step("back")
        t.step("Support requests")
        assertFalse("the server deleted it too", requests(t).contains(message))
    }

    @Test
    fun aNewRequestIsSentAndAnEmptyOneIsRefused() {
        val t = open()
        t.step("Add")
        assertEquals("SupportRequestActivity", t.screenName())
        // Sending the empty form must keep the form open and set the required-field error on the
        // input.
        t.step("Send")
        assertEquals("This field is required.", t.front.findViewById<EditText>(R.id.messageInput).error)
        assertEquals("SupportRequestActivity", t.screenName())
        val message = "Please call me " + System.nanoTime()
        t.step("messageInput=$message")
        t.step("Send")
        assertEquals("Your request has been sent.", ShadowToast.getTextOfLatestToast())
        assertEquals("MainNavActivity / SupportRequestsFragment", t.screenName())
        // The request just sent must come first in the adapter.
        assertEquals(message, requests(t).first())
        assertTrue(t.texts().contains(message))
    }

    @Test
    fun theConversationShowsItsResponsesAndAReplyIsAdded() {
        val t = open()
        t.step("My lead list does not refresh.")
        assertEquals("MainNavActivity / SupportRequestChatFragment", t.screenName())
        val list = t.front.findViewById<RecyclerView>(R.id.ITEM_LIST)
        val before = list.adapter!!.itemCount
        assertTrue(t.texts().contains("Pull down on the list to reload it. Does that help?"))
        val reply = "Yes, thank you " + System.nanoTime()
        t.step("CHAT_INPUT_BOX=$reply")
        // The send button is tapped by the text read from the view itself, so the test does not
        // depend on that button's wording.
        t.step(t.front.findViewById<TextView>(R.id.SEND_BUTTON).text.toString())
        // The reply must add exactly one item to the conversation adapter.
        assertEquals(before + 1, list.adapter!!.itemCount)
        assertTrue(t.texts().contains(reply))
        t.step("back")
        t.step("How do I change my photo?")
        assertEquals("a closed request takes no reply", View.GONE, t.front.findViewById<View>(R.id.CHAT_INPUT_BOX).visibility)
    }
}
