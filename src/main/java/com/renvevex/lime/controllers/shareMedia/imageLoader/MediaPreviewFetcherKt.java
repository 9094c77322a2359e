package com.renvevex.lime.controllers.shareMedia.imageLoader;

/**
 * Holds the preview quality setting; 100 is the top of the quality range.
 */
public final class MediaPreviewFetcherKt {
    /**
     * Full image quality parameter for rendering the image preview.
     */
    private static final int FULL_IMAGE_QUALITY = 100;
}
