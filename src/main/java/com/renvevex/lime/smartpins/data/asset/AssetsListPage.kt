/*
 * A page of assets with a nullable after string.
 */
package com.renvevex.lime.smartpins.data.asset

import com.renvevex.lime.smartpins.Asset

data class AssetsListPage(
    val items: List<Asset>,
    val after: String?
)
