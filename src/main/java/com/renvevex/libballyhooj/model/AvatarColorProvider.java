/*
 * Contract for types that supply an avatar color as a string.
 */
package com.renvevex.libballyhooj.model;

public interface AvatarColorProvider {
    String getAvatarColor();
}
