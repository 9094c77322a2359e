/*
 * Adds offset to the string's hash and multiplies by factor; int overflow wraps silently.
 */
package com.renvevex.libballyhooj.client.models;

public final class HashMixer {
    public static int combineHash(String value, int offset, int factor) {
        return factor * (value.hashCode() + offset);
    }
}
