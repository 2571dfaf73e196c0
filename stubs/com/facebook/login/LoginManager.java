// Stand-in for the Facebook SDK's LoginManager: sign-in is not available, so every sign-in attempt ends in an error to the registered callback.
package com.facebook.login;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        if (callback != null) {
            // Fails at once and on the caller's thread, whereas the SDK opens the sign-in screen
            // and reports later.
            callback.onError(new FacebookException("Facebook sign-in is not available"));
        }
    }
}
