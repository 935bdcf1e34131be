package com.fennodor.reader;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.fennodor.daftarnashr.white";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "daftarnashr";
  public static final String Store_ID = "12";
  public static final boolean USE_CRASHLYTICS = true;
  public static final int VERSION_CODE = 616;
  public static final String VERSION_NAME = "6.1.6.12";
}
