package com.renvevex.lime.hlsdk.models.galdr;

/**
 * Where the login stands; AuthenticationManager moves it along and posts each change.
 */
public enum AuthenticationStatus {
    NOT_AUTHENTICATED,
    AUTHENTICATING,
    AUTHENTICATED,
    PASSED_DISCLAIMER_CHECK
}
