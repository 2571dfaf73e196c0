// Stand-in for Twitter Kit's TwitterCore: gives the session manager, which never has a signed-in user.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    /**
     * Works before Twitter.initialize, unlike the kit, which throws IllegalStateException then.
     */
    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
