/*
 * Computes (str.hashCode() + hash) * code, wrapping on int overflow; for example, "a" (97), 3 and
 * 2 give 200.
 */
package com.renvevex.lime.hlsdk.client.events;

public final class HashMixer {
    public static int hashMix(String str, int hash, int code) {
        return (str.hashCode() + hash) * code;
    }
}
