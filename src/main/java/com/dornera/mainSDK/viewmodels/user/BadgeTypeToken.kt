package com.dornera.mainSDK.viewmodels.user

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.user.Badge

// Gson type token for a single badge
class BadgeTypeToken : TypeToken<Badge>()
