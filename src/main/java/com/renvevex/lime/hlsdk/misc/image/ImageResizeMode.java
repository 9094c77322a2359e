/*
 * Lists the ways an image can be resized; copyOfAll builds a new array of all five constants on
 * each call, so callers may modify it.
 */
package com.renvevex.lime.hlsdk.misc.image;

public enum ImageResizeMode {
    NONE,
    SAMPLING,
    RESIZE_INSIDE,
    RESIZE_FIT,
    RESIZE_EXACT;

    public static ImageResizeMode[] copyOfAll() {
        ImageResizeMode array[] = {
                NONE,
                SAMPLING,
                RESIZE_INSIDE,
                RESIZE_FIT,
                RESIZE_EXACT
        };
        return array;
    }
}
