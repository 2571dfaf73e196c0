package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.help.TrainingVideo

/** Simple class for GSON to parse JSON array and create a list of TrainingVideo objects */
internal class TrainingVideoListToken : TypeToken<ArrayList<TrainingVideo>>()
