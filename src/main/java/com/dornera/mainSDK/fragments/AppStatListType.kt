/*
 * Gives Gson the full generic type ArrayList<AppStat> for parsing stat lists.
 */
package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.AppStat

import java.util.ArrayList

internal class AppStatListType : TypeToken<ArrayList<AppStat>>()
