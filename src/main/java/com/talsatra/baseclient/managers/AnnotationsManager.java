package com.talsatra.baseclient.managers;

import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;

import java.util.List;

/**
 * Layer arithmetic of an image's annotations.
 */
public final class AnnotationsManager {

    private AnnotationsManager() {
    }

    /**
     * Counts up to the highest layer, gaps included: layers {0, 3} give 4. No annotations give 0.
     */
    public static int getLayerCountAccordingToAvailableAnnotations(List<AnnotationsInfo.AnnotationRequestModel> annotations) {
        if (annotations == null || annotations.isEmpty()) {
            return 0;
        }
        int maxLayerIndex = 0;
        for (AnnotationsInfo.AnnotationRequestModel annotation : annotations) {
            maxLayerIndex = Math.max(maxLayerIndex, annotation.getLayer());
        }
        return maxLayerIndex + 1;
    }
}
