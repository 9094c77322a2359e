package com.talsatra.common.bus.events.knowledge

/**
 * Bus event reporting an item id together with its new size as a Long.
 */
data class KnowledgeSizeUpdatedEvent(val itemId: Int, val size: Long)
