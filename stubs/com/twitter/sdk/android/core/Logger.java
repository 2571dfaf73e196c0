// Stand-in for Twitter Kit's Logger: where the kit would log.
package com.twitter.sdk.android.core;

public interface Logger {
    int getLogLevel();
}
