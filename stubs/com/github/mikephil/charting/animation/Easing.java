// Stand-in for MPAndroidChart's Easing: names the easing curves the app asks for; nothing is animated.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        Linear, EaseInOutQuart, EaseOutBack
    }
}
