/*
 * Request model for changing a procedure's state, with generated equality and a hashCode that
 * combines all five properties.
 */
package com.renvevex.libballyhooj.client.models.requests

import com.renvevex.libballyhooj.client.models.HashMixer
import java.util.Date

data class UpdateProcedureStateRequest(
    val workboxToken: String,
    val taskUuid: String,
    val id: Int,
    val state: String,
    val actionTime: Date
) {
    /**
     * Uses the same multiply-by-31 chain as the other requests; actionTime is added last with no
     * final multiply.
     */
    override fun hashCode(): Int {
        var result = workboxToken.hashCode() * 31
        result = HashMixer.combineHash(taskUuid, result, 31)
        result = (id.hashCode() + result) * 31
        result = HashMixer.combineHash(state, result, 31)
        result = actionTime.hashCode() + result
        return result
    }
}
