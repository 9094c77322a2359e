/*
 * Declares an empty final class in this package, with no members or behavior.
 */
package com.renvevex.lime.hlsdk.misc;

public final class PictureManager$$ExternalSyntheticApiModelOutline0 {
}
