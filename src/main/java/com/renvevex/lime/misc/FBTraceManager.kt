/*
 * Keeps at most one running Firebase Performance trace per TraceName, so separate start, attribute
 * and stop calls can reach it by name.
 */
package com.renvevex.lime.misc

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

object FBTraceManager {
    private val activeTraces: MutableMap<TraceName, Trace> = mutableMapOf()

    fun startTrace(traceName: TraceName) {
        // Starting a name that is already running is ignored, keeping the first start time.
        if (!activeTraces.containsKey(traceName)) {
            val newTrace = FirebasePerformance.getInstance().newTrace(traceName.value)
            newTrace.start()
            activeTraces[traceName] = newTrace
        }
    }

    fun stopTrace(traceName: TraceName) {
        activeTraces[traceName]?.stop()
        activeTraces.remove(traceName)
    }

    fun cancelTrace(traceName: TraceName) {
        // Removes the trace without calling stop on it.
        activeTraces.remove(traceName)
    }

    fun addAttributeToTrace(traceName: TraceName, key: String, value: String) {
        // Attributes for a name with no running trace are dropped.
        activeTraces[traceName]?.putAttribute(key, value)
    }
}
