/*
 * A TypeToken subclass whose type describes ArrayList<PelraTecInfo>, used as the target type when
 * Gson parses a list.
 */
package com.dornera.mainSDK.ui.fragments.RecommendedActions

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.actionpath.PelraTecInfo

class PelraTecInfoListToken : TypeToken<ArrayList<PelraTecInfo>>()
