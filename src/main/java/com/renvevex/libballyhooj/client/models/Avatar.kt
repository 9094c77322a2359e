/*
 * Serializable avatar value, read from JSON through Gson field names, whose equality tolerates
 * changing query strings on pre-signed S3 URLs while still comparing the default flag and
 * timestamp.
 */
package com.renvevex.libballyhooj.client.models

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date
import java.util.Objects

class Avatar(@SerializedName("default") val isDefault : Boolean = true,
             @SerializedName("url") val url  : String? = "",
             @SerializedName("timestamp") val timestamp : Date? = null) : Serializable {

    /**
     * Always marks the avatar as default; e.g. Avatar("a.png", null) has isDefault true.
     */
    constructor(url: String, date: Date?) : this(true, url, date)

    companion object {
        // Version tag checked by Java serialization when reading back a stored Avatar.
        const val serialVersionUID : Long = 1L
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null || Avatar::class.java != other::class.java)
            return false
        other as Avatar
        // When both urls are null or empty, only the default flag decides equality and timestamps
        // are ignored.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(other.url))
            return isDefault == other.isDefault

        // Pre-signed S3 URLs carry changing query parameters, so only the part before '?' is compared
        val s3KeyY1 = url?.contains("X-Amz-")?.let {
            if (it) {
                url.split(Regex("\\?")).dropLastWhile { it.isEmpty() }
            }
            else
                null
        }
        val s3KeyY2 = other.url?.contains("X-Amz-")?.let {
            if (it) {
                other.url.split(Regex("\\?")).dropLastWhile { it.isEmpty() }
            }
            else
                null
        }
        // Only when both urls split into exactly two pieces does the query string get dropped:
        // "h/k?X-Amz-A=1" and "h/k?X-Amz-A=2" both give "h/k" and are equal if flag and timestamp
        // match. Any other url falls through to exact comparison.
        if (s3KeyY1 != null && s3KeyY1.size == 2 && s3KeyY2 != null && s3KeyY2.size == 2) {
            val s3KeyX1 = url!!.split(Regex("\\?")).dropLastWhile { it.isEmpty() }.first()
            val s3KeyX2 = other.url!!.split(Regex("\\?")).dropLastWhile { it.isEmpty() }.first()
            return !(isDefault != other.isDefault || s3KeyX1 != s3KeyX2 || timestamp != other.timestamp)
        }

        return !(isDefault != other.isDefault || url != other.url || timestamp != other.timestamp)

    }

    override fun hashCode(): Int {
        return Objects.hash(url, timestamp, isDefault)
    }
}
