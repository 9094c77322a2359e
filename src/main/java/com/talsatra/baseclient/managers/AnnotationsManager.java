package com.talsatra.baseclient.managers;

import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;

import java.util.List;

/**
 * Rules over the annotations drawn on an image, layer by layer.
 */
public class AnnotationsManager {

    private AnnotationsManager() {
    }

    /**
     * How many layers the annotations reach: the highest layer index plus one, so layers without
     * annotations below it still count; 0 without annotations.
     */
    public static int getLayerCountAccordingToAvailableAnnotations(List<AnnotationsInfo.AnnotationRequestModel> annotations) {
        if (annotations == null || annotations.isEmpty()) {
            return 0;
        }
        int maxLayerIndex = 0;
        for (AnnotationsInfo.AnnotationRequestModel annotation : annotations) {
            if (annotation != null && annotation.getLayer() > maxLayerIndex) {
                maxLayerIndex = annotation.getLayer();
            }
        }
        return maxLayerIndex + 1;
    }
}
