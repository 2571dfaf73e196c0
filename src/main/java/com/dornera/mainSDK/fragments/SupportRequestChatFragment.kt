/*
 * Shows one support request as a chat: a header with the current user's name, the logged date and
 * the original message, a list of responses, and an input for sending a new response. The
 * conversation arrives as JSON under the "conversation" argument and is parsed in onCreate; if it
 * is absent, no network call runs. onViewCreated fills the header from that conversation when it
 * carries a message, otherwise it asks for the request, then it loads the responses. A successful
 * send reloads the responses, while a failed one puts the text back. The messages list is shared
 * with SupportMessageAdapter and is changed only in place.
 */
package com.dornera.mainSDK.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.SupportMessageAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.customElements.RoundedProgressImage
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.data.SupportRequestStatus
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.messages.RequestConversation
import com.dornera.mainSDK.models.messages.SupportResponseMessage
import com.dornera.mainSDK.network.ApiClient.EventApi
import com.dornera.mainSDK.util.DateUtils

class SupportRequestChatFragment : SMFragment() {

    var conversation: RequestConversation? = null
    var messages: ArrayList<SupportResponseMessage>
    var adapter: SupportMessageAdapter
    var requestHeaderLoaded: Boolean = false
    var requestMessagesLoaded: Boolean = false

    init {
        messages = ArrayList()
        adapter = SupportMessageAdapter(messages)

        // Both flags start true; each fetch sets its flag to false while its request is
        // outstanding.
        requestHeaderLoaded = true
        requestMessagesLoaded = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        if (arguments != null && (arguments as Bundle).containsKey("conversation")) {
            val bundle = arguments as Bundle
            val conversationJson = bundle.getString("conversation")
            conversation = Gson().fromJson<RequestConversation>(conversationJson, RequestConversation::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_support_request_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.supportresponses_title), true, true)

        this.view!!.findViewById<Button>(AppResources.ViewIds.btn_send).setOnClickListener { sendPressed() }

        this.view!!.findViewById<RecyclerView>(AppResources.ViewIds.lv).layoutManager = LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(AppResources.ViewIds.lv).adapter = adapter

        // The header is drawn only from the passed-in conversation; getSupportRequest hands its
        // result to IgnoreResponseCallback, so its response does not reach updateUI.
        if (this.conversation?.message != null) {
            this.requestHeaderLoaded = true
            updateUI()
        } else {
            getSupportRequest()
        }

        customizeUI()
        getSupportResponses()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == android.R.id.home) {
            if (activity != null) {
                val main = activity as MainActivity?
                main!!.popBack()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun sendPressed() {

        // Blank input does nothing; otherwise the field is cleared before the request, so the user
        // sees it sent right away.
        val message = view!!.findViewById<EditText>(AppResources.ViewIds.et_message).text.toString()

        if (!message.isEmpty()) {
            view!!.findViewById<EditText>(AppResources.ViewIds.et_message).setText("")
            addResponseToSupportRequest(message)
        }
    }

    private fun getSupportRequest() {

        if (this.conversation != null) {
            this.requestHeaderLoaded = false
            if (activity != null) {
                (activity as SMActivity).showMainProgressDialog()
            }

            EventApi.getSupportRequest(this.conversation?.supportRequestPK.toString(), IgnoreResponseCallback)
        }
    }

    private fun getSupportResponses() {

        if (this.conversation != null) {
            this.requestMessagesLoaded = false
            if (activity != null) {
                (activity as SMActivity).showMainProgressDialog()
            }

            // The callback clears the loading flag and the progress dialog on both success and
            // failure.
            EventApi.getSupportResponses(this.conversation?.supportRequestPK.toString()) { result1 ->
                this.requestMessagesLoaded = true
                if (activity != null) {
                    (activity as SMActivity).removeMainProgressDialog()
                }

                if (result1.success) {
                    val data = result1.data
                    if (data != null) {
                        val oldMessages = Gson().fromJson<ArrayList<SupportResponseMessage>>(data.toString(), MessageListTypeToken().type)
                        messages.clear()
                        // The server order is reversed while copying, e.g. a response array [A, B,
                        // C] is shown as [C, B, A].
                        for (i in oldMessages.size - 1 downTo  0) {
                            messages.add(oldMessages[i])
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun addResponseToSupportRequest(message: String) {
        if (conversation != null) {
            // The response is posted with both mainFK and supportRequestPK; success refetches the
            // whole response list rather than appending locally.
            EventApi.addResponse(conversation?.mainFK.toString(), conversation?.supportRequestPK.toString(), message) { result ->
                if (result.success) {
                    getSupportResponses()
                } else {
                    val input = view?.findViewById<EditText>(AppResources.ViewIds.et_message)
                    // The text is restored only if the field is still empty, so anything typed
                    // while the request was pending is not overwritten.
                    if (input != null && input.text.isEmpty()) {
                        input.setText(message)
                    }
                }
            }
        }
    }

    /**
     * Applies shared styling to the header section and its three text views; it needs the view, so
     * it runs only after onViewCreated.
     */
    private fun customizeUI() {
        ViewStyler.styleLayout(view!!.findViewById<LinearLayout>(AppResources.ViewIds.ll_message_section))
        ViewStyler.styleTitle(view!!.findViewById<TextView>(AppResources.ViewIds.tv_user_name))
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_time))
        ViewStyler.styleText(view!!.findViewById<TextView>(AppResources.ViewIds.tv_message))
    }

    private fun updateUI() {
        // The profile image is requested only when the user has a profile; the callback uses safe
        // calls because the view may be gone when loading finishes.
        val user = SessionManager.currentUser()

        if (user?.profile != null) {
            val profile = user.profile

            ImageLoader.loadProfileImage(profile?.email, profile?.profilepicurl, ImageCachedType.PROFILE) { drawable: Drawable? ->
                view?.findViewById<RoundedProgressImage>(AppResources.ViewIds.rpimg_user)?.hideProgress()
                view?.findViewById<RoundedProgressImage>(AppResources.ViewIds.rpimg_user)?.imageView?.setImageDrawable(drawable)
            }
        }

        // The label combines display name and username, e.g. username "jdoe" with profile
        // displayname "Jane" gives "Jane (jdoe)"; with no user it stays empty.
        var username = ""

        if (SessionManager.currentUser() != null) {
            val localUser = SessionManager.currentUser()
            localUser?.username?.let { username = it }

            // A profile's displayname is preferred; the user-level displayName is used only when
            // there is no profile, and a profile without displayname leaves just the username.
            if (SessionManager.currentUser()?.profile != null) {
                val localUser = SessionManager.currentUser()
                localUser?.profile?.displayname?.let { username = "$it ($username)" }

            } else {
                val localUser = SessionManager.currentUser()
                localUser?.displayName?.let { username = "$it ($username)" }

            }
        }

        view!!.findViewById<TextView>(AppResources.ViewIds.tv_user_name)?.text = username

        if (conversation?.dateLogged != null) {
            view!!.findViewById<TextView>(AppResources.ViewIds.tv_time)?.text = DateUtils.formatDate(conversation!!.dateLogged!!)
        }

        if (conversation?.message != null) {
            view!!.findViewById<TextView>(AppResources.ViewIds.tv_message)?.text = conversation!!.message
        }

        // Closed or cancelled requests hide the input and send button so no reply can be typed;
        // any other status shows them again.
        if (conversation?.supportRequestStatusFK == SupportRequestStatus.statusClosed() || conversation?.supportRequestStatusFK == SupportRequestStatus.statusCancelled()) {
            view!!.findViewById<EditText>(AppResources.ViewIds.et_message)?.visibility = View.GONE
            view!!.findViewById<Button>(AppResources.ViewIds.btn_send)?.visibility = View.GONE
        } else {
            view!!.findViewById<EditText>(AppResources.ViewIds.et_message)?.visibility = View.VISIBLE
            view!!.findViewById<Button>(AppResources.ViewIds.btn_send)?.visibility = View.VISIBLE
        }
    }
}
