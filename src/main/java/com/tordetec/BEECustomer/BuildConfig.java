package com.tordetec.BEECustomer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tordetec.MTS2023";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appLive";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
