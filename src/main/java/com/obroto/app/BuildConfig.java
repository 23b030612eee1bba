package com.obroto.app;

/**
 * Automatically created class for project information
 * Automatically generates when module is built, and should not be edited.
 */
public final class BuildConfig {
	public static final String APPLICATION_ID = "com.obroto.app";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;
	public static final int VERSION_CODE = 10002;
	public static final String VERSION_NAME = "1.0.2";
}
