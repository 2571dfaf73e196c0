/*
 * Stores every value as a string in the default SharedPreferences, optionally passing it through
 * SettingsStore encryption. put converts with String.valueOf and removes the key on null. The
 * typed getters parse the string back and fall back to 0, 0L or the given default when the key is
 * absent or decryption fails.
 */
package com.dornera.mainSDK.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import settings.SettingsStore;

public abstract class PreferenceStore {

    private SharedPreferences prefs;

    protected PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected boolean getBoolean(String key, boolean encrypted, boolean defaultValue) {
        String value = getString(key, encrypted);
        // Any text other than "true", ignoring case, parses as false.
        return value == null ? defaultValue : Boolean.valueOf(value);
    }

    protected int getInt(String key, boolean encrypted) {
        String value = this.getString(key, encrypted);
        // Throws NumberFormatException when the stored text is not an int.
        return value == null ? 0 : Integer.valueOf(value);
    }

    protected long getLong(String key, boolean encrypted) {
        String value = this.getString(key, encrypted);
        return value == null ? 0L : Long.valueOf(value);
    }

    // Returns null when an encrypted value can't be decrypted
    protected String getString(String key, boolean encrypted) {
        String value = prefs.getString(key, null);
        try {
            value = encrypted && value != null ? SettingsStore.decrypt(value) : value;
        } catch (Exception ignored) {
            value = null;
        }
        return value;
    }

    protected <U> void remove2(String key) {
        // apply writes to disk asynchronously, but the in-memory preferences change at once.
        prefs.edit().remove(key).apply();
    }

    protected <U> void put(String key, final U value, boolean encrypted) {
        if (value == null) {
            this.remove2(key);
        } else {
            String val = String.valueOf(value);
            if (encrypted)
                val = SettingsStore.encrypt(val);

            prefs.edit().putString(key, val).apply();
        }
    }
}
