// Stand-in for com.google.firebase:firebase-perf (not served by Maven Central): metrics.Trace.
// Records its start/stop times and attributes in memory; nothing is reported anywhere.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startTime;
    private long stopTime;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public String getName() {
        return name;
    }
}
