package com.dornera.mainSDK.viewmodels.contacts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.BitmapScaler
import com.dornera.mainSDK.data.ContactTypeRepository
import com.dornera.mainSDK.data.SessionManager
import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo
import com.dornera.mainSDK.data.models.actionpath.PelraTecPath
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.apptheme.PelraTec
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.LeadOptIn
import com.dornera.mainSDK.network.ApiClient
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.util.regex.Pattern

/**
 * The [ViewModel] class for interacting with a specific [Contact] instance.
 * Can modify the [Contact] via functions that interact with the [ApiClient].
 */
class LeadViewModel(mApplication: Application) : AndroidViewModel(mApplication) {

    /* Lead */
    private var mutableLeadData = MutableLiveData<Contact>()
    /**
     * Observers receive every reassignment of the lead, including in-place edits re-posted by the
     * setters below.
     */
    val leadData: LiveData<Contact> get() = mutableLeadData
    var selectedStatus = 0
    /**
     * Set to false after the first call to setState, so the first state value received is never
     * written to the lead.
     */
    private var firstStateChange = true
    private var actionPath: PelraTecPath? = null

    /* Util */
    private val application = mApplication
    /**
     * Kept between createImageUri and deliverPendingPhotoUri; it is reset to null on each
     * createImageUri call.
     */
    private var pendingPhotoUri: Uri? = null

    /**
     * Converts a JSON [String] into a [Contact], then setups the view model.
     * @param leadJson the JSON string.
     */
    fun setLeadFromJson(leadJson: String?) {
        // Null or unparsable JSON leaves the current lead untouched, and no details fetch is
        // started.
        if (leadJson != null) {
            try {
                val c = Gson().fromJson<Contact>(leadJson, Contact::class.java)
                if (c != null) {
                    mutableLeadData.value = c
                    // Runs only after a successful parse, because the fetch needs the leadPK of
                    // the lead just set.
                    fetchLeadDetails()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Updates the currently managed [Contact] instance from JSON string.
     * @param leadJson the JSON string.
     */
    fun updateLeadFromJson(leadJson: String?) {
        if (leadJson != null) {
            try {
                val c = Gson().fromJson<Contact>(leadJson, Contact::class.java)
                if (c != null) {
                    // Unlike setLeadFromJson, this does not refresh the lead from the server.
                    mutableLeadData.value = c
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Sets the status of the current [Contact].
     * @param status an status value to set.
     */
    fun setLeadStatus(status: Int) {
        mutableLeadData.value?.let {
            it.statusFK = status
            // The same instance is reassigned so that observers are notified of the in-place
            // change.
            mutableLeadData.value = it
            // The new status is sent to the server at once, and the outcome is discarded.
            validateLead(IgnoreResultCallback)
        }
    }

    /**
     * Handles a field update request.
     * @param firstName the first name string.
     * @param lastName the last name string.
     * @param phone1 the main phone string.
     * @param phone2 the extra phone string.
     * @param email the email string.
     * @param address1 the first address string.
     * @param address2 the second address string.
     * @param address3 the third address string.
     * @param city the city string.
     * @param postalCode the postal code string.
     * @param result a result callback. The 1st Boolean denotes success, the 2nd a missing name, and the 3rd
     * a missing contact.
     */
    fun updateLeadFields(firstName: String?, lastName: String?, phone1: String?, phone2: String?,
                         email: String?, address1: String?, address2: String?, address3: String?,
                         city: String?, postalCode: String?,
                         result: (Boolean, Boolean, Boolean) -> Unit) {
        // A null first name means "leave unchanged", but an empty one is rejected as a missing
        // name.
        if (firstName != null && firstName.isEmpty()) {
            result(false, true, false)
            return
        }
        else if (phone1 != null && phone1.isEmpty() && phone2 != null && phone2.isEmpty() && email != null && email.isEmpty()) {
            result(false, false, true)
            return
        }
        else {
            // With no lead loaded, no field is written and result is never called.
            mutableLeadData.value?.let {
                if (firstName != null) { it.firstName = firstName }
                if (lastName != null) { it.lastName = lastName }
                if (phone1 != null) { it.phone1 = phone1 }
                if (phone2 != null) { it.phone2 = phone2 }
                if (email != null) { it.email = email }
                if (address1 != null) { it.address1 = address1 }
                if (address2 != null) { it.address2 = address2 }
                if (address3 != null) { it.address3 = address3 }
                if (city != null) { it.city = city }
                if (postalCode != null) { it.postalCode = postalCode }

                // The fields were changed in place, so reassigning the value is what notifies
                // observers.
                mutableLeadData.value = it

                result(true, false, false)
            }
        }
    }

    /**
     * Sets the [Contact] culture name field.
     * @param cultureName the new culture name.
     */
    fun setCultureName(cultureName: String?) {
        mutableLeadData.value?.let {
            if (cultureName != null) {
                it.cultureName = cultureName
            }
            mutableLeadData.value = it
        }
    }

    /**
     * Sets the [Contact] country field.
     * @param country the new country value.
     */
    fun setCountry(country: String?) {
        mutableLeadData.value?.let {
            if (country != null) {
                it.country = country
            }
            mutableLeadData.value = it
        }
    }

    /**
     * Sets the [Contact] state field.
     * @param state the new state value.
     */
    fun setState(state: String?) {
        // The first call is skipped, and the flag below is cleared whether or not a lead exists.
        if (!firstStateChange) {
            mutableLeadData.value?.let {
                if (state != null) {
                    it.state = state
                }
                mutableLeadData.value = it
            }
        }
        firstStateChange = false
    }

    /**
     * Executes the [lead] block with the [Contact] value.
     */
    fun applyToLead(lead: (Contact) -> Unit) {
        mutableLeadData.value?.let {
            // The block runs only when a lead is loaded, and on the live instance, so its changes
            // are not re-posted to observers.
            lead(it)
        }
    }

    /**
     * Converts the currently managed [Contact] to a JSON string.
     * @return a [Contact] JSON string or Null if the operation failed.
     */
    fun leadToJson(): String? {
        val l = mutableLeadData.value
        if (l != null) {
            try {
                return Gson().toJson(l)
            }
            catch (e: Exception) {
            }

        }
        // Null covers both "no lead loaded" and a serialization failure.
        return null
    }

    /**
     * @return an [PelraTecPath] JSON string.
     */
    fun actionPathToJson(): String? {
        val a = actionPath
        if (a != null) {
            try {
                return Gson().toJson(a)
            }
            catch (e: Exception) {
            }
        }
        // The action path is null until fetchActionPath has succeeded.
        return null
    }

    /**
     * Sends a update request.
     * @param item the item to update.
     * @param response an async response callback in the form of the new [String] contact JSON, and a JSON string
     * buildup for an action.
     */
    fun sendActionItem(item: PelraTecPathItem?, response: (String?, String?) -> Unit) {
        // A null item, no lead, or a serialization error gives no response call at all.
        if (item != null) {
            try {
                val itemJson = Gson().toJson(item)
                mutableLeadData.value?.let {
                    val module = PelraTecInfo().apply {
                        leadPK = it.leadPK
                        firstName = it.firstName
                        lastName = it.lastName
                        email = it.email
                        phone = it.phone1
                        // The payload holds only this one item, together with the lead's identity
                        // and main contact fields.
                        actionItems.add(item)
                    }

                    response(itemJson, Gson().toJson(module))
                }
            }
            catch (e: Exception) {
            }
        }
    }

    /**
     * Fetches the most up to date account details.
     */
    fun fetchLeadDetails() {
        mutableLeadData.value?.let {
            // The false argument is passed through to ApiClient.getContact unchanged.
            ApiClient.getContact(it.leadPK.toString(), false) { response ->
                val c = response.data

                if (response.success && c != null) {
                    try {
                        val leadResponse = Gson().fromJson<Contact>(c.toString(), Contact::class.java)
                        if (leadResponse != null) {
                            val types = ContactTypeRepository.contactTypes
                            // If several types share an id, the last match wins; if none matches,
                            // type is left as parsed.
                            for (type in types) {
                                if (leadResponse.typeFK == type.id) {
                                    leadResponse.type = type
                                }
                            }

                            // A failed request or parse keeps the existing lead value.
                            mutableLeadData.value = leadResponse
                        }
                    }
                    catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Fetches the action path that the current lead is in, and the action items for that action path.
     * @param result an async result callback delivered with the found [PelraTecPath] and [ArrayList] of [PelraTecPathItem].
     */
    fun fetchActionPath(result: (PelraTecPath?, ArrayList<PelraTecPathItem>?) -> Unit) {
        // Does nothing unless the prospector config flag is set, and result is never called in
        // that case.
        if (AppConfig2.config.prospector) {
            mutableLeadData.value?.let {
                ApiClient.getActionPaths(it.leadPK.toString()) { response ->
                    val p = response.data

                    if (response.success && p != null) {
                        try {
                            val paths = Gson().fromJson<PelraTecPath>(p.toString(), PelraTecPath::class.java)
                            if (paths != null) {
                                // Stored before the items load, so actionPathToJson can see it
                                // even if loading the items fails.
                                actionPath = paths
                                loadActionItems(paths, result)
                            }
                        }
                        catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the action items belonging to a [PelraTecPath].
     * @param path the [PelraTecPath] instance to find items in.
     * @param result an async result callback.
     */
    private fun loadActionItems(path: PelraTecPath, result: (PelraTecPath?, ArrayList<PelraTecPathItem>?) -> Unit) {
        mutableLeadData.value?.let {
            if (AppConfig2.config.prospector) {
                // With no current user, mainPK.toString() gives the text "null" rather than
                // throwing.
                ApiClient.getPelraTecPath(it.leadPK.toString(), SessionManager.currentUser()?.mainPK.toString()) { response ->
                    val i = response.data
                    // This stays null when the request or the parse fails, and result is still
                    // called with the path.
                    var actions: ArrayList<PelraTecPathItem>? = null

                    if (response.success && i != null) {
                        try {
                            // A TypeToken is needed because Gson cannot recover the element type
                            // of a generic list from a class literal.
                            val type = object : TypeToken<ArrayList<PelraTecPathItem>>() {}.type
                            actions = Gson().fromJson<ArrayList<PelraTecPathItem>>(i.toString(), type)
                        }
                        catch (e: Exception) {
                        }
                    }

                    result(path, actions)
                }
            }
        }
    }

    /**
     * Deletes the [Contact].
     */
    fun deleteLead() {
        mutableLeadData.value?.let {
            // The call is fire-and-forget, and the local lead value is not cleared here.
            ApiClient.deleteLead(it.leadPK.toString(), IgnoreResponse)
        }
    }

    /**
     * Confirms the validity of a [Contact].
     */
    fun confirmLead(success: (Boolean?, String?) -> Unit) {
        mutableLeadData.value?.let {
            ApiClient.confirmLead(it.leadPK.toString()) { response ->
                success(response.success, response.userMessage)
            }
        }
    }

    /**
     * Adds a note to the [Contact].
     * @param note the note string.
     */
    fun addNote(note: String?, result: (Boolean, String?) -> Unit) {
        if (note != null) {
            mutableLeadData.value?.let {
                // Notes are keyed by entity and type, not by leadPK.
                ApiClient.addNote(it.entityFK.toString(), it.typeFK.toString(), note, null) { response ->
                    result(response.success, response.userMessage)
                }
            }
        }
    }

    /**
     * Sends an [Contact] to an email client.
     * @param result an async result callback.
     */
    fun sendLeadEmail(result: (Boolean, Contact?, String?, String?, String?) -> Unit) {
        mutableLeadData.value?.let { l ->
            if (l.email.isNullOrEmpty()) {
                // Fails early, before any network call, when the lead has no email.
                val error = application.getString(R.string.myleads_noleademail)
                result(false, l, null, null, error)
                return
            }

            ApiClient.getOptIn(l.leadPK.toString()) { response ->
                val o = response.data
                if (response.success && o  != null) {
                    try {
                        val optIn = Gson().fromJson<LeadOptIn>(o.toString(), LeadOptIn::class.java)
                        // Anchors in the HTML are turned into "text: url" lines, which keeps the
                        // links readable in plain-text email.
                        val email = optIn.html?.let { replaceAnchorTags(it) }
                        result(response.success, l, optIn.subject, email, null)
                    }
                    catch (e: Exception) {
                    }
                }

                // When the request succeeds with data but the parse throws, result is never
                // called.
                if (!response.success || response.data == null) {
                    result(false, l, null, null, response.userMessage)
                }
            }
        }
    }

    /**
     * Finds anchor tags in HTML strings and replaces them with their text and
     * "href" string.
     * e.g. < a href="this url" >Link text</a> becomes "Link text: this url".
     * @return the replaced [String].
     */
    private fun replaceAnchorTags(html: String): String {
        // Group 1 holds the attributes and group 2 the lazy text. The pattern does not cross a '>'
        // inside the tag, and '.' does not match newlines.
        val pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>") // Match anchor elements ignoring case.
        val matcher = pattern.matcher(html)
        var newHTML = html

        while (matcher.find()) {
            // The whole anchor string.
            val oldText: String? = matcher.group(0)

            // The attributes inside the < a > tag, and the text between the tags.
            val attributes: String? = matcher.group(1)
            val title: String? = matcher.group(2)

            if (attributes != null && attributes.isNotEmpty()) {
                // Only the first "http" in the attributes is used; an anchor with no "http" is
                // left unchanged.
                val index: Int = attributes.indexOf("http")

                if (index >= 0) {
                    // Trim the link from the first "http" to the closing quote.
                    val link: String = attributes.substring(index)
                    // The URL ends at the next double quote; an anchor with none is left
                    // unchanged.
                    val count: Int = link.indexOf("\"")

                    if (count >= 0) {
                        // The finished replaced link.
                        var replaced: String = link.substring(0, count).replace("\\", "").replace("\"", "")
                        val isEmpty = replaced.isEmpty()
                        if (title != null) {
                            if (!isEmpty) {
                                replaced = "$title: $replaced"
                            }
                        }
                        replaced += "\n"

                        // Every identical copy of this anchor is replaced at once; later matches
                        // still come from the original string.
                        newHTML = newHTML.replace(oldText!!, replaced)
                    }
                }
            }
        }
        return newHTML
    }

    /**
     * Validates a [Contact].
     * @param result an async result callback.
     */
    fun validateLead(result: (Boolean, String?) -> Unit) {
        mutableLeadData.value?.let { l ->
            ApiClient.validateLead(l) { response ->
                result(response.success, response.userMessage)
            }
        }

        // Without a lead, the failure is reported at once with no message.
        if (mutableLeadData.value == null) {
            result(false, null)
        }
    }

    /**
     * Deletes a [Contact]'s image.
     */
    fun deleteLeadPicture() {
        mutableLeadData.value?.let {
            // The picture URL is cleared locally without waiting for the server reply.
            ApiClient.deletePicture(it.leadPK.toString(), IgnoreResponseQuiet)
            it.pictureUrl = null
            mutableLeadData.value = it
        }
    }

    /**
     * Handles an image file request via [Uri].
     * @param uri the file [Uri].
     * @param response an async response callback for the checked [Uri].
     */
    fun handleImageUri(uri: Uri?, resolver: ContentResolver?, response: (Uri) -> Unit) {
        if (resolver != null && uri != null) {
            val type = resolver.getType(uri)
            // Both the MIME type check and the substring test are made against the string the
            // resolver returns.
            if (type?.contains("image") == true) {
                response(uri)
            }
        }
    }

    /**
     * Creates an [Uri] for images that this class is processing.
     * @return the created [Uri], or null if no file is available.
     */
    fun createImageUri(): Uri? {
        val f = AppConfig.appUtils.scaler?.file
        pendingPhotoUri = null

        if (f != null) {
            // From API 23 on, a content URI from FileProvider is used instead of a raw file URI.
            // The authority must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT < 23) {
                pendingPhotoUri = Uri.fromFile(f)
            }
            else {
                val authority = "com.jeunesseglobal.JMobile.file_provider"
                pendingPhotoUri = FileProvider.getUriForFile(application, authority, f)
            }
        }
        return pendingPhotoUri
    }

    /**
     * If [pendingPhotoUri] is not null, executes the [response] block with it.
     * @param response the async response block.
     */
    fun deliverPendingPhotoUri(response: (Uri) -> Unit) {
        pendingPhotoUri?.let {
            response(it)
        }
    }

    /**
     * Handles an image selection intent.
     * @param intent the intent received from onActivityResult().
     * @param response an async result block delivered with the uploaded [Bitmap] image,
     * or null if no image could be read.
     */
    fun handleImageIntent(intent: Intent?, resolver: ContentResolver?, response: (Bitmap?) -> Unit) {
        if (intent != null) {
            // The image URI is read from the "image" extra, not from the intent's data.
            if (intent.extras?.containsKey("image") == true) {
                val imgUri = intent.extras?.get("image") as Uri
                if (imgUri == null) {
                    response(null)
                }
                // Decoding, scaling and encoding run off the main thread, and the results are
                // posted back to it.
                val uploadThread = Thread {
                    var image: Bitmap? = null
                    try {
                        image = BitmapFactory.decodeStream(resolver?.openInputStream(imgUri))
                    } catch (e: FileNotFoundException) {
                        // The image could not be opened.
                        Handler(Looper.getMainLooper()).post {
                            response(null)
                        }
                    }

                    // If decoding returns null without throwing, response is never called.
                    image?.let { img ->
                        val scaledImg = BitmapScaler.scale(img, 250)
                        val encodedImg: String?

                        // Convert the image to a string for upload.
                        val baos = ByteArrayOutputStream()
                        // The JPEG is written at quality 90 before being Base64 encoded for
                        // upload.
                        scaledImg.compress(Bitmap.CompressFormat.JPEG, 90, baos)
                        val buffer = baos.toByteArray()
                        encodedImg = Base64.encodeToString(buffer, Base64.DEFAULT)

                        Handler(Looper.getMainLooper()).post {
                            uploadPhoto(encodedImg, img, response)
                        }
                    }
                }

                uploadThread.start()
            }
            else {
                // The intent contained no image.
                response(null)
            }
        }

        if (intent == null) {
            response(null)
        }
    }

    /**
     * Uploads a [Contact] photo.
     * @param imageString the photo in Base 64.
     * @param localImage the photo as a [Bitmap].
     * @param response an async response block with the new [Bitmap].
     */
    private fun uploadPhoto(imageString: String?, localImage: Bitmap?, response: (Bitmap?) -> Unit) {
        mutableLeadData.value?.let {
            ApiClient.uploadPhoto(it.leadPK.toString(), imageString) {
                // The reply returns the local bitmap whatever the upload outcome.
                response(localImage)
            }
        }

        // Without a lead, response is called with null and nothing is uploaded.
        if (mutableLeadData.value == null) {
            response(null)
        }
    }

    /**
     * @return a list of [PelraTec] based on the app configuration.
     */
    fun getRentaTra(): ArrayList<PelraTec> = AppConfig2.rentaTra
}
