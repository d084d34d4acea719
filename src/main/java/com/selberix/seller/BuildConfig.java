package com.selberix.seller;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.selberix.seller";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qihoo360";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.3.5";
}
