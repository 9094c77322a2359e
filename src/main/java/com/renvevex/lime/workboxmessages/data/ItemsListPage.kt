/*
 * One page of items of any type, with a nullable after value.
 */
package com.renvevex.lime.workboxmessages.data

data class ItemsListPage(
    val items: List<Any>,
    val after: String?
)
