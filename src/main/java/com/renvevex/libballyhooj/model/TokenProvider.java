package com.renvevex.libballyhooj.model;

public interface TokenProvider {
    /**
     * Supplies a token as a string.
     */
    String getToken();
}
