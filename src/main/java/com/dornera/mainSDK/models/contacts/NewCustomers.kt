/*
 * Holds three integer counts from a JSON payload; Gson maps each one to its key, and each stays
 * zero when its key is absent.
 */
package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewCustomers {

    @SerializedName("CustomersUpdated")
    @Expose
    var customersUpdated: Int = 0

    @SerializedName("NewCustomersPending")
    @Expose
    var newCustomersPending: Int = 0

    @SerializedName("CustomersAdded")
    @Expose
    var customersAdded: Int = 0

}
