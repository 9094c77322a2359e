package com.renvevex.lime.hlsdk.models.renderer;

/**
 * What a renderable's frame is for: SHARING is the shared (primary) frame, MERGING the helper's
 * video merged over it.
 */
public enum ShaderRole {
    SHARING,
    MERGING
}
