// Stand-in for com.google.firebase:firebase-perf (not served by Maven Central):
// network.FirebasePerfOkHttpClient. Executes the call unchanged, without instrumentation.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
