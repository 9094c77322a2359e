/*
 * Groups a request id with the GSS auth details and the session that one response carries.
 */
package com.renvevex.libballyhooj.client.models

data class GetHelpResponse407(
    val requestId: String,
    val gssSessionAuth: GssSessionAuth,
    val galdrSession: GaldrSession,
)
