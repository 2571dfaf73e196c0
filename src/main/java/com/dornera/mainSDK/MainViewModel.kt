/*
 * Application-scoped view model with no state or behavior of its own.
 */
package com.dornera.mainSDK

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class MainViewModel(application: Application) : AndroidViewModel(application) {
}
