/*
 * Holds the name of a preferences store; only code in this package can create one.
 */
package prefs;

/**
 * A preferences store, known by its name.
 */
public final class Preferences {
    private final String name;

    Preferences(String name) {
        this.name = name;
    }
}
