package com.renvevex.lime.hlsdk.client.model;

/**
 * Level of a user or call log event sent to Galdr analytics; sent as its name.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
