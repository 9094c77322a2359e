/*
 * Round-trips AI chat messages through Gson with AiChatMessageDeserializer registered for
 * BaseAiChatMessage. The action field picks the concrete class, and the text travels under
 * parameters. An unknown action throws JsonParseException. AiMessageMapper, built on the same
 * Gson, passes back unchanged a body that is not an AI message.
 */
package com.renvevex.lime.hlsdk.message.ai

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiChatMessageDeserializer
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiMessageMapper
import com.renvevex.lime.hlsdk.message.ai.data.model.BaseAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.TextFromAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.TextToAiChatMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AiChatMessageDeserializerTest {
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(BaseAiChatMessage::class.java, AiChatMessageDeserializer(Gson()))
        .create()

    /** A question goes out as text_to_ai and the assistant's reply comes back as text_from_ai. */
    @Test
    fun questionSerializesWithItsActionAndReplyParsesByAction() {
        // A question serialized with the configured Gson and read back as the base type comes out
        // as a TextToAiChatMessage with its action and text intact.
        val question = gson.toJson(TextToAiChatMessage("How do I reset the valve?"))
        val roundTrip = gson.fromJson(question, BaseAiChatMessage::class.java)
        assertTrue(roundTrip is TextToAiChatMessage)
        assertEquals("text_to_ai", roundTrip.action)
        assertEquals("How do I reset the valve?", roundTrip.content)

        // An assistant reply carries its text under parameters.message, which is read back as
        // content.
        val reply = gson.fromJson(
            """{"action":"text_from_ai","parameters":{"message":"Close it first."}}""",
            BaseAiChatMessage::class.java
        )
        assertTrue(reply is TextFromAiChatMessage)
        assertEquals("Close it first.", reply.content)
    }

    @Test(expected = JsonParseException::class)
    fun unknownActionIsRejected() {
        // The action is one the deserializer does not know, with empty parameters.
        gson.fromJson("""{"action":"dance","parameters":{}}""", BaseAiChatMessage::class.java)
    }

    /** A chat body that is not an AI message is shown as it came, not a crash. */
    @Test
    fun mapperShowsABodyThatIsNoAiMessageAsItCame() {
        val mapper = AiMessageMapper(gson)
        // An empty body and JSON with no action field both come back exactly as given.
        assertEquals("", mapper.mapFromServerFormat(""))
        assertEquals("""{"message":"hi"}""", mapper.mapFromServerFormat("""{"message":"hi"}"""))
    }
}
