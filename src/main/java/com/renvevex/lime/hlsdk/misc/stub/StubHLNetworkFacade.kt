package com.renvevex.lime.hlsdk.misc.stub

import com.renvevex.libballyhooj.client.models.ResourceInfo
import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.lime.hlsdk.client.HLNetworkFacade
import java.io.InputStream
import org.jdeferred2.Promise

internal class StubHLNetworkFacade: HLNetworkFacade {
    override fun sendSessionMessage(sessionToken: String, body: String): Promise<SessionMessage, Throwable, Void> {
        TODO("Not yet implemented")
    }

    /**
     * This member neither reads nor closes the InputStream passed in.
     */
    override fun uploadSessionResource(
        sessionToken: String,
        mimeType: String,
        inputStream: InputStream
    ): Promise<String, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getResourceForChat(sessionToken: String, resourceId: String): Promise<ResourceInfo, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun deleteSessionChat(sessionId: String): Promise<Boolean, Throwable, Void> {
        TODO("Not yet implemented")
    }
}
