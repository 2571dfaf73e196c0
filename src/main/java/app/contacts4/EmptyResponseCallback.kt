/*
 * Response callback that ignores its WebAPIResponse, for requests whose reply is unused.
 */
package app.contacts4

import com.dornera.mainSDK.data.models.network.WebAPIResponse

val EmptyResponseCallback = { response: WebAPIResponse ->

}
