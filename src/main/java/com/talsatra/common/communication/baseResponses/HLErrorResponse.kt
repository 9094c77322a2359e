/*
 * Models a server error body with optional name, message and code, and parses a JSON string into
 * it with Gson, logging the raw text and returning null on any parse exception.
 */
package com.talsatra.common.communication.baseResponses

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import timber.log.Timber

@Keep
data class HLErrorResponse (
    @SerializedName("name")
    val name: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("code")
    val code: Int?
) {
    companion object {
        /**
         * Parse HL error response from json, null if parsing fails
         */
        fun fromJson(json: String) :HLErrorResponse? {
            return try {
                // JSON keys missing from the body leave the matching fields null.
                Gson().fromJson(json, HLErrorResponse::class.java)
            } catch (ex: Exception) {
                Timber.e(ex, "Failed to parse HL server response: $json")
                null
            }
        }
    }
}
