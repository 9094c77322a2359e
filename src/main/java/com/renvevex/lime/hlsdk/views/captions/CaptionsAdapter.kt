package com.renvevex.lime.hlsdk.views.captions

/**
 * The live captions list adapter, as the in-call screen names it.
 */
typealias CaptionsAdapter = CaptionAdapter
