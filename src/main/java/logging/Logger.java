/*
 * Writes info-level messages to the Android log under one fixed tag, through a single shared
 * instance that getLogger returns.
 */
package logging;

import android.util.Log;

/**
 * The app's log, written to the Android log under one tag.
 */
public final class Logger {
    private static final String TAG = "App";
    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

    public void i(String message) {
        Log.i(TAG, message);
    }
}
