/*
 * Reads versionName through the application context. A lookup that throws, or a null name, gives
 * an empty string instead.
 */
package com.dornera.mainSDK.ui.activities.Login

import com.dornera.mainSDK.data.SMApplication

/** The app version shown under the sign-in form, as the package declares it. */
object VersionInfo {
    fun getVersionName(): String {
        val context = SMApplication.context
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
