/*
 * Binds a BaseActivity's action bar to a NavController and AppBarConfiguration through
 * NavigationUI, so the title and Up button follow navigation.
 */
package ui.navigation

import androidx.navigation.NavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import ui.BaseActivity

fun BaseActivity.setupWithNavController(
    navController: NavController,
    configuration: AppBarConfiguration
) {
    NavigationUI.setupActionBarWithNavController(this, navController, configuration)
}
