package com.renvevex.libballyhooj.gss.models.state

/**
 * Carries the helper, receiver and mode strings for a role update. toString prints the same layout
 * a data class would generate.
 */
data class RoleUpdateParams(
        val helper: String,
        val receiverId: String,
        val mode: String
) {
        override fun toString(): String {
                return "RoleUpdateParams(helper=${helper}, receiverId=${receiverId}, mode=${mode})"
        }
}
