package com.renvevex.lime.hlsdk.events;

/**
 * Event indicating a telestration was cleared
 */
public final class TelestrationClearedEvent {}
