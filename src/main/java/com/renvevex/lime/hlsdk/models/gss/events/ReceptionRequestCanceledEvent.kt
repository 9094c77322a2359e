/*
 * Carries only the user id, as a read-only property.
 */
package com.renvevex.lime.hlsdk.models.gss.events

class ReceptionRequestCanceledEvent(val userId: String)
