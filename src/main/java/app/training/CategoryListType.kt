/*
 * Gson type token for reading a JSON array into an ArrayList of TrainingVideoCategory.
 */
package app.training

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.help.TrainingVideoCategory

class CategoryListType : TypeToken<ArrayList<TrainingVideoCategory>>()
