/*
 * Keeps the downloaded or restored sample orders and derives a filtered, sorted list from three
 * selectors, published through filteredOrdersLiveData. refresh fetches orders via WebApiClient,
 * restoreOrders parses saved JSON, and selectFilters maps integer codes to enums; each path ends
 * in applyFilters, which filters, sorts in place and publishes. getOrderJson serialises an entry
 * of the last filtered list, so callers must pass positions taken from what observers last
 * received.
 */
package app.samples

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.format.DateUtils
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.sample.SampleOrder
import java.util.Date

class SampleRequestViewModel : ViewModel() {

    /**
     * Full set from the last load or restore; filteredOrders is derived from it and, under ALL, is
     * this same list instance.
     */
    private var orders: ArrayList<SampleOrder> = arrayListOf()
    private var filteredOrders: ArrayList<SampleOrder> = arrayListOf()
    val filteredOrdersLiveData = MutableLiveData<ArrayList<SampleOrder>>()
    var sortField = SortField.DATE_REQUESTED
        private set
    var fulfilmentFilter = FulfilmentFilter.UNFULFILLED
        private set
    var sortOrder = SortOrder.NEWEST
        private set
    /**
     * Instant used in place of a missing or unparseable date; it is reset before each date sort.
     */
    private var sortTime = Date()



    /**
     * Returns a negative result when order1 should come first. NEWEST puts later dates first,
     * OLDEST earlier ones, and ASC or DSC also give newest first. An order with no fulfilment date
     * counts as fulfilled at sortTime, so under NEWEST it sorts ahead of every earlier dated
     * order.
     */
    private fun compareByFulfilledDate(order1: SampleOrder, order2: SampleOrder): Int {
        val dateFulfilled1 = DateUtils.parseIsoDateTimeUtc(order1.dateFulfilled) ?: sortTime
        val dateFulfilled2 = DateUtils.parseIsoDateTimeUtc(order2.dateFulfilled) ?: sortTime

        return when (sortOrder) {
            SortOrder.NEWEST -> dateFulfilled2.compareTo(dateFulfilled1)
            SortOrder.OLDEST -> dateFulfilled1.compareTo(dateFulfilled2)
            else -> dateFulfilled2.compareTo(dateFulfilled1)
        }
    }

    /**
     * Same rules as compareByFulfilledDate, applied to the request date.
     */
    private fun compareByRequestedDate(order1: SampleOrder, order2: SampleOrder): Int {
        val dateRequested1 = DateUtils.parseIsoDateTimeUtc(order1.dateRequested) ?: sortTime
        val dateRequested2 = DateUtils.parseIsoDateTimeUtc(order2.dateRequested) ?: sortTime

        return when (sortOrder) {
            SortOrder.NEWEST -> dateRequested2.compareTo(dateRequested1)
            SortOrder.OLDEST -> dateRequested1.compareTo(dateRequested2)
            else -> dateRequested2.compareTo(dateRequested1)
        }
    }

    /**
     * Case-insensitive; DSC reverses, while NEWEST or OLDEST fall back to ascending. A missing
     * contact sorts as an empty name, ahead of any non-empty one when ascending. Example: ASC puts
     * "alice" before "Bob".
     */
    private fun compareByFirstName(order1: SampleOrder, order2: SampleOrder): Int {
        val firstName1 = order1.contactInfo?.firstName ?: ""
        val firstName2 = order2.contactInfo?.firstName ?: ""
        return when (sortOrder) {
            SortOrder.ASC -> firstName1.compareTo(firstName2, ignoreCase = true)
            SortOrder.DSC -> firstName2.compareTo(firstName1, ignoreCase = true)
            else -> firstName1.compareTo(firstName2, ignoreCase = true)
        }
    }

    /**
     * Same rules as compareByFirstName, applied to lastName.
     */
    private fun compareByLastName(order1: SampleOrder, order2: SampleOrder): Int {
        val lastName1 = order1.contactInfo?.lastName ?: ""
        val lastName2 = order2.contactInfo?.lastName ?: ""
        return when (sortOrder) {
            SortOrder.ASC -> lastName1.compareTo(lastName2, ignoreCase = true)
            SortOrder.DSC -> lastName2.compareTo(lastName1, ignoreCase = true)
            else -> lastName1.compareTo(lastName2, ignoreCase = true)
        }
    }

    /**
     * Same rules as compareByFirstName, applied to the product name; a null product counts as
     * empty.
     */
    private fun compareByProductName(order1: SampleOrder, order2: SampleOrder): Int {
        val productName1 = order1.product?.name ?: ""
        val productName2 = order2.product?.name ?: ""
        return when (sortOrder) {
            SortOrder.ASC -> productName1.compareTo(productName2, ignoreCase = true)
            SortOrder.DSC -> productName2.compareTo(productName1, ignoreCase = true)
            else -> productName1.compareTo(productName2, ignoreCase = true)
        }
    }


    private fun sortByFirstName() {
        filteredOrders.sortWith(Comparator { order1, order2 -> compareByFirstName(order1, order2) })
    }

    private fun sortByLastName() {
        filteredOrders.sortWith(Comparator { order1, order2 -> compareByLastName(order1, order2) })
    }

    private fun sortByRequestedDate() {
        // Taken once per sort so every undated order compares equal to the same instant, which
        // keeps the comparator consistent for the whole sort.
        sortTime = Date()
        filteredOrders.sortWith(Comparator { order1, order2 -> compareByRequestedDate(order1, order2) })
    }

    private fun sortByFulfilledDate() {
        sortTime = Date()
        filteredOrders.sortWith(Comparator { order1, order2 -> compareByFulfilledDate(order1, order2) })
    }

    private fun sortByProductName() {
        filteredOrders.sortWith(Comparator { order1, order2 -> compareByProductName(order1, order2) })
    }

    /**
     * Stores the selectors, rebuilds filteredOrders from orders, sorts it in place and publishes
     * it. Under ALL the sort also reorders orders itself. Setting value on MutableLiveData must
     * happen on the main thread.
     */
    private fun applyFilters(field: SortField, filter: FulfilmentFilter, order: SortOrder) {
        sortField = field
        fulfilmentFilter = filter
        sortOrder = order

        filteredOrders = when (fulfilmentFilter) {
            FulfilmentFilter.FULFILLED -> getFulfilledOrders()
            FulfilmentFilter.UNFULFILLED -> getUnfulfilledOrders()
            FulfilmentFilter.ALL -> getAllOrders()
            FulfilmentFilter.NONE -> getNoOrders()
        }

        when (sortField) {
            SortField.FIRST_NAME -> sortByFirstName()
            SortField.LAST_NAME -> sortByLastName()
            SortField.DATE_REQUESTED -> sortByRequestedDate()
            SortField.DATE_FULFILLED -> sortByFulfilledDate()
            SortField.PRODUCT_NAME -> sortByProductName()
        }
        
        filteredOrdersLiveData.value = filteredOrders
    }

    private fun getAllOrders() = orders
    private fun getFulfilledOrders(): ArrayList<SampleOrder> {
        val fulfilledOrders = arrayListOf<SampleOrder>()
        for (order in orders) {
            if (order.isFulfilled()) {
                fulfilledOrders.add(order)
            }
        }
        return fulfilledOrders
    }
    /**
     * NONE publishes an empty list whatever orders holds.
     */
    private fun getNoOrders(): ArrayList<SampleOrder> { return arrayListOf() }
    private fun getUnfulfilledOrders(): ArrayList<SampleOrder> {
        val unfulfilledOrders = arrayListOf<SampleOrder>()
        for (order in orders) {
            if (!order.isFulfilled()) {
                unfulfilledOrders.add(order)
            }
        }
        return unfulfilledOrders
    }

    // Unknown selector values fall back to a default per selector
    fun selectFilters(field: Int, filter: Int, order: Int) {
        // Example: selectFilters(9, 1, 0) gives DATE_REQUESTED, FULFILLED and ASC; the date
        // comparators treat ASC as NEWEST, so fulfilled orders appear with the newest request
        // first.
        val orderField = when (field) {
            SortField.FIRST_NAME.value -> SortField.FIRST_NAME
            SortField.LAST_NAME.value -> SortField.LAST_NAME
            SortField.DATE_REQUESTED.value -> SortField.DATE_REQUESTED
            SortField.DATE_FULFILLED.value -> SortField.DATE_FULFILLED
            SortField.PRODUCT_NAME.value -> SortField.PRODUCT_NAME
            else -> SortField.DATE_REQUESTED
        }

        val fulfilmentFilter = when (filter) {
            FulfilmentFilter.FULFILLED.value -> FulfilmentFilter.FULFILLED
            FulfilmentFilter.UNFULFILLED.value -> FulfilmentFilter.UNFULFILLED
            FulfilmentFilter.ALL.value -> FulfilmentFilter.ALL
            FulfilmentFilter.NONE.value -> FulfilmentFilter.NONE
            else -> FulfilmentFilter.UNFULFILLED
        }

        val sortOrder = when (order) {
            SortOrder.ASC.value -> SortOrder.ASC
            SortOrder.DSC.value -> SortOrder.DSC
            SortOrder.NEWEST.value -> SortOrder.NEWEST
            SortOrder.OLDEST.value -> SortOrder.OLDEST
            else -> SortOrder.NEWEST
        }

        applyFilters(orderField, fulfilmentFilter, sortOrder)
    }

    /**
     * position indexes filteredOrders, so it must come from the list last published. The JSON is
     * passed to response; if serialisation fails, the error is printed and response is never
     * called.
     */
    fun getOrderJson(position: Int, response: (String) -> Unit) {
        val sampleOrder = filteredOrders[position]
        try {
            response(Gson().toJson(sampleOrder))
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * A null string does nothing. Unparseable JSON is printed and leaves orders and the published
     * list unchanged. On success the current selectors are applied again.
     */
    fun restoreOrders(savedOrders: String?) {
        if (savedOrders != null) {
            try {
                orders = Gson().fromJson(savedOrders, SavedOrdersTypeToken().type)
                applyFilters(sortField, fulfilmentFilter, sortOrder)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    class SavedOrdersTypeToken : TypeToken<ArrayList<SampleOrder>>()
    class RemoteOrdersTypeToken : TypeToken<ArrayList<SampleOrder>>()

    /**
     * orders is emptied before the result is checked, so a failed call, null data or bad JSON
     * publishes an empty list under the current selectors.
     */
    private fun loadOrders() {
        WebApiClient.getLeadSampleOrders { response: WebAPIResponse ->
            orders.clear()
            if (response.success) {
                val json = response.data
                json?.let {
                    try {
                        orders = Gson().fromJson(it.toString(), RemoteOrdersTypeToken().type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            applyFilters(sortField, fulfilmentFilter, sortOrder)
        }
    }
    
    /**
     * The only public way to load from the server; nothing is fetched until it is called.
     */
    fun refresh() {
        loadOrders()
    }

  
}
