/*
 * Compile-time constants for this library build: version strings, application identifier and build
 * type, with the debug and logging switches both off.
 */
package com.renvevex.libballyhooj;

public final class BuildInfo {
	public static final String LIBRARY_VERSION = "3.10.2";
	public static final boolean DEBUG = false;
	public static final boolean LOGGING_ENABLED = false;
	public static final String APPLICATION_ID = "com.renvevex.libballyhooj";
	public static final String BUILD_TYPE = "release";
	public static final String VERSION_NAME = "17.10.1-1";
}
