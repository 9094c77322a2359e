package com.renvevex.lime.hlsdk.misc.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.Serializable

/**
 * Ids are held as Serializable: a number stays a number (Integer when it fits, else Long or
 * Double) and anything else is written as its string.
 */
object SerializableTypeAdapter : TypeAdapter<Serializable?>() {
    override fun write(out: JsonWriter, value: Serializable?) {
        when (value) {
            null -> out.nullValue()
            is Number -> out.value(value)
            is Boolean -> out.value(value)
            else -> out.value(value.toString())
        }
    }

    override fun read(reader: JsonReader): Serializable? {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            JsonToken.NUMBER -> {
                val text = reader.nextString()
                text.toIntOrNull() ?: text.toLongOrNull() ?: text.toDouble()
            }
            JsonToken.BOOLEAN -> reader.nextBoolean()
            else -> reader.nextString()
        }
    }
}
