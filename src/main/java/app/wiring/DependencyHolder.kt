/*
 * Keeps a no-argument function and implements NavigationController.Listener with no members of its
 * own.
 */
package app.wiring

import ui.navigation.NavigationController

class DependencyHolder(private val dependencies: () -> Unit) : NavigationController.Listener
