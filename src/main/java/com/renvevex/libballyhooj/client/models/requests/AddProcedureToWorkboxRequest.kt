/*
 * Request model for adding a procedure to a workbox, as a data class whose equality is generated
 * over all nine properties. Its hashCode is overridden to fold every property into one Int, in
 * declaration order.
 */
package com.renvevex.libballyhooj.client.models.requests

import com.renvevex.libballyhooj.client.models.HashMixer
import java.util.Date

data class AddProcedureToWorkboxRequest(
    val workboxToken: String,
    val taskUuid: String,
    val procedureId: Int,
    val procedureVersion: Int,
    val state: String,
    val valuesUrl: String,
    val actionTime: Date,
    val offline: Boolean,
    val ownerId: Int
) {
    /**
     * Starts from workboxToken's hash times 31 and folds each later property in. The Int and
     * Boolean terms are added and then multiplied by 31, and the string terms go through
     * HashMixer.combineHash with 31. It covers the same nine properties the generated equals
     * compares, so equal requests hash equally.
     */
    override fun hashCode(): Int {
        var result = workboxToken.hashCode() * 31
        result = HashMixer.combineHash(taskUuid, result, 31)
        result = (procedureId.hashCode() + result) * 31
        result = (procedureVersion.hashCode() + result) * 31
        result = HashMixer.combineHash(state, result, 31)
        result = HashMixer.combineHash(valuesUrl, result, 31)
        result = (actionTime.hashCode() + result) * 31
        result = (offline.hashCode() + result) * 31
        // The last term is added without a multiply, so if the running value here is R, ownerId 5
        // gives R+5 and ownerId 6 gives R+6.
        result = ownerId.hashCode() + result
        return result
    }
}
