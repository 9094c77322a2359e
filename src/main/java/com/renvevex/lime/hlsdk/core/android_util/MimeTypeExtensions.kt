/*
 * Each function passes its receiver string unchanged to the ExtensionConstants method of the same
 * name and returns that method's answer. A check can then be written as a call on the string, as
 * in "video/mp4".isVideoMimeType().
 */
package com.renvevex.lime.hlsdk.core.android_util

/**
 * Kotlin forms of the mime-type checks in ExtensionConstants.
 */
fun String.isAudioMimeType(): Boolean = ExtensionConstants.isAudioMimeType(this)

fun String.isVideoMimeType(): Boolean = ExtensionConstants.isVideoMimeType(this)

fun String.isPDFMimeType(): Boolean = ExtensionConstants.isPDFMimeType(this)

fun String.isImageSVGMimeType(): Boolean = ExtensionConstants.isImageSVGMimeType(this)

fun String.isImageCanBeShown(): Boolean = ExtensionConstants.isImageCanBeShown(this)
