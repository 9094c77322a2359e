/*
 * Holds one tag reading as Gson reads it from JSON, with each property bound to the key of the
 * same name. The class is Serializable, so a reading can be written with Java serialization.
 */
package com.talsatra.common.communication.knowledgeServerInterface.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The latest reading of one realtime tag (a sensor value shown on a spatial node).
 */
data class RealtimeTag(
    @SerializedName("itemId") var itemId: Int,
    @SerializedName("externalId") var externalId: String?,
    @SerializedName("topic") var topic: String?,
    @SerializedName("type") var type: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("description") var description: String?,
    @SerializedName("attributes") var attributes: String?,
    @SerializedName("messageTime") var messageTime: Long?,
    @SerializedName("tagTime") var tagTime: String?,
    @SerializedName("value") var value: String?,
    @SerializedName("units") var units: String?,
    @SerializedName("state") var state: State?
) : Serializable {

    /**
     * Gson maps the JSON string to the constant with the same name. A string that matches no
     * constant gives null, not UNKNOWN.
     */
    enum class State {
        NORMAL, WARNING, ALARM, UNKNOWN
    }
}
