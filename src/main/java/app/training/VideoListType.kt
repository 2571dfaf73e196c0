/*
 * Gson type token for reading a JSON array into an ArrayList of TrainingVideo.
 */
package app.training

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.help.TrainingVideo

class VideoListType : TypeToken<ArrayList<TrainingVideo>>()
