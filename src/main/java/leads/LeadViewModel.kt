/*
 * Holds one lead contact in LiveData and carries out edits, server sync, an opt-in email preview,
 * profile picture upload and action-path lookups for it. A contact has to be put in first through
 * saveContact or importContactJson. Most methods then read leadData.value and do nothing, or
 * report failure, when it is null. Edits change the contact object in place and set it again, so
 * observers are notified even though the instance is the same. Server work goes through
 * WebApiClient and returns through callbacks. The language list is fetched once and cached, and
 * its order defines the indices used by findCultureIndex and updateCulture.
 */
package leads

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ContactFilterState
import app.core.ImageLoader
import app.core.LocaleManager
import app.core.ThemeManager2
import app.core.UserSessionManager
import app.core.WebHelper
import app.format.DateUtils
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.ThemePelraTec
import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.data.models.actionpath.PelraTecPath
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.address.Language
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.LeadOptIn
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.theme.ThemePelraTecType
import io.realm.RealmList
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.Serializable
import java.util.Locale
import java.util.regex.Pattern

class LeadViewModel(mApplication: Application) : AndroidViewModel(mApplication) {

    companion object {
        /**
         * Target size passed to ImageLoader.scaleBitmap before a picked image is JPEG-encoded for
         * upload.
         */
        private const val IMAGE_SIZE = 250
    }

    private val application: Application = mApplication
    private val leadData = MutableLiveData<Contact>()

    /**
     * Set by prepareImageFile: imageUri is the shareable URI of a newly created image file and
     * imagePath is the same file as a "file:" string.
     */
    var imageUri: Uri? = null
        private set
    var imagePath: String? = null
        private set

    /**
     * Cache filled by ensureLanguages; updateCulture indexes into it, so positions must come from
     * this same list.
     */
    private val languages = ArrayList<Language>()
    /**
     * Starts true so that the first updateState call is skipped; see updateState.
     */
    private var initialized: Boolean = true
    /**
     * Set only by fetchActionPaths after a successful parse; getActionPathJson returns null until
     * then.
     */
    private var actionPath: PelraTecPath? = null

    var position: Int = 0
    var isSelected: Boolean = false

    /**
     * Serializes the last fetched action path, giving null both when none was fetched and when
     * serialization throws.
     */
    fun getActionPathJson(): String? {
        return actionPath?.let {
            try {
                Gson().toJson(it)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Parse errors and a JSON that decodes to null are ignored and leave the current contact as it
     * is. A valid contact is shown at once and then replaced by the server copy through
     * refreshContact.
     */
    fun importContactJson(json: String?) {
        if (json != null) {
            try {
                val contact = Gson().fromJson(json, Contact::class.java)
                if (contact != null) {
                    leadData.value = contact
                    refreshContact()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * args must be a Contact, because the cast throws for any other Serializable; null keeps the
     * current contact but still allows a refresh.
     */
    fun saveContact(args: Serializable?, refresh: Boolean = false) {
        if (args != null) {
            leadData.value = args as Contact
        }
        if (refresh) {
            refreshContact()
        }
    }

    fun refreshContact() {
        val lead = leadData.value
        lead?.let {
            // Fetches the lead by its key. Failures, empty data and parse errors leave the current
            // value untouched.
            WebApiClient.getUserLead(it.leadPK.toString(), false) { response ->
                if (response.success) {
                    response.data?.let { data ->
                        try {
                            val freshLead = Gson().fromJson(data.toString(), Contact::class.java)
                            if (freshLead != null) {
                                // Links the contact type object by matching typeFK against the
                                // known types. If several ids match, the last one wins, and if
                                // none match, type stays as parsed.
                                for (type in ContactFilterState.contactTypes) {
                                    if (freshLead.typeFK == type.id) {
                                        freshLead.type = type
                                    }
                                }
                                leadData.value = freshLead
                            }
                        } catch (e: Exception) {}
                    }
                }
            }
        }
    }

    /**
     * Gives the current contact as JSON for handing on, or null when there is none or
     * serialization fails.
     */
    val contactJson: String?
        get() {
            val lead = leadData.value
            return if (lead != null) {
                try {
                    Gson().toJson(lead)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else null
        }

    val contactLiveData: LiveData<Contact>
        get() = leadData

    /**
     * Callback arguments are success, the lead, email subject, linkified HTML and an error
     * message. Nothing is called back when there is no contact.
     */
    fun fetchOptIn(response: (Boolean, Contact?, String?, String?, String?) -> Unit) {
        val lead = leadData.value ?: return
        val email = lead.email
        if (email != null && !email.isEmpty()) {
            // The callback gets the email when parsing succeeds, and a failure otherwise, also for
            // a successful response whose body fails to parse or parses to null.
            WebApiClient.getOptOutEmailHtml(lead.leadPK.toString()) { res ->
                if (res.success && res.data != null) {
                    try {
                        val optIn = Gson().fromJson(res.data.toString(), LeadOptIn::class.java)
                        if (optIn != null) {
                            val html = optIn.html?.let { linkifyHtml(it) }
                            response(res.success, lead, optIn.subject, html, null)
                            return@getOptOutEmailHtml
                        }
                    } catch (e: Exception) {
                    }
                }
                response(false, lead, null, null, res.userMessage)
            }
        } else {
            // An empty or missing email fails at once with a localized message and sends no
            // request.
            response(false, lead, null, null, application.getString(R.string.myleads_noleademail))
        }
    }

    /**
     * Packs the lead's identity and contact fields with the single given item and calls back
     * synchronously. It stays silent if the item or the contact is missing.
     */
    fun buildPelraTecInfo(item: PelraTecPathItem?, response: (PelraTecPathItem?, PelraTecInfo?) -> Unit) {
        if (item == null) return
        val lead = leadData.value ?: return
        val info = PelraTecInfo().apply {
            leadPK = lead.leadPK
            firstName = lead.firstName
            lastName = lead.lastName
            email = lead.email
            phone = lead.phone1
            actionItems.add(item)
        }
        response(item, info)
    }

    /**
     * Wraps a sample page in a share item; JSON that fails to parse is logged and gets no
     * callback.
     */
    fun shareSamplePage(json: String?, response: (ShareItem) -> Unit) {
        if (json != null) {
            try {
                val sample = Gson().fromJson(json, SamplePage::class.java)
                val set = ShareItem()
                set.init(ShareItemType.CONTENT_SAMPLE_PAGE, sample)
                response(set)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces each anchor tag with its text and link, followed by a line break.
     */
    private fun linkifyHtml(html: String): String {
        var tmp = html
        // Group 1 holds the raw attributes and group 2 the lazily matched link text, so several
        // anchors on one line are matched separately.
        val pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>")
        val matcher = pattern.matcher(tmp)
        // The matcher scans the original string while tmp is rewritten. Because String.replace
        // swaps every copy of an identical anchor, repeated anchors are all handled on their first
        // match.
        while (matcher.find()) {
            val anchor = matcher.group(0)
            val href = matcher.group(1)
            val text = matcher.group(2)
            if (href != null && !href.isEmpty()) {
                // Everything before the first "http" in the attributes is dropped; an anchor with
                // no "http", or with no closing quote after it, is left unchanged.
                val url = if (href.contains("http")) href.substring(href.indexOf("http")) else ""
                if (url.contains("\"")) {
                    // The URL is cut at the next double quote.
                    var uri = url.substring(0, url.indexOf("\""))
                    uri = uri.replace("\\", "").replace("\"", "")
                    if (text != null) {
                        // For example, attributes  href="http" followed by path P, with text Go,
                        // give "Go: http" followed by P, then a newline.
                        uri = if (uri.isEmpty()) uri else "$text: $uri"
                    }
                    tmp = tmp.replace(anchor, "${uri}\n")
                }
            }
        }
        return tmp
    }

    /**
     * Calls completion at once when languages are cached, otherwise after the first fetch fills
     * the cache.
     */
    private fun ensureLanguages(completion: () -> Unit) {
        if (languages.isNotEmpty()) {
            completion()
        } else {
            // Delegate to LocaleManager
            LocaleManager.fetchLanguages { langs ->
                languages.clear()
                languages.addAll(langs)
                completion()
            }
        }
    }

    // Delegate culture name lookup to LocaleManager
    fun getCultureNames(response: (List<String>) -> Unit) {
        ensureLanguages {
            response(LocaleManager.getLanguageNames().filterNotNull())
        }
    }

    // Reports the index of each loaded language with the given culture name
    fun findCultureIndex(cultureName: String?, response: (Int) -> Unit) {
        ensureLanguages {
            // The index is a position in the cached list, which updateCulture expects later.
            for ((i, language) in languages.withIndex()) {
                if (cultureName == language.cultureName) {
                    response(i)
                }
            }
        }
    }

    /**
     * Does nothing for a null URI. Otherwise decoding and encoding run on a new thread, and the
     * callback is posted to the main thread.
     */
    fun loadImage(imageUri: Uri?, response: (Bitmap?) -> Unit) {
        if (imageUri != null) {
            val runnable = Runnable { processImage(imageUri) { response(it) } }
            Thread(runnable).start()
        }
    }

    private fun processImage(imageUri: Uri, response: (Bitmap?) -> Unit) {
        var bitmap: Bitmap? = null
        try {
            val resolver = application.contentResolver
            // openInputStream throws FileNotFoundException for a missing target, and that case
            // reports null through the main thread.
            bitmap = BitmapFactory.decodeStream(resolver?.openInputStream(imageUri))
        } catch (e: FileNotFoundException) {
            val handler = Handler(Looper.getMainLooper())
            handler.post { notifyImageFailure { response(null) } }
        }
        if (bitmap != null) {
            val scaledBitmap = ImageLoader.scaleBitmap(bitmap, IMAGE_SIZE)
            val output = ByteArrayOutputStream()
            val format = Bitmap.CompressFormat.JPEG
            val quality = 90
            // Only the scaled copy is JPEG-compressed at quality 90 and Base64-encoded for upload;
            // the callback later receives the full decoded bitmap.
            scaledBitmap.compress(format, quality, output)
            val encoded = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT)
            val handler = Handler(Looper.getMainLooper())
            handler.post { onImageEncoded(encoded, bitmap, response) }
        }
    }

    private fun notifyImageFailure(response: (Bitmap?) -> Unit) {
        response(null)
    }

    /**
     * Runs on the main thread, so the LiveData read in uploadProfileImage happens there.
     */
    private fun onImageEncoded(encodedImage: String, bitmap: Bitmap, response: (Bitmap?) -> Unit) {
        uploadProfileImage(encodedImage, bitmap) { response(it) }
    }

    /**
     * Once the upload call completes, the callback gets the given bitmap whatever the server
     * answered. With no contact it gets null at once.
     */
    private fun uploadProfileImage(encodedImage: String, bitmap: Bitmap?, response: (Bitmap?) -> Unit) {
        leadData.value?.let {
            WebApiClient.uploadLeadProfilePicture(it.leadPK.toString(), encodedImage) { response(bitmap) }
        }
        if (leadData.value == null) {
            response(null)
        }
    }

    /**
     * Both signup URLs have their user placeholders filled from the theme URLs, and an empty
     * string replaces a null result.
     */
    val affiliateSignupUrl: String
        get() = WebHelper.replaceUserPlaceholders(ThemeManager2.getUrls().jnsAffiliateSignup) ?: ""

    val distributorSignupUrl: String
        get() = WebHelper.replaceUserPlaceholders(ThemeManager2.getUrls().jnsDistributorSignup) ?: ""

    /**
     * Filters the theme's lead actions by the current user's allowed signup types. Code "D" keeps
     * the distributor link and "T" keeps the affiliate link. With no user the list is empty, so
     * both are dropped, while every other action is always kept.
     */
    fun getThemeRentaTra(): ArrayList<ThemePelraTec> {
        val actions = ArrayList<ThemePelraTec>()
        val user = UserSessionManager.currentUser
        val signupTypes = user?.canSignupTypes ?: RealmList()

        for (action in ThemeManager2.getRentaTra()) {
            when (action.type) {
                // Lead action types are compared by enum ordinal, so the order of
                // ThemePelraTecType entries must match the theme's numeric codes.
                ThemePelraTecType.SEND_DISTRIBUTOR_SIGNUP_LINK.ordinal -> {
                    if (signupTypes.contains("D")) actions.add(action)
                }
                ThemePelraTecType.SEND_AFFILIATE_SIGNUP_LINK.ordinal -> {
                    if (signupTypes.contains("T")) actions.add(action)
                }
                else -> actions.add(action)
            }
        }
        return actions
    }

    /**
     * Returns an empty string when LocaleManager has no name for the key.
     */
    fun translate(key: String?): String {
        // Delegate to LocaleManager
        return LocaleManager.getLanguageName(key) ?: ""
    }

    /**
     * Only content whose MIME type contains "image" is handled. The callback gets the source URI
     * and a file URI for a new image file, but this method copies no bytes itself, and other types
     * or exceptions give no callback.
     */
    fun copyImageToFile(uri: Uri?, response: (Uri?, Uri?) -> Unit) {
        if (uri != null) {
            try {
                val resolver = application.contentResolver
                if (resolver != null) {
                    val type = resolver.getType(uri)
                    if (type != null && type.contains("image")) {
                        val imageLoader = WebHelper.application.imageLoaderManager
                        val file = imageLoader?.createImageFile()
                        response(uri, Uri.fromFile(file))
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The picture is cleared locally and observers are notified right away, without waiting for
     * the delete request's result.
     */
    fun removePicture() {
        val lead = leadData.value
        if (lead != null) {
            WebApiClient.deleteLeadProfilePicture(lead.leadPK.toString()) {}
            lead.pictureUrl = null
            leadData.value = lead
        }
    }

    /**
     * Parses a path handed in as JSON and passes on a list holding just its first action item,
     * which is empty when the path has none. Parse errors are logged and give no callback.
     */
    fun parseActionPath(json: String?, response: (PelraTecPath?, ArrayList<PelraTecPathItem>?) -> Unit) {
        if (json != null) {
            try {
                val path = Gson().fromJson(json, PelraTecPath::class.java)
                val items = ArrayList<PelraTecPathItem>()
                if (path.actionItems.isNotEmpty()) {
                    items.add(path.actionItems[0])
                }
                response(path, items)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Never null: gives a new empty Contact when none is loaded, and that instance is not stored.
     */
    val contactOrEmpty: Contact get() = leadData.value ?: Contact()
    
    fun withContact(block: (Contact) -> Unit) { 
        leadData.value?.let { 
            block(it) 
        }
    }

    // Fetches lead action paths for the prospector feature
    // Only runs if prospector feature enabled and contact exists
    fun fetchActionPaths(response: (PelraTecPath?, ArrayList<PelraTecPathItem>?) -> Unit) {
        if (!ThemeManager2.features.prospector) return
        val lead = leadData.value ?: return

        WebApiClient.getPelraTecPath(lead.leadPK.toString()) { res ->
            if (res.success) {
                res.data?.let { data ->
                    try {
                        val path = Gson().fromJson(data.toString(), PelraTecPath::class.java)
                        if (path != null) {
                            this.actionPath = path
                            // The path is stored before recommendations are fetched, so
                            // getActionPathJson sees it even when the second request fails.
                            fetchProspectorActions(path) { p, items -> response(p, items) }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * The lead and feature flag are checked again because the contact may have changed while the
     * path request was running. Items are null when the request or parsing fails, but the path is
     * still passed on.
     */
    private fun fetchProspectorActions(path: PelraTecPath, completion: (PelraTecPath?, ArrayList<PelraTecPathItem>?) -> Unit) {
        val lead = leadData.value ?: return
        if (!ThemeManager2.features.prospector) return

        val user = UserSessionManager.currentUser
        WebApiClient.getLeadRecommendedActionItems(lead.leadPK.toString(), user?.mainPK.toString()) { res ->
            var items: ArrayList<PelraTecPathItem>? = null
            if (res.success) {
                res.data?.let { data ->
                    try {
                        val type = object : TypeToken<ArrayList<PelraTecPathItem>>() {}.type
                        items = Gson().fromJson(data.toString(), type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            completion(path, items)
        }
    }

    /**
     * Upper-cased first letters of first and last name in the default locale. For example, "ada"
     * and "lovelace" give "AL", and a missing name adds nothing.
     */
    val initials: String
        get() {
            var initials = ""
            try {
                val lead = leadData.value
                var firstName = lead?.firstName ?: ""
                if (!firstName.isEmpty()) {
                    firstName = firstName.substring(0, 1).uppercase(Locale.getDefault())
                }
                var lastName = lead?.lastName ?: ""
                if (!lastName.isEmpty()) {
                    lastName = lastName.substring(0, 1).uppercase(Locale.getDefault())
                }
                initials = firstName + lastName
            } catch (e: Exception) {
            }
            return initials
        }

    fun setContactBirthDate(year: Int, month: Int, day: Int) {
        val lead = leadData.value
        if (lead != null) {
            lead.dateOfBirth = DateUtils.formatDateFromParts(year, month, day)
            leadData.value = lead
        }
    }

    /**
     * Callback flags are success, empty first name and no contact method. A null argument means
     * "leave unchanged", while an empty string counts as cleared. The contact-method check fails
     * only when phone1, phone2 and email are all given and all empty. Validation runs before the
     * contact is checked, so with no contact a valid call gets no callback.
     */
    fun updateContactDetails(
        firstName: String?, lastName: String?, phone1: String?, phone2: String?,
        email: String?, address1: String?, address2: String?, address3: String?,
        city: String?, postalCode: String?, response: (Boolean, Boolean, Boolean) -> Unit
    ) {
        if (firstName != null && firstName.isEmpty()) {
            response(false, true, false)
            return
        }
        if (phone1 != null && phone1.isEmpty() && phone2 != null && phone2.isEmpty() && email != null && email.isEmpty()) {
            response(false, false, true)
            return
        }

        val lead = leadData.value
        if (lead != null) {
            if (firstName != null) lead.firstName = firstName
            if (lastName != null) lead.lastName = lastName
            if (phone1 != null) lead.phone1 = phone1
            if (phone2 != null) lead.phone2 = phone2
            if (email != null) lead.email = email
            if (address1 != null) lead.address1 = address1
            if (address2 != null) lead.address2 = address2
            if (address3 != null) lead.address3 = address3
            if (city != null) lead.city = city
            if (postalCode != null) lead.postalCode = postalCode
            leadData.value = lead
            response(true, false, false)
        }
    }

    fun updateCountry(country: String?) {
        val lead = leadData.value
        if (lead != null) {
            if (country != null) lead.country = country
            leadData.value = lead
        }
    }

    /**
     * pos must be a valid index into the cached languages; an index that is out of range throws.
     */
    fun updateCulture(pos: Int) {
        val lead = leadData.value
        if (lead != null) {
            lead.cultureName = languages[pos].cultureName
            leadData.value = lead
        }
    }

    // The first call only clears the flag and leaves the contact untouched
    fun updateState(state: String?) {
        // Because of the flag, the first call after creation never writes the state, and every
        // later call does.
        if (!initialized) {
            val lead = leadData.value
            if (lead != null) {
                if (state != null) lead.state = state
                leadData.value = lead
            }
        }
        initialized = false
    }

    fun deleteLead() {
        val lead = leadData.value ?: return
        WebApiClient.abandonPelraTecPath(lead.leadPK.toString()) {}
    }

    /**
     * imageUri is cleared first, so a failed attempt leaves it null, though imagePath may already
     * point to the new file. completion runs only once a URI was made.
     */
    fun prepareImageFile(completion: () -> Unit) {
        imageUri = null
        val imageLoader = WebHelper.application.imageLoaderManager
        // If no image file could be created, nothing opens.
        val file = imageLoader?.createImageFile() ?: return
        imagePath = "file:${file.absolutePath}"

        try {
            imageUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.fromFile(file)
            } else {
                FileProvider.getUriForFile(application, "com.jeunesseglobal.JMobile.file_provider", file)
            }
            completion()
        } catch (e: Exception) {
        }
    }

    fun updateStatus(type: Int) {
        val lead = leadData.value
        if (lead != null) {
            lead.statusFK = type
            leadData.value = lead
            // Saves to the server right after the local change, and the result is ignored.
            saveLead { s, m -> }
        }
    }

    /**
     * Sends the whole contact for add-or-update. With no contact the callback gets false and no
     * message at once.
     */
    fun saveLead(response: (Boolean, String?) -> Unit) {
        leadData.value?.let {
            WebApiClient.addUpdateUserLead(it) { res -> response(res.success, res.userMessage) }
        }
        if (leadData.value == null) {
            response(false, null)
        }
    }

    /**
     * Does nothing and gives no callback when no contact is loaded.
     */
    fun submitLead(response: (Boolean, String?) -> Unit) {
        leadData.value?.let {
            WebApiClient.deleteUserLead(it.leadPK.toString()) { res -> response(res.success, res.userMessage) }
        }
    }
}
