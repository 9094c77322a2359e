/*
 * Carries one page of entries with its page number, page size and overall entry and page totals.
 */
package com.renvevex.libballyhooj.client.models

data class PaginatedResult<T>(
    val entries: List<T>,
    val page: Int,
    val pageSize: Int,
    val totalEntries: Int,
    val totalPages: Int,
)
