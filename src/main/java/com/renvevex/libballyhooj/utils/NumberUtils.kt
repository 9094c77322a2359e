package com.renvevex.libballyhooj.utils

import kotlin.math.roundToInt

/**
 * Rounds to one decimal place, half up: 1.25f gives 1.3f.
 */
fun Float.roundToOneDecimal(): Float = (this * 10).roundToInt() / 10f
