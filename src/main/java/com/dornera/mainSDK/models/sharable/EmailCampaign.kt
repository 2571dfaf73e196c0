/*
 * Holds an email campaign read from JSON: its identifiers, culture, start date, name and
 * description, plus its EmailMessage list and category strings. It implements Serializable, so
 * whole instances, lists included, can be written with Java serialization.
 */
package com.dornera.mainSDK.models.sharable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.models.messages.EmailMessage
import java.io.Serializable
import java.util.ArrayList

class EmailCampaign : Serializable {
	@Expose
	@SerializedName("EmailCampaignPK")
	var emailCampaignPK: String? = null
	/**
	 * A nullable Long, so a missing EmailCampaignID stays null rather than 0.
	 */
	@Expose
	@SerializedName("EmailCampaignID")
	var emailCampaignID: Long? = null
	@Expose
	@SerializedName("CultureName")
	var cultureName: String? = null
	@Expose
	@SerializedName("DateStarted")
	var dateStarted: String? = null
	@Expose
	@SerializedName("Name")
	var name: String? = null
	@Expose
	@SerializedName("Description")
	var description: String? = null
	@Expose
	@SerializedName("Messages")
	var messages = ArrayList<EmailMessage>()
	@Expose
	@SerializedName("Categories")
	var categories = ArrayList<String>()
}
