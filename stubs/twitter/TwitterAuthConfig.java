// Stand-in for the Twitter wrapper's TwitterAuthConfig: the app's consumer key and secret.
package twitter;

public class TwitterAuthConfig {
    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() { return consumerKey; }

    public String getConsumerSecret() { return consumerSecret; }
}
