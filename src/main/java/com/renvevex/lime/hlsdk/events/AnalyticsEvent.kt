/*
 * Carries an analytics category plus an optional event name, defaulting to empty.
 */
package com.renvevex.lime.hlsdk.events

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

class AnalyticsEvent @JvmOverloads constructor(@JvmField val category: String, @JvmField val event: String = "")
