package com.renvevex.lime.hlsdk.controllers;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;

/**
 * A host that shares a picked document into the call.
 */
public interface DocumentSharingListener {
    void prepareDocumentForSharing(@NotNull Uri uri);
}
