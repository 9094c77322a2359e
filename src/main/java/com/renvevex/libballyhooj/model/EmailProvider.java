package com.renvevex.libballyhooj.model;

public interface EmailProvider {
    /**
     * Supplies the email address of the implementing entity.
     */
    String getEmail();
}
