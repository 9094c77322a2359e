/*
 * Carries no data; only its type tells listeners anything.
 */
package com.renvevex.lime.hlsdk.models.gss.events;

public final class PhotoTransformationMatrixChangedEvent {
}
