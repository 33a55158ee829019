package com.brirevan.bigdata;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.brirevan.bigdata";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.brirevan.bigdata";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    // Git properties
    public static final String GitBranch = "origin/master";
    public static final String GitSHA = "b6da638";
    public static final String GitTag = "bigdata-client-v3.2.4-132-gb6da638";

    public static final String JenkinsRevision = "60";
    public static final String JenkinsName = "AL_Bigdata";
}
