package com.dornera.mainSDK.activities

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.sharable.OptimismCategory

/**
 * helper class for category list parsing, used with GSON library only
 */
open class CategoryListTypeToken : TypeToken<ArrayList<OptimismCategory>>()
