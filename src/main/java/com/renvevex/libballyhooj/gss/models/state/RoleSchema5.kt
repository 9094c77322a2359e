/*
 * Builds a ParamsSchema5 payload in cooperation sessions and adds resolution of a participant id
 * to a RoleType. toString prints params when present.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.gss.models.RoleType

open class RoleSchema5: RoleSchema4 {

    constructor(name: String): super(name)
    constructor(name: String, params: Map<String, Any>): super(name) {
        if (roleMode == RoleMode.COOPERATION) {
            this.params = ParamsSchema5(params)
        }
    }

    override fun getRoleTypeFromParticipantId(participantId: String): RoleType {
        // Mode decides first: face-to-face and rear-camera-preview give every participant the same
        // role regardless of id.
        return when (roleMode) {
            RoleMode.FACE_TO_FACE -> RoleType.FACE_TO_FACE
            RoleMode.REAR_CAMERA_PREVIEW -> RoleType.SOURCE_PREVIEW
            else -> {
                // Helper is checked before receiver, so an id matching both becomes HELPER. An
                // unmatched id, or a null params, yields OBSERVER.
                if (TextUtils.equals(participantId, params?.helperId)) {
                    RoleType.HELPER
                } else if (TextUtils.equals(participantId, params?.receiverId)) {
                    RoleType.RECEIVER
                } else {
                    RoleType.OBSERVER
                }
            }
        }
    }

    override fun toString(): String {
        // Falls back to the superclass text when params is null.
        return params?.toString() ?: super.toString()
    }
}
