package com.renvevex.libballyhooj.utils;

/**
 * Array helpers under the names the client library calls them by.
 */
public final class Support {

    private Support() {
    }

    public static final class Arrays {

        private Arrays() {
        }

        public static byte[] copyOfRange(byte[] original, int from, int to) {
            return java.util.Arrays.copyOfRange(original, from, to);
        }
    }
}
