// Stand-in for the Facebook SDK's CallbackManager: no Facebook screen is ever opened here, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here, while the SDK's manager passes results to registered
                    // callbacks.
                    return false;
                }
            };
        }
    }
}
