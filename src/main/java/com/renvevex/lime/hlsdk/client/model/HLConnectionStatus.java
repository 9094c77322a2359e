package com.renvevex.lime.hlsdk.client.model;

/**
 * State of the connection to Galdr, as HLClient reports it.
 */
public enum HLConnectionStatus {
    CONNECTING,
    CONNECTED,
    ERROR
}
