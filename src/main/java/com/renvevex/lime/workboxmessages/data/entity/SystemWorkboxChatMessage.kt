/*
 * Represents a system message of a given subtype, fixed to Type.System, and converts that subtype
 * to and from a JSON metadata string. metadata writes the system_message_type and message_type
 * keys with org.json. The companion's extractSubtypeFromMetadata reads system_message_type back,
 * so both sides must keep the same key.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workboxmessages.data.entity.metadata.SystemMessageMetadata
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

open class SystemWorkboxChatMessage(
  val subtype: SystemWorkboxMessageSubtype,
  val systemMessageData: SystemMessageMetadata,
  id: Int,
  workboxId: Int,
  contact: BriefContact?,
  senderName: String,
  status: Status,
  sentTime: Date,
  editedTime: Date,
  deleted: Boolean,
  edited: Boolean,
  version: Int,
  uuid: String,
  receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
  readStatus: DeliveryStatus = DeliveryStatus.INVALID
) : BaseWorkboxChatMessage(
  id,
  workboxId,
  contact,
  senderName,
  Type.System,
  status,
  sentTime,
  editedTime,
  deleted,
  edited,
  version,
  uuid,
  receivedStatus,
  readStatus
) {

    override val content: String get() {
        return subtype.name
    }

    override val metadata: String get() {
        val jsonObject = JSONObject()
        // The enum is serialized through its string form, which must equal a constant name for
        // extractSubtypeFromMetadata to parse it back.
        jsonObject.put("system_message_type", subtype)
        jsonObject.put("message_type", Type.System)
        return jsonObject.toString()
    }

    companion object {
        @Throws(JSONException::class)
        fun extractSubtypeFromMetadata(metadata: String): SystemWorkboxMessageSubtype {
            // This throws JSONException on malformed text, getString throws when the key is
            // absent, and valueOf throws IllegalArgumentException for a name with no matching
            // constant.
            val jsonObject = JSONObject(metadata)
            return SystemWorkboxMessageSubtype.valueOf(jsonObject.getString("system_message_type"))
        }
    }
}
