/*
 * Picks the concrete adaptive-card parameter class from the JSON's card_template field and hands
 * the whole element to the injected Gson for that subtype, so callers can ask for the base type.
 */
package com.renvevex.lime.hlsdk.message.ai.data.mapper

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard.BaseAdaptiveCardParams
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard.DocContentCardParams
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard.FileGridParams
import java.lang.reflect.Type

class AdaptiveCardParamsDeserializer(
    private val gson: Gson
) : JsonDeserializer<BaseAdaptiveCardParams> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): BaseAdaptiveCardParams {
        // The card_template field must be present as a string, and its value is matched exactly
        // and case-sensitively below.
        val type = json.asJsonObject["card_template"].asString
        return when (type) {
            "in_call_doc_content_card" -> gson.fromJson(json, DocContentCardParams::class.java)
            "in_call_file_grid_card" -> gson.fromJson(json, FileGridParams::class.java)
            else -> throw JsonParseException("Invalid adaptive card template json: $json")
        }
    }
}
