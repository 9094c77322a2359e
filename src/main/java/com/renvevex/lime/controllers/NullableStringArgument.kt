/*
 * Marks a navigation argument as a string whose value may be null.
 */
package com.renvevex.lime.controllers

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object NullableStringArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.StringType
        navArgument.nullable = true
    }
}
