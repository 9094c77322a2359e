/*
 * Holds an enterprise's disclaimer text, plus flags for acceptance and for deleting the user on
 * decline.
 */
package com.renvevex.libballyhooj.client.models

data class Disclaimer(
    val enterpriseId: Int,
    val enterpriseName: String,
    val needsAcceptance: Boolean,
    val disclaimerText: String,
    val deleteUserUponDecline: Boolean
)
