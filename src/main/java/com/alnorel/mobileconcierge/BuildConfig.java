package com.alnorel.mobileconcierge;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.hotelapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "HotelApp";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "2.0";
  // Fields from default config.
  public static final String OTP_ORGANIZATION_TOKEN = "YOUR_ORGANIZATION_TOKEN";
  public static final String SERVER_URL = "https://backend.example/api/v1/";
}
