/*
 * A chat list adapter that adds nothing to AbsChatAdapter and only passes the context and resource
 * repository to its constructor.
 */
package com.renvevex.lime.hlsdk.views.chatbox

import android.content.Context
import com.renvevex.lime.hlsdk.message.AbsChatAdapter
import com.renvevex.lime.hlsdk.message.ResourceRepository

class ChatAdapter(context: Context, resourceRepository: ResourceRepository) :
    AbsChatAdapter(context, resourceRepository) {
}
