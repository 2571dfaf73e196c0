package com.dornera.mainSDK.activities

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.sharable.Optimism

/**
 * helper class for optimism list parsing, used with GSON library only
 */
open class OptimismListTypeToken : TypeToken<ArrayList<Optimism>>()
