/*
 * Declares the one lookup shared by the workbox clients: fetching a workbox by its numeric ID, as
 * a Promise of a map.
 */
package com.renvevex.lime.hlsdk.client.workbox;

import java.util.Map;

import org.jdeferred2.Promise;
import org.jetbrains.annotations.NotNull;

public interface HLWorkboxClientBase {
    // get workbox by ID
    @NotNull Promise<Map<String, Object>, Throwable, ?> getWorkboxById(int id);
}
