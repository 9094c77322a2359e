/*
 * Treats a chat message as procedure-related if it is a procedure state message or a user message
 * carrying procedure info.
 */
package com.renvevex.lime.misc.ext

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.UserWorkboxChatMessage

fun BaseWorkboxChatMessage.isProcedureMessage() : Boolean = this is ProcedureStateWorkboxChatMessage || (this as? UserWorkboxChatMessage)?.procedureInfo != null
