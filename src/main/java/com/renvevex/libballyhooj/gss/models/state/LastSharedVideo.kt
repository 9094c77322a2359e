/*
 * Holds a nullable helper and receiver for the last shared video.
 */
package com.renvevex.libballyhooj.gss.models.state

data class LastSharedVideo(val helper: String?, val receiver: String?)
