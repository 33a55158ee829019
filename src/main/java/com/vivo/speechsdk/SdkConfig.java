/*
 * Fixed build constants; SpeechSdk logs versionName at init and passes versionCode as text, with
 * versionName, to DataTracker.
 */
package com.vivo.speechsdk;

public final class SdkConfig {

    public static final String packageName = "com.vivo.speechsdk";

    public static final boolean debug = false;

    public static final String buildType = "release";

    public static final String flavor = "";

    public static final int versionCode = 4018;

    public static final String versionName = "4.0.1.8";

}
