// Stand-in for Twitter Kit's DefaultLogger: keeps the log level it is given.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {
    private final int logLevel;

    /**
     * Nothing is logged, unlike the kit's DefaultLogger, which writes to Android's Log.
     */
    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int getLogLevel() { return logLevel; }
}
