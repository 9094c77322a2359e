package com.talsatra.common.utils.preview;

import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;

/**
 * An image that may carry annotations, and the cached image of them once drawn.
 */
public interface ImageWithAnnotationsHolder {

    Object getImageItemId();

    void setThumbnail(String thumbnail);

    boolean hasAnnotationsInfo();

    AnnotationsInfo getAnnotationsInfo();

    boolean isAvailableOffline();

    String getAnnotationImagePath();

    void setAnnotationImagePath(String annotationImagePath);
}
