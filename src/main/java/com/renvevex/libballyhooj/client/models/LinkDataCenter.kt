/*
 * Wraps a single environment string with data-class equality, hashing and copying.
 */
package com.renvevex.libballyhooj.client.models

data class LinkDataCenter(
    val environment: String,
)
