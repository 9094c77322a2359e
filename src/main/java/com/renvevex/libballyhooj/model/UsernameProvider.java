package com.renvevex.libballyhooj.model;

public interface UsernameProvider {
    /**
     * Supplies the username of the implementing entity.
     */
    String getUsername();
}
