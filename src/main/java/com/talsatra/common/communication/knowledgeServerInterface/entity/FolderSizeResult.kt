/*
 * Immutable value holder wrapping a single folder size as a Long.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity

data class FolderSizeResult(val folderSize: Long)
