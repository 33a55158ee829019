package com.vivo.speechsdk.core.vivospeech.asr;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.vivo.speechsdk.core.vivospeech.asr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4018;
  public static final String VERSION_NAME = "4.0.1.8";
}
