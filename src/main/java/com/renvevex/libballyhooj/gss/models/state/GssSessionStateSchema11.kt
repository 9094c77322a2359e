/*
 * Carries the schema 10 session state under version 11 and adds no fields or overrides of its own.
 * The primary constructor forwards every argument unchanged to GssSessionStateSchema10. Command
 * handling, the command builders and the feature checks are therefore all inherited, and the
 * version number is the only thing that differs.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration

open class GssSessionStateSchema11 constructor(version: Int,
                                               docSharing: DocSharing?,
                                               stateParticipants: MutableMap<String, StateParticipant>,
                                               role: Role,
                                               telestration: Telestration,
                                               features: MutableList<String>,
                                               disabledFeatures: MutableList<String>,
                                               maxParticipants: Int,
                                               callQuality: HLCallQuality)
    : GssSessionStateSchema10(version,
        docSharing,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures,
        maxParticipants,
        callQuality) {

    /**
     * Supplies version 11 for callers that pass no version, and otherwise forwards its arguments
     * as they are.
     */
    constructor(docSharing: DocSharing?,
                stateParticipants: MutableMap<String, StateParticipant>,
                role: Role,
                telestration: Telestration,
                features: MutableList<String>,
                disabledFeatures: MutableList<String>,
                maxParticipants: Int,
                callQuality: HLCallQuality) : this(11,
            docSharing,
            stateParticipants,
            role,
            telestration,
            features,
            disabledFeatures,
            maxParticipants,
            callQuality)
}
