/*
 * Holds the display state of the document sharing controls as one immutable value; everything
 * defaults to hidden, null or zero.
 */
package com.renvevex.lime.hlsdk.controllers

data class DocSharingControls(
    val isShown: Boolean = false,
    val isNavigationModeButtonShown: Boolean = false,
    val isMarkupModeButtonShown: Boolean = false,
    val docSharingPageNumberText: String? = null,
    val isPdfViewShown: Boolean = false,
    val currentPage: Int = 0,
    val totalPage: Int = 0)
