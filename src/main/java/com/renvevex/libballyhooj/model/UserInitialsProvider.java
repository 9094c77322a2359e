/*
 * Contract for types that supply a user's initials as a string.
 */
package com.renvevex.libballyhooj.model;

public interface UserInitialsProvider {
    String getUserInitials();
}
