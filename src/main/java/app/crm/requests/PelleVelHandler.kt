/*
 * Logs a lead-notes response and takes the first LeadNote parsed from it. For the lead held in
 * leadRef it issues two requests on that note: a save with the fixed content "test content", then
 * a delete. Each of those responses is logged by its own nested handler. A null or empty note list
 * stops after logging, with no save or delete.
 */
package app.crm.requests

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.LeadNote
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import kotlin.jvm.internal.Ref

internal class PelleVelHandler(
    private val viewModel: DebugViewModel,
    private val leadRef: Ref.LongRef,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetPelleVel", 6, 10)

        val notes = Gson().fromJson<ArrayList<LeadNote>>(response.data.toString(), LeadNoteListType().type)
        val note = notes?.firstOrNull() ?: return

        // The delete is issued as soon as this call returns, and this handler does not wait for
        // the save's callback. leadRef.element is read at this moment, not when the handler was
        // built.
        WebApiClient.addUpdateLeadNote(
            leadRef.element.toString(), note.notePK, "test content",
            LeadNoteSaveHandler(viewModel)
        )

        WebApiClient.deleteLeadNote(leadRef.element.toString(), note.notePK.toString(), LeadNoteDeleteHandler(viewModel))
    }

    private class LeadNoteListType : TypeToken<ArrayList<LeadNote>>()

    private class LeadNoteSaveHandler(
        private val viewModel: DebugViewModel,
    ) : Function1<WebAPIResponse, Unit> {
        override fun invoke(response: WebAPIResponse) {
            viewModel.addDebugResult(response, "AddUpdateLeadNote", 6, 12)
        }
    }

    private class LeadNoteDeleteHandler(
        private val viewModel: DebugViewModel,
    ) : Function1<WebAPIResponse, Unit> {
        override fun invoke(response: WebAPIResponse) {
            viewModel.addDebugResult(response, "DeleteLeadNote", 6, 13)
        }
    }


}
