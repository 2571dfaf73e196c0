/*
 * Holds the "common" preferences, fetched from the provider when constructed, together with the
 * config source passed in.
 */
package app.config;

import prefs.Preferences;
import prefs.PreferencesProvider;

import config.ConfigSource;

public final class AppConfigHolder {

    private final Preferences prefs;
    private final ConfigSource source;
    
    public AppConfigHolder(ConfigSource s) {
        prefs = PreferencesProvider.get("common");
        source = s;
    }

}
