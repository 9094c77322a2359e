/*
 * Holds the uid, owner and screen rectangle of a selected QKO, with a hash built from all three
 * fields.
 */
package com.renvevex.lime.hlsdk.controllers.qko

import android.graphics.RectF
import com.renvevex.lime.hlsdk.client.events.HashMixer

data class QkoSelectedModel(val uid: String, val owner: String, val position: RectF) {
    override fun hashCode(): Int {
        var result = uid.hashCode() * 31
        result = HashMixer.hashMix(owner, result, 31)
        result += position.hashCode()
        return result
    }
}
