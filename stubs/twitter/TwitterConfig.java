// Stand-in for the Twitter wrapper's TwitterConfig: the settings TwitterInitializer.initialize receives.
package twitter;

import android.content.Context;

public class TwitterConfig {
    private final Context context;
    private final TwitterLogLevel logLevel;
    private final TwitterAuthConfig authConfig;
    private final boolean debug;

    private TwitterConfig(TwitterConfigBuilder builder) {
        this.context = builder.context;
        this.logLevel = builder.logLevel;
        this.authConfig = builder.authConfig;
        this.debug = builder.debug;
    }

    public Context getContext() { return context; }

    public TwitterLogLevel getLogLevel() { return logLevel; }

    public TwitterAuthConfig getAuthConfig() { return authConfig; }

    public boolean isDebug() { return debug; }

    public static class TwitterConfigBuilder {
        private final Context context;
        private TwitterLogLevel logLevel;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public TwitterConfigBuilder(Context context) {
            this.context = context;
        }

        public TwitterConfigBuilder setLogLevel(TwitterLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public TwitterConfigBuilder setAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public TwitterConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
