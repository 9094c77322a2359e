/*
 * Holds a resource's id, its creation time as a Double, a MIME type and a URL.
 */
package com.renvevex.libballyhooj.client.models

data class ResourceInfo(
        val id: String,
        val createdAt: Double,
        val mimeType: String,
        val url: String)
