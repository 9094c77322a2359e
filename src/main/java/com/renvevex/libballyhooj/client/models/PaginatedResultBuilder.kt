/*
 * Collects pagination fields through chained setters, each of which returns the same builder, and
 * then produces a PaginatedResult. Fields that are never set stay at an empty list or zero.
 */
package com.renvevex.libballyhooj.client.models

class PaginatedResultBuilder<T> {
    private var entries: List<T> = emptyList()
    private var pageSize: Int = 0
    private var page: Int = 0
    private var totalEntries: Int = 0
    private var totalPages: Int = 0

    /**
     * Copies the current field values into a new result each time it is called, so the builder can
     * keep changing afterwards. The entries list is passed by reference, not copied.
     */
    fun buildPaginatedResult(): PaginatedResult<T> {
        return PaginatedResult(
            entries = entries,
            page = page,
            pageSize = pageSize,
            totalEntries = totalEntries,
            totalPages = totalPages,
        )
    }

    fun setEntries(entries: List<T>): PaginatedResultBuilder<T> {
        this.entries = entries
        return this
    }

    fun setPageSize(pageSize: Int): PaginatedResultBuilder<T> {
        this.pageSize = pageSize
        return this
    }

    fun setPage(page: Int): PaginatedResultBuilder<T> {
        this.page = page
        return this
    }

    fun setTotalEntries(totalEntries: Int): PaginatedResultBuilder<T> {
        this.totalEntries = totalEntries
        return this
    }

    fun setTotalPages(totalPages: Int): PaginatedResultBuilder<T> {
        this.totalPages = totalPages
        return this
    }
}
