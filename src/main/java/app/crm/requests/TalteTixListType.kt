/*
 * Gson list type token for TalteTix, used by CurrentAgendaItemsHandler.
 */
package app.crm.requests

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.TalteTix

class TalteTixListType : TypeToken<ArrayList<TalteTix>>()
