// Stand-in for com.google.firebase:firebase-perf (not served by Maven Central):
// network.FirebasePerfUrlConnection. Returns the connection unchanged, without instrumentation.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
