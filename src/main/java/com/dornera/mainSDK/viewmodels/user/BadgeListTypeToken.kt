package com.dornera.mainSDK.viewmodels.user

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.user.Badge

// Gson type token for a list of badges
class BadgeListTypeToken : TypeToken<ArrayList<Badge>>()
