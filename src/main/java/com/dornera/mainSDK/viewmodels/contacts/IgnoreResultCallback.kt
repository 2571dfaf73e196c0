package com.dornera.mainSDK.viewmodels.contacts

/**
 * An empty block operation result callback.
 */
internal object IgnoreResultCallback : (Boolean, String?) -> Unit {
    /**
     * This discards the success flag and message of a fire-and-forget operation.
     */
    override fun invoke(success: Boolean, message: String?) { }
}
