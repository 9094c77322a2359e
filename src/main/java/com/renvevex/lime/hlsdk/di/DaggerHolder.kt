/*
 * Holds the SDK-wide Dagger component and lazily caches one message subcomponent for each chat
 * kind. init must run before either plus method, because both build from sdkComponent, which
 * throws until it is assigned. A plus call returns the cached subcomponent and ignores its new
 * session data until the matching clear call drops it. The next plus call then builds a fresh
 * subcomponent from its own argument.
 */
package com.renvevex.lime.hlsdk.di

import android.content.Context

import com.renvevex.lime.hlsdk.message.di.GssChatScopeData
import com.renvevex.lime.hlsdk.message.di.MessageComponent
import com.renvevex.lime.hlsdk.message.di.ai.AiMessageComponent

/**
 * Entry point to Dagger
 */
internal object DaggerHolder {
    lateinit var sdkComponent: SdkComponent

    private var gssMessageComponent: MessageComponent? = null

    private var aiMessageComponent: AiMessageComponent? = null

    fun init(context: Context) {
        sdkComponent = DaggerSdkComponent.factory().create(context.applicationContext)
    }

    fun plusGssMessageComponent(sessionData: GssChatScopeData): MessageComponent {
        return gssMessageComponent.run {
            if (this != null) {
                this
            } else {
                sdkComponent.messageComponent().create(sessionData).also {
                    gssMessageComponent = it
                }
            }
        }
    }

    fun plusAiMessageComponent(sessionData: GssChatScopeData): AiMessageComponent {
        return aiMessageComponent.run {
            if (this != null) {
                this
            } else {
                sdkComponent.aiMessageComponent().create(sessionData).also {
                    aiMessageComponent = it
                }
            }
        }
    }

    fun clearGssMessageComponent() {
        gssMessageComponent = null
    }

    fun clearAiMessageComponent() {
        aiMessageComponent = null
    }
}
