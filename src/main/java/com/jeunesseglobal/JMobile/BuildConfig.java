package com.jeunesseglobal.JMobile;

/** The build's constants, as Gradle would generate them. */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.jeunesseglobal.JMobile";
}
