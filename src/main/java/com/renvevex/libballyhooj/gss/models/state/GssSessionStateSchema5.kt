/*
 * Schema-version-5 session state that adds a three-party-call feature flag and its own role-change
 * commands. Face-to-face roles are sent with an empty parameter array. Helper and receiver roles
 * go through buildCooperationRoleCommand, which works out the two participant ids from the current
 * helperId and receiverId and hands them to toRoleParamsArray for packing.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration

open class GssSessionStateSchema5 : GssSessionStateSchema4 {
    constructor(
        stateParticipants: MutableMap<String, StateParticipant>,
        role: Role,
        telestration: Telestration,
        features: MutableList<String>,
        disabledFeatures: MutableList<String>
    ) : super(
        5,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures
    )

    @Suppress("UNUSED")
    constructor(
        version: Int,
        stateParticipants: MutableMap<String, StateParticipant>,
        role: Role,
        telestration: Telestration,
        features: MutableList<String>,
        disabledFeatures: MutableList<String>
    ) : super(
        version,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures
    )

    override val threePartyCallEnabled: Boolean
        get() = features.contains(Feature.THREE_PARTY_CALL)

    override fun buildUpdateRoleCommand(role: RoleType, localId: String, mode: String): GssStateCommand {
        return if (role == RoleType.FACE_TO_FACE)
            GssStateCommand("role", StateOperation.UPDATE, listOf(role.roleType, arrayOf<Any>()))
        else
            buildCooperationRoleCommand(role, localId, mode)
    }

    /**
     * This is open so a subclass can pack more of RoleUpdateParams. This version sends only the
     * helper and receiver ids and leaves out the mode.
     */
    open fun toRoleParamsArray(params: RoleUpdateParams): Array<Any?> {
        return arrayOf(params.helper, params.receiverId)
    }

    override fun buildUpdateCoopRolesCommand(helperId: String, receiverId: String): GssStateCommand? {
        return GssStateCommand("role", StateOperation.UPDATE, listOf("cooperation",
            arrayOf<Any>(helperId, receiverId)))
    }

    /**
     * A HELPER request makes the local id the origin. The destination is the remote participant
     * when currently face-to-face, the current helper (or the remote if there is none) when the
     * local side is the receiver, which swaps the roles, and otherwise the existing receiver.
     * Other roles mirror this with the local id as destination. With local A, helper B and
     * receiver A, a HELPER request gives origin A and destination B.
     */
    fun buildCooperationRoleCommand(role: RoleType, localId: String, mode: String): GssStateCommand {
        val local: String = localId
        var remote = findRemoteParticipantId(localId)
        val h = helperId ?: ""
        val r = receiverId ?: ""

        val org: String
        val dst: String
        when (role) {
            RoleType.HELPER -> {
                org = local
                dst = when {
                    getLocalRoleType(localId) == RoleType.FACE_TO_FACE -> remote
                    TextUtils.equals(local, r) -> if (!TextUtils.isEmpty(h)) h else remote
                    else -> r
                }
            }
            else -> {
                org = when {
                    getLocalRoleType(localId) == RoleType.FACE_TO_FACE -> remote
                    TextUtils.equals(local, h) -> if (!TextUtils.isEmpty(r)) r else remote
                    else -> h
                }
                dst = local
            }
        }

        return GssStateCommand("role", StateOperation.UPDATE, listOf("cooperation",
            toRoleParamsArray(RoleUpdateParams(org, dst, mode))))
    }
}
