/*
 * Caches one Preferences per name in a static map, so every request for a name returns the same
 * object.
 */
package prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one preferences store per name; asking twice for a name gives the same store.
 */
public final class PreferencesProvider {
    private static final Map<String, Preferences> stores = new HashMap<>();

    private PreferencesProvider() {
    }

    /**
     * Synchronized so that two threads asking for a new name at once cannot create two stores; a
     * null name is cached like any other key.
     */
    public static synchronized Preferences get(String name) {
        Preferences store = stores.get(name);
        if (store == null) {
            store = new Preferences(name);
            stores.put(name, store);
        }
        return store;
    }
}
