/*
 * Grid card parameters whose getMessage returns the $root value of the inherited cardData JSON.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard

import com.google.gson.JsonParseException
import org.json.JSONException
import org.json.JSONObject

class FileGridParams : BaseAdaptiveCardParams() {
    companion object {
        internal const val TEMPLATE = "in_call_file_grid_card"
    }

    fun getMessage(): String {
        return try {
            val rootJson = JSONObject(cardData)
            // Here $root is read as a string, not an object; any parse failure returns an empty
            // string.
            rootJson.getString("\$root")
        } catch (e: JsonParseException) {
            ""
        } catch (e: JSONException) {
            ""
        }
    }
}
