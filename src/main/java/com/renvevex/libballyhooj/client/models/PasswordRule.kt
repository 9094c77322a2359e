/*
 * Describes one password rule as its text, a regex pattern string and a required flag.
 */
package com.renvevex.libballyhooj.client.models

data class PasswordRule(
    val text: String,
    val regex: String,
    val required: Boolean,
)
