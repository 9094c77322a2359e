/*
 * Holds a doc sharing mode in a var, so holders of the event may reassign it.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.libballyhooj.gss.models.state.DocSharingMode

class GssStateRefreshedEvent(var oldDocSharingMode: DocSharingMode)
