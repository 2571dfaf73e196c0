/*
 * Holds one sample order and exposes its fields as display strings, each falling back to an empty
 * string when a nested part or value is missing. The order starts as an empty SampleOrder and is
 * replaced only by loadOrder, after a successful web API response, or by restoreOrder from a JSON
 * string. loadLead and loadFulfillment make further API calls keyed on whatever order is current,
 * so they depend on a load or restore having happened first. Every network result comes back
 * through a callback with the server's user message.
 */
package sampleorder

import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.sample.SampleOrder

import app.format.DateUtils

import app.network.WebApiClient

class SampleOrderViewModel : ViewModel() {

    /**
     * Starting with an empty order lets every getter answer before any load or restore.
     */
    private var order: SampleOrder = SampleOrder()

    val orderPk: String get() {
        return order.samplePageLeadOrderPK.toString()
    }

    val contactDisplayName: String get() {
        return order.contactInfo?.displayName ?: ""
    }

    val contactEmail: String get() {
        return order.contactInfo?.email ?: ""
    }

    val contactPhone: String get() {
        return order.contactInfo?.phone ?: ""
    }

    val contactInitials: String get() {
        return order.contactInfo?.initials ?: ""
    }

    val productName: String get() {
        return order.product?.name ?: ""
    }

    val productDescription: String get() {
        return order.product?.description ?: ""
    }

    val productPrice: String get() {
        return order.product?.price?.formattedPrice ?: ""
    }

    val productImageUrl: String get() {
        return order.product?.imageUrl ?: ""
    }

    val addressLine: String get() {
        return order.address?.address ?: ""
    }

    val cityRegionZip: String get() {
        return order.address?.formattedCityRegionZip ?: ""
    }

    val countryCode: String get() {
        return order.address?.countryCode ?: ""
    }

    val dateRequestedText: String get() {
        // When the date formatter returns null, the text falls back to an empty string.
        return DateUtils.formatIsoAsShortDateUtc(order.dateRequested) ?: ""
    }

    val dateFulfilledText: String get() {
        return DateUtils.formatIsoAsShortDateUtc(order.dateFulfilled) ?: ""
    }

    // Lead/address presence checks
    fun hasLead(): Boolean = order.lead != null
    fun hasAddress(): Boolean = order.address != null

    private fun setOrder(newOrder: SampleOrder) {
        order = newOrder
    }

    /**
     * The callback gets the server's success flag even when parsing fails. A true result therefore
     * does not guarantee the order was replaced, and on a parse error the previous order is kept.
     */
    fun loadOrder(samplePageLeadOrderPK: String, result: (Boolean, String?) -> Unit) {
        WebApiClient.getInstance().getLeadSampleOrder(samplePageLeadOrderPK) { response ->
            var orderResult: SampleOrder? = null
            if (response.success) {
                    response.data?.let {
                        try {
                            val gson = Gson()
                            // The response data is turned into a string and then parsed as JSON
                            // into a SampleOrder.
                            orderResult = gson.fromJson(it.toString(), SampleOrder::class.java)
                            orderResult?.let { item-> setOrder(item) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
            }
            result(response.success, response.userMessage)
        }
    }

    fun restoreOrder(orderData: String?) {
        // A null string leaves the current order as it is, and a string that fails to parse only
        // prints the exception.
        orderData?.let {
            try {
                val gson = Gson()
                val restoredOrder = gson.fromJson(it, SampleOrder::class.java)
                setOrder(restoredOrder)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadLead(result: (Contact, String?) -> Unit) {
        // With no lead, the callback gets an empty Contact and a null message, and no request is
        // made.
        if(order.lead == null) {
            result(Contact(), null)
        }
        order.lead?.let { lead ->
            val contactPk = lead.leadPK.toString()
            WebApiClient.getInstance().getUserLead(contactPk, false) { response ->
                var contact = Contact()
                val message = response.userMessage
                if (response.success) {
                    response.data?.let {
                        try {
                            val gson = Gson()
                            // A parse failure is swallowed, so the callback still gets an empty
                            // Contact together with the server's message.
                            contact = gson.fromJson(it.toString(), Contact::class.java)
                        } catch (ignored: Exception) {
                        }
                    }
                }
                result(contact, message)
            }
        }
    }

    val isFulfilled: Boolean get() {
        return order.isFulfilled()
    }

    fun loadFulfillment(result: (Boolean, String?) -> Unit) {
        // The request is keyed on the current order's primary key. The local order is not updated,
        // so isFulfilled keeps the state from the last load or restore.
        WebApiClient.getInstance().markLeadSampleOrderFulfilled(order.samplePageLeadOrderPK) { response ->
            result(response.success, response.userMessage)
        }
    }

    fun hasProduct():Boolean = order.product != null

}
