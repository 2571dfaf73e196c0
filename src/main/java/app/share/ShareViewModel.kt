/*
 * Holds the state of one share flow: the contacts to send to, what is shared, and running tallies
 * of the sends. sendLead and sendEmail each count an attempt at once. When the server replies,
 * they add to the success or failure count, record a ResultItem for the contact and then call
 * back, so the counts and results grow only as replies arrive. The contact list is either filled
 * from JSON or merged from a picker, skipping lead keys already present. prepareCameraImage and
 * prepareImageUri create a target image file and hand back the URIs for camera capture or a picked
 * image.
 */
package app.share

import android.app.Application
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import com.dornera.mainSDK.data.SMApplication
import app.core.LocaleManager
import app.core.StatReporter
import app.network.WebApiClient
import app.util.UnitValue
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.FacebookPage
import com.dornera.mainSDK.data.models.sharable.ResultItem
import com.dornera.mainSDK.data.models.sharable.ShareItem
import com.dornera.mainSDK.data.models.sharable.ShareItemType
import com.dornera.mainSDK.data.models.sharable.ShareOptionsType
import java.io.Serializable

class ShareViewModel (mApplication : Application) : AndroidViewModel(mApplication) {
	val contacts: MutableList<Contact> = ArrayList()
	val results: MutableList<ResultItem> = ArrayList()
	val facebookPages: MutableList<FacebookPage> = ArrayList()
	private val application : Application? = mApplication

	/**
	 * attemptCount rises when a send starts, and successCount or failureCount rises when its reply
	 * arrives, so attemptCount minus both gives the sends still waiting.
	 */
	var attemptCount : Int = 0
	var shareItem : ShareItem? = null
	var shareItemType : ShareItemType? = null
	var imageUri : Uri? = null
	var message : String? = null
	var successCount : Int = 0
	var failureCount : Int = 0
	var extraCount : Int = 0
	var thumbnail : Drawable? = null
	var subject : String? = null
	var hasAttachment : Boolean = false
	var destinationUri : Uri? = null
		private set
	var fileUrl : String? = null
		private set
	var shareOptionsType : ShareOptionsType? = null
	/** Set once the user agreed to send before all images were ready, so the other receivers of the same send are not asked again. */
	var contactsSent : Boolean = false
	/** The culture the sends are logged and counted under. */
	val culture : String get() = LocaleManager.getCultureName2()
	/** Key of the shared email message or campaign; it is what sendEmail sends. */
	var emailPK : String? = null
	/** Key of the shared video (or optimism card). */
	var videoKey : String? = null
	/** Reports the send of the shared sample page; runs with that page as soon as it is set. */
	var sampleHandler : ((SamplePage) -> Unit)? = null
		set(value) {
			field = value
			value?.let { invokeShareObject(it) }
		}

	fun sendLead(contact : Contact, response : () -> Unit)
	{
		this.attemptCount += 1
		// The shared campaign's key (emailPK) names the campaign; with none set, an empty string is sent.
		WebApiClient.getInstance().startEmailCampaignForContact("${contact.leadPK}","${contact.typeFK}",this.emailPK ?: this.message ?: "") { apiResponse ->
			if (apiResponse.success) {
				this.successCount += 1
			}
			else {
				this.failureCount += 1
			}
			this.results.add(ResultItem(contact.displayName,apiResponse.success))
			response()
		}
	}
	fun sendEmail(contact : Contact, response : () -> Unit)
	{
		this.attemptCount += 1
		// Unlike sendLead, this sends to the contact's entityFK and adds a success to the
		// Email_Messages_Sent stat; when neither emailPK nor message is set, an empty string is
		// sent.
		WebApiClient.getInstance().sendEmailMessageToContact("${contact.entityFK}","${contact.typeFK}",this.emailPK ?: this.message ?: "",null) { apiResponse ->
			if (apiResponse.success) {
				this.successCount += 1
				StatReporter.incrementStat("Email_Messages_Sent")
			}
			else {
				this.failureCount += 1
			}
			this.results.add(ResultItem(contact.displayName,apiResponse.success))
			response()
		}
	}

	fun addSelectedContacts(selectedContacts: ArrayList<Contact>,response : () -> Unit) {
		val newContacts = ArrayList<Contact>()
		selectedContacts.forEach {
			val selectedContact = it
			// Matches by leadPK only, and only against the existing list, so two picks with the
			// same leadPK in one call are both added.
			val existingContact = this.contacts.find { sharableContact ->
				(selectedContact.leadPK == sharableContact.leadPK)
			}
			if (existingContact == null) {
				newContacts.add(selectedContact)
			}
		}
		this.contacts.addAll(newContacts)
		// The callback runs whenever the merged list is non-empty, even if nothing new was added,
		// and never runs for an empty list.
		if (contacts.isNotEmpty()) {
			response()
		}
	}

	fun setLeadJson(leadJson : String?) {
		if (leadJson != null) {
			try {
				val gson = Gson()
				val lead = gson.fromJson(leadJson, Contact::class.java);
				// The list is cleared only after parsing succeeds, so JSON that throws leaves the
				// current contacts unchanged.
				this.contacts.clear()
				this.contacts.add(lead)
			}
			catch (e : Exception) {
				e.printStackTrace()
			}
		}
	}
	fun setLeadsJson (leadsJson : String?) {
		if (leadsJson != null) {
			try {
				val gson = Gson()
				val leads = gson.fromJson<List<Contact>>(leadsJson,object : TypeToken<List<Contact>>() {}.type)
				this.contacts.clear()
				this.contacts.addAll(leads)
			}
			catch (e : Exception) {
				e.printStackTrace()
			}
		}
	}

	fun getContactsSerializable():Serializable
	{
		val contacts = ArrayList<Contact>()
		contacts.addAll(this.contacts)
		return contacts
	}

	fun invokeShareObject(response: (response: SamplePage) -> Unit) {
		try {
			this.shareItem?.shareObject?.let {
				// A share object of another type throws ClassCastException here, which is caught
				// and printed, so the callback does not run.
				response(it as SamplePage)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun prepareCameraImage(response: () -> Unit)
	{
		this.destinationUri = null
		if (this.application == null) {
			return
		}
		val imageFile = (this.application as? SMApplication)?.imageLoaderManager?.createImageFile() ?: return
		this.fileUrl = "file:${imageFile.absolutePath}"
		try {
			// Before Android N a plain file URI is used; from N on, a FileProvider content URI is
			// used, because a file URI passed to another app is rejected there.
			this.destinationUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				Uri.fromFile(imageFile)
			} else {
				FileProvider.getUriForFile(this.application, "com.jeunesseglobal.JMobile.file_provider", imageFile)
			}
			// The callback runs only when the URI was built; on any exception destinationUri stays
			// null and nothing is reported.
			response()
		} catch (_: Exception) {
		}
	}
	fun prepareImageUri(uri : Uri?, response: (Uri, Uri) -> Unit)
	{
		try {
			val selectedImage = uri ?: return
			val contentResolver = this.application?.contentResolver ?: return
			contentResolver.getType(selectedImage)?.let { mimeType ->
				if (mimeType.contains("image")) {
					val imageFile = (this.application as? SMApplication)?.imageLoaderManager?.createImageFile()
					val destinationUri = Uri.fromFile(imageFile)
					response(selectedImage,destinationUri)
				}
			}
		}
		catch (e : Exception) {

		}
	}

}
