package app.leads

import ui.navigation.Provider

/** Wraps [dependency] for use as a [Provider.Factory]. */
internal class LeadsViewModelFactory(private val dependency: () -> Unit) : Provider.Factory
