package com.dornera.mainSDK.viewmodels.messages

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.messages.FAQGroup

// Gson type token for a list of FAQ groups
class FaqGroupListTypeToken : TypeToken<ArrayList<FAQGroup>>()
