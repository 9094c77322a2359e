/*
 * Exposes AbsChatAdapter under this package, passing the context and resource repository straight
 * through unchanged.
 */
package com.renvevex.lime.adapters

import android.content.Context

import com.renvevex.lime.hlsdk.message.AbsChatAdapter
import com.renvevex.lime.hlsdk.message.ResourceRepository

class SessionMessageAdapter(context: Context, resourceRepository: ResourceRepository) : AbsChatAdapter(context, resourceRepository)
