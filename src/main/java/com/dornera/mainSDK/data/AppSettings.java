/*
 * Typed accessors for app preferences, built on PreferenceStore's string storage, with every call
 * here passing encrypted=false. Values are written with String.valueOf and parsed back on read.
 * The rating, notification and auto-drip keys get the SecuritySettings key suffix appended, so
 * they read differently whenever that suffix changes. The language, server time, event date and
 * stats keys are shared across suffixes. One instance is kept in a static field and created on the
 * first getInstance call.
 */
package com.dornera.mainSDK.data;

import android.content.Context;

import settings.SecuritySettings;

public class AppSettings extends PreferenceStore {
    protected static AppSettings instance;
    private Context context;

    protected AppSettings(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Lazily creates the single instance; later calls return it and ignore their context argument.
     */
    public static AppSettings getInstance(Context context) {
        if(instance == null)
            instance = new AppSettings(context);

        return instance;
    }

    // Keys scoped to the current user
    private String scopedKey(String key) {
        return key + SecuritySettings.getInstance(context).getKeySuffix();
    }

    public String getAutoDripSchedule() {
        // Returns null when the schedule was never saved.
        return getString(scopedKey("auto_drip_schedule"), false);
    }

    public int getPreferredLanguage() {
        return getInt("preferred_language", false);
    }

    public boolean isReceiveNotifications() {
        // Defaults to true when the key was never saved.
        return getBoolean(scopedKey("ReceiveNotifications"), false, true);
    }

    public int getRateShowCounter() {
        return getInt(scopedKey("rate_show_counter"), false);
    }

    public boolean isRateShowRated() {
        return getBoolean(scopedKey("rate_show_rated"), false, false);
    }

    public int getRateShowVersion() {
        return getInt(scopedKey("rate_show_version"), false);
    }

    public long serverTime() {
        // Epoch milliseconds of the last server time saved; 0 when never set.
        return getLong("server_time", false);
    }

    public void saveServerTime(long time) {
        put("server_time", time, false);
    }

    public long getRegisteredEventsDate() {
        return getLong("registeredEventsDate", false);
    }

    public void setEventStats(String stats) {
        put("eventStats", stats, false);
    }

    public void setPreferredLanguage(int language) {
        put("preferred_language", language, false);
    }

    public void setRateShowCounter(int counter) {
        put(scopedKey("rate_show_counter"), counter, false);
    }

    public void setRateShowRated(boolean showRate) {
        put(scopedKey("rate_show_rated"), showRate, false);
    }

    public void setRateShowVersion(int versionCode) {
        put(scopedKey("rate_show_version"), versionCode, false);
    }

    public void setRegisteredEventsDate(long date) {
        put("registeredEventsDate", date, false);
    }

    public void setStats(String stats) {
        put("stats", stats, false);
    }
}
