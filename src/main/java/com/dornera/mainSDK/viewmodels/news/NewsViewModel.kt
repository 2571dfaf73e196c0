package com.dornera.mainSDK.viewmodels.news

import android.arch.lifecycle.ViewModel

/**
 * Holds no state or behaviour.
 */
class NewsViewModel : ViewModel() {

}
