package com.renvevex.libballyhooj.client.models;

/**
 * What to do with a pending contact request (contact_request_update).
 */
public enum ContactRequestAction {
    ACCEPT,
    REJECT,
    CANCEL
}
