/*
 * Pairs an optional description of the password requirements with the list of rules.
 */
package com.renvevex.libballyhooj.client.models

data class PasswordPolicy(
    val passwordRequiredDescription: String?,
    val rules: List<PasswordRule>,
)
