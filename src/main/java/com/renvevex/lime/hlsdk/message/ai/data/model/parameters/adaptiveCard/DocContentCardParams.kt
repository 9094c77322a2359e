/*
 * Card parameters carrying keywords and source, whose getMessage pulls text out of the inherited
 * cardData JSON.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard

import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class DocContentCardParams(
    @SerializedName("keywords")
    val keywords: String?,
    @SerializedName("source")
    val source: String
) : BaseAdaptiveCardParams() {
    companion object {
        internal const val TEMPLATE = "in_call_doc_content_card"
    }

    fun getMessage(): String {
        // Malformed JSON or a missing key yields an empty string rather than an exception.
        return try {
            val rootJson = JSONObject(cardData)
            // The key is literally $root; it must be an object holding a message string.
            val messageJson = rootJson.getJSONObject("\$root")
            messageJson.getString("message")
        } catch (e: JsonParseException) {
            ""
        } catch (e: JSONException) {
            ""
        }
    }
}
