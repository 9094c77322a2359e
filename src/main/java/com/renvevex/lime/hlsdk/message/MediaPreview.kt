package com.renvevex.lime.hlsdk.message

import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewItem

/**
 * 媒体预览类，包含多个媒体预览项和初始位置。
 */
data class MediaPreview(
    val items: List<MediaPreviewItem>,
    val initialPosition: Int
)
