/*
 * Holds customer update counts read by Gson from the named JSON keys; a missing key leaves its
 * count at zero.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

data class NewCustomers(
    @SerializedName("CustomersUpdated")
    var customersUpdated: Int = 0,
    @SerializedName("CustomersAdded")
    var customersAdded: Int = 0,
    @SerializedName("NewCustomersPending")
    var customersPending: Int = 0,
)
