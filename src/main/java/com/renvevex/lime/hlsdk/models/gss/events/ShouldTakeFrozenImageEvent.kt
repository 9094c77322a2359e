package com.renvevex.lime.hlsdk.models.gss.events

/**
 * The session state asks this device to freeze its camera image.
 */
class ShouldTakeFrozenImageEvent
