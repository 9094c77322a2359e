/*
 * Data class whose single flag defaults to false when omitted at construction.
 */
package com.renvevex.lime.hlsdk.models.gss.events

data class QkoCreatedEvent(val isOwnedByUs: Boolean = false)
