/*
 * Holds one lead or a list of leads parsed from JSON, the action paths they can be assigned to,
 * and the key of the chosen path. At creation, paths load from ContactApi and from the web API.
 * The web result is saved back through ContactApi, then published. A screen picks a path by
 * position with selectActionPath, then submits it for the single lead or for every entry in leads,
 * and each result comes back through a callback.
 */
package app.lead

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.actionpath.PelraTecPath
import com.dornera.mainSDK.data.models.contacts.Contact

class LeadViewModel: ViewModel() {

    /**
     * Starts as an empty Contact until loadLead replaces it. selectActionPath treats a leadPK of 0
     * as "no single lead loaded".
     */
    private var lead = Contact()
    var leads = mutableListOf<Contact>()

    /**
     * Set by selectActionPath and sent as text by both submit methods, so it stays 0 until a path
     * is chosen.
     */
    var selectedPathPk: Long = 0

    /**
     Action paths available for selection.
     */
    private val actionPaths = MutableLiveData<List<PelraTecPath>>()

    /**
     * Both fetches start here and both set actionPaths, so whichever callback runs last decides
     * the list observers end up with.
     */
    init {
        fetchInitialPaths()
        fetchActionPaths()
    }

    private fun fetchInitialPaths() {
        ContactApi.instance.fetchActionPaths { paths ->
            actionPaths.value = paths
        }
    }

    private fun fetchActionPaths() {
        WebApiClient.instance.getActionPaths { response ->
            if (response.success) {
                // The data is turned back into a string and parsed with the type token. A parse
                // failure changes neither the stored copy nor actionPaths.
                response.data?.let { data ->
                    try {
                        val paths = Gson().fromJson<ArrayList<PelraTecPath>>(
                            data.toString(), ActionPathListTypeToken().type
                        )

                        ContactApi.instance.saveActionPaths(paths)

                        actionPaths.value = paths
                    }
                    catch(ex: Exception) {

                    }
                }
            }
        }
    }

    /**
     * These subclasses capture the full generic type, so Gson builds typed lists of PelraTecPath
     * or Contact instead of untyped maps.
     */
    class ActionPathListTypeToken : TypeToken<ArrayList<PelraTecPath>>() {}

    class LeadContactListTypeToken : TypeToken<ArrayList<Contact>>() {}

    /**
     * Sends the loaded lead's key to abandonPelraTecPath. It reports true with no message, or
     * false with the server's userMessage.
     */
    fun saveLead(response: (isSuccess: Boolean, errorMessage: String?) -> Unit) {

        WebApiClient.instance.abandonPelraTecPath(lead!!.leadPK.toString()) { webApiResponse ->
            if (webApiResponse.success) {
                response(true, null)
            }
            else {
                response(false, webApiResponse.userMessage)
            }
        }
    }

    /**
     * This class only reads it, passing it unchanged to the selectActionPath callback.
     */
    var refreshNeeded = false

    /**
     * Stores the key of the path at position, then calls back with isSingleContact true if a lead
     * was loaded, or false if only leads was. With neither, no paths yet, or an out-of-range
     * index, no callback runs. For example, position 2 with three paths picks the third.
     */
    fun selectActionPath(position: Int, response: (isSingleContact: Boolean, refresh: Boolean) -> Unit) {
        // set the selected action path
        try {
            actionPaths.value?.let { paths ->
                val item = paths[position]
                selectedPathPk = item.actionPathPK.toLong()

                if (lead!!.leadPK != 0L) {
                    response(true, refreshNeeded)
                } else if (leads.isNotEmpty()) {
                    response(false, refreshNeeded)
                }

            }
        } // TODO: Handle this exception
        catch (ex: Exception) {

        }
    }

    /**
     * Uses the single loaded lead, so selectActionPath must run first or key 0 is sent.
     */
    fun submitActionPath(response: (isSuccess: Boolean, errorMessage: String?) -> Unit) {
        WebApiClient.instance.assignLeadToActionPath(selectedPathPk.toString(), lead!!.leadPK.toString()) { webApiResponse ->
            if (webApiResponse.success) {
                response(true, null)
            }
            else {
                response(false, webApiResponse.userMessage)
            }
        }
    }

    /**
     * Sends one request per lead, and each callback counts pending down. The response fires once,
     * after the last answer, and is true only if every request succeeded. For example, with three
     * leads and one failure, pending goes 3 to 0 and response(false) is called. An empty leads
     * list sends nothing and never calls back.
     */
    fun saveAllContacts(response: (allSaved: Boolean) -> Unit) {
        try {
            var pending = leads.size
            var failed = false
            for (index in 0 until leads.size) {
                val contact = leads[index]
                WebApiClient.instance.assignLeadToActionPath(selectedPathPk.toString(), contact.leadPK.toString()) { webApiResponse ->
                    if (!webApiResponse.success) failed = true
                    if (--pending == 0) {
                        response(!failed)
                    }
                }
            }
        } // TODO: Handle this exception
        catch (ex: Exception) {

        }

    }

    /**
     * No callback if paths have not loaded or the position is out of range.
     */
    fun getActionPathJson(position: Int, response: (json: String) -> Unit) {
        // serialize the action path at the given position
        try {
            actionPaths.value?.let { paths ->
                val item = paths[position]
                response(Gson().toJson(item))
            }
        } // TODO: Handle this exception
        catch (ex: Exception) {

        }
    }

    /**
     * Exposed as read-only LiveData, so only this class changes the list.
     */
    fun getActionPaths(): LiveData<List<PelraTecPath>> {
        return actionPaths
    }

    /**
     * Only the web fetch runs again; the ContactApi load happens once, at creation.
     */
    fun refresh() {
        fetchActionPaths()
    }

    /**
     * A null argument or malformed JSON keeps the current lead.
     */
    fun loadLead(leadJson: String?) {
        leadJson?.let { jsonString ->
            try {
                lead = Gson().fromJson(jsonString, Contact::class.java)
            }
            catch(ex: Exception) {

            }
        }
    }

    fun loadLeads(leadsJson: String?) {
        leadsJson?.let { jsonString ->
            try {
                // A null parse result leaves leads as it was; otherwise the list is replaced in
                // place, not appended to.
                val jsonContacts: List<Contact>? = Gson().fromJson(jsonString, LeadContactListTypeToken().type)
                jsonContacts?.let {
                    leads.clear()
                    leads.addAll(jsonContacts)
                }
            }
            catch(ex: Exception) {

            }
        }
    }

}
