/*
 * Carries a nullable file path, and equality compares that path, null included.
 */
package com.renvevex.lime.hlsdk.models.gss.events

data class ContinueUploadingCapturedImageEvent(val filePath: String?)
