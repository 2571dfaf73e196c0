// Stand-in for the Twitter wrapper's TwitterInitializer: keeps the configuration; nothing is contacted.
package twitter;

public class TwitterInitializer {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }
}
