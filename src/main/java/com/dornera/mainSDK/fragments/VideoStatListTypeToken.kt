/*
 * Gives Gson the generic list type needed to deserialize VideoCampaignStat lists.
 */
package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat

internal class VideoStatListTypeToken: TypeToken<ArrayList<VideoCampaignStat>>()
