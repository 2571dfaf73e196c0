/*
 * Represents one sample order parsed by Gson. It ties a product key and product to a lead, contact
 * details and an address, and keeps the request and fulfilment dates as raw strings.
 */
package com.dornera.mainSDK.data.models.sample

import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.data.models.contacts.Contact

data class SampleOrder(
    @SerializedName("SamplePageLeadOrderPK")
    var samplePageLeadOrderPK: Int = 0,

    @SerializedName("DateFulfilled")
    var dateFulfilled: String? = null,

    @SerializedName("DateRequested")
    var dateRequested: String? = null,

    @SerializedName("ProductFK")
    var productFK: Int = 0,

    @SerializedName("Lead")
    var lead: Contact? = null,

    @SerializedName("ContactInfo")
    var contactInfo: SampleContactInfo? = null,

    @SerializedName("Address")
    var address: SampleAddress? = null,

    @SerializedName("Product")
    var product: SampleProduct? = null
) {
    /**
     * Any non-empty date string counts as fulfilled. The format of the string is not checked.
     */
    fun isFulfilled(): Boolean {
        return !dateFulfilled.isNullOrEmpty()
    }
}
