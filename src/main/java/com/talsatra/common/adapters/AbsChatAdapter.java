package com.talsatra.common.adapters;

/**
 * The chat adapters' shared types.
 */
public abstract class AbsChatAdapter {

    /**
     * Told when an image (e.g. a video thumbnail) could not be found or loaded.
     */
    public interface ImageNotFoundExceptionListener {
        void imageNotFoundException();
    }
}
