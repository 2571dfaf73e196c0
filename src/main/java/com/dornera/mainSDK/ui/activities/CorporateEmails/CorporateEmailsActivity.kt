/*
 * Shows a list of corporate email messages, optionally for one lead, and hands the one the user
 * picks back to the calling activity as a ShareItem result. Messages and categories come first
 * from the ContactApi cache in loadCache and then from WebApiClient. Each network handler writes
 * into the shared messages and categories lists and ends in filterMessages, which rebuilds
 * filteredMessages from the category choices in selectableCategories. The adapter holds
 * filteredMessages itself, so that list is only cleared and refilled. A tap returns the message at
 * once; a long press opens WebViewActivity, and FilterActivity edits the category selection, both
 * answering through onActivityResult.
 */
package com.dornera.mainSDK.ui.activities.CorporateEmails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import app.core.ContactApi
import app.core.LocaleManager
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.network.WebApiClient
import app.ui.setActionBarTitle
import com.dornera.mainSDK.adapters.MessageListAdapter
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.messages.EmailMessage
import com.dornera.mainSDK.data.models.messages.EmailMessageCategory
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import com.dornera.mainSDK.data.models.sharable.CategoryTypes
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.sharable.ShareOptionsType
import com.dornera.mainSDK.ui.activities.Filter.FilterActivity
import com.dornera.mainSDK.ui.activities.WebView.WebViewActivity
import ui.BaseActivity

class CorporateEmailsActivity : BaseActivity() {

    /**
     * Set only from the "lead" extra. When present, messages are fetched for its leadPK and are
     * never read from or written to the shared cache.
     */
    private var lead: Contact? = null

    private var messages = ArrayList<EmailMessage>()
    /**
     * The list the adapter shows. It is the same object passed to MessageListAdapter, so it must
     * be changed in place (filterMessages clears and refills it), never reassigned.
     */
    private var filteredMessages = ArrayList<EmailMessage>()
    private var categories = ArrayList<EmailMessageCategory>()
    /**
     * One CategoryItem per category with its selected flag. It is sent to FilterActivity, replaced
     * by that screen's SelectedCategories result, and rebuilt with everything selected whenever
     * generateCategoryFilter runs.
     */
    private var selectableCategories = ArrayList<CategoryItem>()

    private val adapter = MessageListAdapter(filteredMessages)

    /**
     * Request codes that onActivityResult uses to tell the filter screen's answer from the preview
     * screen's.
     */
    private val RESULT_FILTER = 85
    private val RESULT_WEB_VIEW = 90

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_email_message)

        //Create toolbar
        setActionBarTitle(this, getString(R.string.emailmessages_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val intent = intent
        val bundle = intent.extras
        // The lead arrives as a JSON string. A missing key or null value leaves lead null, which
        // selects the cached, lead-less message flow.
        if (bundle != null && bundle.containsKey("lead")) {
            val leadString = bundle.getString("lead")
            if (leadString != null) {
                lead = Gson().fromJson(leadString, Contact::class.java)
            }
        }

        val btnFilter = findViewById<View>(R.id.btn_filter_email_message)!!
        val button = btnFilter.findViewById<Button>(R.id.btn_filter_video_stats)
        button.setOnClickListener { filterPressed() }

        val swipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.swipe_email_message)
        swipeRefreshLayout.setColorScheme(R.color.general_background, R.color.general_background, R.color.general_background, R.color.general_background)
        swipeRefreshLayout.setOnRefreshListener { this.swipeRefresh() }

        val lv = findViewById<ListView>(R.id.lv_email_message)
        lv.adapter = adapter
        // A tap returns the message straight to the caller. Positions index filteredMessages
        // because that is the list the adapter shows.
        findViewById<ListView>(R.id.lv_email_message).setOnItemClickListener { adapterView, view, i, l ->
            messageItemPressed(filteredMessages[i])
        }
        // A long press previews the message; Send there picks it as a tap does.
        lv.setOnItemLongClickListener { _, _, i, _ ->
            messagePressed(filteredMessages[i])
            // Returning true consumes the long press, so the tap handler does not also return the
            // message.
            true
        }

        loadCache()
        customizeView()
        messageView()
    }

    private fun customizeView() {
        val btnFilter = findViewById<View>(R.id.btn_filter_email_message)
        btnFilter?.let {
            val btnR = btnFilter.findViewById<Button>(R.id.btn_filter_video_stats)
            ThemeStyler.applyLinkButtonTheme(btnR)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            android.R.id.home -> cancelPressed()
        }
        // super is still called after finish(), so the home item is not reported as handled here.
        return super.onOptionsItemSelected(item)
    }

    fun cancelPressed() {
        finish()
    }

    /**
     * Each request's handler ends in filterMessages, so the list is refiltered as each answer
     * arrives.
     */
    fun swipeRefresh() {
        getEmailCategories()
        getEmailMessages()
    }

    /**
     * Opens the message's HTML in WebViewActivity with sending enabled. If that screen returns a
     * ShareItem under RESULT_WEB_VIEW, activityResultWebView passes it on as this activity's
     * result.
     */
    fun messagePressed(message: EmailMessage) {
        val shareItem = ShareItem()
        shareItem.init(ShareItemType.CONTENT_EMAIL_MESSAGE, message)

        val intent = Intent(this, WebViewActivity::class.java)
        val bundle = Bundle()
        bundle.putString("html", message.htmlBody)
        bundle.putBoolean("enableZoom", true)
        bundle.putBoolean("sendEnabled", true)
        bundle.putBoolean("isAnimationBack", true)
        bundle.putString("name", message.name)
        bundle.putSerializable("ShareItem", shareItem)
        bundle.putString("emailMessagePK", message.emailMessagePK)
        intent.putExtras(bundle)
        startActivityForResult(intent, RESULT_WEB_VIEW)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /**
     * Unlike the preview path, this result also carries SharableType set to SHARE_BY_EMAIL.
     */
    private fun messageItemPressed(message: EmailMessage) {
        val intent = Intent()

        val shareItem = ShareItem()
        shareItem.init(ShareItemType.CONTENT_EMAIL_MESSAGE, message)
        val bundle = Bundle()
        bundle.putSerializable("ShareItem", shareItem)
        intent.putExtras(bundle)
        intent.putExtra("SharableType", ShareOptionsType.SHARE_BY_EMAIL.toString())

        setResult(Activity.RESULT_OK, intent)
        goBack()
    }

    fun filterPressed() {
        val filterIntent = Intent(this, FilterActivity::class.java)
        filterIntent.putExtra("Categories", selectableCategories)
        startActivityForResult(filterIntent, RESULT_FILTER)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_FILTER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val extras = data.getSerializableExtra("SelectedCategories")
                extras?.let {
                    // The filter screen's selection replaces the local one. The cast assumes it
                    // returns an ArrayList of CategoryItem.
                    selectableCategories = extras as ArrayList<CategoryItem>
                }
                // A language change refetches the messages, and that handler refilters. isRefresh
                // only refilters the current messages. With neither flag the new selection is
                // stored but not applied until the next filterMessages call.
                if (data.getBooleanExtra("languageChanged", false)) {
                    getEmailMessages()
                } else if (data.getBooleanExtra("isRefresh", false)) {
                    filterMessages()
                }
            }
        }
        else if (requestCode == RESULT_WEB_VIEW) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getSerializableExtra("ShareItem")?.let {
                    activityResultWebView(it as ShareItem)
                }
            }
        }
    }

    private fun activityResultWebView(shareItem: ShareItem) {
        val mainIntent = Intent()
        val bundle = Bundle()
        bundle.putSerializable("ShareItem", shareItem)
        mainIntent.putExtras(bundle)
        setResult(Activity.RESULT_OK, mainIntent)
        goBack()
    }

    /**
     * With a lead, cached messages are skipped and a fetch for that lead always starts. Without
     * one, a fetch starts only if the cache left messages empty at the check. The list is filtered
     * here only when both lists are non-empty, and a category refresh is always started last.
     */
    fun loadCache() {
        categories.clear()
        ContactApi.instance.loadEmailCategories { categories.addAll(it) }

        messages.clear()
        if (lead == null) {
            ContactApi.instance.loadEmailMessages { messages.addAll(it) }
        }
        if (lead != null || messages.isEmpty()) {
            getEmailMessages()
        }

        generateCategoryFilter()

        if (!categories.isEmpty() && !messages.isEmpty()) {
            filterMessages()
        }

        getEmailCategories()
    }

    /**
     * Every category starts selected, so any earlier choice from FilterActivity is discarded each
     * time this runs.
     */
    private fun generateCategoryFilter() {
        selectableCategories.clear()
        for (category in categories) {
            selectableCategories.add(CategoryItem(category, category.name, true, CategoryTypes.CATEGORY_TYPE_EMAIL))
        }
    }

    fun getEmailCategories() {
        // The spinner is shown only when there are no categories to fall back on.
        if (categories.isEmpty()) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_email_message).isRefreshing = true
        }

        class CategoriesResponseHandler : Function1<WebAPIResponse, Unit> {
            override fun invoke(webAPIResponse: WebAPIResponse) {
                handleResponse(webAPIResponse)
            }

            fun handleResponse(webAPIResponse: WebAPIResponse) {
                findViewById<SwipeRefreshLayout>(R.id.swipe_email_message).isRefreshing = false

                if (webAPIResponse.success && webAPIResponse.data != null) {
                    val message: ArrayList<EmailMessageCategory>? = Gson().fromJson(webAPIResponse.data.toString(), object : TypeToken<ArrayList<EmailMessageCategory>>() {

                    }.type)
                    message?.let {
                        // An empty or failed response keeps the current categories, but
                        // filterMessages still runs below.
                        if (!message.isEmpty()) {
                            categories.clear()
                            categories.addAll(message)
                            // Extra "none" entry used to match messages without categories
                            val none = EmailMessageCategory(getString(R.string.general_none), getString(R.string.general_none), 0)
                            // categoryPK -1 is the marker filterMessages checks for. The entry is
                            // saved to the cache along with the real categories.
                            none.categoryPK = -1
                            categories.add(none)
                            ContactApi.instance.saveEmailCategories(categories)
                            generateCategoryFilter()
                        }
                    }
                }

                filterMessages()
            }
        }

        WebApiClient.getEmailMessageCategories(LocaleManager.getLocale(), CategoriesResponseHandler())
    }

    fun getEmailMessages() {
        // An empty leadPK asks for the lead-less message list.
        val leadPK = if (lead != null) lead!!.leadPK.toString() else ""

        findViewById<SwipeRefreshLayout>(R.id.swipe_email_message).isRefreshing = true

        WebApiClient.getEmailMessages(leadPK, UserSessionManager.currentUser?.mainPK.toString(), object : Function1<WebAPIResponse, Unit> {
            override fun invoke(webAPIResponse: WebAPIResponse) {
                handleResponse(webAPIResponse)
            }

            fun handleResponse(webAPIResponse: WebAPIResponse) {
                // Clearing first means a failed or empty response leaves no messages shown.
                messages.clear()

                if (webAPIResponse.success) {
                    if (webAPIResponse.data != null) {
                        val message: ArrayList<EmailMessage>? = Gson().fromJson(webAPIResponse.data.toString(), object : TypeToken<ArrayList<EmailMessage>>() {

                        }.type)
                        if (message != null) {
                            messages.addAll(message)
                            // Only the lead-less list is cached, matching loadCache, which reads
                            // the cache only when there is no lead.
                            if (lead == null) {
                                ContactApi.instance.saveEmailMessages(message)
                            }
                            addFilterCount(message.size)
                        }
                    }
                } else {
                    println(webAPIResponse.userMessage)
                }

                // The button label set here is replaced by filterMessages below with the filtered
                // count.
                addFilterCount(messages.size)
                findViewById<SwipeRefreshLayout>(R.id.swipe_email_message).isRefreshing = false

                filterMessages()
            }
        })
    }

    /**
     * A count of 0 shows the plain filter label. A count of 3 shows that label followed by " (3)".
     */
    private fun addFilterCount(count: Int) {
        val filterStr = getString(R.string.general_filter) + " (" + count.toString() + ")"
        if (count != 0) {
            val btnFilter = findViewById<View>(R.id.btn_filter_email_message)
            val button = btnFilter.findViewById<Button>(R.id.btn_filter_video_stats)
            button.text = filterStr
        } else {
            val btnFilter = findViewById<View>(R.id.btn_filter_email_message)
            val button = btnFilter.findViewById<Button>(R.id.btn_filter_video_stats)
            button.text = getString(R.string.general_filter)
        }
    }

    /**
     * With no categories every message is shown. Otherwise messages are gathered per selected
     * category in selection order. A categorized message matches when one of its categories equals
     * that category's categoryKey, and it is added once; an uncategorized one matches only the -1
     * entry. Example: A[k1], B[k1,k2], C[] with k2 and the none entry selected gives [B, C]. With
     * nothing selected the result is empty.
     */
    private fun filterMessages() {
        val messagesToAdd = ArrayList<EmailMessage>()
        if (categories.isEmpty()) {
            messagesToAdd.addAll(messages)
        } else {
            for (filterCategory in selectableCategories) {
                if (filterCategory.isSelected) {
                    for (message in messages) {
                        if (message.categories != null && !message.categories!!.isEmpty()) {
                            for (category in message.categories!!) {
                                // The cast requires every CategoryItem to wrap an
                                // EmailMessageCategory, as generateCategoryFilter builds them.
                                if ((filterCategory.categoryItem as EmailMessageCategory).categoryKey == category && !messagesToAdd.contains(message)) {
                                    messagesToAdd.add(message)
                                }
                            }
                            continue
                        }

                        // Messages without categories only match the "none" entry
                        if ((filterCategory.categoryItem as EmailMessageCategory).categoryPK == -1) {
                            messagesToAdd.add(message)
                        }
                    }
                }
            }
        }

        // filteredMessages is refilled in place because the adapter holds this exact list.
        // notifyDataSetChanged then redraws it.
        filteredMessages.clear()
        if (!messagesToAdd.isEmpty()) {
            filteredMessages.addAll(messagesToAdd)
        }
        adapter.notifyDataSetChanged()

        findViewById<SwipeRefreshLayout>(R.id.swipe_email_message).isRefreshing = false

        // The filter button ends up showing how many messages pass the filter, not the total
        // fetched.
        addFilterCount(filteredMessages.size)
    }

    private fun messageView() {}
}
