/*
 * Appends the prefix and then c to the caller's builder and returns its whole text: with builder
 * "ab", prefix "x" and 'y', the result is "abxy".
 */
package com.renvevex.lime.hlsdk.client.events;

public final class CharAppender {
    public static String appendChar(StringBuilder stringBuilder, String prefix, char c) {
        stringBuilder.append(prefix);
        stringBuilder.append(c);

        return stringBuilder.toString();
    }
}
