// Stand-in for Spotlight (tutorial overlay): shows nothing; start() reports started, then ended on the main thread, so the tutorial flow goes on.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.takusemba.spotlight.target.Target;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Spotlight {
    private List<Target> targets = Collections.emptyList();
    private int overlayColor;
    private TimeInterpolator animation;
    private boolean closedOnTouchedOutside;
    private OnSpotlightStateChangedListener listener;

    /**
     * The activity is ignored, while the real Spotlight adds its overlay to the activity's window.
     */
    private Spotlight(Activity activity) { }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(Target... targets) {
        this.targets = Arrays.asList(targets);
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final OnSpotlightStateChangedListener l = listener;
        // With no listener this stub does nothing at all, where the real Spotlight still shows its
        // overlay; onStarted runs before start returns.
        if (l == null) return;
        l.onStarted();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onEnded();
            }
        });
    }
}
