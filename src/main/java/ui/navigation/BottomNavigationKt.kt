/*
 * Lets a BottomNavigationView be bound to a NavController in method-call style, delegating to
 * NavigationUI.
 */
package ui.navigation

import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.setupWithNavController(
    navController: NavController
) {
    NavigationUI.setupWithNavController(this, navController)
}
