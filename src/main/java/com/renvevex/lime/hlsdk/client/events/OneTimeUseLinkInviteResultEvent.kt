/*
 * Wraps a one-time-use link invite result and an error code, where 0 means success.
 */
package com.renvevex.lime.hlsdk.client.events

import android.text.TextUtils
import com.renvevex.libballyhooj.client.models.OneTimeUseLinkInviteResult

class OneTimeUseLinkInviteResultEvent @JvmOverloads constructor(
        @JvmField val result: OneTimeUseLinkInviteResult?,
        @JvmField val errorCode: Int = 0
) {

    /**
     * Returns a non-empty phone number first, then a non-empty email. It returns an empty string
     * when result is null or both are empty.
     */
    val currentInviteDestination: String
        get() {
            if (result != null) {
                if (!TextUtils.isEmpty(result.phoneNumber)) {
                    return result.phoneNumber
                } else if (!TextUtils.isEmpty(result.email)) {
                    return result.email
                }
            }
            return ""
        }

    fun wasSuccessful(): Boolean {
        return errorCode == 0
    }

}
