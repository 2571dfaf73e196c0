package com.dornera.mainSDK.fragments

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.models.messages.SupportResponseMessage

/**
 * Type token for a message list.
 */
internal class MessageListTypeToken : TypeToken<ArrayList<SupportResponseMessage>>()
