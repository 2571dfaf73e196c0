package ui.navigation

/** Supplies objects to the screens; a [Factory] makes them. */
interface Provider {

    /** Marks a class that makes objects for a [Provider]. */
    interface Factory
}
