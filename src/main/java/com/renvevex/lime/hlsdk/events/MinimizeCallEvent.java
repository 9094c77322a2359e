package com.renvevex.lime.hlsdk.events;

/**
 * Event indicating the call should be minimized.
 */
public final class MinimizeCallEvent {}
