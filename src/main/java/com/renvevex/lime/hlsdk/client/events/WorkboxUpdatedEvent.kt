/*
 * Reports an action taken on a workbox for a given user.
 */
package com.renvevex.lime.hlsdk.client.events

import java.io.Serializable

data class WorkboxUpdatedEvent(val userId: Serializable, val workboxId: Serializable, val action: String)
