/*
 * Gson list type token for PelraTecPathItem, used by RecommendedActionItemsHandler.
 */
package app.crm.requests

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem

class PelraTecItemListType : TypeToken<ArrayList<PelraTecPathItem>>()
