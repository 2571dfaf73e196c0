// Stand-in for Spotlight's OnSpotlightStateChangedListener: told when a tutorial overlay starts and ends.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
