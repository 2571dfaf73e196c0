package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.smartCloud.SmartCloud

/**
 * Subclassing TypeToken captures SmartCloud as the target type for Gson.
 */
internal class SmartCloudTypeToken: TypeToken<SmartCloud>() {
}
