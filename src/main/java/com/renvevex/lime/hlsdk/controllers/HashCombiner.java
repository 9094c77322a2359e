/*
 * Adds offset to the boolean's hash, then multiplies by factor.
 */
package com.renvevex.lime.hlsdk.controllers;

public final class HashCombiner {

    public static int combineHash(boolean value, int offset, int factor) {
        return (Boolean.hashCode(value) + offset) * factor;
    }
}
