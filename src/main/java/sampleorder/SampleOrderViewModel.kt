package sampleorder

import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.sample.SampleOrder

import app.format.DateUtils

import app.network.WebApiClient

class SampleOrderViewModel : ViewModel() {

    private var order: SampleOrder = SampleOrder()

    /**
     * Every getter below falls back to an empty string when the nested object or field is null, so
     * views can bind without null checks.
     */
    fun getOrderPk(): String {
        return order.samplePageLeadOrderPK.toString()
    }

    fun getContactDisplayName(): String {
        return order.contactInfo?.displayName ?: ""
    }

    fun getContactEmail(): String {
        return order.contactInfo?.email ?: ""
    }

    fun getContactPhone(): String {
        return order.contactInfo?.phone ?: ""
    }

    fun getContactInitials(): String {
        return order.contactInfo?.initials ?: ""
    }

    fun getProductName(): String {
        return order.product?.name ?: ""
    }

    fun getProductDescription(): String {
        return order.product?.description ?: ""
    }

    fun getProductPrice(): String {
        return order.product?.price?.formattedPrice ?: ""
    }

    fun getProductImageUrl(): String {
        return order.product?.imageUrl ?: ""
    }

    fun getAddressLine(): String {
        return order.address?.address ?: ""
    }

    fun getCityRegionZip(): String {
        return order.address?.formattedCityRegionZip ?: ""
    }

    fun getCountryCode(): String {
        return order.address?.countryCode ?: ""
    }

    fun getDateRequestedText(): String {
        // Formats the ISO timestamp as a short UTC date, with an empty string when formatting
        // yields null.
        return DateUtils.formatIsoAsShortDateUtc(order.dateRequested) ?: ""
    }

    fun getDateFulfilledText(): String {
        return DateUtils.formatIsoAsShortDateUtc(order.dateFulfilled) ?: ""
    }

    // Lead/address presence checks
    fun hasLead(): Boolean = order.lead != null
    fun hasAddress(): Boolean = order.address != null

    private fun setOrder(newOrder: SampleOrder) {
        order = newOrder
    }

    /**
     * Fetches the order by primary key and replaces the held order only when the call succeeds and
     * the payload parses. The callback always fires with the server's success flag, so a parse
     * failure still reports success while the previous order stays in place.
     */
    fun loadOrder(samplePageLeadOrderPK: String, result: (Boolean, String?) -> Unit) {
        WebApiClient.getInstance().getLeadSampleOrder(samplePageLeadOrderPK) { response ->
            var orderResult: SampleOrder? = null
            if (response.success) {
                    response.data?.let {
                        try {
                            val gson = Gson()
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

    /**
     * Rebuilds the order from a JSON string. A null string is ignored, and unparseable JSON is
     * logged and leaves the current order unchanged.
     */
    fun restoreOrder(orderData: String?) {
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

    /**
     * With no lead, the callback fires at once with an empty Contact and no message. Otherwise it
     * fires after the lookup, with an empty Contact if the request fails or the data does not
     * parse.
     */
    fun loadLead(result: (Contact, String?) -> Unit) {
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
                            // Parse errors are swallowed so the caller still gets the default
                            // empty Contact along with the server message.
                            contact = gson.fromJson(it.toString(), Contact::class.java)
                        } catch (ignored: Exception) {
                        }
                    }
                }
                result(contact, message)
            }
        }
    }

    fun isFulfilled(): Boolean{
        return order.isFulfilled
    }

    /**
     * Sends the fulfilment request for the currently held order. It does not update the local
     * order's fulfilled flag.
     */
    fun loadFulfillment(result: (Boolean, String?) -> Unit) {
        WebApiClient.getInstance().markLeadSampleOrderFulfilled(order.samplePageLeadOrderPK) { response ->
            result(response.success, response.userMessage)
        }
    }

    fun hasProduct():Boolean = order.product != null

}
