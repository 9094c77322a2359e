package com.renvevex.lime.hlsdk.views.local_preview

/**
 * The local preview's GL renderer, as the preview surface names it.
 */
typealias PreviewGLRenderer = LocalPreviewRenderer
