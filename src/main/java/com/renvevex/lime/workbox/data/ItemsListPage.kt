/*
 * Pairs one page of untyped items with a nullable after string.
 */
package com.renvevex.lime.workbox.data

data class ItemsListPage (
        val items: List<Any>,
        val after: String?
)
