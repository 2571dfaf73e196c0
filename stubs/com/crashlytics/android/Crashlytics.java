// Stand-in for Crashlytics: a Fabric kit that reports no crashes anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, whereas Fabric's Crashlytics has static methods such as logException.
 */
public class Crashlytics extends Kit {
}
