package com.renvevex.lime.hlsdk.controllers;

import android.net.Uri;

import com.renvevex.libballyhooj.gss.models.state.ShareMode;

import org.jetbrains.annotations.NotNull;

/**
 * An interface that will get called then the user chooses a photo sharing option from the photo
 * sharing options menu.
 */
public interface PhotoSharingListener {
    /**
     * Gets called when the photo sharing is done with a takePhoto or gallery option.
     * @param photoUri The URI of the photo to be shared.
     * @param option The share option that was selected.
     */
    void preparePhotoForSharing(@NotNull Uri photoUri, @NotNull ShareMode option);
}
