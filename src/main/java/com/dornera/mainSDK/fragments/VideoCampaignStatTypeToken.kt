/*
 * Gson type token that lets the detail fragment parse a VideoCampaignStat.
 */
package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat

internal class VideoCampaignStatTypeToken : TypeToken<VideoCampaignStat?>()
