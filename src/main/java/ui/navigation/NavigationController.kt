package ui.navigation

/** Navigation wiring of the screens; a [Listener] is told about it. */
interface NavigationController {

    /** Marks a class that listens to a [NavigationController]; it has no members to override. */
    interface Listener
}
