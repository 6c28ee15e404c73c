package com.alnelio.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alnelio.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 320;
  public static final String VERSION_NAME = "2.4.32";
  public static final String ENV = "production";
  public static final String IS_HUAWEI = "0";
  public static final String IS_FOR_TEST_LAB = "0";
  public static final String ANDROID_CODE = "320";
  public static final String IOS_CODE = "320";
  public static final String DEVELOPMENT_ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_DEVELOPMENT_APP_ID";
  public static final String PRODUCTION_ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_PRODUCTION_APP_ID";
  public static final String UAT_ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_DEVELOPMENT_APP_ID";
}
