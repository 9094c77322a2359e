/*
 * Wraps one reception user in a read-only property.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.libballyhooj.gss.models.ReceptionUser

class ReceptionRequestedEvent(val user: ReceptionUser)
