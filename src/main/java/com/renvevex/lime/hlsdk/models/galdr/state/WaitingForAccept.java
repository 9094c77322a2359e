package com.renvevex.lime.hlsdk.models.galdr.state;

/**
 * Our accept of an incoming request is on its way to Galdr.
 */
public class WaitingForAccept extends WaitingForResponse {
}
