/*
 * Wraps one nullable procedure-state message as the chat's state.
 */
package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage

data class ChatState(val procedureStateWorkboxChatMessage: ProcedureStateWorkboxChatMessage?)
