/*
 * Reports whether the invitee is a registered user, the email and SMS invite status codes, and the
 * contact details used.
 */
package com.renvevex.libballyhooj.client.models

data class OneTimeUseLinkInviteResult(
    val isRegisteredUser: Boolean,
    val emailInviteStatus: Int,
    val smsInviteStatus: Int,
    val email: String,
    val phoneNumber: String,
) {
    companion object {
        const val SUCCEEDED = 0
        const val IGNORED = 1
    }
}
