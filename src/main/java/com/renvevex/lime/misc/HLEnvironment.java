/*
 * Holds shared string constants: two API keys and the authentication host address.
 */
package com.renvevex.lime.misc;

public class HLEnvironment {
    public static final String GALDR_API_KEY = "GALDR_API_KEY_PLACEHOLDER";

    public static final String EU1_GALDR_API_KEY = "GALDR_API_KEY_PLACEHOLDER";

    public static final String AUTH_HOST = "https://auth.example";
}
