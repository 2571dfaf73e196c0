package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.contacts.LeadLog

/**
 * Type token for reading a list of lead logs with Gson.
 */
class LeadLogTypeToken : TypeToken<ArrayList<LeadLog>>()
