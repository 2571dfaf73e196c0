package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.help.TrainingVideoCategory

/** Simple class for GSON to parse JSON array and create a list of TrainingVideoCategory objects */
internal class TrainingVideoCategoryListToken : TypeToken<ArrayList<TrainingVideoCategory>>()
