/*
 * Declares a view model that currently holds no state or behavior.
 */
package com.dornera.mainSDK.viewmodels.news

import androidx.lifecycle.ViewModel

class NewsViewModel : ViewModel() {

}
