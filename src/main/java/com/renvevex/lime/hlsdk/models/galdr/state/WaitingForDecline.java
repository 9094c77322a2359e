package com.renvevex.lime.hlsdk.models.galdr.state;

/**
 * Our decline of an incoming request is on its way to Galdr.
 */
public class WaitingForDecline extends WaitingForResponse {
}
