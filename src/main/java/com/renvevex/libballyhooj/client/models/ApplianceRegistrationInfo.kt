/*
 * Bundles an appliance's uuid, token and refresh strings into one immutable value.
 */
package com.renvevex.libballyhooj.client.models

data class ApplianceRegistrationInfo(
        val uuid: String,
        val token: String,
        val refresh: String)
