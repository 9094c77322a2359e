/*
 * Bundles a text field's value, change callback and label string resource.
 */
package com.renvevex.lime.controllers.smartPins

import androidx.annotation.StringRes

data class SmartPinInput(
    val value: String,
    val onValueChange: (String) -> Unit,
    @StringRes val labelResId: Int
)
