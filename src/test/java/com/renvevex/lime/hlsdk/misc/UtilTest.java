package com.renvevex.lime.hlsdk.misc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The SDK's helpers. */
public class UtilTest {
    @Test
    public void md5IsTwoHexDigitsABytePaddedWithZero() {
        // the digest of "a" starts with the byte 0x0c
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Util.md5Convert("a"));
    }
}
