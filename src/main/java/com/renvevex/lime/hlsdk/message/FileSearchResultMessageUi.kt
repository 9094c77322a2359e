package com.renvevex.lime.hlsdk.message

import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable
import com.renvevex.lime.hlsdk.message.ai.model.FileSearchResult
import com.renvevex.lime.hlsdk.message.ai.model.FileSearchResultResponse

/**
 * UI模型，用于文件搜索结果消息的展示。
 * 继承自ChatMessageItem，包含搜索结果和点击处理。
 *
 * @property id 消息的唯一标识符。
 * @property serverId 服务器端的消息ID。
 * @property searchResult 文件搜索结果的响应对象。
 * @property timestamp 消息的时间戳。
 * @property participant 消息的参与者信息。
 * @property onFileClick 文件点击事件的回调函数。
 */
data class FileSearchResultMessageUi(
    override val id: String,
    override val serverId: String?,
    val searchResult: FileSearchResultResponse,
    override val timestamp: Timestamp,
    override val participant: AbstractNamedAvatarIdentifiable?,
    val onFileClick: (FileSearchResult, FileSearchResultResponse) -> Unit
) : ChatMessageItem
