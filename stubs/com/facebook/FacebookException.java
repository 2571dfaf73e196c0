// Stand-in for the Facebook SDK's FacebookException: the error the stand-in SDK reports when asked to sign in or share.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
