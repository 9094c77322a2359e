/*
 * Zero-argument click handler that forwards its captured area to the supplied delete callback.
 */
package com.renvevex.lime.fragments.smartpins

import com.renvevex.lime.smartpins.Area

class AreaDeleteClick(
    private val onDeleteArea: (Area) -> Unit,
    private val area: Area
) : () -> Unit {
    override fun invoke() {
        onDeleteArea(area)
    }
}
