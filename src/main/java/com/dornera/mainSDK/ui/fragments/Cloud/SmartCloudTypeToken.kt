/*
 * Gson type token that tells getA3Items to parse responses as SmartCloud.
 */
package com.dornera.mainSDK.ui.fragments.Cloud

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.smartCloud.SmartCloud

internal class SmartCloudTypeToken: TypeToken<SmartCloud>() {
}
