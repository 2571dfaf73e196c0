// Stand-in for Twitter Kit's TwitterSession: a signed-in user (never created here).
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() { return userId; }

    public String getUserName() { return userName; }
}
