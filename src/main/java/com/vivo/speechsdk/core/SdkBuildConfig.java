/*
 * Fixed build constants for the core speech module: a release build with debug off, version code
 * 4018, name 4.0.1.8.
 */
package com.vivo.speechsdk.core;

public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.vivo.speechsdk.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4018;
  public static final String VERSION_NAME = "4.0.1.8";
}
