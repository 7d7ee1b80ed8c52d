package com.quanolix.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.quanolix.app.debug";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "2.0.9";
}
