/*
 * Holds one contact record as read from JSON with Gson, where each constructor property maps to a
 * capitalized JSON key. The fields declared in the class body are not read from those keys, and
 * the two getters derive edit permission and a display label from the stored values.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Contact(
	@SerializedName("LeadPK") var leadPK: Long = 0,
	@SerializedName("FirstName") var firstName: String? = null,
	@SerializedName("LastName") var lastName: String? = null,
	@SerializedName("Phone1") var phone1: String? = null,
	@SerializedName("Phone2") var phone2: String? = null,
	@SerializedName("Email") var email: String? = null,
	@SerializedName("LeadTypeFK") var typeFK: Int = 0,
	@SerializedName("EntityFK") var entityFK: Long = 0,
	@SerializedName("ContactKey") var contactKey: String? = null,
	@SerializedName("LeadOriginFK") var originFK: Long = 0,
	@SerializedName("PictureURL") var pictureUrl: String? = null,
	@SerializedName("StatusFK") var statusFK: Int = 0,
	@SerializedName("CultureName") var cultureName: String? = null,
	@SerializedName("IsEmailOptedOut") var isEmailOptedOut: Boolean = false,
	@SerializedName("IsSmsOptedOut") var isSMSOptedOut: Boolean = false,
	@SerializedName("IsOnPath") var isOnPath: Boolean = false,
	@SerializedName("CurrentPathFK") var currentPathFK: Int? = null,
	@SerializedName("Address1") var address1 : String? = null,
	@SerializedName("Address2") var address2 : String? = null,
	@SerializedName("Address3") var address3 : String? = null,
	@SerializedName("City") var city: String? = null,
	@SerializedName("State") var state: String? = null,
	@SerializedName("PostalCode") var postalCode: String? = null,
	@SerializedName("Country") var country: String? = null,
	@SerializedName("DateCreated") var dateCreated: String? = null,
	@SerializedName("Region") var region: String? = null,
	@SerializedName("DateOfBirth") var dateOfBirth: String? = null,
) : Serializable {

	// Editing is allowed only when the attached type does not show orders, so the answer depends
	// on whatever ContactType was last assigned.
	val canEdit: Boolean
		get() {
			return !type.showOrders
		}

	// Fields declared in the body are left out of the data class equals, hashCode, toString and
	// copy, so two contacts that differ only here compare equal.
	var deviceID: Int = 0
	var statusMessage: String? = null
	var selected : Boolean = false
	var type : ContactType = ContactType()

	val displayName: String
		get() {
			val first = firstName ?: ""
			// A space is added only when a first name is present. For example, "Ann" and "Lee"
			// give "Ann Lee", a null first name with "Lee" gives "Lee", a null last name gives
			// "Ann", and both null give "".
			return lastName?.let { first + (if (first.isEmpty()) "" else " ") + it } ?: first
		}

}
