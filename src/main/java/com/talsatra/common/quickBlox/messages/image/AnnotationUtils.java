/*
 * Renumbers an image message's annotation layers so that no layer index is left with neither a
 * description nor annotations. The public entry points take the layer-to-annotations mapping and
 * the layer description map, and find the highest layer used in either. They then walk the layers
 * from 0 upward, dropping empty layers and shifting each later layer down by the number of gaps
 * seen so far. The description map and the annotation objects are both changed in place.
 */
package com.talsatra.common.quickBlox.messages.image;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo.AnnotationRequestModel;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AnnotationUtils {

    /**
     * Passes the message's own description map, so the message itself is changed.
     */
    public static void removeEmptyLayers(ImageChatMessage message) {
        removeEmptyLayers(message.getAnnotationsInfo(), message.getAnnotationsLayersDescriptions());
    }

    public static void removeEmptyLayers(@Nullable AnnotationsInfo annotationsInfo,
                                          @Nullable Map<Integer, String> layersDescriptions) {
        // With no annotations info the mapping stays null, and only the descriptions decide which
        // layers are empty.
        Map<Integer, List<AnnotationRequestModel>> annotationsLayersMapping = null;
        if (annotationsInfo != null) {
            annotationsLayersMapping = annotationsInfo.getAnnotations().getLayerToAnnotationsMapping();
        }
        removeEmptyLayers(annotationsLayersMapping, layersDescriptions, getMaximumLayer(annotationsLayersMapping, layersDescriptions));
    }

    /**
     * Returns the largest layer key found in either map, or 0 when both are null or empty. The
     * descriptions are copied into a TreeMap only to read its top key, so the caller's map is left
     * alone. The annotations mapping is cast directly, so it must already be a TreeMap.
     */
    private static int getMaximumLayer(@Nullable Map<Integer, List<AnnotationRequestModel>> annotationsLayersMapping,
                                          @Nullable Map<Integer, String> layersDescriptions) {
        int maximumLayerFromDescriptions = 0;
        int maximumLayerFromAnnotations = 0;
        if (layersDescriptions != null && !layersDescriptions.isEmpty()) {
            maximumLayerFromDescriptions = new TreeMap<>(layersDescriptions).lastKey();
        }
        if (annotationsLayersMapping != null && !annotationsLayersMapping.isEmpty()) {
            maximumLayerFromAnnotations = ((TreeMap<Integer, List<AnnotationRequestModel>>) annotationsLayersMapping).lastKey();
        }
        return Math.max(maximumLayerFromDescriptions, maximumLayerFromAnnotations);
    }

    /**
     * A layer is empty only when its description is null or empty and it has no annotations; each
     * empty layer adds one to gap, and every later kept layer moves down by gap. Example: a
     * description at 0, nothing at 1, and annotations with description "b" at 2 give gap 1 at
     * layer 2, so "b" moves to key 1 and those annotations get layer 1.
     */
    private static void removeEmptyLayers(@Nullable Map<Integer, List<AnnotationRequestModel>> annotationsLayersMapping,
                                          @Nullable Map<Integer, String> layersDescriptions,
                                          int maximumLayer) {
        int gap = 0;
        for (int i = 0; i <= maximumLayer; i++) {
            String layerDescription = null;
            List<AnnotationRequestModel> annotations = null;
            if (layersDescriptions != null) {
                layerDescription = layersDescriptions.get(i);
            }
            if (annotationsLayersMapping != null) {
                annotations = annotationsLayersMapping.get(i);
            }
            if (TextUtils.isEmpty(layerDescription)
                    && CollectionUtils.isEmpty(annotations)) {
                safeRemoveDescription(layersDescriptions, i);
                gap++;
            } else {
                if (gap > 0) {
                    int newLayer = i - gap;
                    // Slot i - gap is free here, because lower kept layers were packed into 0 to
                    // i-gap-1 and this slot was either removed as empty or vacated by an earlier
                    // move.
                    updateDescriptions(layersDescriptions, layerDescription, i, newLayer);
                    // Only each annotation's layer field changes; the keys of the mapping itself
                    // stay as they were.
                    updateAnnotations(annotations, newLayer);
                }
            }
        }
    }

    private static void safeRemoveDescription(@Nullable Map<Integer, String> layersDescriptions,
                                              int layer) {
        if (layersDescriptions != null) {
            layersDescriptions.remove(layer);
        }
    }

    private static void updateDescriptions(Map<Integer, String> layersDescriptions,
                                           String layerDescription,
                                           int currentLayer,
                                           int newLayer) {
        // A null description means the layer was kept for its annotations alone. This check also
        // covers a null map, because then no description is ever read.
        if (layerDescription != null) {
            layersDescriptions.remove(currentLayer);
            layersDescriptions.put(newLayer, layerDescription);
        }
    }

    private static void updateAnnotations(@Nullable List<AnnotationRequestModel> annotations, int newLayer) {
        if (!CollectionUtils.isEmpty(annotations)) {
            for (AnnotationRequestModel annotation : annotations) {
                annotation.setLayer(newLayer);
            }
        }
    }
}
