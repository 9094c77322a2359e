package com.renvevex.lime.hlsdk.message

import android.net.Uri

/**
 * 全屏项数据类。
 * 用于表示全屏显示的内容。
 *
 * @property title 项的标题。
 * @property mimeType 项的MIME类型，指示其内容类型。
 * @property uri 指向项内容的URI，可选。
 * @property resourceId 项的资源标识符。
 * @property fileName 项的文件名。
 * @property showShareMenuItem 指示是否显示分享菜单项。
 * @property showAnalyzeMenuItem 指示是否显示分析菜单项。
 */
data class FullScreenItem(
    val title: String,
    val mimeType: String,
    val uri: Uri?,
    val resourceId: String,
    val fileName: String,
    val showShareMenuItem: Boolean,
    val showAnalyzeMenuItem: Boolean,
    val showMainProgressBar: Boolean = false,
    val usePlaceHolder: Boolean = false
)
