package org.dratalia.mobile.academicmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sigma.mobile.target.uab";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "u_uab";
  public static final int VERSION_CODE = 423;
  public static final String VERSION_NAME = "4.0.22";
  // Fields from build type: release
  public static final boolean USER_PICKER = false;
  public static final boolean URL_PICKER = false;
  public static final boolean SERVER_TRACING = false;
  // Fields from default config.
  public static final boolean USER_SPL = false;
}
