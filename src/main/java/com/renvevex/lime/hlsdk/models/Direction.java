/*
 * Marks a call or message as incoming or outgoing; copyOfAll returns a fresh array.
 */
package com.renvevex.lime.hlsdk.models;

public enum Direction {
    INCOMING,
    OUTGOING;

    public static Direction[] copyOfAll() {
        Direction array[] = {
                INCOMING,
                OUTGOING
        };
        return array;
    }
}
