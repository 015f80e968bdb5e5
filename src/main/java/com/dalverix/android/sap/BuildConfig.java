package com.dalverix.android.sap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalverix.android.sap";
  public static final String BUILD_TYPE = "release";
  
  public static final int VERSION_CODE = 60160000;
  public static final String VERSION_NAME = "6.16.0.0";
}
