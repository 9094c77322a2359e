/*
 * Stateless singleton callback that takes an Area and ignores it, so calls have no effect.
 */
package com.renvevex.lime.fragments.smartpins

import com.renvevex.lime.smartpins.Area

object AreasListScreenNoOpArea3 : (Area) -> Unit {
    override fun invoke(it: Area) {}
}
