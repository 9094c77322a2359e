/*
 * Groups the annotation info of an image, the address of the annotated image and one text per
 * layer, as Gson fills them from the JSON keys on each field. It is only Serializable, so when
 * KnowledgeImage stores it in a Parcel through writeValue it goes through Java serialization,
 * which also serializes the objects these fields refer to.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import com.google.gson.annotations.SerializedName;
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import java.io.Serializable;
import java.util.Map;

/**
 * The annotations drawn on a knowledge image, the image of them and each layer's description.
 */
public class KnowledgeAnnotationsData implements Serializable {
    @SerializedName("annotationsInfo")
    private AnnotationsInfo mAnnotationsInfo;

    @SerializedName("annotationImageUrl")
    private String mAnnotationImageUrl;

    /**
     * Keys are layer numbers; Gson converts the JSON object's keys to Integer.
     */
    @SerializedName("layersDescriptions")
    private Map<Integer, String> mLayersDescriptions;

    public KnowledgeAnnotationsData() {
    }

    public AnnotationsInfo getAnnotationsInfo() {
        return mAnnotationsInfo;
    }

    public void setAnnotationsInfo(AnnotationsInfo annotationsInfo) {
        mAnnotationsInfo = annotationsInfo;
    }

    public String getAnnotationImageUrl() {
        return mAnnotationImageUrl;
    }

    public void setAnnotationImageUrl(String annotationImageUrl) {
        mAnnotationImageUrl = annotationImageUrl;
    }

    public Map<Integer, String> getLayersDescriptions() {
        return mLayersDescriptions;
    }

    public void setLayersDescriptions(Map<Integer, String> layersDescriptions) {
        mLayersDescriptions = layersDescriptions;
    }
}
