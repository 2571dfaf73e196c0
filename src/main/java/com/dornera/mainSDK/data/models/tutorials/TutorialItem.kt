/*
 * Plain holder pairing an optional image key with an optional message.
 */
package com.dornera.mainSDK.data.models.tutorials

data class TutorialItem(var imageKey: String? = null,
                        var message: String? = null)
