/*
 * Shows one support conversation with its messages from SupportChatViewModel and lets the user
 * send replies. onViewCreated restores the conversation from the "conversation" argument and wires
 * the send button and message list. It then either shows the conversation header, when the
 * conversation has message text, or asks for older messages, and calls loadMessages in both cases.
 * The messages LiveData is observed with the view lifecycle; each non-null list resets the action
 * bar and goes to showMessages, which replaces the adapter contents and scrolls to the last item.
 * The header section also hides the input and send button for conversations in the ready or error
 * state codes.
 */
package com.dornera.mainSDK.ui.fragments.SupportRequestChat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.core.ImageCache
import app.core.StateCodes
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.format.DateUtils
import app.ids.ViewIds
import app.support.SupportChatViewModel
import app.support.SupportMessageAdapter
import app.ui.clearFragmentSubtitle
import app.ui.hideFragmentKeyboard
import app.ui.navigateUp
import app.ui.resetFragmentActionBar

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.messages.SupportResponseMessage
import com.dornera.mainSDK.ui.components.RoundedProgressImage

import ui.BaseFragment

class SupportRequestChatFragment : BaseFragment() {

    private lateinit var supportRequestChatViewModel: SupportChatViewModel
    /**
     * Created once per fragment instance and reattached to the list each time the view is created,
     * so it is not rebuilt with the view.
     */
    private val messageAdapter = SupportMessageAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_support_request_chat, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // get the viewModel for ths screen
        supportRequestChatViewModel = ViewModelProviders.of(this).get(SupportChatViewModel::class.java)

        // get the passed in data
        val bundle = arguments

        if (bundle != null && bundle.containsKey("conversation")) {
            supportRequestChatViewModel.restoreConversation(bundle.getString("conversation"))
        }

        // send button pressed
        requireView().findViewById<Button>(ViewIds.SEND_BUTTON)?.setOnClickListener { sendMessage() }

        // Set up the RecyclerView
        requireView().findViewById<RecyclerView>(ViewIds.ITEM_LIST)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.ITEM_LIST)?.setAdapter(messageAdapter)

        // get the messages...
        if (supportRequestChatViewModel.getConversation()?.message != null) {
            // The flag is set only when the restored conversation already has message text.
            // Otherwise older messages are requested instead, and the header is not filled here.
            supportRequestChatViewModel.canLoadOlder = true
            showConversationDetails()
        }
        else {
            supportRequestChatViewModel.loadOlderMessages()
        }

        styleTextViews()

        clearFragmentSubtitle(this)

        // Runs in both branches above. Because LiveData hands its latest value to a newly active
        // observer, the observer registered next still receives any list already loaded.
        supportRequestChatViewModel.loadMessages()

        // register a notifier
        supportRequestChatViewModel.messages.observe(viewLifecycleOwner, Observer<List<SupportResponseMessage>> { messages ->
            // Reset the action bar
            resetFragmentActionBar(this@SupportRequestChatFragment)

            if (messages != null) {
                // Copy into an ArrayList, the type showMessages expects
                val watchableMessages = ArrayList<SupportResponseMessage>()

                watchableMessages.addAll(messages)

                showMessages(watchableMessages)
            }
        })
    }

    private fun styleTextViews() {
        val themeStyler = ThemeStyler

        // The bar background style goes on the info container and the text styles on the name,
        // date and title views.
        themeStyler.applyBarBackgroundView(requireView().findViewById<LinearLayout>(ViewIds.SUPPORT_REQUEST_CHAT_INFO_CONTAINER))
        themeStyler.applyStandardTextBook(requireView().findViewById<TextView>(ViewIds.SUPPORT_REQUEST_CHAT_CUSTOMER_NAME))
        themeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.SUPPORT_REQUEST_CHAT_CREATED_AT))
        themeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.SUPPORT_REQUEST_CHAT_TITLE))
    }

    private fun sendMessage() {
        // A missing input box gives "", so nothing is sent.
        val messageText = requireView().findViewById<EditText>(ViewIds.CHAT_INPUT_BOX)?.text?.toString() ?: ""
        if (messageText.length != 0) {
            // The box is cleared before sending, which is why the failure callback checks it is
            // still empty before restoring the text.
            requireView().findViewById<EditText>(ViewIds.CHAT_INPUT_BOX)?.setText("")

            // A failed send puts the text back into an empty box, so the message is not lost.
            supportRequestChatViewModel.sendMessage(messageText) {
                val input = view?.findViewById<EditText>(ViewIds.CHAT_INPUT_BOX)
                // This uses view? instead of requireView because the callback may run after the
                // view is destroyed; in that case nothing is restored.
                if (input != null && input.text.isEmpty()) input.setText(messageText)
            }

            // The keyboard is hidden as soon as the send starts, not when it completes.
            hideFragmentKeyboard()
        }
    }

    private fun showMessages(messages: ArrayList<SupportResponseMessage>) {
        messageAdapter.updateMessages(messages)

        // An empty list gives position -1. Any exception thrown while scrolling is printed and not
        // rethrown.
        try {
            // Make sure that the most recent messages are shown
            view?.findViewById<RecyclerView>(ViewIds.ITEM_LIST)?.smoothScrollToPosition(messages.size - 1)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showConversationDetails() {
        // Load the user's profile image
        UserSessionManager.currentUser?.profile?.let { profile ->
            ImageCache.loadImage(profile.email, profile.profilepicurl, ImageCachedType.PROFILE) { cachedImage ->
                // hide the spinner
                view?.findViewById<RoundedProgressImage>(ViewIds.PROFILE_IMG)?.hideProgress()

                // The spinner is hidden before the drawable is set. The view is looked up at
                // callback time, so nothing happens if the view is already gone.
                view?.findViewById<RoundedProgressImage>(ViewIds.PROFILE_IMG)?.imageView?.setImageDrawable(cachedImage)
            }
        }

        // The name starts as the username, or "" with no user. A display name is then wrapped
        // around it, e.g. "Name (user)".
        var customerName = if (UserSessionManager.currentUser != null) UserSessionManager.currentUser?.username ?: "" else ""

        if (UserSessionManager.currentUser != null) {
            if (UserSessionManager.currentUser?.profile != null) {
                // When a profile exists, only its displayname is used; a null displayname leaves
                // the plain username and does not fall back to the user's displayName.
                UserSessionManager.currentUser?.profile?.displayname?.let { customerName = it + " (" + customerName + ")" }
            }
            else {
                UserSessionManager.currentUser?.displayName?.let { customerName = it + " (" + customerName + ")" }
            }
        }

        requireView().findViewById<TextView>(ViewIds.SUPPORT_REQUEST_CHAT_CUSTOMER_NAME)?.text = customerName

        // These blocks set text only for non-null fields; otherwise the views keep their layout
        // text.
        supportRequestChatViewModel.getConversation()?.dateLogged?.also {
            requireView().findViewById<TextView>(ViewIds.SUPPORT_REQUEST_CHAT_CREATED_AT)?.text = DateUtils.formatIsoAsMediumDateUtc(it)
        }
        supportRequestChatViewModel.getConversation()?.message?.also {
            requireView().findViewById<TextView>(ViewIds.SUPPORT_REQUEST_CHAT_TITLE)?.text = it
        }

        // Replies are disabled for conversations in these states
        if (supportRequestChatViewModel.getConversation()?.supportRequestStatusFK == StateCodes.readyState ||
            supportRequestChatViewModel.getConversation()?.supportRequestStatusFK == StateCodes.errorState) {
            requireView().findViewById<EditText>(ViewIds.CHAT_INPUT_BOX)?.visibility = View.GONE
            requireView().findViewById<Button>(ViewIds.SEND_BUTTON)?.visibility = View.GONE
        }
        else {
            // Visibility is set both ways so the input reflects the current conversation's state
            // whenever the header is shown.
            requireView().findViewById<EditText>(ViewIds.CHAT_INPUT_BOX)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(ViewIds.SEND_BUTTON)?.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                // The superclass result is still returned after navigating up.
                navigateUp(this)
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
