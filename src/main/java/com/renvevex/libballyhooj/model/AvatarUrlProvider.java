/*
 * Contract for types that supply the URL of an avatar.
 */
package com.renvevex.libballyhooj.model;

public interface AvatarUrlProvider {
    String getAvatarUrl();
}
