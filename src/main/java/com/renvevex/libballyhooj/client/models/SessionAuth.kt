/*
 * Bundles a GssSessionAuth and a GaldrSession into one value with generated equality.
 */
package com.renvevex.libballyhooj.client.models

data class SessionAuth(
        val gssSessionAuth: GssSessionAuth,
        val galdrSession: GaldrSession)
