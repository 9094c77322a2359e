package com.renvevex.lime.hlsdk.models.gss.events

/**
 * A participant's stream came or went; listeners rebuild their stream layout.
 */
open class ParticipantStreamChangedEvent
