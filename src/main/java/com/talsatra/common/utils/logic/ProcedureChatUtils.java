/*
 * Builds JSON key-value fragments, such as "task_uuid":"abc" or "id":42, that can be matched as
 * substrings of a chat message's stored JSON. String values are wrapped in quotes, while numbers
 * and booleans are written bare. Values are inserted unescaped.
 */
package com.talsatra.common.utils.logic;

import android.annotation.SuppressLint;

import java.util.Locale;

public class ProcedureChatUtils
{
    public static String getSelectionByProcedureUuidInChatMessageProcedureInfo(String procedureUuidValue)
    {
        return String.format("\"%s\":\"%s\"", "task_uuid", procedureUuidValue);
    }

    @SuppressLint("DefaultLocale")
    public static String getSelectionByIdInChatMessageProcedureInfo(int idValue)
    {
        // Locale.US keeps the digits ASCII. For example, 42 gives "id":42.
        return String.format(Locale.US, "\"%s\":%d", "id", idValue);
    }

    public static String getSelectionByProcedureInfoBeingForwarded(boolean isForwarded)
    {
        // A boolean prints as bare true or false, for example "forwarded":true.
        return String.format("\"%s\":%s", "forwarded", isForwarded);
    }

    @SuppressLint("DefaultLocale")
    public static String getSelectionByActionTimeInChatMessageProcedureInfo(long actionTime)
    {
        return String.format(Locale.US, "\"%s\":%d", "action_time", actionTime);
    }

    public static String getSelectionByProcedureUuidInProcedureStateChatMessage(String procedureUuidValue)
    {
        return String.format("\"%s\":\"%s\"", "procedure_uuid", procedureUuidValue);
    }

    public static String getSelectionByProcedureStateInProcedureStateChatMessage(String procedureStateValue)
    {
        return String.format("\"%s\":\"%s\"", "procedure_state", procedureStateValue);
    }
}
